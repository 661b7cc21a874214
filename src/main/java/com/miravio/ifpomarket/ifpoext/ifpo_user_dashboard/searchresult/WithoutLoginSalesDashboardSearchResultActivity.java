/*
 * Shows guests a searchable list of active sales records read from the local database, and only
 * prompts them to sign in when they tap a row. onCreate registers a receiver for the
 * item_sale_list_service action and loads the rows matching the "search" extra. onResume starts
 * the device sync with that action name, and each broadcast reruns the search currently shown. The
 * menu's search box reloads the list on each change and submit, and every load builds a new
 * adapter over the query's result array.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.itemsadapter.CustomItemsSearchResultAdapter;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithoutLoginSalesDashboardSearchResultActivity extends AppCompatActivity {

    MainApplication mainApp;
    DBUtilities db;
    Activity act;

    /**
     * Broadcast action used both as the receiver's filter and as the action handed to the sync
     * call, so the two always match.
     */
    String item_sale_list_service = "ifpo.item.list";

    private RecyclerView upcm_apnt;

    /**
     * Replaced by a new adapter on every load, not updated in place.
     */
    CustomItemsSearchResultAdapter mAdapter;
    /*-------Tool Bar*/
    private Toolbar app_bar;
    TextView emptyView;
    SearchView searchView;
    private LinearLayoutCompat ly_prog = null;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_sales_dashboard_search_result);
        act = this;
        mainApp = (MainApplication) this.getApplicationContext();
        db = mainApp.getDB();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        emptyView = findViewById(R.id.empty_view);

        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);


        // Registered before the first load so a sync broadcast that arrives while the screen
        // exists reruns the search; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(item_sale_list_service);
        registerReceiver(ReceivefromService,filter);



        // The starting search comes only from the launching intent's "search" extra;
        // onCreateOptionsMenu reads it again to fill the search box.
        Bundle extras = getIntent().getExtras();
        String search_txt = extras.getString("search");
        loadMySalesData(search_txt);


        // The subtitle keeps the search the screen was opened with; editing the box later does not
        // change it.
        app_bar.setSubtitle(search_txt);
        app_bar.setSubtitleTextColor(Color.WHITE);

        listLisner();
        loadMySalesData(search_txt);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch lets super.onDestroy still run.
        try{
            unregisterReceiver(ReceivefromService);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Neither branch returns early, so both the home and the sync item also pass on to the
        // superclass.
        if (item.getItemId() == R.id.mnu_sync) {
            syncSalesData();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // This menu has no cart, but it must still hold the mnu_srch item, since the next lines
        // look it up and use its action view.
        getMenuInflater().inflate(R.menu.item_menu_without_cart, menu);
        MenuItem item = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();

        Bundle extras = getIntent().getExtras();
        String search_txt = extras.getString("search");

        searchView.setQuery(search_txt,true);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Each keystroke and each submit reloads from the database: typing "co" then "cor" runs
        // two queries. Returning false leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                loadMySalesData(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                loadMySalesData(newText);
                return false;
            }
        });

        return true;
    }

    /**
     * Sends an empty parameter object to the "get_all_sale_data_for_dvc" service with no progress
     * view; an exception is only printed and the current list stays.
     */
    public void syncSalesData(){
        JSONObject prm_ob = new JSONObject();
        try{
            new Util().callComplexServiceReturn(act,null,null,"get_all_sale_data_for_dvc", item_sale_list_service, null, prm_ob, null, mainApp, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Clears the shared sale item in MainApplication and syncs again each time the screen
        // comes back to the front.
        mainApp.setjOBJSaleItem(null);
        syncSalesData();
    }

    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The search box's text, or the screen's starting search while its menu is not built yet.
            loadMySalesData(searchView != null ? searchView.getQuery().toString() : getIntent().getStringExtra("search"));
        }
    };

    /**
     * Builds a filter of type, search text and status "ACT". For "corn" it sends
     * {"type":"all_sales_data","data_obj":"corn","status":"ACT"}; two matches hide the empty view
     * and fill two rows, none shows it over an empty list.
     */
    private void loadMySalesData(String search_txt) {
        try{
            JSONObject jOBJ = new JSONObject();
            try {
                jOBJ.put("type", "all_sales_data");
                jOBJ.put("data_obj",search_txt);
                jOBJ.put("status", "ACT");
                // Uses the plain dynamic query, which takes no ordering or limit arguments, so
                // rows come in whatever order the helper returns.
                JSONArray returnarray = db.getNOSQLDataDynQry("key5",jOBJ,null,null);
                // The empty view is hidden when at least one row matches, and shown otherwise.
                if (returnarray.length()>0){ emptyView.setVisibility(View.GONE);} else { emptyView.setVisibility(View.VISIBLE);}
                JSONObject obj = new JSONObject();
                HashMap<String, String> eachconmap = new HashMap<String, String>();
                ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
                for(int i=0;i<returnarray.length(); i++) {
                    eachconmap = Util.toMap(new JSONObject(returnarray.getString(i)));
                    dataList.add(eachconmap);
                }
                // A new adapter and layout manager replace the old ones, so only the latest
                // query's rows are listed.
                mAdapter = new CustomItemsSearchResultAdapter(returnarray,db,mainApp,act);
                upcm_apnt.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
                upcm_apnt.setAdapter(mAdapter);

            }catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void listLisner(){
        upcm_apnt.addOnItemTouchListener(new RecyclerTouchListener(this, upcm_apnt, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Tapping reads no row data and opens nothing; it only shows the sign-in Snackbar
                // over the content root.
                Snackbar.make(findViewById(android.R.id.content),"Please SignIn",Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }
}
