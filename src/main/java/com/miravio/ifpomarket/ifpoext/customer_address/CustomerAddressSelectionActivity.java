/*
 * Shows the current customer's saved addresses in a searchable list and sends address changes to a
 * backend through Util.callDirectComplexService, each call naming a broadcast action under which
 * its reply comes back to one of the receivers registered in onCreate. The list always comes from
 * the address array cached in MainApplication; list and delete replies replace that cache, and
 * loadMySalesData rebuilds the adapter from it. Tapping a row resends it marked as the default
 * address, and a local "address_deletion" broadcast carrying a row starts a delete request. The
 * current-location view reverse-geocodes the device position into a new default address. That
 * address is assembled in the shared field jsonCurrentLocation on a background thread and sent
 * from the main thread, and a successful add or default reply closes the screen.
 */
package com.miravio.ifpomarket.ifpoext.customer_address;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.ManageAddressForOrderActivity;
import com.miravio.ifpomarket.ifpoext.customer_address.adpater.CustomerAddressSelectionAdapter;
import com.miravio.ifpomarket.message.ClickListener;
import com.miravio.ifpomarket.message.MyTouchListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAddressSelectionActivity extends AppCompatActivity {
    Activity act;
    MainApplication mainApp;
    SearchView searchView;
    private Toolbar app_bar;
    DBUtilities db;
    CustomerAddressSelectionAdapter mAdapter;
    HashMap<String, String> mapCust = null;
    private LinearLayoutCompat ly_prog = null;
    /**
     * Broadcast action under which address-list replies arrive; ReceivefromService listens for it,
     * and both sync methods pass it as the reply action.
     */
    String item_sale_list_service = "ifpo.item.list";
    /**
     * Read from the cached customer's "_seq_no" in onCreate; if that key is absent, getString
     * throws, the exception is only printed, and this stays null.
     */
    String _cust_seq_no = null;
    TextView emptyView,current_loc;
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Request code used when the add-address screen is opened from the menu.
     */
    int LOCATION_REQUEST_CODE = 101;
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult reacts only to
     * results carrying this value.
     */
    int PERMISSION_ID = 44;
    /**
     * Reply action for delete requests, received by Receivefromdeleteaddr.
     */
    String cmplx_delete_addr_service = "ifpo.send.deleteaddr";
    /**
     * Reply action for set-default requests sent from a row tap, received by
     * Receivefromdefaultaddr.
     */
    String cmplx_default_addr_service = "ifpo.send.defaultaddr";
    /**
     * Reply action for the create-address request built from the current location, received by
     * ReceivefromComplexService.
     */
    String cmplx_list_service = "ifpo.send.addressData";
    String latitudeTextView;
    String longitTextView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_address_selection);
        act = this;
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        mainApp = (MainApplication) getApplicationContext();
        Util.setLanguageForm(mainApp, db, getBaseContext());
        JSONObject joBJCustomer = mainApp.getJoBJCustomer();
        try {
            // A missing key throws JSONException here, which is caught and printed, so the screen
            // still opens.
            _cust_seq_no = joBJCustomer.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        emptyView = findViewById(R.id.empty_view);
        current_loc = findViewById(R.id.current_loc);
        //Action Bar
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        //RecyclerView
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        //Linderlayout
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        IntentFilter inbndFilter = new IntentFilter();
        inbndFilter.addAction(item_sale_list_service);
        // Registered not exported, so only broadcasts from inside this app reach the list-reply
        // handler.
        ContextCompat.registerReceiver(this, ReceivefromService, inbndFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Must run after upcm_apnt and emptyView are looked up, since it uses both; with a list
        // already cached, rows appear before the sync that onResume starts.
        loadMySalesData();
        // Attaches the tap handler once; it reads the adapter from the view on each tap, so later
        // adapter rebuilds need no re-registration.
        listLisner();
        // Created before the click listener can fire, because getLastLocation uses this client
        // directly.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        current_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLastLocation();
            }
        });
        IntentFilter inbndFilter111 = new IntentFilter();
        inbndFilter111.addAction(cmplx_delete_addr_service);
        ContextCompat.registerReceiver(this, Receivefromdeleteaddr, inbndFilter111, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter inbndFilterdef = new IntentFilter();
        inbndFilterdef.addAction(cmplx_default_addr_service);
        ContextCompat.registerReceiver(this, Receivefromdefaultaddr, inbndFilterdef, ContextCompat.RECEIVER_NOT_EXPORTED);

    // Delete requests come in over the in-process LocalBroadcastManager rather than a system
    // broadcast, and ReceivefromAddrDele turns each into a server call.
    LocalBroadcastManager.getInstance(this).registerReceiver(ReceivefromAddrDele,
            new IntentFilter("address_deletion"));

        IntentFilter inf = new IntentFilter();
        inf.addAction(cmplx_list_service);
        ContextCompat.registerReceiver(this, ReceivefromComplexService, inf, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The address list view; loadMySalesData sets its adapter, and the tap handler reads the
     * current adapter back from it.
     */
    private RecyclerView upcm_apnt;
    /**
     * Handles replies to the list sync: the "allentity" value is itself a JSON string, so it is
     * parsed a second time before its "data" array replaces the cached list and the adapter is
     * rebuilt. A missing response or a reply without "allentity" leaves the list untouched.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.has("allentity")) {
                        JSONObject jAllEntity = new JSONObject(jobj.getString("allentity"));
                        JSONArray jArryAddress = Util.parseJSONArray(jAllEntity, "data");
                        mainApp.setjArryAddresslist(jArryAddress);
                        loadMySalesData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        try {
            // Unregisters the list-reply and add-reply receivers and the local delete receiver
            // before the superclass teardown.
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromComplexService);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ReceivefromAddrDele);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The branches do not return early, so every selection also reaches the superclass call at
        // the end.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.mnu_sync) {
            syncSalesData();
        }
        if (item.getItemId() == R.id.mnu_add) {
            // The add screen receives the customer's sequence number and formatted id under the
            // same keys they have in the customer object.
            Intent intent = new Intent(CustomerAddressSelectionActivity.this, ManageAddressForOrderActivity.class);
            JSONObject joBJCustomer = mainApp.getJoBJCustomer();
            String cust_seq_no = Util.parseString(joBJCustomer, "_seq_no");
            String cust_seq_fmt_id = Util.parseString(joBJCustomer, "_seq_fmt_id");
            intent.putExtra("_seq_no", cust_seq_no);
            intent.putExtra("_seq_fmt_id", cust_seq_fmt_id);
            startActivityForResult(intent,LOCATION_REQUEST_CODE);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.item_menu_loc, menu);
        final MenuItem item = menu.findItem(R.id.mnu_srch);
        // On any API level at or above HONEYCOMB the search item is pinned to the toolbar instead
        // of the overflow menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView =
                (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // Lifts the default width cap so the expanded search box can take the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // No adapter exists until an address list has been cached.
                if (mAdapter != null) mAdapter.getFilter().filter(query);
                // Returning false lets SearchView also perform its default submit handling after
                // the filter is applied.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (mAdapter != null) mAdapter.getFilter().filter(query);
                return false;
            }
        });

        return true;
    }

    /**
     * Requests the customer's address list and passes ly_prog to the call, whereas
     * syncSalesDataProgress passes null in that position; the reply reaches ReceivefromService.
     */
    public void syncSalesData() {
        JSONObject jin = new JSONObject();
        try {
            // The customer number is read as an int from the cached customer object and sent under
            // "customer_seq_no".
            int customer_seq_no = Util.parseInt(mainApp.getJoBJCustomer(), "_seq_no");
            JSONObject jb = new JSONObject();
            jb.put("customer_seq_no", customer_seq_no);
            Util utilevt = new Util();
            utilevt.callDirectComplexService(act, ly_prog, null, "get_customer_address_list_data",
                    item_sale_list_service, null, null, null, mainApp, jb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request and reply path as syncSalesData, with null in the place where syncSalesData
     * passes ly_prog; onResume uses this one.
     */
    public void syncSalesDataProgress() {
        JSONObject jin = new JSONObject();
        try {
            int customer_seq_no = Util.parseInt(mainApp.getJoBJCustomer(), "_seq_no");
            JSONObject jb = new JSONObject();
            jb.put("customer_seq_no", customer_seq_no);
            Util utilevt = new Util();
            utilevt.callDirectComplexService(act, null, null, "get_customer_address_list_data",
                    item_sale_list_service, null, null, null, mainApp, jb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls get_state_city_for_dvc with jStateCIty, then reads the stored last-sync timestamp and,
     * when one exists, puts it under "last_ts" in that same object after the call has been made.
     */
    private void getStateBg() {
        JSONObject jStateCIty = new JSONObject();
        Util util = new Util();
        util.callComplexService(act, null, null, "get_state_city_for_dvc",
                null, null, jStateCIty, null, mainApp);
        Long ts = null;
        String ts_str = DBUtilities.getValue4Key("get_state_city_for_dvc_last_sync_ts");
        if (ts_str != null) {
            try {
                // The stored value is a string key-value entry and is parsed to a Long before
                // being added.
                ts = Long.parseLong(ts_str);
                jStateCIty.put("last_ts", ts);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including just after onCreate, so the state data and
        // address list are requested each time.
        getStateBg();
        syncSalesDataProgress();
    }

    /**
     * Builds a new adapter from the cached list on every call. The empty view is hidden when the
     * list has rows and shown when it is empty. A null cached list skips the rebuild, so the
     * previous adapter stays in place.
     */
    private void loadMySalesData() {
        try {
            JSONArray jArry = mainApp.getjArryAddresslist();
            if (jArry != null) {
                if (jArry.length() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                mAdapter = new CustomerAddressSelectionAdapter(jArry, db, mainApp, null, act);
                // The layout manager is replaced along with each new adapter.
                upcm_apnt.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));
            }
            // Runs even when the cache is null: before any adapter has been built mAdapter is
            // still null, so the list gets no adapter.
            upcm_apnt.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void listLisner() {
        upcm_apnt.addOnItemTouchListener(new MyTouchListener(act, upcm_apnt, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Reads the adapter from the view at tap time, because loadMySalesData may have
                // replaced mAdapter since the listener was attached.
                mAdapter = (CustomerAddressSelectionAdapter) upcm_apnt.getAdapter();
                try {
                    // Position indexes the adapter's own list, so after filtering it refers to the
                    // filtered rows that are shown.
                    JSONObject js = mAdapter.getList().getJSONObject(position);
                    // Rebuilding from the row's text gives a separate object, so adding
                    // "default_address" does not change the row the adapter displays; a row such
                    // as {"_seq_no":5} is sent as {"_seq_no":5,"default_address":"Yes"}.
                    JSONObject mainObject1 = new JSONObject(js + "");
                    mainObject1.put("default_address", "Yes");
                    // The reply arrives under cmplx_default_addr_service and is handled by
                    // Receivefromdefaultaddr.
                    new Util().callDirectComplexService(act, ly_prog, null,
                            "edit_customer_address_data", cmplx_default_addr_service,
                            null, null, null, mainApp, mainObject1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Takes one of three paths: missing permissions start the permission prompt, disabled location
     * services send the user to settings, and otherwise the last known position is turned into a
     * new default address.
     */
    private void getLastLocation() {
        if (checkPermissions()) {
            if (isLocationEnabled()) {

                // The listener runs off the main thread, as its geocoder lookup blocks until it
                // has an answer; the request it makes is started back on the main thread.
                mFusedLocationClient.getLastLocation().addOnCompleteListener(AsyncTask.THREAD_POOL_EXECUTOR,
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> task) {
                                // A null last location means no position is known yet, so a single
                                // fresh fix is requested; mLocationCallback then repeats the same
                                // geocoding and send.
                                Location location = task.getResult();
                                if (location == null) {
                                    requestNewLocationData();
                                } else {
                                    try {
                                        // The coordinates are put into jo as strings and read back
                                        // as Double through Util.parseDouble for the geocoder.
                                        String latitude = location.getLatitude()+"";
                                        String longitude = location.getLongitude()+"";
                                        JSONObject jo = new JSONObject();
                                        jo.put("lat",latitude);
                                        jo.put("lon",longitude);
                                        try{
                                            Double lat = Util.parseDouble(jo, "lat");
                                            Double lon = Util.parseDouble(jo, "lon");
                                            Geocoder geocoder;
                                            List<Address> addresses;
                                            geocoder = new Geocoder(CustomerAddressSelectionActivity.this, Locale.getDefault());

                                            // Geocoder.getFromLocation blocks until it has an
                                            // answer, on this background thread. An empty
                                            // result makes addresses.get(0) throw, and an
                                            // unavailable geocoder throws IOException. Either
                                            // way the inner catch returns before any request is
                                            // sent.
                                            addresses = geocoder.getFromLocation(lat, lon, 1); // 1 = max number of results
                                            // jsonCurrentLocation is shared and never cleared, so
                                            // each run overwrites the same keys. If geocoding
                                            // returns no address, lat and lon are already updated
                                            // when get(0) throws, and the request is not sent.
                                            jsonCurrentLocation.put("lat",lat);
                                            jsonCurrentLocation.put("lon",lon);
                                            jsonCurrentLocation.put("flat_house_no",addresses.get(0).getFeatureName());
                                            jsonCurrentLocation.put("city", addresses.get(0).getLocality());
                                            jsonCurrentLocation.put("state", addresses.get(0).getAdminArea());
                                            jsonCurrentLocation.put("country", addresses.get(0).getCountryName());
                                            jsonCurrentLocation.put("pincode", addresses.get(0).getPostalCode());
                                            // The tenant value comes from the app's string
                                            // resources.
                                            jsonCurrentLocation.put("tenant", getBaseContext().getResources().getString(R.string.tenant));
                                            jsonCurrentLocation.put("ts", new Date().getTime());
                                            jsonCurrentLocation.put("default_address", "Yes");
                                            JSONObject joBJCustomer = mainApp.getJoBJCustomer();
                                            String cust_seq_no = Util.parseString(joBJCustomer, "_seq_no");
                                            String cust_seq_fmt_id = Util.parseString(joBJCustomer, "_seq_fmt_id");
                                            // The customer sequence number is converted to an int
                                            // and sent under both "_seq_no" and "customer_seq_no";
                                            // a non-numeric value throws, is caught below, and
                                            // nothing is sent.
                                            jsonCurrentLocation.put("_seq_no", Integer.parseInt(cust_seq_no));
                                            jsonCurrentLocation.put("customer_seq_no", Integer.parseInt(cust_seq_no));
                                            jsonCurrentLocation.put("_cust_fmt_id", cust_seq_fmt_id);
                                            // Receiver name and mobile number are copied from the
                                            // cached customer, so the new address is addressed to
                                            // the customer.
                                            String recnm = Util.parseString(joBJCustomer, "cust_name");
                                            String recmb = Util.parseString(joBJCustomer, "mob_no");
                                            jsonCurrentLocation.put("receiver_name", recnm);
                                            jsonCurrentLocation.put("receiver_mob_no", recmb);
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                            return;
                                        }

                                        // The network call is moved back to the main thread; its
                                        // reply goes to ReceivefromComplexService, which closes
                                        // the screen on success.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new Util().callDirectComplexService(act, ly_prog, null,
                                                        "g2h_crete_customer_address_list", cmplx_list_service,
                                                        null, null, null, mainApp,jsonCurrentLocation);
                                            }
                                        });

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                );
            } else {
                // No code here calls getLastLocation again when the user comes back from settings,
                // so the user has to tap the current-location view again.
                Toast.makeText(this, "Please turn on your location...", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        } else {
            // The outcome arrives in onRequestPermissionsResult, which retries the lookup when the
            // prompt was accepted.
            requestPermissions();
        }
    }

    /**
     * Both coarse and fine location must be granted; either one alone counts as missing.
     */
    private boolean checkPermissions() {
        return ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_ID
        );
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(
                Context.LOCATION_SERVICE
        );
        // Either the GPS or the network provider being on is enough to attempt the lookup.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
                LocationManager.NETWORK_PROVIDER
        );
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ID) {
            // Only the first result, the coarse permission, is checked here; getLastLocation then
            // checks both again through checkPermissions.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation();
            }
        }
    }

    /**
     * Receives the single fix asked for by requestNewLocationData on a pool thread. If the result
     * holds no location, getLatitude throws and the outer catch stops the run before anything is
     * stored or sent.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location mLastLocation = locationResult.getLastLocation();
            try{
                String latitude = mLastLocation.getLatitude()+"";
                String longitude = mLastLocation.getLongitude()+"";
                JSONObject jo = new JSONObject();
                jo.put("lat",latitude);
                jo.put("lon",longitude);
                // The raw coordinates are stored under "default_address" before geocoding, so they
                // are kept even when the geocoder lookup fails.
                db.insertKey1NameValue("key1","default_address",jo,new Date().getTime());
                try{
                    Double lat = Util.parseDouble(jo, "lat");
                    Double lon = Util.parseDouble(jo, "lon");
                    Geocoder geocoder;
                    List<Address> addresses;
                    geocoder = new Geocoder(CustomerAddressSelectionActivity.this, Locale.getDefault());

                    // Blocks this pool thread until the geocoder answers; an empty result makes
                    // get(0) throw, and the catch below returns without sending.
                    addresses = geocoder.getFromLocation(lat, lon, 1); // 1 = max number of results
                    jsonCurrentLocation.put("lat",lat);
                    jsonCurrentLocation.put("lon",lon);
                    jsonCurrentLocation.put("flat_house_no",addresses.get(0).getFeatureName());
                    jsonCurrentLocation.put("city", addresses.get(0).getLocality());
                    jsonCurrentLocation.put("state", addresses.get(0).getAdminArea());
                    jsonCurrentLocation.put("country", addresses.get(0).getCountryName());
                    jsonCurrentLocation.put("pincode", addresses.get(0).getPostalCode());
                    jsonCurrentLocation.put("tenant", getBaseContext().getResources().getString(R.string.tenant));
                    jsonCurrentLocation.put("ts", new Date().getTime());
                    jsonCurrentLocation.put("default_address", "Yes");
                    JSONObject joBJCustomer = mainApp.getJoBJCustomer();
                    String cust_seq_no = Util.parseString(joBJCustomer, "_seq_no");
                    String cust_seq_fmt_id = Util.parseString(joBJCustomer, "_seq_fmt_id");
                    jsonCurrentLocation.put("_seq_no", Integer.parseInt(cust_seq_no));
                    jsonCurrentLocation.put("customer_seq_no", Integer.parseInt(cust_seq_no));
                    jsonCurrentLocation.put("_cust_fmt_id", cust_seq_fmt_id);
                    String recnm = Util.parseString(joBJCustomer, "cust_name");
                    String recmb = Util.parseString(joBJCustomer, "mob_no");
                    jsonCurrentLocation.put("receiver_name", recnm);
                    jsonCurrentLocation.put("receiver_mob_no", recmb);
                }
                catch (Exception e){
                    e.printStackTrace();
                    // Returning here skips the send, so only a fully built address is posted.
                    return;
                }

                // Same hand-off as in getLastLocation: the create request is sent from the main
                // thread and answered through ReceivefromComplexService.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Util().callDirectComplexService(act, ly_prog, null,
                                "g2h_crete_customer_address_list", cmplx_list_service,
                                null, null, null, mainApp,jsonCurrentLocation);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };
    /**
     * Filled by both the last-location path and mLocationCallback and sent as the create-address
     * request; keys from earlier runs remain until overwritten.
     */
    JSONObject jsonCurrentLocation = new JSONObject();

    /**
     * Only getLastLocation calls this, and only inside its checkPermissions branch, so the
     * permissions have been granted before location updates are requested.
     */
    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The interval is in milliseconds, so 5 and a fastest interval of 0 ask for a fix as soon
        // as possible, and setNumUpdates(1) ends the request after the first one.
        mLocationRequest.setInterval(5);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        // Replaces the client created in onCreate with a new one for the same activity.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Updates are delivered off the main thread, as mLocationCallback's geocoder lookup blocks
        // until it has an answer.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, AsyncTask.THREAD_POOL_EXECUTOR, mLocationCallback);
    }

    /**
     * Handles the create-address reply: a "success" key shows a confirmation and closes the
     * screen, an "error" key shows its text, and any other shape, including a missing response,
     * shows a retry message.
     */
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.has("allentity")){
                        JSONObject jallEntity = new JSONObject(jobj.getString("allentity"));
                        if (jallEntity.has("success")){
                            Toast.makeText(context,"Address Added", Toast.LENGTH_SHORT).show();
                            CustomerAddressSelectionActivity.this.finish();
                        }else if (jallEntity.has("error")){
                            Toast.makeText(context,jallEntity.getString("error"), Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(context,"Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                        Toast.makeText(context,"Please Try Again", Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(context,"Please Try Again", Toast.LENGTH_LONG).show();
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles delete replies the same way as the list sync: the "data" array inside "allentity"
     * replaces the cached list and the adapter is rebuilt, so the deleted row disappears.
     */
    private BroadcastReceiver Receivefromdeleteaddr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.has("allentity")) {
                        JSONObject jAllEntity = new JSONObject(jobj.getString("allentity"));
                        JSONArray jArryAddress = Util.parseJSONArray(jAllEntity, "data");
                        mainApp.setjArryAddresslist(jArryAddress);
                        loadMySalesData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Closes the screen only when the set-default reply has "success"; any other reply is ignored
     * without a message.
     */
    private BroadcastReceiver Receivefromdefaultaddr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.has("allentity")){
                        JSONObject jallEntity = new JSONObject(jobj.getString("allentity"));
                        if (jallEntity.has("success")){
                            Toast.makeText(act,"Address Updated ", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Holds the most recent delete request body and is replaced on each "address_deletion"
     * broadcast.
     */
    JSONObject jsonItemData = new JSONObject();
    private BroadcastReceiver ReceivefromAddrDele = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject joBJCustomer = mainApp.getJoBJCustomer();
                // The "deleted" extra must be a JSON object string; text that cannot be parsed
                // throws and is caught below, so no request is made.
                String response = intent.getStringExtra("deleted");
                if (response != null) {
                    // The "deleted" extra is forwarded unchanged as the delete request. Its reply
                    // comes back under cmplx_delete_addr_service.
                    jsonItemData = new JSONObject(response);
                    try {
                        new Util().callDirectComplexService(act, ly_prog, null,
                                "delete_customer_address_data", cmplx_delete_addr_service,
                                null, null, null, mainApp,jsonItemData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
