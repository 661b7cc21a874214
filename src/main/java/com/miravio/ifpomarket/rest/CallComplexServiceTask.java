/*
 * Sends a JSON query envelope to the server on a background thread and broadcasts the reply
 * without storing it locally. onPreExecute shows the progress layout on the UI thread.
 * doInBackground fills the envelope with the stored tenant, employee id, device IMEI, ws_tag and
 * this tag's last sync time, then calls RESTGetCmplx4ClientDevice. onPostExecute hides the layout
 * again. Callers read the result from the response extra of an intent with action broadcastStr,
 * not from the task's return value.
 */
package com.miravio.ifpomarket.rest;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONObject;

public class CallComplexServiceTask extends AsyncTask<Activity, Void, String> {

    Boolean timeout = false;
    String ws_tag, _key, broadcastStr;
    JSONObject jObjQry, jObjOption;
    MainApplication cloziApp;
    Activity act;
    /**
     * Request envelope. A caller-supplied object is filled in place, so after the task runs it
     * holds tenant_id, ws_tag, empid, imei, qry and option.
     */
    JSONObject jObjData;
    RelativeLayout reltv;
    LinearLayoutCompat ly_prog;

    public CallComplexServiceTask(Activity act, LinearLayoutCompat ly_prog, RelativeLayout reltv, String ws_tag, String broadcastStr, String key, JSONObject jObjQry, JSONObject jObjOption, MainApplication cloziApp, JSONObject jsonObject) {
        this.act = act;
        this.ly_prog = ly_prog;
        this.reltv = reltv;
        this.ws_tag = ws_tag;
        this.broadcastStr = broadcastStr;
        this._key = key;
        this.jObjQry = jObjQry;
        this.jObjOption = jObjOption;
        this.cloziApp = cloziApp;
        this.jObjData = jsonObject;
    }

    @Override
    protected String doInBackground(Activity... params) {
        String strStatusMsg;
        // Runs once for each activity passed to execute(). Every return inside the loop ends the
        // task. With no activities, the success string comes back without any request.
        for (final Activity context : params) {
            try {
                if (!Util.isNetworkAvailable(act))
                    return "Network Not Avaialable !!";
                DBUtilities db = cloziApp.getDB();
                // Both the address and the tenant are read from stored settings. A missing or
                // empty address ends the task before the envelope is built.
                String url = DBUtilities.getValue4Key("url");
                if (url == null || url.length() <= 0)
                    return "Web Address Not Available. Please register the device again!!";

                if (jObjData == null) {
                    jObjData = new JSONObject();
                }
                jObjData.put("tenant_id", DBUtilities.getValue4Key("tenant"));
                jObjData.put("ws_tag", ws_tag);
                jObjData.put("empid", Util.getEmpID(db));
                jObjData.put("imei", Util.getIMEISIM1(context, db));
                // Sent as a copy: callers hand one query object to several tasks that run at once.
                jObjQry = jObjQry == null ? new JSONObject() : new JSONObject(jObjQry.toString());
                // Falls back to -1 when nothing is stored under ws_tag + "_last_sync_ts" or the
                // text isn't a number. For example, "12x" throws in parseLong and -1 is kept.
                Long lastSyncTs = new Long(-1);
                String lsdRead = DBUtilities.getValue4Key(ws_tag + "_last_sync_ts");
                if (lsdRead != null && !lsdRead.isEmpty()) {
                    try {
                        lastSyncTs = Long.parseLong(lsdRead);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The same value goes out under both last_ts and last_sync_ts.
                jObjQry.put("last_ts", lastSyncTs);
                jObjQry.put("last_sync_ts", lastSyncTs);
                jObjData.put("qry", jObjQry);
                jObjData.put("option", jObjOption);

                // Returns null, the word Error, or the reply text. Each case below becomes a JSON
                // object that is broadcast the same way.
                strStatusMsg = RESTGetCmplx4ClientDevice.execute(url, jObjData);
                JSONObject jObjRes = new JSONObject();
                if (strStatusMsg == null) {
                    if (context != null) {
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    jObjRes.put("err", "Try Again");
                } else if (strStatusMsg.compareToIgnoreCase("Error") == 0) {
                    if (context != null) {
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    jObjRes.put("Error", strStatusMsg);
                } else {
                    // A reply that isn't valid JSON throws here and is handled by the catch, which
                    // broadcasts {"err":"Try Again"}.
                    jObjRes = new JSONObject(strStatusMsg);
                }
                if (broadcastStr != null) {
                    Intent intent = new Intent();
                    // The object is sent as its JSON text in a single string extra.
                    intent.putExtra("response", "" + jObjRes);
                    intent.setAction(broadcastStr);
                    context.sendBroadcast(intent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (broadcastStr != null && context != null) {
                    Intent intent = new Intent();
                    intent.putExtra("response", "{\"err\":\"Try Again\"}");
                    intent.setAction(broadcastStr);
                    context.sendBroadcast(intent);
                }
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
