/*
 * Holds state shared across the app's screens for the life of the process: a lazily created
 * DBUtilities, the customer object stored in the cust_obj setting, the selected sale item and
 * member, cart and address arrays, and several string maps. onCreate applies the language stored
 * in the lang setting; since Application.onCreate runs before any activity is created, screens
 * load resources in that language. Screens store objects with the setters and read them back with
 * the getters; IFPostEditProduceSalesDemo, for one, reads the sale item through getjOBJSaleItem.
 */
package com.miravio.ifpomarket.ifpoext;

import android.Manifest;
import android.app.Application;
import android.content.res.Configuration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends Application {
    private DBUtilities db = null;
    TextView dtls;
    LinearLayout prog;

    Button drop;
    LatLng latlong;
    boolean FORGETFLAG;
    String versionName = "";
    boolean getVhlFlag;
    public String[] permission = {Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE

    };


    private String isTenantNo;

    String email = "";
    String emailPass = "";
    private String BASE_URL = "";
    /**
     * Sale item to be edited; IFPostEditProduceSalesDemo closes itself when this is null.
     */
    JSONObject jOBJSaleItem = null;

    public JSONObject getjOBJSaleItem() {
        return jOBJSaleItem;
    }

    public void setjOBJSaleItem(JSONObject jOBJSaleItem1) {
        jOBJSaleItem = jOBJSaleItem1;
    }

    private HashMap<String, String> holder_map = null;
    HashMap<String, String> setItem, custItem, setConvItemID;
    JSONObject jOBJMemberItem = null;
    /**
     * Customer sequence number cached by getSeqNo; -1 until a cust_obj setting has been parsed.
     */
    long _seq_no = -1;

    /**
     * Customer object cached by getJoBJCustomer; null until it is first read or set.
     */
    JSONObject joBJCustomer = null;

    public JSONObject getMemberDetails() {
        return jOBJMemberItem;
    }

    public void setMemberDetails(JSONObject jOBJMember) {
        jOBJMemberItem = jOBJMember;
    }

    public void setHolderMap(HashMap<String, String> map) {
        holder_map = map;
    }

    public void resetAll() {

    }

    public TextView getDtls() {
        return dtls;
    }

    public void setDtls(TextView dtls) {
        this.dtls = dtls;
    }

    public LinearLayout getProg() {
        return prog;
    }

    public void setProg(LinearLayout prog) {
        this.prog = prog;
    }

    public TextView getDrop() {
        return drop;
    }

    public void setDrop(Button drop) {
        this.drop = drop;
    }


    public boolean isFORGETFLAG() {
        return FORGETFLAG;
    }

    public void setFORGETFLAG(boolean FORGETFLAG) {
        this.FORGETFLAG = FORGETFLAG;
    }

    public boolean isGetVhlFlag() {
        return getVhlFlag;
    }

    public void setGetVhlFlag(boolean getVhlFlag) {
        this.getVhlFlag = getVhlFlag;
    }

    public LatLng getLatlong() {
        return latlong;
    }

    public void setLatlong(LatLng latlong) {
        this.latlong = latlong;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        getVhlFlag = false;

        drop = null;
        dtls = null;
        prog = null;

        // getDB runs first so db is set before insertSettingNameValue below.
        db = getDB();

        String lang = DBUtilities.getValue4Key("lang");
        // When no lang setting exists, en is used and stored so later starts find it.
        if (lang == null) {
            lang = "en";
            db.insertSettingNameValue("lang", "en");
        }
        Locale Curr_lang = new Locale(lang);
        Locale.setDefault(Curr_lang);
        Configuration config = new Configuration();
        config.locale = Curr_lang;
        // Setting both the default Locale and the base context's configuration makes resource
        // lookups use the chosen language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Creates DBUtilities on first use and returns the same instance afterwards. If the
     * constructor throws, the error is printed, null is returned, and the next call tries again.
     */
    public DBUtilities getDB() {
        try {
            if (db == null) {
                db = new DBUtilities(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    public String getTanent() {
        // Reads istenantno from settings on every call, passing R.string.istenantno to
        // Util.getSettingStringValue, and keeps the result in isTenantNo.
        isTenantNo = Util.getSettingStringValue(MainApplication.this, db, "istenantno", R.string.istenantno);
        return isTenantNo;
    }

    public long getSeqNo() {
        // Re-reads cust_obj on every call. When the setting is missing or malformed, the previous
        // value is returned, or -1 if none was ever parsed.
        String custObj = DBUtilities.getValue4Key("cust_obj");
        if (custObj != null) {
            try {
                JSONObject joBJ = new JSONObject(custObj);
                _seq_no = Util.parseLong(joBJ, "_seq_no");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return _seq_no;
    }

    public void setConvID(HashMap<String, String> setItem) {
        this.setItem = setItem;
    }

    public HashMap<String, String> getConvID() {
        return setItem;
    }

    public void setCust(HashMap<String, String> custItem) {
        this.custItem = custItem;
    }

    public HashMap<String, String> getCust() {
        return custItem;
    }

    public void setConvItemID(HashMap<String, String> setConvItemID) {
        this.setConvItemID = setConvItemID;
    }

    public HashMap<String, String> getConvItemID() {
        return setConvItemID;
    }

    public JSONObject getJoBJCustomer() {
        // Parses cust_obj on the first call only and reuses the object after that, so later
        // changes to the setting are not seen until resetJoBJCustomer or setJoBJCustomer runs.
        // Returns null while the setting is absent.
        if (joBJCustomer == null) {
            String custObj = DBUtilities.getValue4Key("cust_obj");
            if (custObj != null) {
                try {
                    joBJCustomer = new JSONObject(custObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return joBJCustomer;
    }

    public void setJoBJCustomer(JSONObject joBJCusti) {
        joBJCustomer = joBJCusti;
    }

    public void resetJoBJCustomer() {
        // Re-parses cust_obj on every call; if the setting is missing or malformed, the cached
        // object is kept.
        String custObj = DBUtilities.getValue4Key("cust_obj");
        if (custObj != null) {
            try {
                joBJCustomer = new JSONObject(custObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    JSONObject jOBJAllSelectItem = null;

    public JSONObject getjOBJAllSelectItem() {
        return jOBJAllSelectItem;
    }

    public void setjOBJAllSelectItem(JSONObject jOBJALLSelectItem) {
        jOBJAllSelectItem = jOBJALLSelectItem;
    }

    JSONObject jOBJAllSelectedItems = null;

    public JSONObject getjOBJAllSelectedItem() {
        return jOBJAllSelectedItems;
    }

    public void setjOBJAllSelectedItem(JSONObject jOBJALLSelectedItem) {
        jOBJAllSelectedItems = jOBJALLSelectedItem;
    }


    JSONArray jArrCartItem = null;

    public JSONArray getjArryCartItem() {
        return jArrCartItem;
    }

    public void setjArryCartItem(JSONArray jArrCartItem) {
        this.jArrCartItem = jArrCartItem;
    }

    JSONArray jArrAddressList = null;

    public JSONArray getjArryAddresslist() {
        return jArrAddressList;
    }

    public void setjArryAddresslist(JSONArray jArr) {
        jArrAddressList = jArr;
    }


    private HashMap<String, String> stock_map = null;

    public void setStockMap(HashMap<String, String> map) {
        stock_map = map;
    }

    public HashMap<String, String> getStockMap() {
        return stock_map;
    }

    public String getVersionName() {
        return versionName;
    }

    public ArrayList setItemMap(ArrayList crtList) {
        return crtList;
    }

    JSONArray jArrMyFPOCartItem = null;

    public JSONArray getjArryMyFPOCCartItem() {
        return jArrMyFPOCartItem;
    }

    public void jArrMyFPOCartItem(JSONArray jArr) {
        jArrMyFPOCartItem = jArr;
    }
}
