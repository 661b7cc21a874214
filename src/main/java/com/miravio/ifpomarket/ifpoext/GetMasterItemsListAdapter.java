/*
 * Lists active item master records of type item_master_g2h for one category, lets the user tap one
 * to return it to the caller, and can pull fresh item master data from a remote service. onCreate
 * reads tenant fields from the application's customer JSON, then loadingUrlData looks up that
 * tenant's url and wurl in the local store. Those two values are passed with every sync call. The
 * sync button and the sync menu item both call dnode_get_master_item_data_desk_for_device through
 * Util, and brStockUpdate rebuilds the list whenever an ifpo.items broadcast arrives, until
 * onDestroy unregisters it. loadNewCustomer offers a dialog that returns a typed item name instead
 * of a list row.
 */
package com.miravio.ifpomarket.ifpoext;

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
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMasterItemsListAdapter extends AppCompatActivity {
    /**
     * Action the receiver registers on in onCreate; a broadcast with it reloads the list.
     */
    public static final String brLoadItems = "ifpo.items";

    private          Context              ctx;
    private          MainApplication      mainApp   = null;
    private          DBUtilities          db;
    private          RecyclerView         recyclerView;
    private          CustomItemMasterListAdapter     mAdapter;
    private          LinearLayoutCompat   ly_prog;
    private          SearchView           searchView;
    Toolbar          app_bar;
    MaterialButton   syn;
    private          Activity             act;
    String           category = "";
    String           item_list_service = "ifpo.item.list";
    boolean          isDesktop = false;
    /**
     * Replaced in onCreate by the application's customer object; the click handlers declare their
     * own local jobjCust, which hides this field inside them.
     */
    JSONObject       jobjCust = new JSONObject();
    String           kin_no = "";
    /**
     * These stay empty, and membr_id stays 0, unless the customer JSON has both ifpo_tenant_id and
     * ifpo_teneant_no.
     */
    String           ifpo_tenant_id = "", ifpo_teneant_no = "";
    int membr_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview_list);
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        ctx = this;
        act = this;
        mainApp = (MainApplication) getApplication();
        this.db = mainApp.getDB();
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);
        jobjCust = mainApp.getJoBJCustomer();
        kin_no  = Util.parseString(jobjCust, "kin_no");
        // Both keys are required; if either is missing, none of the three fields is read and they
        // keep their defaults.
        if (jobjCust.has("ifpo_tenant_id") && jobjCust.has("ifpo_teneant_no")) {
            ifpo_tenant_id = Util.parseString(jobjCust, "ifpo_tenant_id");
            ifpo_teneant_no = Util.parseString(jobjCust, "ifpo_teneant_no");
            membr_id = Util.parseInt(jobjCust, "membr_id");
        }
        // Must come after the tenant fields are read, since its query uses them, and before any
        // sync, because webAddr and wurl are passed to every sync call.
        loadingUrlData();


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ly_refresh);
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(false);
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("category")) {
                category = getIntent().getExtras().getString("category");
            }
        }
        // The toolbar title shows the category taken from the extras just above, or an empty title
        // when no extra was given.
        app_bar.setTitle(category);
        loadList(isDesktop);
        listLisner();
        // This screen listens on brLoadItems, while the purchase list listens on its
        // item_list_service action.
        registerReceiver(brStockUpdate, new IntentFilter(GetMasterItemsListAdapter.brLoadItems));
        syn = (MaterialButton)findViewById(R.id.syn);
        syn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final JSONObject jobjCust = new JSONObject();
                JSONObject jPostData = new JSONObject();
                try {
                    // The request body carries membr_id and kin_no under tenant_no; jPostData is
                    // sent as an empty object.
                    jobjCust.put("membr_id", membr_id);
                    jobjCust.put("tenant_no", kin_no);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Util util = new Util();
                // webAddr and wurl come from loadingUrlData; when no URL row was found they are
                // still empty strings.
                util.callComplexServiceReturnIntigration(act, null, null,"dnode_get_master_item_data_desk_for_device", null ,null ,jobjCust, jPostData, mainApp,true, webAddr, wurl);

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.item_menu_item, menu);

        MenuItem mnuSearch = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mnuSearch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem mnuSync = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mnuSync.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem mnuItem = menu.findItem(R.id.mnu_add_itm);
        // Unlike search and sync, this flag is set without the SDK check; the item is then hidden
        // on API 11 and above.
        mnuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mnuItem.setVisible(false);
        }

        SearchManager searchManager = (SearchManager)this.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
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
        if (item.getItemId() == R.id.mnu_sync) {
            final JSONObject jobjGetDataItem = new JSONObject();
            String last_ts = DBUtilities.getValue4Key("dnode_get_master_item_data_desk_for_device_last_sync_ts");
            if (last_ts != null) {
                try {
                    jobjGetDataItem.put("last_ts", Long.parseLong(last_ts));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            final JSONObject jobjCust = new JSONObject();
            JSONObject jPostData = new JSONObject();
            try {
                // Same request body as the sync button: membr_id plus kin_no sent as tenant_no.
                jobjCust.put("membr_id", membr_id);
                jobjCust.put("tenant_no", kin_no);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            Util util = new Util();
            util.callComplexServiceReturnIntigration(act, null, null,"dnode_get_master_item_data_desk_for_device", null ,null ,jobjCust, jPostData, mainApp,true, webAddr, wurl);
        }

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Opens a dialog for entering an item name and, on save, returns that name with RESULT_OK
     * instead of a list row.
     */
    public void loadNewCustomer() {

        Dialog dialog;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_itm);
        // The dialog takes 90% of the screen width, e.g. 1080 px wide gives (int)(1080 * 0.90) =
        // 972 px, and its height wraps the content.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        LinearLayout form = (LinearLayout) dialog.findViewById(R.id.form);

        Button btn_save = (Button) dialog.findViewById(R.id.btn_save);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        EditText cust_nm = (EditText) dialog.findViewById(R.id.cust_nm);
        EditText phone = (EditText) dialog.findViewById(R.id.phone);
        dialog.show();
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When Util.isEmpty returns false the save stops here and the dialog stays
                    // open.
                    if (Util.isEmpty(cust_nm, "Enter Item") == false) {
                        return;
                    }
                    JSONObject jobjCust = new JSONObject();
                    jobjCust.put("cust_nm", cust_nm.getText().toString());
                    Intent intent = new Intent();
                    // The caller receives the typed name under itm_nm, not under itm_obj as with a
                    // row tap.
                    intent.putExtra("itm_nm", cust_nm.getText().toString());
                    GetMasterItemsListAdapter.this.setResult(Activity.RESULT_OK, intent);
                    finish();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Runs after finish, and also after a caught exception, so the dialog is closed in
                // either case.
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    private void listLisner() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this,
                recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The adapter is read again at tap time because loadList may have replaced it
                // after a broadcast.
                mAdapter = (CustomItemMasterListAdapter) recyclerView.getAdapter();
                HashMap<String, String> contact = mAdapter.getList().get(position);
                mAdapter.getItemAt(position);

                JSONObject jobjItem = new JSONObject(contact);
                Intent intent = new Intent();
                // The row's string map is stored as JSON text under itm_obj; the caller must parse
                // it back.
                intent.putExtra("itm_obj", "" + jobjItem);
                GetMasterItemsListAdapter.this.setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Same flow as the purchase list, but it queries type item_master_g2h, passes "key3" as the
     * first argument, and builds a new adapter on each call.
     */
    private void loadList(boolean isDesktop) {
        try {
            ArrayList<HashMap<String, String>> contactList = null;
            JSONObject jobjgetDynData = new JSONObject();
            try {
                jobjgetDynData.put("type", "item_master_g2h");
                jobjgetDynData.put("status", "ACT");
                jobjgetDynData.put("key1",category);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            contactList = db.getNOSQLDataDynQryArryList("key3", jobjgetDynData);

            mAdapter = new CustomItemMasterListAdapter(contactList);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ctx);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setAdapter(mAdapter);
        } catch (Exception ex) {
            // On failure the previous adapter stays attached and the error is only printed.
            ex.printStackTrace();
        }
    }


    BroadcastReceiver brStockUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the list from local data; a search filter applied before is not kept on the
            // new adapter.
            loadList(isDesktop);
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Throws IllegalArgumentException if the receiver is not registered; the catch keeps
            // onDestroy from failing.
            unregisterReceiver(brStockUpdate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Both start empty and are filled only by loadingUrlData.
     */
    String  webAddr =  "", wurl= "";
    public void loadingUrlData() {
        try {
            JSONObject data_url = null;
            JSONArray arry_url = new JSONArray();
            JSONObject jobjpostData = new JSONObject();
            try {
                // The lookup matches all_fpo_urls_data rows by tenant id as key1, tenant number as
                // key2, and status ACT.
                jobjpostData.put("type", "all_fpo_urls_data");
                jobjpostData.put("key1", ifpo_tenant_id);
                jobjpostData.put("key2", ifpo_teneant_no);
                jobjpostData.put("status", "ACT");
                arry_url = db.getNOSQLDataDynQry("key2", jobjpostData, null, null);
                // Only the first matching row is used; an empty result makes getJSONObject(0)
                // throw a JSONException, which is caught, leaving both values empty.
                data_url = arry_url.getJSONObject(0);
                // A row with no fields also leaves webAddr and wurl empty.
                if (data_url.length() > 0) {
                    webAddr = Util.parseString(data_url, "url");
                    wurl = Util.parseString(data_url, "wurl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
