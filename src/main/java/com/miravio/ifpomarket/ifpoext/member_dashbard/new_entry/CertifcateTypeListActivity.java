/*
 * Shows a searchable list of active certificate records from the local NoSQL store and hands the
 * tapped record back to the calling activity. On create it reads tenant fields from the
 * application's customer object, looks up the server addresses in stored URL records, asks the
 * remote service to sync, and then draws the list from the local store. The sync in syncDataPrg
 * passes brLoadItems, the action that the registered receiver listens for, and that receiver
 * rebuilds the list. The sync button and the sync menu item send the same service request without
 * that action. Search text filters whichever adapter is current.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertifcateTypeListActivity extends AppCompatActivity {



    private RecyclerView recyclerView;
    private GetCustomCertificateNumberList mAdapter;
    private SearchView searchView;
    private LinearLayout ly_prog;
    private LinearLayout main_form;

    private DBUtilities db;
    private MainApplication mainApp = null;
    private String mActivityTitle;

    private Context ctx;
    private Activity act;
    String category = "";
    /**
     * Intent action that brStockUpdate is registered for in onCreate; syncDataPrg passes it to the
     * service call.
     */
    public static final String brLoadItems = "ifpo.items";
    boolean isDesktop = false;
    JSONObject jobjCust = new JSONObject();
    String kin_no = "";

    String ifpo_tenant_id = "";
    String ifpo_teneant_no = "";
    int membr_id;


    MaterialButton syn;

    /**
     * Only rereads the local store through loadList; it makes no network call of its own.
     */
    BroadcastReceiver brStockUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadList();
        }
    };
    /**
     * Both stay empty until loadingUrlData finds a URL record, and both are passed to every
     * service call here.
     */
    String webAddr="";
    String wurl="";

    Toolbar app_bar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_master_live_stock_list_adapter);
        ctx = this;
        act = this;
        mainApp = (MainApplication) getApplication();
        db = mainApp.getDB();
        Util.setLanguageForm(mainApp, db, getBaseContext());

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        ly_prog= (LinearLayout) findViewById(R.id.ly_prog);

        //----------Customer Details-----------
        jobjCust = mainApp.getJoBJCustomer();
        // kin_no is the value sent as tenant_no in every sync request.
        kin_no = Util.parseString(jobjCust, "kin_no");
        // The tenant fields and membr_id are set only when both tenant keys exist; otherwise they
        // keep their field defaults, and membr_id is 0.
        if (jobjCust.has("ifpo_tenant_id") && jobjCust.has("ifpo_teneant_no")) {
            ifpo_tenant_id = Util.parseString(jobjCust, "ifpo_tenant_id");
            ifpo_teneant_no = Util.parseString(jobjCust, "ifpo_teneant_no");
            membr_id = Util.parseInt(jobjCust, "membr_id");
        }
        // Must run before syncDataPrg, because the sync call reads the webAddr and wurl that this
        // sets.
        loadingUrlData();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.ly_refresh);
        // Pull-to-refresh is turned off, so a refresh comes only from the sync button, the menu
        // item or the broadcast.
        swipeLayout.setRefreshing(false);
        swipeLayout.setEnabled(false);

        String view_type = Util.getEmpDtls(db, "view_type");
        if (view_type.equalsIgnoreCase("Desktop")) isDesktop = true;

        // The sync is only requested here, and loadList then draws whatever is already stored, so
        // cached rows show at once and the receiver redraws them after the sync.
        syncDataPrg();
        loadList();
        listLisner();
        registerReceiver(brStockUpdate, new IntentFilter(brLoadItems));


        syn = findViewById(R.id.syn);

        syn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike syncDataPrg, this request carries no last_ts and passes null where
                // syncDataPrg passes brLoadItems.
                JSONObject args = new JSONObject();
                JSONObject headers = new JSONObject();
                try {
                    args.put("membr_id",membr_id);
                    args.put("tenant_no",kin_no);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new Util().callComplexServiceReturnIntigration(act,null, null, "dnode_get_land_certificate_data_for_device_withId", null, null, args, headers, mainApp, true, webAddr, wurl);

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_add_w, menu);


        MenuItem i = menu.findItem(R.id.mnu_srch);
        // The search, sync and add items are pinned to the toolbar. The add item is hidden only
        // inside the version check, so below Honeycomb it stays visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            i.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem j = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            j.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem k = menu.findItem(R.id.mnu_add);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            k.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            k.setVisible(false);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // mAdapter is replaced on every loadList, so the filter always applies to the
                // adapter built last. Returning false lets the SearchView go on with its default
                // handling.
                mAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                mAdapter.getFilter().filter(s);
                return false;
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Sends the same request as the sync button.
        if (id == R.id.mnu_sync) {


            JSONObject args = new JSONObject();
            JSONObject headers = new JSONObject();
            try {
                args.put("membr_id",membr_id);
                args.put("tenant_no",kin_no);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            new Util().callComplexServiceReturnIntigration(act,null, null, "dnode_get_land_certificate_data_for_device_withId", null, null, args, headers, mainApp, true, webAddr, wurl);

        }

        // Goes back and then still falls through to the superclass handler.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    private void listLisner() {

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Takes the adapter that is attached to the view right now, not the field, before
                // reading the row at the tapped position.
                mAdapter = (GetCustomCertificateNumberList) recyclerView.getAdapter();
                HashMap<String, String> map = mAdapter.getList().get(position);

                mAdapter.getItemAt(position);
                // Every value in the row map is a string, so the caller receives a JSON object of
                // string fields, serialised as text under "certificate_object".
                JSONObject jresp = new JSONObject(map);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("certificate_object","" + jresp);
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }

    /**
     * Queries the stored rows whose type is certificate_master_g2h and whose status is ACT, and
     * puts the count in the total label, so 12 rows show "Total : 12". It builds a new adapter
     * each time, so any search text typed earlier is not applied to the new list. Any failure is
     * caught and printed, which leaves the old list in place.
     */
    private void loadList() {
        try {
            JSONObject jObjQrs = new JSONObject();

            JSONObject whereIndex = new JSONObject();
            try {
                whereIndex.put("type", "certificate_master_g2h");
                whereIndex.put("status", "ACT");
            } catch (JSONException e) {
                e.printStackTrace();
            }


            ArrayList<HashMap<String, String>> listNoSQL = db.getNOSQLDataDynQryArryList("key1", whereIndex);
            int count = listNoSQL.size();
            TextView tvCount = (TextView) findViewById(R.id.tot_count);
            tvCount.setText("Total : " + count);
            mAdapter = new GetCustomCertificateNumberList(listNoSQL);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first start this runs right after onCreate, so the sync request and the list load
     * happen twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        syncDataPrg();
        loadList();
    }

    private void syncDataPrg() {
        try {
            JSONObject joMsg = new JSONObject();
            // Incremental sync: when a last sync timestamp is stored, it is sent as a long under
            // last_ts. When none is stored, the request leaves last_ts out.
            String ts = DBUtilities.getValue4Key("dnode_get_land_certificate_data_for_device_withId_last_sync_ts");
            if (ts != null) {
                joMsg.put("last_ts", Long.parseLong(ts));
            }
            joMsg.put("membr_id",membr_id);
            joMsg.put("tenant_no",kin_no);
            new Util().callComplexServiceReturnIntigration(act,null, null,
                    "dnode_get_land_certificate_data_for_device_withId", brLoadItems,
                    null, joMsg, null, mainApp, true, webAddr, wurl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped because unregisterReceiver throws IllegalArgumentException when the receiver
            // is not registered.
            unregisterReceiver(brStockUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Takes the first active URL record whose key1 and key2 match the tenant id and tenant number.
     * When no record matches, getJSONObject(0) throws JSONException, which is caught here, so
     * webAddr and wurl stay empty.
     */
    public void loadingUrlData() {
        try {
            JSONArray jaCnt = new JSONArray();
            try {
                JSONObject whereIndex = new JSONObject();
                whereIndex.put("type", "all_fpo_urls_data");
                whereIndex.put("key1", ifpo_tenant_id);
                whereIndex.put("key2", ifpo_teneant_no);
                whereIndex.put("status", "ACT");

                JSONArray jArryUrls = db.getNOSQLDataDynQry("key2", whereIndex, null, null);
                JSONObject jobjParam = jArryUrls.getJSONObject(0);


                // An empty record leaves the addresses unchanged.
                if (jobjParam.length() > 0) {
                    webAddr = Util.parseString(jobjParam, "url");
                    wurl = Util.parseString(jobjParam, "wurl");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
