/*
 * Lists the current customer's active purchase records, kept in the local NoSQL store under type
 * "all_purchase_data" with the customer's sequence number in key3. loadMyPurcData queries the
 * store, switches the empty view on or off, and installs a new CustomItemsSearchResultAdapter.
 * Both sync methods call the "get_all_purchase_data_for_dvc" service with an empty input and
 * differ only in whether the ly_small_prog layout is passed. The receiver registered for
 * item_list_service reloads the list when that action is broadcast. onResume uses the variant
 * without the layout, and the menu's sync item uses the variant with it. A tapped row's JSON goes
 * to IFPOPurchaseDetailsActivity through MainApplication.setjOBJSaleItem.
 */
package com.miravio.ifpomarket.ifpoext.purchase;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOPurchaseDetailsActivity;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.itemsadapter.CustomItemsSearchResultAdapter;
import com.miravio.ifpomarket.message.ClickListener;
import com.miravio.ifpomarket.message.MyTouchListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPurchaseItemListActivity extends AppCompatActivity {
    private RecyclerView upcm_apnt;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    MainApplication mainApp;
    Activity act;
    DBUtilities db;
    TextView  emptyView;
    private Toolbar app_bar;
    CustomItemsSearchResultAdapter mAdapter;
    SearchView searchView;

    /**
     * This action name is passed to both service calls and used to register ReceivefromService.
     */
    String item_list_service = "ifpo.load.pur.data";

    /**
     * Set once in onCreate and used as key3 in every load.
     */
    String _cust_seq_no = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_my_purchase_list);

        act = this;
        emptyView = findViewById(R.id.empty_view);
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();

        JSONObject joBJCustomer = mainApp.getJoBJCustomer();
        try {
            // If the customer has no "_seq_no", _cust_seq_no is set to an empty string, so key3
            // stays in the query and it is still limited to this customer.
            _cust_seq_no = joBJCustomer.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
            _cust_seq_no = "";
        }
        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        upcm_apnt = findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        //reload the list when the purchase data service broadcasts
        IntentFilter filter = new IntentFilter();
        filter.addAction(item_list_service);
        // The receiver stays registered until onDestroy, so broadcasts reload the list even while
        // the screen is in the background.
        registerReceiver(ReceivefromService, filter);


        listLisner();
        // This first load sets mAdapter before any search text can reach the listeners.
        loadMyPurcData();
    }

    @Override
    protected void onDestroy() {
        try{
            // Catches the exception that unregisterReceiver throws for a receiver that is not
            // registered, so super.onDestroy still runs.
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
       // Starts a fetch that passes the ly_small_prog layout, and the list is reloaded only when
       // the broadcast comes back.
       if (item.getItemId() == R.id.mnu_sync) {
            syncPurData();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.item_menu, menu);
        MenuItem mSrch = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mSrch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        // The cast requires the menu to declare the AppCompat SearchView as the action view of
        // mnu_srch.
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        // Assumes current activity is the searchable activity
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(query);
                // Returning false lets SearchView also perform its default submit action with the
                // searchable info set above.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filters the adapter from the latest load on every keystroke.
                mAdapter.getFilter().filter(query);
                return false;
            }
        });

        return true;
    }

    public void syncPurData() {
        JSONObject cust_inps = new JSONObject();
        try {
            // The input object is empty, and ly_prog is the only argument that differs from
            // syncPurDataProgress.
            new Util().callComplexServiceReturn(act,ly_prog,null,"get_all_purchase_data_for_dvc",item_list_service,null,cust_inps,null,mainApp,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void syncPurDataProgress() {
        JSONObject cust_inps = new JSONObject();
        try {
            // Same call as syncPurData but with null for the layout argument, and onResume uses
            // this variant.
            new Util().callComplexServiceReturn(act,null,null,"get_all_purchase_data_for_dvc",item_list_service,null,cust_inps,null,mainApp,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMyPurcData() {
        try {

            JSONObject jOBJ = new JSONObject();
            jOBJ.put("type", "all_purchase_data");
            jOBJ.put("key3", _cust_seq_no);
            jOBJ.put("status", "ACT");
            // Only active rows of this customer are returned, and "key5" is passed as the sort
            // argument.
            JSONArray jARY = db.getNOSQLDataDynQryWithSort("key5", jOBJ);

            JSONObject json = new JSONObject();
            HashMap<String, String> map = new HashMap<String, String>();
            ArrayList<Object> list = new ArrayList<Object>();

            for (int i = 0; i < jARY.length(); i++) {
                // new JSONObject throws for a row that is not a JSON object string, and the outer
                // catch then leaves the previous adapter and empty view in place.
                list.add(Util.toMap(new JSONObject(jARY.getString(i))));
            }
            // The empty view is hidden here when the query returned at least one row, and shown
            // otherwise.
            if(jARY.length() > 0){
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Each load installs a new adapter, which replaces the previous list and drops any
            // search filter.
            mAdapter = new CustomItemsSearchResultAdapter(jARY, db, mainApp,act);
            RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(act,LinearLayoutManager.VERTICAL,false);
            upcm_apnt.setLayoutManager(mLayoutManager1);
            upcm_apnt.setAdapter(mAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMyPurcData();
        }
    };

    private void listLisner() {
            upcm_apnt.addOnItemTouchListener(new MyTouchListener(this,
                    upcm_apnt, new ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    // The adapter is read back from the RecyclerView because every reload replaces
                    // mAdapter.
                    mAdapter = (CustomItemsSearchResultAdapter) upcm_apnt.getAdapter();
                    try {
                        // The position indexes the adapter's current list, which the search filter
                        // may have narrowed.
                        JSONObject itms = mAdapter.getList().getJSONObject(position);
                        // The selected record is passed through the application object, and the
                        // details screen gets an intent with no extras.
                        mainApp.setjOBJSaleItem(itms);

                        Intent intent = new Intent(MyPurchaseItemListActivity.this,IFPOPurchaseDetailsActivity.class);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }

            }));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate as well, so the stored rows appear first and a fetch follows.
        syncPurDataProgress();
    }
}
