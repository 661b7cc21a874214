/*
 * Downloads entity data for one service tag on a background thread, stores it in the local
 * database, and then sends an empty broadcast as a completion signal. The request envelope is
 * built fresh on each run from the stored tenant, employee id, ws_tag and a query stamped with
 * this tag's last sync time. It is sent to the stored url through RESTGetCmplx4ClientDevice. Rows
 * are inserted and counts and the next sync time are written under keys prefixed with ws_tag;
 * receivers then read that stored data themselves. onPreExecute and onPostExecute show and hide
 * the progress layout on the UI thread.
 */
package com.miravio.ifpomarket.rest;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;
import com.miravio.ifpomarket.util.UtilNoSql;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplexServiceTask extends AsyncTask<Activity, Void, String> {

    Boolean timeout = false;
    /**
     * ws_tag names the call in the envelope and prefixes every setting key this task reads or
     * writes.
     */
    String ws_tag, _key, broadcastStr;
    JSONObject jObjQry, jObjOption;
    MainApplication cloziApp;
    Activity act;
    RelativeLayout reltv;
    LinearLayout ly_prog;

    public ComplexServiceTask(Activity act, LinearLayout ly_prog, RelativeLayout reltv, String ws_tag, String broadcastStr, String key, JSONObject jObjQry, JSONObject jObjOption, MainApplication cloziApp) {
        this.act = act;
        this.ly_prog = ly_prog;
        this.reltv = reltv;
        this.ws_tag = ws_tag;
        this.broadcastStr = broadcastStr;
        this._key = key;
        this.jObjQry = jObjQry;
        this.jObjOption = jObjOption;
        this.cloziApp = cloziApp;
    }

    @Override
    protected String doInBackground(Activity... params) {
        String strStatusMsg;
        // Runs once for each activity given to execute(). Any return inside ends the task. With no
        // activities, the success string comes back without a request.
        for (final Activity context : params) {
            try {
                if (!Util.isNetworkAvailable(act))
                    return "Network Not Avaialable !!";
                // Captured before the request, so the fallback sync time below marks when the
                // request was sent.
                Long tsLong = (new Date()).getTime();
                DBUtilities db = cloziApp.getDB();
                String url = DBUtilities.getValue4Key("url");
                if (url == null || url.length() <= 0)
                    return "Web Address Not Available. Please register the device again!!";

                // A fresh envelope on every run: only tenant_id, ws_tag, empid, qry and option are
                // sent.
                JSONObject jObjData = new JSONObject();
                jObjData.put("tenant_id", DBUtilities.getValue4Key("tenant"));
                jObjData.put("ws_tag", ws_tag);
                jObjData.put("empid", Util.getEmpID(db));
                // Sent as a copy: callers hand one query object to several tasks that run at once.
                jObjQry = jObjQry == null ? new JSONObject() : new JSONObject(jObjQry.toString());
                // Set to -1 when no sync time is stored or the text isn't numeric. For example,
                // "abc" throws in parseLong and -1 goes out, while a stored "1500" goes out as
                // 1500.
                Long lastSyncTs = new Long(-1);
                String lsdRead = DBUtilities.getValue4Key(ws_tag + "_last_sync_ts");
                if (lsdRead != null && !lsdRead.isEmpty()) {
                    try {
                        lastSyncTs = Long.parseLong(lsdRead);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The same value is sent under both last_ts and last_sync_ts.
                jObjQry.put("last_ts", lastSyncTs);
                jObjQry.put("last_sync_ts", lastSyncTs);
                jObjData.put("qry", jObjQry);
                jObjData.put("option", jObjOption);

                strStatusMsg = RESTGetCmplx4ClientDevice.execute(url, jObjData);
                // A null or Error reply returns before any write or broadcast, so listeners hear
                // nothing on these paths.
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
                    JSONObject jObjRes = new JSONObject(strStatusMsg);
                    if (jObjRes.has("allentity")) {
                        // allentity is read as a string and parsed again, so it works whether the
                        // server nests it as an object or as JSON text.
                        JSONObject jObjAllRes = new JSONObject(jObjRes.getString("allentity"));
                        if (jObjAllRes.has("arr")) {
                            // An empty arr leaves the stored sync time unchanged, so the next
                            // request sends the same last_sync_ts again.
                            if (jObjAllRes.getJSONArray("arr").length() > 0) {
                                // With table_typ, the rows go to the NoSQL store. The server's
                                // tot_count is saved, and _rcv_count is saved as the local count
                                // for that table_typ and type, read after the insert.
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
                                    // A null typ is put as null, which leaves the filter object
                                    // without a type key.
                                    jObject.put("type", typ);
                                    long cnt = db.getNOSQLDataDynQryCount(table_typ, jObject);
                                    db.insertSettingNameValue(ws_tag + "_rcv_count", "" + cnt);
                                } else {
                                    // Without table_typ, the arr is kept whole as JSON text in the
                                    // setting named by ws_tag.
                                    db.insertSettingNameValue(ws_tag, "" + jObjAllRes.getJSONArray("arr"));
                                }
                                // For example, a reply with last_ts 1500 stores "1500" under the
                                // key read before the request, so the next run asks from 1500.
                                // Otherwise the value in tsLong is stored.
                                if (jObjAllRes.has("last_ts"))
                                    db.insertSettingNameValue(ws_tag + "_last_sync_ts", "" + jObjAllRes.get("last_ts"));
                                else
                                    db.insertSettingNameValue(ws_tag + "_last_sync_ts", "" + tsLong);
                            } else {
                                if (context != null) {
                                    context.runOnUiThread(new Runnable() {
                                        public void run() {
                                        }
                                    });
                                }
                            }
                        } else if (jObjAllRes.has("data_arry")) {
                            // Each element is inserted separately when it has a non-empty arr and
                            // a table_typ. This branch writes no counts and no sync time.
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
                        // The extra is always empty. The broadcast only signals that the stored
                        // data is ready.
                        intent.putExtra("response", "");
                        intent.setAction(broadcastStr);
                        context.sendBroadcast(intent);
                    }
                }
            } catch (Exception ex) {
                // Parsing, storage or broadcast failures end the task here without a broadcast.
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
