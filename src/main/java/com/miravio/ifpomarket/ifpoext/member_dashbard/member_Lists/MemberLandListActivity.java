/*
 * Shows the member lands of the customer held by MainApplication in a searchable list that is
 * filled when a response intent arrives, not from a call's return value. onCreate reads the ids
 * from that customer JSON, loads the server addresses from the local NoSQL store and registers
 * brLoadland for the loadlands action. onResume then requests the land data and the land type,
 * soil type and water resource master lists. When an intent with that action carries a response,
 * the receiver turns its data array into row maps, and loadLands rebuilds the adapter and the
 * total line. A tapped row or the add item opens AddMemberLandActivity, and the row is handed over
 * through MainApplication's stock map.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists;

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
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.member_dashbard.added_entry.MembeLandApprovalActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.adapter.CustomLandsListAdapter;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.AddMemberLandActivity;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberLandListActivity extends AppCompatActivity {
    Activity act;
    private Context ctx;
    RecyclerView rv_land;
    private MainApplication mainApp;
    private DBUtilities db;
    private HashMap<String, String> mapShareh;
    private JSONObject jObjShareh = null;
    private boolean isView = false;
    Toolbar app_bar;
    /**
     * The same string is the receiver's filter in onCreate and is passed to the land service call
     * in syncAllSalesDatawithoutsync, so keep the two in step.
     */
    private String broadLoadCrops = "loadcrops";
    private String broadLoadLands = "loadlands";
    private String broadLoadAldata = "loadalldata";

    CustomLandsListAdapter mAdapter;

    private Animation fab_open, fab_close, fab_clock, fab_anticlock;
    private FloatingActionButton fab_main, fab1_mail, fab2_share, fablivestock, fabbankAcc;

    private SearchView searchView;
    private JSONObject jObjMembr;
    private String member_smartid = "";
    Boolean isOpen = false;
    JSONObject jobjCust = new JSONObject();
    TextView textview_share, textview_livestock, textview_bankacc, textview_mail;
    LinearLayout ly_prog;
    String kin_no = "";
    String ifpo_tenant_id = "";
    String ifpo_teneant_no = "";
    /**
     * Server addresses set by loadingUrlData and passed to every service call; they stay empty
     * strings until a matching URL record is found.
     */
    String webAddr = "";
    String wurl = "";
    int membr_id;
    AppCompatButton show_land_list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_land_list);

        ctx = getApplicationContext();
        act = MemberLandListActivity.this;

        mainApp = (MainApplication) getApplication();

        db = mainApp.getDB();
        jobjCust = mainApp.getJoBJCustomer();

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        // kin_no is read whatever keys are present and goes out as tenant_no in every sync
        // request; the tenant id and number are used only for the URL lookup.
        kin_no = Util.parseString(jobjCust, "kin_no");
        // If either tenant key is missing, both tenant fields stay empty and membr_id stays 0, so
        // the URL lookup and the sync request run with those defaults.
        if (jobjCust.has("ifpo_tenant_id") && jobjCust.has("ifpo_teneant_no")) {
            ifpo_tenant_id = Util.parseString(jobjCust, "ifpo_tenant_id");
            ifpo_teneant_no = Util.parseString(jobjCust, "ifpo_teneant_no");
            membr_id = Util.parseInt(jobjCust, "membr_id");
        }

        MaterialButton syn = (MaterialButton) findViewById(R.id.syn);

        ly_prog = (LinearLayout) findViewById(R.id.ly_prog);
        rv_land = (RecyclerView) findViewById(R.id.rv_land);
        show_land_list = (AppCompatButton) findViewById(R.id.show_land_list);

        show_land_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ll = new Intent(ctx, MembeLandApprovalActivity.class);
                // The approval screen is shared: this list passes lands as its _tag, and the
                // livestock list passes live_stocks.
                ll.putExtra("_tag", "lands");
                startActivity(ll);
            }
        });

        syn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncAllSalesDatawithoutsync();
            }
        });

        // Registered before any request goes out, so a response to the onResume request can be
        // received; RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out, and the matching
        // unregister is in onDestroy.
        ContextCompat.registerReceiver(this, brLoadland, new IntentFilter(broadLoadLands), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Must run before the first onResume, because the sync made there reads webAddr and wurl.
        loadingUrlData();
        listLisner();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Requests fresh data every time the screen returns. This call uses the addresses loaded
        // earlier (by onCreate on the first start), and the loadingUrlData after it only refreshes
        // them for later requests.
        syncAllSalesDatawithoutsync();
        loadingUrlData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the call is wrapped and the error is only logged.
            unregisterReceiver(brLoadland);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the response extra to be a JSON object string with a data array. A missing extra or
     * a missing data key leaves the current list untouched, and malformed JSON is caught and
     * logged. Each array element becomes a string map; for example, three objects in data give
     * three rows and Total : 3.
     */
    BroadcastReceiver brLoadland = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject object = new JSONObject(response);
                    if (object.has("data")) {
                        JSONArray data = Util.parseJSONArray(object, "data");
                        ArrayList<HashMap<String, String>> listAllarea = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++)
                            listAllarea.add(Util.toMap(data.getJSONObject(i)));
                        loadLands(listAllarea);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void loadLands(ArrayList<HashMap<String, String>> listAllarea) {
        try {
            // Every response builds a new adapter that replaces the old one; the search listener
            // and row clicks always use whichever adapter is current.
            mAdapter = new CustomLandsListAdapter(listAllarea);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
            rv_land.setLayoutManager(mLayoutManager);
            rv_land.setItemAnimator(new DefaultItemAnimator());
            rv_land.setAdapter(mAdapter);
            Util.setRecyclerviewHeightBasedOnChildren(rv_land);
            mainApp.setHolderMap(mapShareh);
            int tot = listAllarea.size();
            TextView tot_count = (TextView) findViewById(R.id.tot_count);
            String s = "Total : " + tot;
            // -1 means there is no usable timestamp. A missing, empty or non-numeric stored value
            // leaves it at -1, and the Last Sync line is then left off, giving just Total : n.
            long lt_NOSQLlast_sync = -1l;
            // The key is the land service name plus _last_sync_ts, and it is read from the local
            // store, not from the response.
            String _NOSQLlast_sync = DBUtilities.getValue4Key("dnode_get_master_land_data_dvc_last_sync_ts");
            if (_NOSQLlast_sync != null && !_NOSQLlast_sync.isEmpty())
                try {
                    lt_NOSQLlast_sync = Long.parseLong(_NOSQLlast_sync);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (lt_NOSQLlast_sync > 0l) {
                s += "\n Last Sync : " + Util.getDate(lt_NOSQLlast_sync);
            }
            tot_count.setText(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void syncAllSalesDatawithoutsync() {
        JSONObject inputJson = new JSONObject();
        JSONObject whereClause = new JSONObject();
        try {
            // membr_id and kin_no form the request body; the where clause is sent empty.
            inputJson.put("membr_id", membr_id);
            inputJson.put("tenant_no", kin_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only this call names broadLoadLands; the other three pass null in that position, so here
        // only the land call is given the action brLoadland filters on.
        new Util().callComplexServiceReturnIntigration(this, null, null, "dnode_get_master_land_data_dvc", broadLoadLands, null, inputJson, whereClause, mainApp, true, webAddr, wurl);
        new Util().callComplexServiceReturnIntigration(this, null, null, "dnode_get_master_land_type_data_dvc", null, null, inputJson, whereClause, mainApp, true, webAddr, wurl);
        new Util().callComplexServiceReturnIntigration(this, null, null, "dnode_get_master_soil_type_data_dvc", null, null, inputJson, whereClause, mainApp, true, webAddr, wurl);
        new Util().callComplexServiceReturnIntigration(this, null, null, "dnode_get_master_water_res_data_dvc", null, null, inputJson, whereClause, mainApp, true, webAddr, wurl);
    }

    public void loadingUrlData() {
        JSONArray jaAllFpoUrl = new JSONArray();
        JSONObject queryObjFrUrl;
        try {
            queryObjFrUrl = new JSONObject();
            queryObjFrUrl.put("type", "all_fpo_urls_data");
            queryObjFrUrl.put("key1", ifpo_tenant_id);
            queryObjFrUrl.put("key2", ifpo_teneant_no);
            queryObjFrUrl.put("status", "ACT");
            // Looks up the active all_fpo_urls_data record for this tenant id and tenant number.
            jaAllFpoUrl = db.getNOSQLDataDynQry("key2", queryObjFrUrl, null, null);
            // An empty result makes getJSONObject(0) throw JSONException, which is caught, so
            // webAddr and wurl keep their previous values (empty on the first load).
            JSONObject objAllFpoUrl = jaAllFpoUrl.getJSONObject(0);
            if (objAllFpoUrl.length() > 0) {
                webAddr = Util.parseString(objAllFpoUrl, "url");
                wurl = Util.parseString(objAllFpoUrl, "wurl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.item_search_add_land, menu);

        MenuItem item = menu.findItem(R.id.mnu_srch);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Keeps the search icon in the toolbar instead of moving it to the overflow menu.
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        SearchManager searchManager = (SearchManager) getSystemService(
                Context.SEARCH_SERVICE);

        searchView = (SearchView) menu.findItem(R.id.mnu_srch)
                .getActionView();

        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        // Lets the expanded search field take the full toolbar width instead of the default
        // maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Filters on every keystroke and on submit. Before the first response mAdapter is null and
        // the query is ignored, and returning false leaves the SearchView's default handling in
        // place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (mAdapter != null) mAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (mAdapter != null) mAdapter.getFilter().filter(s);
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The two checks are independent, and both fall through to super, which still receives
        // every item.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        if (item.getItemId() == R.id.add_land) {
            HashMap<String, String> map = new HashMap<>();
            // Setting the stock map to null is what separates opening the add screen from here
            // from opening it with a tapped row's map in listLisner.
            mainApp.setStockMap(null);
            Intent intent = new Intent(MemberLandListActivity.this, AddMemberLandActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }



    private void listLisner() {
        rv_land.addOnItemTouchListener(new RecyclerTouchListener(MemberLandListActivity.this, rv_land, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The adapter is read from the RecyclerView at tap time, so position refers to the
                // rows held by the adapter that the latest response installed.
                CustomLandsListAdapter mAdapter = (CustomLandsListAdapter) rv_land.getAdapter();
                HashMap<String, String> map = mAdapter.getList().get(position);

                // The row is handed over through MainApplication, not as an intent extra.
                mainApp.setStockMap(map);
                Intent ll = new Intent(act, AddMemberLandActivity.class);
                startActivity(ll);

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }

        ));
    }
}
