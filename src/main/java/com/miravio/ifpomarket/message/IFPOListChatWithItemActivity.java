/*
 * Lists the items discussed in one conversation, which was chosen on the conversation list and
 * handed over through MainApplication.getConvID. onCreate reads that selection and titles the
 * toolbar with the other party's name. It then builds the list from the local store with prepData,
 * registers ReceivefromService for item_list_service and starts a sync; each broadcast of that
 * action rebuilds the list. Tapping a row stores it with setConvItemID and opens
 * MessageOneToOneActivity, and onResume clears that value after asking for fresh items.
 */
package com.miravio.ifpomarket.message;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOListChatWithItemActivity extends AppCompatActivity {
    TextView emptyView;
    Activity act;
    LinearLayoutCompat ly_prog;
    CustomInboxItemWiseListAdapter mAdapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    SearchView searchView;
    MainApplication mainApp;
    Context ctx;
    DBUtilities db;
    private Toolbar app_bar;
    LinearLayout lyMnu;
    private RelativeLayout reltv;
    FloatingActionButton fab;
    private ObjectAnimator animator = new ObjectAnimator();
    private AnimatorSet animatorSet = new AnimatorSet();
    private boolean backdropShown = false;
    /**
     * convers_id picks the rows prepData shows; it is the convers_id entry of the selected
     * conversation.
     */
    String _cust_seq_no,convers_id;


    String item_list_service = "ifpo.chat.list";
    private Interpolator interpolator = null;
    /**
     * Fields of the conversation row chosen on the list screen, as stored there through setConvID.
     */
    HashMap<String, String> setItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        act = this;
        ctx = this;

        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();

        emptyView = (TextView) findViewById(R.id.empty_view);


        setItem = mainApp.getConvID();
        // Without a selection there is nothing to list, so the screen closes. The return stops
        // onCreate before any view below is looked up.
        if(setItem == null){
            Toast.makeText(ctx, "Select Item Again", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        JSONObject jOBJCust = mainApp.getJoBJCustomer();
        try {
            _cust_seq_no = jOBJCust.getString("_seq_no");
        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        convers_id = setItem.get("convers_id");


        // The map is wrapped as JSON so that from_id can be read as a long and the address fields,
        // which themselves hold JSON text, can be parsed.
        JSONObject jsonObject = new JSONObject(setItem);

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        app_bar.setTitle(R.string.all_chat);

        try {
            // Picks the other party. If this device's sequence number sent the conversation, the
            // title is cust_name from to_addr; otherwise it is cust_name from from_addr. For
            // example, from_id 42 with getSeqNo() 42 gives the to_addr name. On a JSONException
            // the all_chat title set above stays.
            if(jsonObject.getLong("from_id") == mainApp.getSeqNo()){
                JSONObject jOBJadd = new JSONObject(jsonObject.getString("to_addr"));
                app_bar.setTitle(jOBJadd.getString("cust_name"));
            }else {
                JSONObject jOBJadd = new JSONObject(jsonObject.getString("from_addr"));
                app_bar.setTitle(jOBJadd.getString("cust_name"));
            }


        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        setSupportActionBar(app_bar);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_inbx_);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // This layout's floating button is hidden on this screen.
        fab.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.inbox_lv);

        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        reltv = (RelativeLayout)findViewById(R.id.main_ly);
        lyMnu = (LinearLayout)findViewById(R.id.ly_mnu);



        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(false);
                syncChat();
            }
        });


        // prepData runs before the receiver is registered and syncChat runs last, so stored items
        // show at once while newer ones are requested. onResume then sends the same request again
        // without the progress layout.
        prepData();
        listLisner();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(item_list_service);
        registerReceiver(ReceivefromService, intentFilter);

        syncChat();

    }


    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(ReceivefromService);
        } catch (Exception e) { // Receiver was probably already stopped
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home and mnu_sync are checked separately, and every item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.mnu_sync) {
            syncChat();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.item_menu, menu);

        MenuItem item = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();

        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                mAdapter.getFilter().filter(newText);
                return false;
            }
        });

        // Unlike the conversation list, no cart badge is set up here; returning true shows the
        // inflated menu.
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();

        syncChatProgress();
        mainApp.setConvItemID(null);

    }

    /**
     * Unlike the conversation list's sync, this request carries only the device's sequence number,
     * with no last-sync timestamp or customer object.
     */
    private void syncChat() {
        JSONObject raw = new JSONObject();


        try {

            raw.put("_seq_no", mainApp.getSeqNo());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Util u = new Util();
        u.callComplexServiceReturn(act, ly_prog, null, "get_conver_item_id_for_dvc",
                item_list_service, null, raw, null, mainApp, false);
    }
    /**
     * Same request as syncChat, with null in place of ly_prog.
     */
    private void syncChatProgress() {
        JSONObject raw = new JSONObject();


        try {

            raw.put("_seq_no", mainApp.getSeqNo());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Util u = new Util();
        u.callComplexServiceReturn(act, null, null, "get_conver_item_id_for_dvc",
                item_list_service, null, raw, null, mainApp, false);
    }
    /**
     * Shows rows of type conver_item_id whose key2 equals convers_id and whose status is ACT. A
     * new adapter is built on every call, so the click listener reads the current one from
     * recyclerView.
     */
    private void prepData() {


        JSONObject jParam = new JSONObject();

        try {
            jParam.put("type", "conver_item_id");
            jParam.put("key2", convers_id);
            jParam.put("status","ACT");

            // Exact match: getNOSQLDataDynQry matches by LIKE, so conversation 1 would also list
            // the items of conversations 10, 11, 21, ...
            JSONArray jItems = DBUtilities.getNOSQLDataDynQryWthTSjArry("key2", jParam, null);
            if (jItems.length() > 0) {
                emptyView.setVisibility(View.GONE);



            } else {
                emptyView.setVisibility(View.VISIBLE);
            }


            mAdapter = new CustomInboxItemWiseListAdapter(jItems, db, mainApp, act);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(act);
            // As on the conversation list, row 0 sits at the bottom and the list fills upward.
            mLayoutManager.setReverseLayout(true);
            mLayoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);

            mAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }




    }

    private void listLisner() {
        recyclerView.addOnItemTouchListener(new MyTouchListener(act, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The current adapter is read from recyclerView because prepData may have replaced
                // it after this listener was attached.
                CustomInboxItemWiseListAdapter adapter = (CustomInboxItemWiseListAdapter) recyclerView.getAdapter();
                HashMap<String, String> setItem = null;
                try {
                    setItem = adapter.getItemAt(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //Setting Items all detail to MainApp...
                mainApp.setConvItemID(setItem);

                // The row, or null if getItemAt failed, is now in MainApplication for
                // MessageOneToOneActivity to read; onResume clears it when this screen comes back.
                Intent i = new Intent(act, MessageOneToOneActivity.class);
                startActivity(i);

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }




    /**
     * Registered on the same action string as the conversation list, so while both screens are
     * alive one broadcast rebuilds both lists from the local store.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                intent.getStringExtra("response");
                prepData();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };




}
