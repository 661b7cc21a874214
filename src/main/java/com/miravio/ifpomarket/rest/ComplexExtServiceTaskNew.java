/*
 * Fetches entity data for one service tag on a background thread, writes it into the local
 * database, and then notifies listeners by broadcast. The request carries ws_tag, a web address
 * read from string resources, and a query stamped with this tag's last sync time; it goes to the
 * stored url through RESTGetCmplxExt4ClientDevice. doInBackground stores the allentity part of the
 * reply and records counts and a new sync time under keys prefixed with ws_tag. The broadcast
 * carries the received data only when isDataReq is true. onPreExecute and onPostExecute show and
 * hide the progress layout on the UI thread around this work.
 */
package com.miravio.ifpomarket.rest;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;
import com.miravio.ifpomarket.util.UtilNoSql;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplexExtServiceTaskNew extends AsyncTask<Activity, Void, String> {

    Boolean timeout = false, isDataReq;
    String ws_tag, _key, broadcastStr;
    /**
     * jsnObj is the request envelope. A caller-supplied object is filled in place with wurl,
     * ws_tag, qry and option.
     */
    JSONObject jObjQry, jObjOption, jsnObj;
    MainApplication cloziApp;
    Activity act;
    RelativeLayout reltv;
    LinearLayoutCompat ly_prog;

    public ComplexExtServiceTaskNew(Activity act, LinearLayoutCompat ly_prog, RelativeLayout reltv, String ws_tag, String broadcastStr, String key, JSONObject jObjQry, JSONObject jObjOption, JSONObject jsnObj, MainApplication cloziApp, Boolean isDataReq) {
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
        this.jsnObj = jsnObj;
    }

    @Override
    protected String doInBackground(Activity... params) {
        String strStatusMsg;
        // One pass per activity given to execute(). A return inside the loop ends the task. With
        // no activities, the success string is returned without a request.
        for (final Activity context : params) {
            try {
                if (!Util.isNetworkAvailable(act))
                    return "Network Not Avaialable !!";
                // Taken before the request, so when the reply has no last_ts the stored sync time
                // is the moment the request went out.
                Long tsLong = (new Date()).getTime();
                DBUtilities db = cloziApp.getDB();
                String url = DBUtilities.getValue4Key("url");
                if (url == null || url.length() <= 0)
                    return "Web Address Not Available. Please register the device again!!";

                if (jsnObj == null) {
                    jsnObj = new JSONObject();
                }
                // The loop's activity supplies the wurl string resource.
                jsnObj.put("wurl", context.getString(R.string.wurl));
                jsnObj.put("ws_tag", ws_tag);
                // Sent as a copy: callers hand one query object to several tasks that run at once.
                jObjQry = jObjQry == null ? new JSONObject() : new JSONObject(jObjQry.toString());
                // Defaults to -1 when no sync time is stored for this tag or the stored text
                // doesn't parse. For example, a stored "1500" is sent as 1500, and "abc" leaves
                // -1.
                Long lastSyncTs = new Long(-1);
                String lsdRead = DBUtilities.getValue4Key(ws_tag + "_last_sync_ts");
                if (lsdRead != null && !lsdRead.isEmpty()) {
                    try {
                        lastSyncTs = Long.parseLong(lsdRead);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                jObjQry.put("last_sync_ts", lastSyncTs);
                // The same value goes out under both last_sync_ts and last_ts.
                jObjQry.put("last_ts", lastSyncTs);
                jsnObj.put("qry", jObjQry);
                jsnObj.put("option", jObjOption);

                strStatusMsg = RESTGetCmplxExt4ClientDevice.execute(url, jsnObj);
                // A null or Error reply returns before any database write or broadcast, so
                // receivers get nothing on these two paths.
                if (strStatusMsg == null) {
                    if (context != null) {
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                            }
                        });
                    }
                    return "Message Download Error";
                } else if (strStatusMsg.compareToIgnoreCase("Error") == 0) {
                    if (context != null) {
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                            }
                        });
                    }
                    return strStatusMsg;
                } else {
                    // Stays an empty object when the reply lacks allentity. With isDataReq true,
                    // the broadcast then carries {}.
                    JSONObject jObjAllRes = new JSONObject();
                    JSONObject jObjRes = new JSONObject(strStatusMsg);
                    if (jObjRes.has("allentity")) {
                        // allentity is read as a string and parsed again. This accepts it whether
                        // it arrives as a nested object or as JSON text.
                        jObjAllRes = new JSONObject(jObjRes.getString("allentity"));
                        if (jObjAllRes.has("arr")) {
                            // An empty arr writes nothing, not even a new sync time, so the next
                            // request repeats the same last_sync_ts.
                            if (jObjAllRes.getJSONArray("arr").length() > 0) {
                                // With table_typ, the rows go to the NoSQL store and two counts
                                // are kept. tot_count is stored as the server reported it.
                                // _rcv_count is the local count for that table_typ and type, read
                                // after the insert.
                                if (jObjAllRes.has("table_typ")) {
                                    UtilNoSql utilNoSql = new UtilNoSql();
                                    utilNoSql.insertNoSqlData(jObjAllRes, db, ws_tag);
                                    if (jObjAllRes.has("tot_count"))
                                        db.insertSettingNameValue(ws_tag + "_tot_count", "" + jObjAllRes.get("tot_count"));
                                    String table_typ = jObjAllRes.getString("table_typ");
                                    String typ = null;
                                    if (jObjAllRes.has("type"))
                                        typ = jObjAllRes.getString("type");
                                    JSONObject jObject = new JSONObject();
                                    // When the reply has no type, typ is null. Putting a null
                                    // value leaves no type key, so an empty filter object reaches
                                    // the count query.
                                    jObject.put("type", typ);
                                    long cnt = db.getNOSQLDataDynQryCount(table_typ, jObject);
                                    db.insertSettingNameValue(ws_tag + "_rcv_count", "" + cnt);
                                } else {
                                    // Without table_typ, the whole arr is kept as JSON text in one
                                    // setting named by ws_tag itself.
                                    db.insertSettingNameValue(ws_tag, "" + jObjAllRes.getJSONArray("arr"));
                                }
                                // For example, a reply with last_ts 1500 stores "1500" under the
                                // key read above, so the next request sends 1500. Without last_ts,
                                // the value in tsLong is stored instead.
                                if (jObjAllRes.has("last_ts"))
                                    db.insertSettingNameValue(ws_tag + "_last_sync_ts", "" + jObjAllRes.get("last_ts"));
                                else
                                    db.insertSettingNameValue(ws_tag + "_last_sync_ts", "" + tsLong);
                            }
                        } else if (jObjAllRes.has("data_arry")) {
                            JSONArray jsnArry = new JSONArray(jObjAllRes.getString("data_arry"));
                            for (int i = 0; i < jsnArry.length(); i++) {
                                JSONObject jsonObject = new JSONObject(jsnArry.getString(i));
                                if (jsonObject.has("arr") && jsonObject.getJSONArray("arr").length() > 0) {
                                    if (jsonObject.has("table_typ")) {
                                        UtilNoSql utilNoSql = new UtilNoSql();
                                        utilNoSql.insertNoSqlData(jsonObject, db, ws_tag);
                                    }
                                }
                            }
                        }
                    }
                    if (broadcastStr != null) {
                        Intent intent = new Intent();
                        // isDataReq is unboxed here. A null value throws, and the catch then ends
                        // the task with the error string and no broadcast.
                        if (isDataReq)
                            intent.putExtra("response", "" + jObjAllRes);
                        else
                            intent.putExtra("response", "");
                        intent.setAction(broadcastStr);
                        context.sendBroadcast(intent);
                    }
                }
            } catch (Exception ex) {
                // Any exception from parsing, storing or broadcasting ends here. No broadcast is
                // sent, so receivers are not told of the failure.
                ex.printStackTrace();
                return "Message Download Error";
            }
        }
        return "Successfully Updated the server data";
    }

    @Override
    protected void onPostExecute(String strStatusMsg) {
        try {
            if (ly_prog != null && reltv != null) {
                ly_prog.setVisibility(View.GONE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(reltv, "translationY", 0f);
                animator.setDuration(100);
                animator.start();
            } else if (ly_prog != null) {
                ly_prog.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        if (ly_prog != null && reltv != null) {
            ly_prog.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(reltv, "translationY", ly_prog.getHeight());
            animator.setDuration(500);
            animator.start();
        } else if (ly_prog != null) {
            ly_prog.setVisibility(View.VISIBLE);
        }
    }
}
