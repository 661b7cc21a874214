package com.miravio.ifpomarket.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON field readers under the names DBUtilities, UtilNoSql and UtilPrepareData call; toMap and
 * getjObjFieldStr(obj, field) are Util's own.
 */
public class CloZiUtil extends Util {

    public static String getjObjFieldStr(JSONObject inObj, String fld_nm, String defaultStr) {
        String retStr = getjObjFieldStr(inObj, fld_nm);
        return retStr.isEmpty() ? defaultStr : retStr;
    }

    public static long getjObjFieldLong(JSONObject inObj, String fld_nm) {
        return parseLong(inObj, fld_nm);
    }

    public static JSONArray getjObjFieldjArry(JSONObject inObj, String fld_nm) {
        return parseJSONArray(inObj, fld_nm);
    }
}
