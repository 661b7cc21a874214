/*
 * Fetches a full data set for one tag per activity passed to execute. After a connectivity check
 * it reads the server url and tenant from stored settings, then posts the tag, the employee id, a
 * copy of the query and jObjOption through RESTGetCmplx4ClientDevice. The query's last_sync_ts and
 * last_ts are forced to -1. The reply's "allentity" object is stored: an "arr" entity goes through
 * UtilNoSql when it has "table_typ" or into a setting otherwise, and a "data_arry" list stores
 * each typed entity. A broadcast named broadcastStr follows, and the progress bar is shown before
 * the request and hidden after it.
 */
package com.miravio.ifpomarket.rest;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;
import com.miravio.ifpomarket.util.UtilNoSql;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplexServiceTaskNew extends AsyncTask<Activity, Void, String> {
    Activity act;
    LinearLayoutCompat ly_prog;
    RelativeLayout reltv;
    /**
     * Names the request and prefixes the setting keys written here, such as tag "x" giving
     * "x_tot_count", "x_rcv_count" and "x_last_sync_ts".
     */
    String ws_tag;
    String broadcastStr;
    String _key;
    JSONObject jObjQry;
    JSONObject jObjOption;
    MainApplication cloziApp;
    /**
     * When true the broadcast's "response" extra holds the stored entity's JSON text, otherwise an
     * empty string.
     */
    Boolean isDataReq;
    Boolean timeout = false;

    public ComplexServiceTaskNew(Activity act,
                                 LinearLayoutCompat ly_prog, RelativeLayout reltv,
                                 String ws_tag, String broadcastStr, String key, JSONObject jObjQry,
                                 JSONObject jObjOption, MainApplication cloziApp, Boolean isDataReq) {
        this.act = act;
        this.ly_prog = ly_prog;
        this.reltv = reltv;
        this.ws_tag = ws_tag;
        this.isDataReq = isDataReq;
        this.broadcastStr = broadcastStr;
        this._key = key;
        this.jObjQry = jObjQry;
        this.jObjOption = jObjOption;
        this.cloziApp = cloziApp;
    }

    @Override
    protected String doInBackground(Activity... contexes) {

        for (final Activity context : contexes) {
            try {

                // Connectivity is checked against the act field rather than the loop's activity.
                if (Util.isNetworkAvailable(act)) {

                    // Used as the stored sync point when the reply has no last_ts.
                    Long tsLong = new Date().getTime();
                    DBUtilities db = cloziApp.getDB();
                    // The server address comes from the "url" setting; when it is missing or empty
                    // the task ends asking for device registration.
                    String url = DBUtilities.getValue4Key("url");
                    if (url != null && url.length() > 0) {
                        JSONObject wsData = new JSONObject();
                        wsData.put("tenant_id", DBUtilities.getValue4Key("tenant"));
                        wsData.put("ws_tag", ws_tag);
                        wsData.put("empid", Util.getEmpID(db));
                        // Sent as a copy: callers hand one query object to several tasks that run at once.
                        jObjQry = jObjQry == null ? new JSONObject() : new JSONObject(jObjQry.toString());
                        // Both timestamps are always -1 here, so every run requests the full data
                        // set; the "_last_sync_ts" setting this task writes is not read back in
                        // this class.
                        jObjQry.put("last_sync_ts", -1l);
                        jObjQry.put("last_ts", -1l);
                        wsData.put("qry", jObjQry);
                        // Sent as given, even when null, unlike the query, which is copied.
                        wsData.put("option", jObjOption);
                        String result = RESTGetCmplx4ClientDevice.execute(url, wsData);

                        if (result == null) {
                            if (context != null) {
                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                            return "Message Download Error";
                        } else {
                            // A reply of exactly "Error", ignoring case, is returned unchanged as
                            // the task result.
                            if (result.compareToIgnoreCase("Error") == 0) {
                                if (context != null) {
                                    context.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                        }
                                    });

                                }
                                return result;

                            }

                            JSONObject allEntity = new JSONObject();
                            // Reply text that is not a JSON object throws, and the catch below
                            // returns "Message Download Error".
                            JSONObject dtObj = new JSONObject(result);
                            if (dtObj.has("allentity")) {

                                // getString returns a nested object's JSON text, so "allentity"
                                // may be sent either as an object or as a string holding one.
                                allEntity = new JSONObject(dtObj.getString("allentity"));
                                if (allEntity.has("arr")) {
                                    // An empty "arr" stores nothing and leaves the previous sync
                                    // timestamp in place.
                                    if (allEntity.getJSONArray("arr").length() > 0) {
                                        if (allEntity.has("table_typ")) {
                                            UtilNoSql utilNoSql = new UtilNoSql();
                                            utilNoSql.insertNoSqlData(allEntity, db, ws_tag);
                                            if (allEntity.has("tot_count")) {
                                                db.insertSettingNameValue(ws_tag + "_tot_count", "" + allEntity.get("tot_count"));
                                            }

                                            String tbl_type = allEntity.getString("table_typ");
                                            String s_type = null;
                                            if (allEntity.has("type"))
                                                s_type = allEntity.getString("type");

                                            // Filter for counting local rows of this table type;
                                            // with no "type" in the reply the null put leaves the
                                            // filter empty.
                                            JSONObject jObjQury = new JSONObject();
                                            jObjQury.put("type", s_type);
                                            long nosql_rcount = db.getNOSQLDataDynQryCount(tbl_type, jObjQury);
                                            db.insertSettingNameValue(ws_tag + "_rcv_count", "" + nosql_rcount);

                                        } else {
                                            // Without a table type the array is kept as JSON text
                                            // under the bare tag.
                                            db.insertSettingNameValue(ws_tag, "" + allEntity.getJSONArray("arr"));
                                        }
                                        // The server's last_ts is preferred; otherwise the time
                                        // taken before the request is stored.
                                        if (allEntity.has("last_ts")) {
                                            db.insertSettingNameValue(ws_tag + "_last_sync_ts", "" + allEntity.get("last_ts"));
                                        } else {
                                            db.insertSettingNameValue(ws_tag + "_last_sync_ts", "" + tsLong);
                                        }
                                    }
                                } else if (allEntity.has("data_arry")) {

                                    // Each entry must have a non-empty "arr" and a "table_typ" to
                                    // be stored; counts and the sync timestamp are not updated on
                                    // this path.
                                    JSONArray jarray = new JSONArray(allEntity.getString("data_arry"));
                                    int j = 0;
                                    while (j < jarray.length()) {
                                        JSONObject jobj = new JSONObject(jarray.getString(j));

                                        if (jobj.has("arr") && jobj.getJSONArray("arr").length() > 0) {
                                            if (jobj.has("table_typ")) {
                                                UtilNoSql utilNoSql = new UtilNoSql();
                                                utilNoSql.insertNoSqlData(jobj, db, ws_tag);
                                            }
                                        }

                                        j++;
                                    }

                                }

                            }

                            // Also sent when the reply has no "allentity", in which case the extra
                            // carries an empty object.
                            if (broadcastStr != null) {

                                Intent intent = new Intent();
                                if (isDataReq) {
                                    intent.putExtra("response", "" + allEntity);
                                } else {
                                    intent.putExtra("response", "");
                                }
                                intent.setAction(broadcastStr);

                                // Uses the activity from the loop, not the act field.
                                context.sendBroadcast(intent);
                            }
                        }
                    } else {
                        return "Web Address Not Available. Please register the device again!!";

                    }

                } else {
                    return "Network Not Avaialable !!";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "Message Download Error";
            }
        }
        return "Successfully Updated the server data";
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread after the background work; the status message is ignored and
        // view exceptions are only logged.
        try {
            if (ly_prog != null && reltv != null) {
                ly_prog.setVisibility(View.GONE);
                // Returns reltv to its resting position over 100 ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(
                        reltv, "translationY", 0);
                animator.setDuration(100);
                animator.start();
            } else if (ly_prog != null) {
                ly_prog.setVisibility(View.GONE);
            }
        } catch (Exception eXX) {
            eXX.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        if (ly_prog != null && reltv != null) {
            ly_prog.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    reltv, "translationY", ly_prog.getHeight());
            animator.setDuration(500);
            animator.start();
        } else if (ly_prog != null) {
            ly_prog.setVisibility(View.VISIBLE);
        }
    }
}
