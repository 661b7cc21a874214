/*
 * Chat screen for one conversation about items chosen earlier and held by MainApplication.
 * onCreate reads that conversation record, builds the toolbar title from its item array, starts a
 * polling loop, binds the views, shows the locally stored messages and registers two receivers.
 * Each poll (syncMsgs) passes the "load.messages" action to a service call, and brMsgs, registered
 * for that action, reloads the list from the local database. Each reload moves msgLastSyncTs to
 * the last row's update time, and the next poll sends that value. Sending goes through a second
 * service call whose result arrives on item_msg_service. On success ReceivefromServiceMsg triggers
 * a sync and clears the input.
 */
package com.miravio.ifpomarket.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageOneToOneActivity extends AppCompatActivity {
    private Context ctx;
    private Toolbar app_bar;
    private static MainApplication mainApp;
    /**
     * ReceivefromServiceMsg is registered for this action, and sendMsgs passes it to the send
     * call, which ties each send to its result handler.
     */
    String item_msg_service = "ifpo.item.messge.one";
    RecyclerView listMsg;
    CustomMessageRoomAdapter mAdapter;
    ArrayList<HashMap<String, String>> dataLst;
    private DBUtilities db;
    private Activity act;
    ImageButton btn_snd;
    TextView snd_qry;
    EditText msg_bdy;
    /**
     * Given both to the sync call and to the brMsgs registration, so a finished sync leads to a
     * list reload.
     */
    String broadLoadMsgs = "load.messages";
    private LinearLayoutCompat ly_prog = null;
    HashMap<String, String> setItem;
    /**
     * Sent as last_ts and parsed with Long.parseLong, so it must hold a numeric string. "-1" is
     * the value before any message has loaded, and loadList replaces it.
     */
    String msgLastSyncTs = "-1";
    ScrollView srView;
    /**
     * The conversation's "_seq_no". loadList uses it as key2, and sendMsgs sends it as
     * convers_item_id.
     */
    String convers_item_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatbox);
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        ctx = this.getApplicationContext();
        act = this;
        mainApp = (MainApplication) getApplication();
        db = mainApp.getDB();
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);
        setItem = mainApp.getConvItemID();
        // With no conversation selected the screen closes at once. The return keeps the code below
        // from dereferencing the null map.
        if (setItem == null) {
            Toast.makeText(ctx, "Select Item Again", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        convers_item_id = setItem.get("_seq_no");
        String item_nm = "";
        // The record's "item_arry" value is a JSON array in string form, and its item names are
        // joined for the title, for example "Rice" and "Wheat" give "Rice , Wheat". Any parse
        // failure leaves the default title.
        JSONObject jObj = new JSONObject(setItem);
        try {
            JSONArray jArryItems = new JSONArray(jObj.getString("item_arry"));
            for (int i = 0; i < jArryItems.length(); i++) {
                JSONObject itemObj = new JSONObject(jArryItems.getString(i));
                // The first name starts the title, and each later one is appended after a comma
                // separator.
                if (!item_nm.isEmpty())
                    item_nm += " , " + Util.parseString(itemObj, "item_nm");
                else
                    item_nm = Util.parseString(itemObj, "item_nm");
            }
            app_bar.setTitle(item_nm + "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Set up after the title: a Toolbar title set later is replaced by the window title.
        setSupportActionBar(app_bar);

        try {
            // Clears any run already queued, so only one polling chain is active.
            mHandler.removeCallbacks(hMyTimeTask);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The first sync runs on the next loop pass, and the task then reschedules itself.
        mHandler.post(hMyTimeTask);

        // Must come before loadList and the scroll listener, which use listMsg and srView.
        loadWidgts();
        loadList();

        // Registered only after the views exist, because the receiver calls loadList.
        registerReceiver(brMsgs, new IntentFilter(broadLoadMsgs));
        srView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(item_msg_service);
        registerReceiver(ReceivefromServiceMsg, filter);


    }

    // Polls the server for new messages every two seconds
    private Runnable hMyTimeTask = new Runnable() {
        public void run() {

            // The loop keeps running while the activity is paused and stops only when onDestroy
            // removes the callback.
            syncMsgs();
            mHandler.postDelayed(hMyTimeTask, 2000);
        }
    };
    private Runnable hMyScrollTask = new Runnable() {
        public void run() {
            int scrollAmount;
            // Distance from the visible bottom to the last child's bottom plus padding. For
            // example, bottom 1200, padding 16, scrollY 400 and height 800 give a scroll of 16.
            final int bottom = srView.getChildAt(srView.getChildCount() - 1).getBottom();
            scrollAmount = bottom + srView.getPaddingBottom() - (srView.getScrollY() + srView.getHeight());
            srView.smoothScrollBy(0, scrollAmount);
            // Reposts itself with no delay, so once started it keeps pinning the view to the
            // bottom.
            mScrollHandler.postDelayed(hMyScrollTask, 0);
        }
    };

    /**
     * Created while the activity is built on the main thread, so the posted runnables run on that
     * thread and may touch views.
     */
    private Handler mHandler = new Handler();
    private Handler mScrollHandler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If onCreate returned early, the receivers were never registered and unregisterReceiver
        // throws. The empty catch absorbs that error.
        try {
                mHandler.removeCallbacks(hMyTimeTask);
                unregisterReceiver(ReceivefromServiceMsg);
                unregisterReceiver(brMsgs);
        } catch (Exception sx) {


        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Rebuilds the list from the database each time a sync announces completion.
     */
    BroadcastReceiver brMsgs = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadList();


        }
    };

    private void syncMsgs() {
        JSONObject jobSync = new JSONObject();
        // The request carries the last seen update time and the current user's sequence number.
        if (msgLastSyncTs != null)
            try {
                jobSync.put("last_ts", Long.parseLong(msgLastSyncTs));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        try {
            jobSync.put("_seq_no", mainApp.getSeqNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike sendMsgs, no progress view is passed, so the two-second polls run without a
        // visible loading indicator.
        new Util().callComplexServiceReturn(act, null, null, "get_inbox_convrs_for_item_id_for_dvc", broadLoadMsgs, null, jobSync, null, mainApp, false);
    }

    private void loadList() {

        try {

            // Selects active message rows of this conversation. The "key3" argument goes to the
            // query helper as given.
            JSONObject jDataAnswr = new JSONObject();
            jDataAnswr.put("type", "msgs_for_convers_item_id");
            jDataAnswr.put("key2", convers_item_id);
            jDataAnswr.put("status", "ACT");
            dataLst = db.getNOSQLDataDynQryArryList("key3", jDataAnswr);
            // Whatever row the query returns last supplies the next sync point, so the next poll's
            // last_ts depends on that row order.
            if (dataLst.size() > 0) {
                if (dataLst.get(dataLst.size() - 1).containsKey("updt_ts"))
                    msgLastSyncTs = dataLst.get(dataLst.size() - 1).get("updt_ts");
            }
            // The adapter and layout manager are rebuilt on every reload. Stacking from the end
            // keeps the newest rows at the bottom in view.
            mAdapter = new CustomMessageRoomAdapter(ctx, dataLst, db, mainApp);
            LinearLayoutManager listMsgLayoutManager = new LinearLayoutManager(ctx);
            listMsgLayoutManager.setStackFromEnd(true);
            listMsg.setLayoutManager(listMsgLayoutManager);
            listMsg.setItemAnimator(new DefaultItemAnimator());
            listMsg.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadWidgts() {
        listMsg = (RecyclerView) findViewById(R.id.lst_msgs);
        LinearLayoutManager listMsgLayoutManager = new LinearLayoutManager(this);
        listMsgLayoutManager.setStackFromEnd(true);
        listMsg.setLayoutManager(listMsgLayoutManager);

        btn_snd = (ImageButton) findViewById(R.id.msg_snd);
        msg_bdy = (EditText) findViewById(R.id.msg_bdy);
        snd_qry = (TextView) findViewById(R.id.snd_qry);
        srView = (ScrollView) findViewById(R.id.messages_view);
        // The send button is the only trigger for sendMsgs.
        btn_snd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsgs();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.mnu_sync) {
            syncMsgs();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void sendMsgs() {
        String msgBody = msg_bdy.getText().toString();
        // Blank or whitespace-only text shows a field error, and nothing is sent.
        if (msgBody.trim().isEmpty()) {
            msg_bdy.setError("Enter Message");

        } else {
            JSONObject jMessage = new JSONObject();
            try {
                // Reply goes to whichever side of the conversation is not the current user
                if (setItem.get("from_id").equalsIgnoreCase("" + mainApp.getSeqNo()))
                    jMessage.put("to_id", Long.parseLong(setItem.get("to_id")));
                else
                    jMessage.put("to_id", Long.parseLong(setItem.get("from_id")));
                // from_id comes from the stored customer object. If none is stored, the message
                // goes without from_id.
                String cust_obj_str = db.getValue4Key("cust_obj");
                if (cust_obj_str != null) {
                    JSONObject cust_obj = new JSONObject(cust_obj_str);
                    jMessage.put("from_id", Util.parseLong(cust_obj, "_seq_no"));
                }
                jMessage.put("convers_item_id", convers_item_id);
                jMessage.put("msg_body", msgBody);
                // The result comes back on item_msg_service, and ReceivefromServiceMsg handles it.
                new Util().callDirectComplexService(act, ly_prog, null, "insert_message_data", item_msg_service, null, null, null, mainApp, jMessage);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String getMsgToUpload(int tmpl_id, JSONObject jDT) {
        try {
            // One timestamp fills every time field, so creation, update and event times are
            // identical. The passed object itself is changed.
            long ts = new Date().getTime();

            jDT.put("tmpl_id", tmpl_id);
            jDT.put("ts", ts);
            jDT.put("empid", Util.getEmpDtls(db, "empid"));
            jDT.put("user", Util.getEmpDtls(db, "name"));
            jDT.put("ts_dt", Util.ConvertToDateHr(ts));
            jDT.put("crt_ts", ts);
            jDT.put("crt_dt", Util.ConvertToDateHr(ts));
            jDT.put("updt_ts", ts);
            jDT.put("updt_dt", Util.ConvertToDateHr(ts));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return jDT.toString();
    }

    private class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action hides the keyboard and consumes the event. Other actions return
            // false and fall through.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }

    private BroadcastReceiver ReceivefromServiceMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                // Success requires a "response" whose "allentity" string parses to an object with
                // "success". For example, {"allentity":"{\"success\":\"Sent\"}"} shows "Sent". Any
                // other shape or parse error reaches the failure toast.
                if (response != null) {
                    JSONObject jDataAnswr = new JSONObject(response);
                    if (jDataAnswr.has("allentity")) {
                        JSONObject jSuccess = new JSONObject(jDataAnswr.getString("allentity"));
                        if (jSuccess.has("success")) {

                            Toast.makeText(act, jSuccess.getString("success"), Toast.LENGTH_LONG).show();
                            // A sync right after sending fetches the new message instead of
                            // waiting for the next poll.
                            syncMsgs();
                            msg_bdy.setText("");
                            msg_bdy.clearFocus();
                            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(msg_bdy.getWindowToken(), 0);
                            // Returning here skips the failure toast below.
                            return;


                        }

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Toast.makeText(act, "Unable to Send Please Try Again", Toast.LENGTH_LONG).show();
        }
    };

}
