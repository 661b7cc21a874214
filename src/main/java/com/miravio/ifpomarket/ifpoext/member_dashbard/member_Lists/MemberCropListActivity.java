/*
 * Shows a searchable list of a member's crops. onCreate copies the member and tenant ids from the
 * application's customer object, finds the service addresses in the local store and registers
 * brLoadland for the "loadcrops" action. onResume and the sync button then request the rows. The
 * receiver turns the reply's "data" array into row maps, and loadLands rebuilds the crop adapter
 * together with the total count and last-sync time. Search text and row taps act on the adapter
 * that loadLands attached last, and a tap opens SelectedCropDisplayActivity with the row as JSON.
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
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.adapter.CustomCropsListAdapter;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details.SelectedCropDisplayActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.AddMemberCropWithLandActivity;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the member's crops, fetched from the "dnode_get_master_crop_data_dvc" service. Rows arrive
 * asynchronously through the broadLoadCrops broadcast.
 */
public class MemberCropListActivity extends AppCompatActivity { Toolbar app_bar; private Context ctx;

    CustomCropsListAdapter mAdapter; private DBUtilities db; private MainApplication mainApp; private HashMap<String, String> mapShareh; private JSONObject jObjShareh = null;
    private boolean isView = false;
    private FloatingActionButton fab_main, fab1_mail, fab2_share, fablivestock, fabbankAcc;
    private Animation fab_open, fab_close, fab_clock, fab_anticlock;
    TextView textview_mail, textview_share, textview_livestock, textview_bankacc;

    /**
     * Only broadLoadCrops is used in this class; it is both the receiver's filter and the action
     * name given to the service call.
     */
    private String broadLoadCrops = "loadcrops";
    private String broadLoadLands = "loadlands";
    private String broadLoadAldata = "loadalldata";

    LinearLayout ly_prog; Activity act; private String member_smartid = "";
    Boolean isOpen = false;
    JSONObject jobjCust = new JSONObject();
    String kin_no = "";
    String ifpo_tenant_id = "";
    String ifpo_teneant_no = "";
    /**
     * If the customer object lacks either tenant key, membr_id stays 0 and the tenant ids stay
     * empty, and the crop request is sent with those defaults.
     */
    private SearchView searchView; RecyclerView rv_land;  AppCompatButton show_land_list; int membr_id;
    /**
     * Empty until loadingUrlData finds an active URL record for this tenant.
     */
    String webAddr = ""; String wurl = "";

