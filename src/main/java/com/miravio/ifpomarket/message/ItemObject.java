/*
 * Wraps one item's JSON record together with a selection flag, and gives readers the sequence
 * number, item name, category name and customer name through the Util parse helpers. The JSON
 * object is transient, so the custom writeObject/readObject pair carries it through Java
 * serialization as JSON text and rebuilds it on the way back in.
 */
package com.miravio.ifpomarket.message;

import com.miravio.ifpomarket.util.Util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemObject extends ArrayList implements Serializable {
    private boolean isChecked = false;
    /**
     * Default serialization skips this field, so writeObject and readObject below carry it as a
     * string.
     */
    private transient JSONObject joBJItem=null;
    public ItemObject(JSONObject _joBJItem) {
         joBJItem =_joBJItem;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public long get_seq_no() {
      return  Util.parseLong(joBJItem, "_seq_no");
    }
    public JSONObject getItemObj() {
        return  joBJItem;
    }
    public String getItemName() {
        // Joins item and category names, for example "Apple" and "Fruit" give "Apple , Fruit"; the
        // adapter's filter searches this combined text.
        return  Util.parseString(joBJItem, "item_nm")+" , "+  Util.parseString(joBJItem, "cat_nm");
    }

    public String getItemOnlyName(){
        return  Util.parseString(joBJItem, "item_nm");
    }
    public String getCustName() {
        return  Util.parseString(joBJItem, "cust_name");
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Must be written after the default fields, in the same order readObject reads them back.
        out.writeObject(joBJItem == null ? null : joBJItem.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // A null written for a missing object reads back as null, and no JSON parse is attempted
        // for it.
        String json = (String) in.readObject();
        try {
            joBJItem = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            // Parse failures surface as IOException, so deserialization fails instead of leaving a
            // half-built object.
            throw new IOException(e.getMessage());
        }
    }

}
