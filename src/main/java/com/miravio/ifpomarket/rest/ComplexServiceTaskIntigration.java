/*
 * Runs one sync request per activity passed to execute. It checks connectivity, then posts wurl,
 * ws_tag, the employee id, a tenant number and a copy of the caller's query to webAddr through
 * RESTGetCmplxExt4ClientDevice; the query carries this tag's last stored sync timestamp. The
 * reply's "data" object is written into the local database. That object holds either one entity
 * with an "arr" list or a "data_arry" list of such entities; entities with "table_typ" go through
 * UtilNoSql, and a plain "arr" is kept as a setting under the tag. Afterwards broadcastStr, when
 * set, is broadcast. onPreExecute shows the progress bar and onPostExecute hides it.
 */
package com.miravio.ifpomarket.rest;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;
import com.miravio.ifpomarket.util.UtilNoSql;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplexServiceTaskIntigration extends AsyncTask<Activity, Void, String> {
    Activity act;
    LinearLayout ly_prog;
    RelativeLayout reltv;
    /**
     * Names the request to the server and prefixes each setting key this task writes; a tag "x"
     * gives "x_last_sync_ts", "x_tot_count" and "x_rcv_count", and a plain array is stored under
     * "x" itself.
     */
    String ws_tag;
    String broadcastStr;
    String _key;
    JSONObject jObjQry;
    JSONObject jObjOption;
    MainApplication cloziApp;
    /**
     * When true the broadcast carries the stored entity's JSON text; when false its "response"
     * extra is an empty string.
     */
    Boolean isDataReq;
    Boolean timeout = false;
    /**
     * A null or empty address stops the task with the "Web Address Not Available" message before
     * any request is built.
     */
    String webAddr;
    /**
     * Passed through unchanged as the request's "wurl" field.
     */
    String wurl;

    public ComplexServiceTaskIntigration(Activity act,
                                         LinearLayout ly_prog, RelativeLayout reltv,
                                         String ws_tag, String broadcastStr, String key, JSONObject jObjQry,
                                         JSONObject jObjOption, MainApplication cloziApp, Boolean isDataReq,
                                         String webAddr,String wurl) {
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

        this.webAddr = webAddr;
        this.wurl=wurl;
    }

    @Override
    protected String doInBackground(Activity... contexes) {

        for (final Activity context : contexes) {
            try {

                // Connectivity is checked against the act field, not the loop's activity.
                if (Util.isNetworkAvailable(act)) {

                    // Taken before the request, so when the server sends no last_ts the stored
                    // sync point is the moment this request started.
                    Long tsLong = new Date().getTime();
                    DBUtilities db = cloziApp.getDB();
                    if (webAddr != null && webAddr.length() > 0) {
                        JSONObject wsData = new JSONObject();
                        wsData.put("wurl",wurl);
                        wsData.put("ws_tag", ws_tag);
                        wsData.put("empid", Util.getEmpID(db));
                        // Sent as a copy: callers hand one query object to several tasks that run at once.
                        jObjQry = jObjQry == null ? new JSONObject() : new JSONObject(jObjQry.toString());
                        // Resume from the last stored sync timestamp for this tag, or -1 if none
                        long last_ts = -1l;
                        String last_ts_str = DBUtilities.getValue4Key(ws_tag + "_last_sync_ts");
                        // An empty or unparsable stored value leaves -1; a stored "12345" makes
                        // the query carry last_sync_ts and last_ts of 12345.
                        if (last_ts_str != null && !last_ts_str.isEmpty()) {
                            try {
                                last_ts = Long.parseLong(last_ts_str);
                            } catch (Exception eXp) {
                                eXp.printStackTrace();
                            }
                        }
                        jObjQry.put("last_sync_ts", last_ts);
                        jObjQry.put("last_ts", last_ts);
                        wsData.put("qry", jObjQry);
                        // "qry" and "data" refer to the same query object, so the server sees
                        // identical content under both keys.
                        wsData.put("data", jObjQry);
                        wsData.put("tenant_no",Util.parseString(jObjQry,"tenant_no"));
                        // Blocks this background thread until the reply arrives; null, and the
                        // text "Error" in any letter case, are handled as failures below.
                        String result = RESTGetCmplxExt4ClientDevice.execute(webAddr, wsData);

                        if (result == null) {
                            if (context != null) {
                                // Toast has to be shown on the main thread, so it is posted
                                // through runOnUiThread from this background thread.
                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            return "Message Download Error";
                        } else {
                            if (result.compareToIgnoreCase("Error") == 0) {
                                if (context != null) {
                                    context.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }
                                return result;

                            }

                            JSONObject allEntity = new JSONObject();
                            // The reply must parse as a JSON object; malformed text throws and
                            // ends the task with "Message Download Error" through the catch below.
                            JSONObject dtObj = new JSONObject(result);
                            if (dtObj.has("data")) {

                                // getString also accepts a nested object by returning its JSON
                                // text, so "data" may arrive either as an object or as a string
                                // holding one.
                                allEntity = new JSONObject(dtObj.getString("data"));
                                if (allEntity.has("arr")) {
                                    // An empty "arr" writes nothing, not even a new sync
                                    // timestamp, so the next run asks again from the same point.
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

                                            // Counts the rows now held locally for this table
                                            // type, narrowed to the reply's "type"; putting a null
                                            // value removes the key, so with no "type" the filter
                                            // object is empty.
                                            JSONObject jObjQury = new JSONObject();
                                            jObjQury.put("type", s_type);
                                            long nosql_rcount = db.getNOSQLDataDynQryCount(tbl_type, jObjQury);
                                            db.insertSettingNameValue(ws_tag + "_rcv_count", "" + nosql_rcount);

                                        } else {
                                            // Without a table type the whole array is stored as
                                            // its JSON text under the bare tag.
                                            db.insertSettingNameValue(ws_tag, "" + allEntity.getJSONArray("arr"));
                                        }
                                        // The server's last_ts takes priority, otherwise tsLong is
                                        // stored; the next run reads this key when building its
                                        // query.
                                        if (allEntity.has("last_ts")) {
                                            db.insertSettingNameValue(ws_tag + "_last_sync_ts", "" + allEntity.get("last_ts"));
                                        } else {
                                            db.insertSettingNameValue(ws_tag + "_last_sync_ts", "" + tsLong);
                                        }
                                    }
                                } else if (allEntity.has("data_arry")) {

                                    // Each entry is stored only when it has a non-empty "arr" and
                                    // a "table_typ"; this path updates neither the counts nor the
                                    // sync timestamp.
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

                            // Sent for every reply that passed the error checks, including one
                            // without "data", in which case allEntity is still an empty object.
                            if (broadcastStr != null) {

                                Intent intent = new Intent();
                                if (isDataReq) {
                                    intent.putExtra("response", "" + allEntity);
                                } else {
                                    intent.putExtra("response", "");
                                }
                                intent.setAction(broadcastStr);

                                // The broadcast goes out through the loop's activity, not the act
                                // field.
                                context.sendBroadcast(intent);
                            }
                        }
                    } else {
                        return "Web Address Not Available. Please try again!!";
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
        // Runs on the main thread after doInBackground; the returned message is not shown here,
        // and any exception from the views is only logged.
        try {
            if (ly_prog != null && reltv != null) {
                ly_prog.setVisibility(View.GONE);
                // Slides reltv back to its resting position over 100 ms.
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
            // Moves reltv down by the progress bar's height over 500 ms; if the bar has not been
            // laid out yet its height is 0 and reltv stays where it is.
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    reltv, "translationY", ly_prog.getHeight());
            animator.setDuration(500);
            animator.start();
        } else if (ly_prog != null) {
            ly_prog.setVisibility(View.VISIBLE);
        }
    }
}