    /**
     * Handles each "loadcrops" broadcast on the main thread. A missing "response" extra or a reply
     * without "data" keeps the current rows, and a parse error is only logged.
     */
    BroadcastReceiver brLoadland = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String json = intent.getStringExtra("response");
                if (json != null) {
                    JSONObject jobj = new JSONObject(json);
                    if (jobj.has("data")) {
                        JSONArray jsonarray = Util.parseJSONArray(jobj, "data");
                        ArrayList<HashMap<String, String>> mHolderList = new ArrayList<>();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            // A non-object element makes getJSONObject throw, so the whole reply
                            // is skipped instead of being shown in part.
                            mHolderList.add(Util.toMap(jsonarray.getJSONObject(i)));
                        }
                        loadLands(mHolderList);
                    }
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_crop_list);
        ctx = getApplicationContext(); act = this;

        mainApp = (MainApplication) getApplication(); db = mainApp.getDB(); jobjCust = mainApp.getJoBJCustomer(); app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar); kin_no = Util.parseString(jobjCust, "kin_no");
        // The three member values are read only when both tenant keys exist.
        if (jobjCust.has("ifpo_tenant_id") && jobjCust.has("ifpo_teneant_no")) {
            ifpo_tenant_id = Util.parseString(jobjCust, "ifpo_tenant_id"); ifpo_teneant_no = Util.parseString(jobjCust, "ifpo_teneant_no");
            membr_id = Util.parseInt(jobjCust, "membr_id");
        } MaterialButton syn = (MaterialButton) findViewById(R.id.syn); ly_prog = (LinearLayout) findViewById(R.id.ly_prog); rv_land = (RecyclerView) findViewById(R.id.rv_land);
        show_land_list = (AppCompatButton) findViewById(R.id.show_land_list); show_land_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the approval screen tagged "crops"; the bank account list uses the same
                // screen with "bank_account".
                Intent intent = new Intent(ctx, MembeLandApprovalActivity.class); intent.putExtra("_tag", "crops"); startActivity(intent); } });

        syn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { syncAllSalesDatawithoutsync(); } });

        // The receiver filters on broadLoadCrops even though its field is named brLoadland.
        // Exporting is off so that only this app's broadcasts arrive, and the URL lookup here
        // gives the first onResume request its addresses.
        ContextCompat.registerReceiver(this, brLoadland, new IntentFilter(broadLoadCrops), ContextCompat.RECEIVER_NOT_EXPORTED); loadingUrlData(); listLisner();
    }

    @Override
    public void onResume() {
        // The request runs before the URL lookup, so on later resumes it uses the addresses from
        // the previous lookup.
        super.onResume(); syncAllSalesDatawithoutsync(); loadingUrlData();
    }

    @Override
    public void onDestroy() { super.onDestroy(); try { this.unregisterReceiver(this.brLoadland); } catch (Exception e) { e.printStackTrace(); } }

    private void loadLands(ArrayList<HashMap<String, String>> lstBinder) {
        try {
            // A new adapter is made for each reply, so the list matches the latest broadcast
            // exactly.
            mAdapter = new CustomCropsListAdapter(lstBinder); LinearLayoutManager manager = new LinearLayoutManager(ctx);
            rv_land.setLayoutManager(manager); rv_land.setItemAnimator(new DefaultItemAnimator()); rv_land.setAdapter(mAdapter);
            Util.setRecyclerviewHeightBasedOnChildren(rv_land); mainApp.setHolderMap(mapShareh); int tot = lstBinder.size();
            String total_crops = ""; TextView tot_count = (TextView) findViewById(R.id.tot_count);
            // Example: 5 crops give "Total : 5", and the "Last Sync" line follows only when the
            // stored crop timestamp parses to a value above 0.
            total_crops = "Total : " + tot; long ts = -1;
                String tsstr = DBUtilities.getValue4Key("dnode_get_master_crop_data_dvc_last_sync_ts");
                // A blank or non-numeric stored value leaves ts at -1, so no sync line is shown.
                if (tsstr != null && !tsstr.isEmpty()) { try { ts = Long.parseLong(tsstr); }
                catch (Exception e) { e.printStackTrace(); } }
                if (ts > 0) { total_crops =  total_crops + "\n Last Sync : " + Util.getDate(ts);}
                tot_count.setText(total_crops);
        } catch (Exception e) { e.printStackTrace();
        }
    }

    /**
     * membr_id and kin_no (as tenant_no) form the request body. The reply comes back on
     * broadLoadCrops.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject dataUploadObj = new JSONObject(); JSONObject resObj = new JSONObject();
        try {
            dataUploadObj.put("membr_id", membr_id); dataUploadObj.put("tenant_no", kin_no);
        } catch (JSONException e1) { e1.printStackTrace();
        } new Util().callComplexServiceReturnIntigration(this, null, null, "dnode_get_master_crop_data_dvc", broadLoadCrops, null, dataUploadObj, resObj, mainApp, true, webAddr, wurl); }


    /**
     * Queries the local store for type "all_fpo_urls_data" with key1, key2 and status "ACT", then
     * takes "url" and "wurl" from the first result. With no result, getJSONObject(0) throws and
     * the old addresses stay.
     */
    public void loadingUrlData() { JSONArray jarrUrlsData = new JSONArray(); try {
        JSONObject jobj2 = new JSONObject(); try {
            jobj2.put("type","all_fpo_urls_data"); jobj2.put("key1",ifpo_tenant_id); jobj2.put("key2",ifpo_teneant_no); jobj2.put("status", "ACT");
            JSONArray jarr2 = db.getNOSQLDataDynQry("key2", jobj2,null,null); JSONObject jobjParam = jarr2.getJSONObject(0); if (jobjParam.length() > 0) {
                webAddr = Util.parseString(jobjParam, "url"); wurl = Util.parseString(jobjParam,"wurl");
            } } catch (JSONException e) { e.printStackTrace(); } } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the search item always visible and connects its SearchView to this activity's
        // searchable configuration, with no width limit.
        super.onCreateOptionsMenu(menu); getMenuInflater().inflate(R.menu.item_search_add_land, menu); MenuItem myActionMenuItem = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            myActionMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } SearchManager
            searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE); searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Filtering waits for the first reply because mAdapter is null until loadLands runs;
            // returning false keeps the default SearchView behaviour.
            @Override public boolean onQueryTextSubmit(String query) { if (mAdapter != null) mAdapter.getFilter().filter(query); return false; }
            @Override public boolean onQueryTextChange(String newText) { if (mAdapter != null) mAdapter.getFilter().filter(newText); return false; } }); return true; }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, and add opens AddMemberCropWithLandActivity. Both still reach super, and
        // the list reloads through onResume after the add screen closes.
        if (item.getItemId() == android.R.id.home) { onBackPressed(); } if (item.getItemId() ==
            R.id.add_land){  Intent intent = new Intent(MemberCropListActivity.this, AddMemberCropWithLandActivity.class ); startActivity(intent);  }
        return super.onOptionsItemSelected(item);
    }

    private void listLisner() {
        // The adapter is read at tap time, so a tap after a later reply uses the new rows; long
        // presses are ignored.
        rv_land.addOnItemTouchListener(new RecyclerTouchListener(this, rv_land, new ClickListener() {
            @Override public void onClick(View view, int position) {
                CustomCropsListAdapter adapter = (CustomCropsListAdapter) rv_land.getAdapter();
                HashMap<String, String>  objhMap = adapter.getList().get(position);
                // The tapped row is sent as a JSON string under "data" to
                // SelectedCropDisplayActivity.
                JSONObject jsonObject = new JSONObject(objhMap);
                Intent intent = new Intent(act, SelectedCropDisplayActivity.class);
                intent.putExtra("data", jsonObject.toString());
                startActivity(intent);
            } @Override public void onLongClick(View view, int position) {}
        }));
    }

}
