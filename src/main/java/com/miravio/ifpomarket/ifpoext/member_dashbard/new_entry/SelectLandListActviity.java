/*
 * Shows a member's lands in a searchable list and hands the tapped land back to the calling
 * activity as a JSON string extra named "land_obj". onCreate reads the customer JSON from the
 * application, registers a receiver for the "loadlands" broadcast and loads the service addresses
 * from local storage. The sync button and every resume fire four master-data service calls, and
 * only the land call names that broadcast. The receiver turns the response's "data" array into
 * maps for loadLands, which rebuilds the adapter that the search view later filters.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.adapter.CustomLandsListAdapter;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectLandListActviity extends AppCompatActivity {

    /**
     * Stays 0 unless the customer JSON carries both tenant keys checked in onCreate.
     */
    int membr_id;
    Toolbar app_bar;

    private Context ctx;
    Activity act;
    private MainApplication mainApp;
    private DBUtilities db;
    CustomLandsListAdapter mAdapter;
    private SearchView searchView;
RecyclerView rv_land;

    private JSONObject jObjShareh = null;
    private JSONObject jObjMembr;

    private boolean isView = false;
    private String broadLoadCrops = "loadcrops";
    /**
     * Registered as the receiver's action and also passed to the land service call, so that call's
     * response arrives in brLoadland.
     */
    private String broadLoadLands = "loadlands";
    private String broadLoadAldata = "loadalldata";
    private String member_smartid = "";
    private HashMap<String, String> mapShareh;


    private FloatingActionButton fab_main;
    private FloatingActionButton fab1_mail;
    private FloatingActionButton fab2_share;
    private FloatingActionButton fabbankAcc;
    private FloatingActionButton fablivestock;

    TextView textview_bankacc;

    TextView textview_livestock;


    TextView textview_mail;
    TextView textview_share;



    private Animation fab_open, fab_close, fab_clock, fab_anticlock;
    Boolean isOpen=false;

    AppCompatButton show_land_list;



@Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_member_land_list);
    ctx = getApplicationContext();
        act = this;
        mainApp = (MainApplication) getApplication();
        db = mainApp.getDB();
        Util.setLanguageForm(mainApp, db, getBaseContext());
        // Replaces the empty default object; every later read of tenant and member values comes
        // from this customer JSON.
        jobjCust = mainApp.getJoBJCustomer();

    app_bar = findViewById(R.id.app_bar);
    setSupportActionBar(app_bar);
    app_bar.setTitle("Lands");
    // Read whether or not the tenant keys exist, and sent to the services as "tenant_no".
    kin_no=Util.parseString(jobjCust, "kin_no");
    // The tenant id, tenant number and member id are set only when both tenant keys are present;
    // otherwise they keep "" and 0, and the address lookup and service calls use those defaults.
    if (jobjCust.has("ifpo_tenant_id") && jobjCust.has("ifpo_teneant_no")) {
        ifpo_tenant_id = Util.parseString(jobjCust, "ifpo_tenant_id");
        ifpo_teneant_no = Util.parseString(jobjCust, "ifpo_teneant_no");

        membr_id = Util.parseInt(jobjCust, "membr_id");
    }

    MaterialButton syn = findViewById(R.id.syn);
    ly_prog = findViewById(R.id.ly_prog);
    rv_land = findViewById(R.id.rv_land);
    show_land_list=findViewById(R.id.show_land_list);

    // Lets the user rerun the same four service calls that onResume starts.
    syn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            syncAllSalesDatawithoutsync();
        }
    });
    // Registered in onCreate, before the first onResume sync, so the first land response can be
    // received; it is removed again in onDestroy.
    registerReceiver(brLoadland, new IntentFilter(broadLoadLands));
    // Fills webAddr and wurl, which every service call in syncAllSalesDatawithoutsync is given.
    loadingUrlData();
    listLisner();


}

    @Override
    public void onResume() {
        super.onResume();
        // The sync runs before the addresses are reloaded, so it uses the addresses read in
        // onCreate or on the previous resume.
        syncAllSalesDatawithoutsync();
        loadingUrlData();
    }

    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; any such failure is only
        // logged.
        try {
            unregisterReceiver(brLoadland);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Expects a "response" string extra holding a JSON object. With no extra or no "data" key
     * nothing changes, and a parse failure is only logged, leaving the current list on screen.
     */
    BroadcastReceiver brLoadland = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {

            JSONObject jObjResp = null;
            try {
                String respns = arg1.getStringExtra("response");
                if (respns != null) {
                    jObjResp = new JSONObject(respns);
                    if (jObjResp.has("data")) {
                        JSONArray arryf = Util.parseJSONArray(jObjResp, "data");
                        ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < arryf.length(); i++) {
                            // Each element of "data" becomes one string map, which is one row for
                            // the adapter.
                            itemList.add(Util.toMap(arryf.getJSONObject(i)));
                        }
                        loadLands(itemList);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rebuilds the list from scratch on every response, so a new adapter replaces the old one and
     * any active search filter is dropped. It then writes the total label; for example 3 items and
     * a stored timestamp give "Total : 3" followed by a "Last Sync" line with the formatted date.
     * It returns false if anything throws, but the receiver ignores the result.
     */
    private boolean  loadLands(ArrayList<HashMap<String, String>> items) {

        try {
            mAdapter = new CustomLandsListAdapter(items);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
            rv_land.setLayoutManager(mLayoutManager);
            rv_land.setItemAnimator(new DefaultItemAnimator());
            rv_land.setAdapter(mAdapter);
            Util.setRecyclerviewHeightBasedOnChildren(rv_land);
            mainApp.setHolderMap(mapShareh);
            int total_count = items.size();
            TextView tot_count = findViewById(R.id.tot_count);
            String data = "Total : " + total_count;
            // -1 is the sentinel; a missing, empty, unparseable or non-positive stored value
            // leaves the label without the sync line.
            long bal_sync_ts_last = -1;
            // The key is the land service name plus a suffix, so it holds the last sync time for
            // the land call.
            String balLastlandSync = DBUtilities.getValue4Key("dnode_get_master_land_data_dvc_last_sync_ts");
            if (balLastlandSync != null && !balLastlandSync.isEmpty()) {
                try {
                    bal_sync_ts_last = Long.parseLong(balLastlandSync);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bal_sync_ts_last > 0) {
                String last_Sync_dt = Util.getDate(bal_sync_ts_last);
                data = data + "\n Last Sync : " + last_Sync_dt;
            }

            tot_count.setText(data);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    String webAddr = "", wurl = "",kin_no="";
    String ifpo_tenant_id = "";
    String ifpo_teneant_no = "";
    LinearLayout ly_prog;
    JSONObject jobjCust = new JSONObject();

    /**
     * Sends one request body to four master-data services; joAdd and joBody are shared by all four
     * calls. Only the land call gets a broadcast action, so only its response reaches this screen.
     */
    public void syncAllSalesDatawithoutsync() {

        JSONObject joAdd = new JSONObject();
        JSONObject joBody = new JSONObject();
        try {
            // A failed put is only logged, and the requests are still sent with whatever fields
            // were added.
            joAdd.put("membr_id", membr_id);
            joAdd.put("tenant_no", kin_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Util ut = new Util();
        ut.callComplexServiceReturnIntigration(SelectLandListActviity.this, null, null, "dnode_get_master_land_data_dvc", broadLoadLands, null,
                joAdd, joBody, mainApp, true,
                webAddr, wurl);

        ut = new Util();
        ut.callComplexServiceReturnIntigration(SelectLandListActviity.this, null, null, "dnode_get_master_land_type_data_dvc", null, null,
                joAdd, joBody, mainApp, true,
                webAddr, wurl);

        ut = new Util();
        ut.callComplexServiceReturnIntigration(SelectLandListActviity.this, null, null, "dnode_get_master_soil_type_data_dvc", null, null,
                joAdd, joBody, mainApp, true,
                webAddr, wurl);

        ut = new Util();
        ut.callComplexServiceReturnIntigration(SelectLandListActviity.this, null, null, "dnode_get_master_water_res_data_dvc", null, null,
                joAdd, joBody, mainApp, true,
                webAddr, wurl);

    }

    /**
     * Looks up the active address record for this tenant id and tenant number in the local NoSQL
     * store and uses its first row. If no row comes back, getJSONObject(0) throws, the exception
     * is logged, and webAddr and wurl keep their previous values.
     */
    public void loadingUrlData() {

        try {
            JSONArray jArr = new JSONArray();
            try {
                JSONObject jObjReq = new JSONObject();
                jObjReq.put("type", "all_fpo_urls_data");
                jObjReq.put("key1", ifpo_tenant_id);
                jObjReq.put("key2", ifpo_teneant_no);
                jObjReq.put("status", "ACT");
                jArr = db.getNOSQLDataDynQry("key2", jObjReq, null, null);

                JSONObject jObj = jArr.getJSONObject(0);
                // An empty first row also leaves the previous addresses in place.
                if (jObj.length() > 0) {
                    webAddr = Util.parseString(jObj, "url");
                    wurl = Util.parseString(jObj, "wurl");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.item_search_add_land_n, menu);
        MenuItem item = menu.findItem(R.id.mnu_srch);
        // The search icon stays in the toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }


        // Ties the search view to this activity's searchable configuration.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView =
                (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // Lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // the adapter exists only once the land list has been loaded
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(query);
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (mAdapter != null) {
                    // Filters on every keystroke, so clearing the text restores the full list
                    // through the adapter's filter.
                    mAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        return true;

    }

    /**
     * Home acts as back, and add_land opens the add-land screen; in both cases the item is still
     * passed on to super.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if(menuItem.getItemId()==R.id.add_land){
            startActivity(new Intent(SelectLandListActviity.this, AddMemberLandActivity.class));
        }

        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * A tap reads the row at that position from whichever adapter is set at that moment, converts
     * it to JSON, returns it with RESULT_OK and closes the screen. A long press does nothing.
     */
    private void listLisner(){
        rv_land.addOnItemTouchListener(new RecyclerTouchListener(this, rv_land, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                HashMap<String, String> selectedItem = ((CustomLandsListAdapter) rv_land.getAdapter()).getItemAt(position);

                JSONObject jobj = new JSONObject(selectedItem);
                Intent intent = new Intent();
                // Concatenating with "" stores the JSON text of the object rather than the object
                // itself.
                intent.putExtra("land_obj", ""+jobj);
                setResult(Activity.RESULT_OK, intent);
                finish();

            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }
}
