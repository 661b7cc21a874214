/*
 * Uploads a byte array with a JSON envelope on a background thread and sends the server's reply to
 * listeners as a broadcast. AsyncTask runs onPreExecute on the UI thread to show the progress
 * layout. doInBackground then builds the envelope from stored settings and this tag's last sync
 * time, and passes it with the bytes to RESTBineryDataUpload. onPostExecute hides the layout
 * again. The caller learns the outcome from the response extra of an intent whose action is
 * broadcastStr; when broadcastStr is null nothing is sent.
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

public class CallBineryUploadServiceTask extends AsyncTask<Activity, Void, String> {

    Boolean timeout = false;
    String ws_tag, _key, broadcastStr;
    JSONObject jObjQry, jObjOption;
    MainApplication cloziApp;
    Activity act;
    /**
     * Request envelope. When the caller supplies one, that same object gains tenant_id, ws_tag,
     * empid, imei, qry and option keys, and these replace any values it already had.
     */
    JSONObject jObjData;
    RelativeLayout reltv;
    LinearLayoutCompat ly_prog;
    byte[] byteArry;

    public CallBineryUploadServiceTask(Activity act, LinearLayoutCompat ly_prog, RelativeLayout reltv, String ws_tag, String broadcastStr, String key, JSONObject jObjQry, JSONObject jObjOption, MainApplication cloziApp, JSONObject jsonObject, byte[] byteArray) {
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
        this.byteArry = byteArray;
    }

    @Override
    protected String doInBackground(Activity... params) {
        String strStatusMsg;
        // Runs once for each activity passed to execute(). Any return inside the loop ends the
        // whole task. With no activities the loop is skipped and the success string is returned
        // without a request.
        for (final Activity context : params) {
            try {
                if (!Util.isNetworkAvailable(act))
                    return "Network Not Avaialable !!";
                DBUtilities db = cloziApp.getDB();
                // The server address comes from stored settings. An absent or empty value stops
                // the task before the envelope is touched.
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
                // Stays -1 when this tag has no stored sync time or the stored text is not a
                // number. For example, "abc" makes parseLong throw and -1 is sent, while a stored
                // "1500" is sent as 1500.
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
                jObjData.put("qry", jObjQry);
                jObjData.put("option", jObjOption);

                // The reply is null, the word Error, or reply text; the branches below turn each
                // case into a JSON object for the broadcast.
                strStatusMsg = RESTBineryDataUpload.execute(url, jObjData,byteArry);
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
                    // Any other reply must parse as JSON. Text that doesn't parse throws, and the
                    // catch below then broadcasts the download error instead.
                    jObjRes = new JSONObject(strStatusMsg);
                }
                if (broadcastStr != null) {
                    Intent intent = new Intent();
                    // Concatenating with "" turns the object into its JSON text, so receivers read
                    // one string rather than separate extras.
                    intent.putExtra("response", "" + jObjRes);
                    intent.setAction(broadcastStr);
                    context.sendBroadcast(intent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (broadcastStr != null && context != null) {
                    Intent intent = new Intent();
                    intent.putExtra("response", "{\"err\":\"Message Download Error\"}");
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
