/*
 * Shows the active item_master records of one category, read from the local NoSQL store, in a
 * searchable list, and hands the chosen item back to the calling activity as a result. onCreate
 * reads the category from the launching intent, fills the list through loadList and registers
 * brStockUpdate, which rebuilds the list whenever a broadcast with action brLoadItems arrives. The
 * sync menu action starts a remote call that is given that same action name. The search box
 * filters the current adapter. A row tap and the add-item dialog both end the activity with
 * RESULT_OK.
 */
package com.miravio.ifpomarket.ifpoext.itemcatgory;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.miravio.ifpomarket.ifpoext.CustomItemMasterListAdapter;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemCategorySelectionActivity extends AppCompatActivity {
    private Activity act;
    private Context ctx;
    private DBUtilities db;
    private MainApplication mainApp = null;
    private LinearLayoutCompat ly_prog;
    Toolbar app_bar;
    MaterialButton syn;
    /**
     * Category key from the "category" intent extra. It stays empty when the extra is absent, and
     * it serves as both the toolbar title and the key1 query value.
     */
    String category = "";
    String item_list_service = "ifpo.item.list";
    private RecyclerView recyclerView;
    private CustomItemMasterListAdapter mAdapter;
    private SearchView searchView;

    boolean isDesktop = false;
    JSONObject jobjCust = new JSONObject();
    String kin_no = "";

    int membr_id;
    String ifpo_tenant_id = "";
    String ifpo_teneant_no = "";

    /**
     * Broadcast action that brStockUpdate listens for and that the sync call is given, so a sync
     * can lead to a reload of the list.
     */
    public static final String brLoadItems = "ifpo.items";
    /**
     * Rebuilds the adapter from the database on every matching broadcast. It is registered in
     * onCreate and unregistered in onDestroy.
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
        setContentView(R.layout.activity_item_category_selection);
        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        ctx = this;
        act = this;

        mainApp = (MainApplication) getApplication();
        db = mainApp.getDB();

        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);
        jobjCust = mainApp.getJoBJCustomer();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ly_refresh);
        // The pull-to-refresh gesture is switched off, so the list is refreshed only by loadList
        // calls.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(false);
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("category")) {
                category = getIntent().getExtras().getString("category");
            }
        }
        app_bar.setTitle(category);

        // loadList uses db, ctx, category and recyclerView, so it must run after they are assigned
        // above.
        loadList(isDesktop);
        listLisner();

        // Registered after the first load, so the list exists before any broadcast can rebuild it.
        registerReceiver(brStockUpdate, new IntentFilter(brLoadItems));

        syn = findViewById(R.id.syn);

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.item_menu_item, menu);

        MenuItem item = menu.findItem(R.id.mnu_srch);
        // SHOW_AS_ACTION_ALWAYS keeps the search and sync icons in the toolbar rather than in the
        // overflow menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        item = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Returning false from both callbacks leaves the SearchView's own handling in place.
        // Because the text-change callback also filters, the list narrows on every keystroke, not
        // only on submit.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed

                mAdapter.getFilter().filter(query);
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The ids are tested with separate ifs rather than else-if, and
        // super.onOptionsItemSelected runs for every item afterwards.
        int id = item.getItemId();

        if (id == R.id.mnu_add_itm) {
            loadNewCustomer();
        }

        if (id == R.id.mnu_sync) {

            JSONObject jo = new JSONObject();
            // The stored timestamp of the last item sync, if any, is sent as a long under last_ts.
            // When nothing is stored, the request carries an empty JSON object.
            String last_ts = DBUtilities.getValue4Key("get_item_for_dvc_last_sync_ts");
            if (last_ts != null) {
                try {
                    jo.put("last_ts", Long.parseLong(last_ts));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // brLoadItems is passed as the broadcast action, which is the action of the receiver
            // registered in onCreate.
            new Util().callComplexServiceReturn(act, ly_prog, null, "get_item_for_dvc", brLoadItems, null, jo, null, mainApp,
                    false);
        }

        if (id == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens a dialog for typing an item name by hand. Saving returns the name to the caller in the
     * itm_nm extra with RESULT_OK and closes this activity.
     */
    public void loadNewCustomer() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_itm);
        double deviceWidth = getResources().getDisplayMetrics().widthPixels;
        // The dialog is 90 percent of the screen width, e.g. 1080 px gives 972 px, and its height
        // wraps the content.
        dialog.getWindow().setLayout((int) (deviceWidth * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

        LinearLayout form = (LinearLayout) dialog.findViewById(R.id.form);
        Button btn_save = (Button) dialog.findViewById(R.id.btn_save);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);

        final EditText cust_nm = (EditText) dialog.findViewById(R.id.cust_nm);
        final EditText phone = (EditText) dialog.findViewById(R.id.phone);
        dialog.show();

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // When Util.isEmpty returns false, the handler returns early: the dialog stays
                    // open and no result is set.
                    if (!Util.isEmpty(cust_nm, "Enter Item")) return;
                    JSONObject jobj_cust = new JSONObject();
                    jobj_cust.put("cust_nm", cust_nm.getText().toString());
                    Intent intent = new Intent();
                    intent.putExtra("itm_nm", cust_nm.getText().toString());

                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * A row tap turns that row's HashMap into a JSONObject, returns it as a string in the itm_obj
     * extra and finishes the activity. Long presses do nothing.
     */
    private void listLisner() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this,
                recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // The adapter is read back from the RecyclerView on each tap, because loadList
                // replaces mAdapter every time it runs.
                mAdapter = (CustomItemMasterListAdapter) recyclerView.getAdapter();
                HashMap<String, String> map = mAdapter.getList().get(position);
                mAdapter.getItemAt(position);
                JSONObject jobj = new JSONObject(map);
                Intent intent = new Intent();
                intent.putExtra("itm_obj", jobj + "");
                setResult(RESULT_OK, intent);
                finish();

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Queries rows with type item_master, status ACT and key1 equal to the current category,
     * passing key2 as the first argument. Each call installs a fresh adapter, layout manager and
     * animator. If the query throws, the error is only printed and the previously set adapter
     * stays on screen.
     */
    private void loadList(boolean isSrch) {
        try {
            JSONObject mJsonqry = new JSONObject();

            try {
                mJsonqry.put("type", "item_master");
                mJsonqry.put("status", "ACT");
                mJsonqry.put("key1", category);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ArrayList<HashMap<String, String>> data = db.getNOSQLDataDynQryArryList("key2", mJsonqry);
            mAdapter = new CustomItemMasterListAdapter(data);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wrapped so that an exception thrown while unregistering is only printed.
        try {
            unregisterReceiver(brStockUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
