/*
 * Lists active category master records from the local database in a searchable list and returns
 * the tapped record to the calling screen. onCreate loads the list, then attaches the tap handler,
 * which needs the recyclerView field that loadList sets. A tap turns the row map into JSON, puts
 * its text in the cat_obj extra with RESULT_OK and finishes. The sync menu item calls
 * get_catagory_for_dvc through Util, passing item_list_service; a broadcast on that action reloads
 * the list through brStockUpdate, registered in onCreate and unregistered in onDestroy.
 */
package com.miravio.ifpomarket.ifpoext;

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
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMasterCategoryListAdapter extends AppCompatActivity {

    private Context ctx;
    private RecyclerView recyclerView;
    private DBUtilities db;
    private CustomCategoryMasterListAdapter mAdapter;

    private LinearLayout main_form ;
 
    private SearchView searchView;
    private MainApplication mainApp = null;    
    private Activity act;
    private LinearLayoutCompat ly_prog;
    Toolbar app_bar;
    Toolbar toolbar;
    MaterialButton syn; 
    String category="";
    /**
     * The one action brStockUpdate is registered for, also handed to the sync call.
     */
    String item_list_service = "ifpo.item.list";
    boolean isDesktop = false;
    /**
     * Kept for other screens; the list reloads on item_list_service, the action its syncs reply on.
     */
    public static final String brLoadItems = "ifpo.items";
    /**
     * Each broadcast rebuilds the adapter from the database, so the reloaded list is unfiltered
     * even if search text remains in the SearchView.
     */
    BroadcastReceiver brStockUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadList(isDesktop);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recyclerview_list);
        app_bar = (Toolbar)findViewById(R.id.app_bar);

        setSupportActionBar(app_bar);
        ctx = this;
        act = this;
 
        mainApp = (MainApplication) getApplication();
  
        db = mainApp.getDB();
   
        ly_prog = (LinearLayoutCompat)findViewById(R.id.ly_prog);

        toolbar = app_bar;
        setSupportActionBar(toolbar);
    

        // Pull-to-refresh is off; after creation the list reloads only through brStockUpdate.
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ly_refresh);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
        
        // loadList must precede listLisner, which uses the recyclerView field that loadList
        // assigns.
        loadList(isDesktop);
        listLisner();
        registerReceiver(brStockUpdate,
                new IntentFilter(item_list_service));
        syn = (MaterialButton)findViewById(R.id.syn);

       
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.item_menu_item, menu);

        MenuItem mSearch = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mSearch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        
        MenuItem mSync = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mSync.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);


        // Integer.MAX_VALUE lifts the width cap so the search field can span the toolbar.
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
 
        // Both submit and each text change filter mAdapter, the adapter loadList created last;
        // returning false leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
               
            // filtering and showing data in listview
            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.getFilter().filter(query);
                return false;
            }

            // display while search
            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });
        
        return true;
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The stored sync time is sent as last_ts only when one exists; otherwise the request
        // carries an empty parameter object.
        if(item.getItemId() == R.id.mnu_sync){
            JSONObject inpParam = new JSONObject();
            String ts = DBUtilities.getValue4Key("get_catagory_for_dvc_last_sync_ts");
            if (ts!=null) {
                try {
                    inpParam.put("last_ts", Long.parseLong(ts));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            new Util().callComplexServiceReturn(act,ly_prog, null, "get_catagory_for_dvc", item_list_service, null, inpParam, null, mainApp, false);
        }
        // The toolbar's home button acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

  
    private void listLisner() {
        recyclerView.addOnItemTouchListener(
            new RecyclerTouchListener(this, recyclerView, new ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                   
                    // Re-reading the adapter at tap time keeps the position tied to the adapter
                    // currently shown, even after a reload replaced it.
                    mAdapter = (CustomCategoryMasterListAdapter) recyclerView.getAdapter();
                    HashMap<String, String> map = mAdapter.getList().get(position);

                    mAdapter.getItemAt(position);
                    // new JSONObject(map) copies each entry and concatenating with an empty string
                    // stores its toString text, so the caller gets a JSON string, e.g. a map
                    // holding type=catagory_master becomes {"type":"catagory_master"}.
                    JSONObject catObj = new JSONObject(map);
                    
                    Intent data = new Intent();
                    data.putExtra("cat_obj", catObj+""); 
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            })
        );
    }
     
    private void loadList(boolean isDeskTop) {

        try {
             
            //load list of active categories
            JSONObject searchParam = new JSONObject();

            try {
                searchParam.put("type", "catagory_master");
                searchParam.put("status", "ACT");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Passes key1 with the type catagory_master and status ACT criteria, limiting rows to
            // active category master entries.
            ArrayList<HashMap<String, String>> dynList = db.getNOSQLDataDynQryArryList("key1", searchParam);
            // A new adapter and layout manager are installed on each load.
            mAdapter = new CustomCategoryMasterListAdapter(dynList);
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setAdapter(mAdapter);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ctx);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the empty catch ignores that and any other error here.
        try {
            unregisterReceiver(brStockUpdate);
        } catch (Exception e) {
        }
    }
}
