/*
 * Shows a searchable list of a member's bank accounts fetched from the
 * "dnode_get_master_bank_data_dvc" service. onCreate copies the member and tenant ids from the
 * application's customer object, looks up the service addresses in the local store and registers
 * brLoadland for the "loadlands" action. Each resume and each tap on the sync button sends a
 * request, and the reply comes back as that broadcast. brLoadland turns the reply's "data" array
 * into row maps, and loadLands rebuilds the adapter, the total line and the last-sync time. Search
 * text and row taps act on whichever adapter loadLands attached last.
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
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.adapter.CustomMbrBankListAdapter;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details.BankSelectedItemDisplayActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.AddMemberBankAccActivity;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberBankAccListActivity extends AppCompatActivity { Toolbar app_bar; private Context ctx;

    CustomMbrBankListAdapter mAdapter; private DBUtilities db; private MainApplication mainApp; private HashMap<String, String> mapShareh; private JSONObject jObjShareh = null;
    private boolean isView = false;
    private FloatingActionButton fab_main, fab1_mail, fab2_share, fablivestock, fabbankAcc;
    private Animation fab_open, fab_close, fab_clock, fab_anticlock;
    TextView textview_mail, textview_share, textview_livestock, textview_bankacc;

    /**
     * Of these action names only broadLoadLands is used here, both as the receiver's filter and as
     * the action name given to the service call.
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
     * membr_id stays 0 and the tenant ids stay empty when the customer object lacks either tenant
     * key, and requests are then sent with those values.
     */
    private SearchView searchView; RecyclerView rv_land;  AppCompatButton show_land_list; int membr_id;
     /**
      * webAddr and wurl stay empty until loadingUrlData finds a matching record; the service call
      * gets whatever they hold at call time.
      */
     String nm = ""; String webAddr = ""; String wurl = "";

    /**
     * Runs on the main thread for each "loadlands" broadcast; a missing "response" extra or a
     * reply without "data" leaves the shown list as it was, and any parse error is only logged.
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
                            // Each array element becomes one String-to-String row map; an element
                            // that is not an object throws, and the whole reply is dropped.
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
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_member_bank_acc_list); ctx = getApplicationContext(); act = this;
        mainApp = (MainApplication) getApplication(); db = mainApp.getDB(); jobjCust = mainApp.getJoBJCustomer();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar); kin_no = Util.parseString(jobjCust, "kin_no");
        // Both tenant keys must be present before any of the four values is read; otherwise
        // membr_id, the tenant ids and nm keep their defaults.
        if (jobjCust.has("ifpo_tenant_id") && jobjCust.has("ifpo_teneant_no")) {
            ifpo_tenant_id = Util.parseString(jobjCust, "ifpo_tenant_id");
            ifpo_teneant_no = Util.parseString(jobjCust, "ifpo_teneant_no");
            membr_id = Util.parseInt(jobjCust, "membr_id");
            nm = Util.parseString(jobjCust, "cust_name");
        }
        MaterialButton syn = (MaterialButton) findViewById(R.id.syn);

        ly_prog = (LinearLayout) findViewById(R.id.ly_prog); rv_land = (RecyclerView) findViewById(R.id.rv_land); show_land_list = (AppCompatButton) findViewById(R.id.show_land_list);
        // The list button opens MembeLandApprovalActivity tagged "bank_account"; the crop list
        // opens the same screen tagged "crops".
        show_land_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, MembeLandApprovalActivity.class);
                intent.putExtra("_tag", "bank_account");
                startActivity(intent);
            }
        });

        syn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               syncAllSalesDatawithoutsync();
            }
        });

        // Registering as not exported keeps broadcasts from other apps out; loadingUrlData runs
        // here so the request fired by the first onResume already has the addresses.
        ContextCompat.registerReceiver(this, brLoadland, new IntentFilter(broadLoadLands), ContextCompat.RECEIVER_NOT_EXPORTED); loadingUrlData(); listLisner();
    }

    @Override
    public void onResume() {
        // Fetches again on every resume, so returning from the add or detail screens refreshes the
        // list; the URL lookup runs after the request, so each request uses the addresses from the
        // previous lookup.
        super.onResume(); syncAllSalesDatawithoutsync();
        loadingUrlData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy(); try {
            // Pairs with the registration in onCreate; an exception here, such as for a receiver
            // that is not registered, is only logged.
            this.unregisterReceiver(this.brLoadland);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter and layout manager for each reply, so the list always shows exactly
     * the rows of the latest broadcast.
     */
    private void loadLands(ArrayList<HashMap<String, String>> lstBinder) {
        try {
            mAdapter = new CustomMbrBankListAdapter(lstBinder);
            LinearLayoutManager manager = new LinearLayoutManager(ctx); rv_land.setLayoutManager(manager); rv_land.setItemAnimator(new DefaultItemAnimator());
            rv_land.setAdapter(mAdapter);
            Util.setRecyclerviewHeightBasedOnChildren(rv_land);
            mainApp.setHolderMap(mapShareh); int tot = lstBinder.size(); String total_txt = ""; TextView tot_count = (TextView) findViewById(R.id.tot_count);
            // Example: 12 rows give "Total : 12"; a second "Last Sync" line is added only when the
            // stored value parses to a positive number, and a missing, empty or unparseable value
            // leaves ts at -1.
            total_txt = "Total : " + tot; long ts = -1;
                String tsstr = DBUtilities.getValue4Key("dnode_get_master_bank_data_dvc_last_sync_ts"); if (tsstr != null && !tsstr.isEmpty()) {
                    try { ts = Long.parseLong(tsstr); } catch (Exception e) {
                        e.printStackTrace();
                    }
                } if (ts > 0) { total_txt =  total_txt + "\n Last Sync : " + Util.getDate(ts); } tot_count.setText(total_txt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends membr_id and kin_no (as tenant_no) to "dnode_get_master_bank_data_dvc" with
     * broadLoadLands as the action name; if building the body throws, the error is logged and the
     * request still goes out with the fields put so far.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject dataUploadObj = new JSONObject(); JSONObject resObj = new JSONObject();
        try {
            dataUploadObj.put("membr_id", membr_id);
            dataUploadObj.put("tenant_no", kin_no);

        } catch (JSONException e1) {
            e1.printStackTrace();
        } new Util().callComplexServiceReturnIntigration(this, null, null, "dnode_get_master_bank_data_dvc", broadLoadLands, null, dataUploadObj, resObj, mainApp, true,  webAddr, wurl);
    }

    /**
     * Finds the active "all_fpo_urls_data" record for this tenant in the local NoSQL store and
     * copies its "url" and "wurl". With no matching record, getJSONObject(0) throws and the
     * previous addresses are kept; an empty first record also leaves them unchanged.
     */
    public void loadingUrlData() { JSONArray jarrUrlsData = new JSONArray(); try {
        JSONObject jobj2 = new JSONObject(); try {
            jobj2.put("type","all_fpo_urls_data"); jobj2.put("key1",ifpo_tenant_id); jobj2.put("key2",ifpo_teneant_no); jobj2.put("status", "ACT");
            JSONArray jarr2 = db.getNOSQLDataDynQry("key2", jobj2,null,null); JSONObject jobjParam = jarr2.getJSONObject(0); if (jobjParam.length() > 0) {
                webAddr = Util.parseString(jobjParam, "url"); wurl = Util.parseString(jobjParam,"wurl");
            } } catch (JSONException e) {
            e.printStackTrace();
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu); getMenuInflater().inflate(R.menu.item_search_add_land, menu); MenuItem myActionMenuItem = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            myActionMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } SearchManager
            searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE); searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) {
                // mAdapter is null until the first reply reaches loadLands, so typing before then
                // filters nothing; returning false leaves the SearchView's default handling in
                // place.
                if (mAdapter != null) mAdapter.getFilter().filter(query); return false;
            }
            @Override public boolean onQueryTextChange(String newText) {
                if (mAdapter != null) mAdapter.getFilter().filter(newText); return false;
            } });
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Both the home item and the add item also fall through to super; AddMemberBankAccActivity
        // opens on top, and onResume refreshes the list when it closes.
        if (item.getItemId() == android.R.id.home) { onBackPressed(); } if (item.getItemId() ==
            R.id.add_land){  Intent intent = new Intent(MemberBankAccListActivity.this, AddMemberBankAccActivity.class);  startActivity(intent);  }
        return super.onOptionsItemSelected(item);
    }


    private void listLisner() {
        // The adapter is read from the RecyclerView at tap time, so the handler follows the
        // adapter that loadLands attached last, and position indexes its getList().
        rv_land.addOnItemTouchListener(new RecyclerTouchListener(this, rv_land, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                CustomMbrBankListAdapter adapter = (CustomMbrBankListAdapter) rv_land.getAdapter();
                HashMap<String, String>  objhMap = adapter.getList().get(position);
                // The whole row map goes to the detail screen as one JSON string under "data".
                JSONObject jsonObject = new JSONObject(objhMap);
                Intent intent = new Intent(act, BankSelectedItemDisplayActivity.class);
                intent.putExtra("data", jsonObject.toString());
                startActivity(intent);
            } @Override public void onLongClick(View view, int position) {}
        }));
    }

}
