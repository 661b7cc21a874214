/*
 * Orders JSON objects by one named string field, turning each value into a Comparable of the
 * configured type first: Date values are parsed as day-month-year, and other types are built
 * through their public String constructor. The result is reduced to -1, 0 or 1. Any failure is
 * printed and counted as equal, so a sort using this comparator never throws from here.
 */
package com.miravio.ifpomarket.util;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectComparator implements Comparator<JSONObject> {
    private final String fieldName;
    @SuppressWarnings("rawtypes")
    private Class<? extends Comparable> fieldType;

    @SuppressWarnings("rawtypes")
    public JsonObjectComparator(final String fieldName,
                                Class<? extends Comparable> fieldType2) {
        this.fieldName = fieldName;
        this.fieldType = fieldType2;
    }

    @SuppressWarnings("unchecked")
    public int compare(final JSONObject json1, final JSONObject json2) {
        int compareResult = 0;
        try {
            // Looked up on every call and before the Date check, so a type with no public String
            // constructor makes every comparison return 0.
            Constructor<? extends Comparable> ctor = fieldType
                    .getConstructor(String.class);
            String field1 = json1.getString(fieldName);
            String field2 = json2.getString(fieldName);
            Comparable comparable1 = null;
            Comparable comparable2 = null;
            if (fieldType.equals(Date.class)) {
                // Example: "26-06-2014" against "30-11-2011" gives a positive compareTo, so the
                // method returns 1.
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                comparable1 = format.parse(field1);
                comparable2 = format.parse(field2);
            } else {
                comparable1 = ctor.newInstance(field1);
                comparable2 = ctor.newInstance(field2);
            }

            compareResult = comparable1.compareTo(comparable2);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        // Only the sign of compareTo is kept, so callers can test for exactly 1 or -1.
        if (compareResult > 0)
            compareResult = 1;
        if (compareResult < 0)
            compareResult = -1;
        return compareResult;
    }

    /**
     * Sorting the three sample dates ascending orders them 30-11-2011, 26-06-2014, 15-07-2014.
     */
    public static void main(String args[]) throws JSONException {

        JSONObject date1 = new JSONObject();
        date1.put("key1", "26-06-2014");

        JSONObject date2 = new JSONObject();
        date2.put("key1", "30-11-2011");

        JSONObject date3 = new JSONObject();
        date3.put("key1", "15-07-2014");

        JsonObjectComparator DateComparator = new JsonObjectComparator(
                "key1", Date.class);
        List<JSONObject> list = new ArrayList<JSONObject>();
        list.add(date1);
        list.add(date2);
        list.add(date3);

        Collections.sort(list, DateComparator);
    }
}
