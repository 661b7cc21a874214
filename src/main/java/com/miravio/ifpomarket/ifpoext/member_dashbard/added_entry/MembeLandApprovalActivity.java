/*
 * Shows one kind of a member's records (bank accounts, crops, lands or live stock), chosen by the
 * "_tag" intent extra, in a searchable list. onCreate reads the customer JSON from the application
 * object and looks up the service addresses in the local store. It also registers a receiver for
 * BROADCAST_DATA_APRVL_UPDATE and wires item taps. onResume, the sync button and the sync menu
 * item call the remote service with that action name. The receiver turns the response's "arr"
 * array into string maps for the adapter. Item taps and the add menu item open a detail or add
 * screen that matches the tag.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.added_entry;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details.BankSelectedItemDisplayActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details.LandDtlsAddActivityForDesktop;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details.LiveStockSelectedActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details.SelectedCropDisplayActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.AddMemberBankAccActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.AddMemberCropWithLandActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.AddMemberLandActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.AddMemberLiveStockActivity;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembeLandApprovalActivity extends AppCompatActivity{
    private DBUtilities db;

    /**
     * Record kind that drives the title, the request's data_tag, the detail screen and the add
     * screen; it stays empty when no "_tag" extra is given.
     */
    private String _tag = "";

    /**
     * Action name that links the service calls to brListUpdate; it is registered as not exported,
     * so only broadcasts from this app reach the receiver.
     */
    public static final String BROADCAST_DATA_APRVL_UPDATE = "ifpo.dataapr.update";
    private Activity act;
    /**
     * Static, but reassigned from getApplication() in every onCreate.
     */
    private static MainApplication mainApp;

    Toolbar app_bar;


    private RecyclerView recyclerView;
    private MemberAdapter mAdapter;

    private Context ctx;
    private int tmp_ID;
    private SearchView searchView;
    private LinearLayout ly_prog;

    MaterialButton syn;

    private FloatingActionButton fab_main, fab1_mail, fab2_share,fabbankAcc,fablivestock;
    private Animation fab_open, fab_close, fab_clock, fab_anticlock;
    TextView textview_mail, textview_share,textview_bankacc,textview_livestock;
    Boolean isOpen = false;
    private FloatingActionButton fab;

    /**
     * Customer values copied once in onCreate and reused by every request; membr_id stays 0 unless
     * both tenant keys are present.
     */
    JSONObject jobjCust = new JSONObject();
    String kin_no = "";
    String ifpo_tenant_id = "";
    String ifpo_teneant_no = "";
    /**
     * Service addresses filled by loadingUrlData; they keep their initial values when no matching
     * row is found.
     */
    String webAddr = "";
    String wurl = "";
    int membr_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membe_land_approval);

        ctx = getApplicationContext();
        act = this;
        mainApp = (MainApplication) getApplication();
        db = mainApp.getDB();
        ly_prog = findViewById(R.id.ly_prog);

        recyclerView = findViewById(R.id.recycler_view);
        syn = findViewById(R.id.syn);
        fab = findViewById(R.id.fab);
        // The floating button is hidden; adding records goes through the options menu instead.
        fab.hide();

        SwipeRefreshLayout ly_refresh = findViewById(R.id.ly_refresh);
        // Pull-to-refresh is turned off, so reloading happens only through onResume or the sync
        // controls.
        ly_refresh.setRefreshing(false);
        ly_refresh.setEnabled(false);

        jobjCust = mainApp.getJoBJCustomer();
        kin_no = Util.parseString(jobjCust, "kin_no");
        // Tenant id, tenant number and member id are read only when both tenant keys exist;
        // otherwise all three keep their defaults.
        if (jobjCust.has("ifpo_tenant_id") && jobjCust.has("ifpo_teneant_no")) {
            ifpo_tenant_id = Util.parseString(jobjCust, "ifpo_tenant_id");
            ifpo_teneant_no = Util.parseString(jobjCust, "ifpo_teneant_no");
            membr_id = Util.parseInt(jobjCust, "membr_id");
        }
        // Must run after the tenant values are read, because the address lookup matches on them.
        loadingUrlData();

        Bundle bundle = getIntent().getExtras();
        // hasExtra guards the bundle, which is null when the intent carries no extras at all.
        if (getIntent().hasExtra("_tag"))
            _tag = bundle.getString("_tag");

        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        ActionBar ab = getSupportActionBar();

        // A "_tag" extra that yields null closes the screen before the receiver is registered;
        // onDestroy's unregister then throws, and its catch absorbs this.
        if (_tag == null) {
            finish();
            return;
        }
        // Title matching ignores case; any other tag keeps the layout's default title.
        if (_tag.equalsIgnoreCase("bank_account"))
            ab.setTitle("Bank Account List");
        else if (_tag.equalsIgnoreCase("crops"))
            ab.setTitle("Crops List");
        else if (_tag.equalsIgnoreCase("lands"))
            ab.setTitle("Lands List");
        else if (_tag.equalsIgnoreCase("live_stocks"))
            ab.setTitle("Live Stock List");


        IntentFilter filter;
        filter = new IntentFilter(BROADCAST_DATA_APRVL_UPDATE);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        ContextCompat.registerReceiver(this, brListUpdate, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        listLisner();

        syn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
            }
        });
    }

    /**
     * Binds the expandable floating buttons, their text labels and the open, close and rotate
     * animations, and attaches a click listener to each button.
     */
    public void expandableFabBtn(){
        fab_main           = findViewById(R.id.fab);
        fab1_mail          = findViewById(R.id.fab1);
        fab2_share         = findViewById(R.id.fab2);
        fabbankAcc         = findViewById(R.id.fabbankAcc);
        fablivestock       = findViewById(R.id.fablivestock);
        fab_close          = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_open           = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_clock          = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_fab_clock);
        fab_anticlock      = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_fab_anticlock);
        textview_mail      = findViewById(R.id.textview_mail);
        textview_share     = findViewById(R.id.textview_share);
        textview_bankacc   = findViewById(R.id.textview_bankacc);
        textview_livestock = findViewById(R.id.textview_livestock);

        fab_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        fab2_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        fab1_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        fabbankAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        fablivestock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Builds the request from membr_id, kin_no (sent as tenant_no) and _tag (sent as data_tag). It
     * passes ly_prog so progress is shown, names the approval data service, and gives
     * BROADCAST_DATA_APRVL_UPDATE as the action that brListUpdate listens for.
     */
    public void syncData() {
        JSONObject jobjData = new JSONObject();
        JSONObject jobjData2 = new JSONObject();
        try {

            jobjData.put("membr_id", membr_id);
            jobjData.put("tenant_no", kin_no);
            jobjData.put("data_tag", _tag);

        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        Util util = new Util();
        util.callComplexServiceReturnIntigration(this, ly_prog, null,
                "donde_mobile_get_member_approval_g2h_data_device", BROADCAST_DATA_APRVL_UPDATE, null, jobjData,
                null, mainApp, true,webAddr, wurl);
    }
    /**
     * Sends the same request as syncData, but with no progress view, so the automatic reload in
     * onResume does not show the progress layout.
     */
    public void syncDataPrg() {
        JSONObject jobjData = new JSONObject();
        JSONObject jobjData2 = new JSONObject();
        try {

            jobjData.put("membr_id", membr_id);
            jobjData.put("tenant_no", kin_no);
            jobjData.put("data_tag", _tag);

        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

        Util util = new Util();
        util.callComplexServiceReturnIntigration(this, null, null,
                "donde_mobile_get_member_approval_g2h_data_device", BROADCAST_DATA_APRVL_UPDATE, null, jobjData,
                null, mainApp, true,webAddr, wurl);
    }

    /**
     * Maps a tap to the row's data and opens the screen for the current tag. Lands hand over the
     * raw map through mainApp.setStockMap; the other kinds pass the map as a JSON string in the
     * "data" extra.
     */
    private void listLisner() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The adapter is read from the view on each tap, because loadList replaces it
                // whenever a response arrives.
                mAdapter = (MemberAdapter) recyclerView.getAdapter();

                HashMap<String, String> map = mAdapter.getList().get(position);

                // A JSONObject built from the string map, so every value reaches the detail screen
                // as a string.
                JSONObject jobj = new JSONObject(map);
                if (!_tag.isEmpty()) {
                    if (_tag.equalsIgnoreCase("lands")) {
                        // Shared map for the lands screen; onResume of this activity clears it
                        // again when the user comes back.
                        mainApp.setStockMap(map);
                        Intent intent = new Intent(act, LandDtlsAddActivityForDesktop.class);
                        startActivity(intent);
                    }else if(_tag.equalsIgnoreCase("crops")){
                        Intent intent = new Intent(act, SelectedCropDisplayActivity.class);
                        intent.putExtra("data",""+jobj);
                        startActivity(intent);
                    } else if(_tag.equalsIgnoreCase("live_stocks")){
                        Intent intent = new Intent(act, LiveStockSelectedActivity.class);
                        intent.putExtra("data",""+jobj);
                        startActivity(intent);
                    }else if(_tag.equalsIgnoreCase("bank_account")){
                        Intent intent = new Intent(act, BankSelectedItemDisplayActivity.class);
                        intent.putExtra("data",""+jobj);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Reloads the list every time the screen becomes visible, so records added or changed in a
     * child screen show up on return. It then clears the shared stock map left by a land tap.
     */
    @Override
    protected void onResume() {
        super.onResume();

        syncDataPrg();

        mainApp.setStockMap(null);
    }

    /**
     * Rebuilds the whole list for each response. With reverse layout and stack-from-end, the last
     * element is drawn at the top; three rows give "Total : 3" with element 2 shown first. Any
     * failure is printed and the previous list stays.
     */
    private void loadList(List<HashMap<String, String>> dataArr) {
        try {
            int size = dataArr.size();

            TextView tot_count = findViewById(R.id.tot_count);

            tot_count.setText("Total : " + size);

            // A new adapter means the search listeners, which read mAdapter, filter the newest
            // data.
            mAdapter = new MemberAdapter(dataArr);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(act);
            mLayoutManager.setReverseLayout(true);
            mLayoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);

            DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver brListUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");

                if (response != null) {
                    JSONObject jobjResp = new JSONObject(response);

                    if (jobjResp.has("arr")) {
                        JSONArray ssiDtls;
                        ssiDtls = Util.parseJSONArray(jobjResp, "arr");
                        List<HashMap<String, String>> dataArr = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < ssiDtls.length(); i++)
                            dataArr.add(Util.toMap(ssiDtls.getJSONObject(i)));
                        loadList(dataArr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in try, because unregistering a receiver that was never registered, as on
            // the null-tag exit, throws IllegalArgumentException.
            unregisterReceiver(brListUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the add, search and sync items. Search and sync are set to always show as actions,
     * but sync is then hidden, leaving the sync button as the visible trigger. It also sets up the
     * SearchView that onBackPressed relies on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.item_menu_case_add_new, menu);

        MenuItem item = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem mnuSync = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mnuSync.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mnuSync.setVisible(false);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Integer.MAX_VALUE lets the expanded search field take the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                if (mAdapter != null) mAdapter.getFilter().filter(query);
                // Returning false leaves default submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                if (mAdapter != null) mAdapter.getFilter().filter(query);
                return false;
            }
        });

        return true;
    }

    @Override
    public void onBackPressed() {
        // Collapses an open search field, but super.onBackPressed still runs, so one press both
        // collapses the search and leaves the screen.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        }

        super.onBackPressed();
    }

    /**
     * Queries the local NoSQL store for an active "all_fpo_urls_data" row keyed by tenant id and
     * tenant number, and takes "url" and "wurl" from the first row.
     */
    public void loadingUrlData(){
        try {
            JSONArray jsonArray = new JSONArray();
            try {
                JSONObject formmapping = new JSONObject();
                formmapping.put("type", "all_fpo_urls_data");
                formmapping.put("key1", ifpo_tenant_id);
                formmapping.put("key2", ifpo_teneant_no);
                formmapping.put("status", "ACT");

                jsonArray = db.getNOSQLDataDynQry("key2", formmapping, null, null);
                try {
                    // With no matching row, getJSONObject(0) throws JSONException, which is caught
                    // here, so webAddr and wurl keep their empty defaults.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // An empty first object is skipped, so blank addresses never overwrite the
                    // defaults.
                    if (jsonObject.length() > 0) {
                        webAddr = Util.parseString(jsonObject, "url");
                        wurl    = Util.parseString(jsonObject, "wurl");
                    }
                } catch (JSONException jEx) {
                    jEx.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else if (item.getItemId() == R.id.mnu_sync) {
            syncData();
        }

        // Checked separately from the branch above, so the add action works the same whatever else
        // happened. An unknown tag opens nothing, and super runs for every item.
        if (item.getItemId() == R.id.add_land) {
            if(_tag.equalsIgnoreCase("crops")){
                startActivity(new Intent(MembeLandApprovalActivity.this, AddMemberCropWithLandActivity.class));
            }else if(_tag.equalsIgnoreCase("live_stocks")){
                startActivity(new Intent(MembeLandApprovalActivity.this, AddMemberLiveStockActivity.class));
            }else if(_tag.equalsIgnoreCase("lands")){
                startActivity(new Intent(MembeLandApprovalActivity.this, AddMemberLandActivity.class));
            }else if(_tag.equalsIgnoreCase("bank_account")){
                startActivity(new Intent(MembeLandApprovalActivity.this, AddMemberBankAccActivity.class));
            }

        }
        return super.onOptionsItemSelected(item);
    }
}
