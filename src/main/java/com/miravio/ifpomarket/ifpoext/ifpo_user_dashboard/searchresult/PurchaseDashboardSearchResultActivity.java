/*
 * Shows purchase records that match a search text as a vertical list, read from the local store
 * through db.getNOSQLDataDynQry. The first query comes from the launching Intent's "search" extra,
 * and later queries come from the toolbar SearchView: every submit or text change reruns
 * loadPurchase, which builds a new adapter each time. On every resume the activity clears the
 * application-wide selected item and asks Util to call the "get_all_purchase_data_for_dvc"
 * service. Tapping a row stores that row's JSON object in MainApplication and then opens
 * IFPOAllPurchaseItemWiseListActivity.
 */
package com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.IFPOAllPurchaseItemWiseListActivity;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.itemsadapter.CustomItemsSearchResultAdapter;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseDashboardSearchResultActivity extends AppCompatActivity {
    /**
     * Holds this activity so that the anonymous listeners can pass it where an Activity or Context
     * is needed.
     */
    Activity act;
    DBUtilities db;
    MainApplication mainApp;
    String _cust_seq_no;
    private Toolbar app_bar;
    TextView emptyView;
    private RecyclerView upcm_apnt;
    CustomItemsSearchResultAdapter mAdapter;
    private LinearLayoutCompat ly_prog = null;
    /**
     * The same name is the broadcast action the receiver is registered for and the value handed to
     * the Util service call.
     */
    String item_sale_list_service = "ifpo.item.list";
    SearchView searchView;
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_dashboard_search_result);
        act=this;
        mainApp=(MainApplication)getApplicationContext();
        db=mainApp.getDB();
        JSONObject jobCust=mainApp.getJoBJCustomer();
        try {
            _cust_seq_no=jobCust.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        app_bar=(Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        emptyView=(TextView) findViewById(R.id.empty_view);
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        IntentFilter filter = new IntentFilter();
        filter.addAction(item_sale_list_service);
        // Registered here and unregistered in onDestroy, so the two calls stay paired over the
        // activity's life.
        this.registerReceiver(ReceivefromService, filter);
        Intent intent=getIntent();
        Bundle values=intent.getExtras();
        // The launching Intent must carry extras: getExtras() returns null when there are none,
        // and this call would then throw.
        String key_txt= values.getString("search");
        loadPurchase(key_txt);
        app_bar.setSubtitle(key_txt);
        app_bar.setSubtitleTextColor(Color.WHITE);

        // Attached only once, since the click handler looks up whichever adapter is current when
        // the tap happens.
        listLisner();
        key_txt= values.getString("search");
        loadPurchase(key_txt);
    }
    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered, so the call is wrapped and the error is only printed.
            unregisterReceiver(ReceivefromService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Each tap on the sync menu item repeats the same service call that onResume makes.
        if(item.getItemId()==R.id.mnu_sync){
            syncSalesData();

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater= getMenuInflater();
        inflater.inflate(R.menu.item_menu, menu);
        MenuItem item = menu.findItem(R.id.mnu_srch);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        }

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) menu.findItem(R.id.mnu_srch)
                .getActionView();

        Intent intent=getIntent();
        Bundle values=intent.getExtras();
        String key_txt= values.getString("search");

        // The listener is set only further down, so this prefill with submit true does not reach
        // loadPurchase through onQueryTextSubmit.
        searchView.setQuery(key_txt, true);



        searchView.setSearchableInfo(searchManager.
                getSearchableInfo(getComponentName()));
        // Integer.MAX_VALUE lets the expanded search field use the full width of the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                loadPurchase(query);
                // Returning false leaves the submit to SearchView's default handling, after the
                // list has already been reloaded.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every keystroke queries the store again; clearing the field passes "" as
                // data_obj.
                loadPurchase(newText);
                return false;
            }
        });
        return true;
    }
    public void syncSalesData(){

        JSONObject job_crt2 = new JSONObject();

        try {

            Util util=new Util();

            // Sends an empty JSON object as the request, with ly_prog for the progress display and
            // mainApp passed along.
            util.callComplexServiceReturn(act, ly_prog, null, "get_all_purchase_data_for_dvc" , item_sale_list_service, null, job_crt2, null, mainApp, false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clears any row chosen on an earlier tap before the screen is shown again.
        mainApp.setjOBJAllSelectItem(null);
        syncSalesData();
    }
    private void loadPurchase(String search) {
        try{
            JSONObject jobCrt = new JSONObject();
            try {
                jobCrt.put("type", "all_purchase_data");
                jobCrt.put("data_obj", search);
                jobCrt.put("status", "ACT");
                // Filters on key5 with type all_purchase_data, the search text as data_obj, and
                // status ACT; the returned array decides both the empty view and the list
                // contents.
                JSONArray updatesJsonArray=db.getNOSQLDataDynQry("key5", jobCrt, null, null);
                // For example, a search that matches nothing returns length 0, so the empty view
                // becomes VISIBLE and the list shows no rows.
                if(updatesJsonArray.length()>0){
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                JSONObject jsonObject=new JSONObject();
                Map<String, String> mapItemSale = new HashMap<String, String>();
                List<Map<String, String>> listItemSale = new ArrayList<Map<String, String>>();
                for(int i=0;i<updatesJsonArray.length();i++){
                    // Each element is read as a string and parsed again into a JSONObject before
                    // it is turned into a map.
                    jsonObject=new JSONObject(updatesJsonArray.getString(i));
                    mapItemSale = Util.toMap(jsonObject);
                    listItemSale.add(mapItemSale);
                }
                // The adapter keeps the raw JSONArray, and click positions index into that same
                // array through getList().
                mAdapter = new CustomItemsSearchResultAdapter(updatesJsonArray, db, mainApp, act);
                upcm_apnt.setLayoutManager(new LinearLayoutManager(act, RecyclerView.VERTICAL, false));
                upcm_apnt.setAdapter(mAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    // itemClick Listener of each line item in the list
    private void listLisner(){
        upcm_apnt.addOnItemTouchListener(new RecyclerTouchListener(this,upcm_apnt, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Reads the adapter at tap time, so after a new search the tap resolves against
                // the newest result list.
                CustomItemsSearchResultAdapter adapter=(CustomItemsSearchResultAdapter)upcm_apnt.getAdapter();

                try {
                    // If the position cannot be read as a JSONObject, the exception is printed and
                    // nothing is stored or opened.
                    JSONObject jOBJSlctRow = adapter.getList().getJSONObject(position);
                    mainApp.setjOBJAllSelectItem(jOBJSlctRow);
                    Intent allItemInWise = new Intent(act, IFPOAllPurchaseItemWiseListActivity.class);
                    startActivity(allItemInWise);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }
        ));
    }
}
