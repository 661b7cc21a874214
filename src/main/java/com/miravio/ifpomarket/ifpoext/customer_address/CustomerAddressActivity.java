/*
 * Shows the signed-in customer's saved delivery addresses in a searchable list. It lets the user
 * delete one, mark one as default, or add the device's current position as a new default address.
 * Every server request goes through Util.callDirectComplexService with an action string, and the
 * reply comes back as a broadcast on that action to a receiver registered in onCreate, so each
 * request is paired with the receiver whose filter holds the same action. The address list itself
 * is cached in MainApplication: list replies store it there and loadMyAddressData rebuilds the
 * RecyclerView from it. The current-location path geocodes on a background thread into the shared
 * jsonCurrentLocation object, then posts the create request back to the main thread; on success it
 * hands that object back to the caller through setResult and finishes.
 */
package com.miravio.ifpomarket.ifpoext.customer_address;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;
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
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAddressActivity extends AppCompatActivity {

    HashMap<String, String> mapCust = null;
    Activity act;
    DBUtilities db;
    MainApplication mainApp;
    private Toolbar app_bar;
    private LinearLayoutCompat ly_prog = null;
    /**
     * Action the address-list reply is broadcast on; both sync methods request with it and
     * ReceivefromService listens for it.
     */
    String item_sale_list_service = "ifpo.item.list";
    /**
     * Customer sequence number read once in onCreate and sent as customer_seq_no by both sync
     * methods; it stays null if reading _seq_no fails.
     */
    String  _cust_seq_no = null;

    /**
     * Replaced by a new instance on every loadMyAddressData call; the search listener reads this
     * field at query time, so it filters whichever adapter is current.
     */
    CustomerAddressAdapter mAdapter;
    SearchView searchView;

    TextView emptyView;

    /**
     * RecyclerView listing the customer addresses
     */
    private RecyclerView upcm_apnt;
    /**
     * Request code passed when the add-address screen is launched from the menu.
     */
    int LOCATION_REQUEST_CODE = 101;

    TextView current_loc;

    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Request code for the location permission prompt, matched in onRequestPermissionsResult.
     */
    int PERMISSION_ID = 44;
    String latitudeTextView;
    String longitTextView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_address);

        // The activity itself, used as the context for service calls, toasts and setResult from
        // the inner receiver and callback classes.
        act = this;
        mainApp = (MainApplication) this.getApplicationContext();
        db = mainApp.getDB();
        JSONObject jCust = null;
        jCust = mainApp.getJoBJCustomer();
        try {
            // A JSONException here is only logged, leaving _cust_seq_no null for later sync
            // requests.
            _cust_seq_no = jCust.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Get the current location coordinates
        if (checkPermissions()) { // check if location permissions are granted
            // With permission granted and location on, nothing happens here; the position is read
            // only when current_loc is tapped. If permission is missing, the answer to the prompt
            // goes to onRequestPermissionsResult, which fetches the location when it is granted.
            if (isLocationEnabled()) {
            } else {
                // Sends the user to the system location settings; onCreate does not wait for them
                // to come back.
                Toast.makeText(this, "Please turn on your location...", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        } else {
            // if permissions aren't available, request for permissions
            requestPermissions();
        }
            current_loc = (TextView) this.findViewById(R.id.current_loc);

            emptyView = (TextView) this.findViewById(R.id.empty_view);


            app_bar = (Toolbar)findViewById(R.id.app_bar);
            setSupportActionBar(app_bar);

            upcm_apnt = (RecyclerView) this.findViewById(R.id.upcm_apnts);
            ly_prog = (LinearLayoutCompat) this.findViewById(R.id.ly_small_prog);


            IntentFilter filter = new IntentFilter();
            filter.addAction(item_sale_list_service);
            // RECEIVER_NOT_EXPORTED limits these receivers to broadcasts from this app. The action
            // fields used below are declared further down, but as instance field initialisers they
            // already hold their values by the time onCreate runs.
            ContextCompat.registerReceiver(this, ReceivefromService, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


            // Draws whatever list MainApplication already holds; a fresh copy is requested from
            // the server in onResume.
            loadMyAddressData(); // load My Address Data

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(cmplx_delete_addr_service);
        ContextCompat.registerReceiver(this, Receivefromdeleteaddr, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);


        IntentFilter filter3 = new IntentFilter();
        // Action of a broadcast that carries the address to delete in its deleted extra;
        // ReceivefromAddrDele asks for confirmation before sending anything.
        filter3.addAction("address_delete");
        ContextCompat.registerReceiver(this, ReceivefromAddrDele, filter3, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Fused Location Provider Client
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // The location client is created before the click listener below is set, so
        // getLastLocation always finds it.
        IntentFilter filter12 = new IntentFilter();
        filter12.addAction(cmplx_default_addr_service);
        ContextCompat.registerReceiver(this, Receivefromdefaultaddr, filter12, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Unlike the others, this receiver is registered with LocalBroadcastManager, so only local
        // broadcasts with the custom-message action reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-message"));

        // Tapping current_loc starts the add-current-location flow.
        current_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLastLocation();
            }
        });
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(cmplx_list_service);
        ContextCompat.registerReceiver(this, ReceivefromComplexService, filter1, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

    /**
     * Checks permission and the location settings again, then reads the last known fix. If there
     * is no fix, it falls back to requestNewLocationData, whose callback runs the same
     * geocode-and-create steps. MissingPermission is suppressed because checkPermissions guards
     * the call.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        if (checkPermissions()) { // check if location permissions are granted
            if (isLocationEnabled()) {

                // getting the last know location of user, off the main thread, as the geocoder
                // lookup blocks until it has an answer; the request is started back on the main
                // thread.
                mFusedLocationClient.getLastLocation().addOnCompleteListener(AsyncTask.THREAD_POOL_EXECUTOR,
                        new OnCompleteListener<Location>() {

                            @Override
                            public void onComplete(@NonNull Task<Location> task) {

                                // A failed task is treated like a missing fix, so both cases end
                                // in a fresh location request.
                                Location location = task.isSuccessful() ? task.getResult() : null;

                                // check is location is null
                                if (location == null) {
                                    requestNewLocationData(); // new location data

                                } else {

                                    try {
                                        JSONObject joBJLatLon = new JSONObject();

                                            // The coordinates go into a scratch object as strings
                                            // and are read back through Util.parseDouble as
                                            // Doubles for the geocoder.
                                            String latitude = "" + location.getLatitude();
                                            String longitude = "" + location.getLongitude();
                                            joBJLatLon.put("lat", latitude);
                                            joBJLatLon.put("lon", longitude);
                                            try {
                                                Double lat = Util.parseDouble(joBJLatLon, "lat");
                                                Double lon = Util.parseDouble(joBJLatLon, "lon");
                                                Geocoder geocoder = new Geocoder(CustomerAddressActivity.this, Locale.getDefault());
                                                // Asks for at most one result; if none comes back,
                                                // get(0) throws, the catch below logs it and
                                                // returns, and no address is sent.
                                                List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                                                // jsonCurrentLocation is a field shared with
                                                // mLocationCallback and ReceivefromComplexService;
                                                // it is filled here on the pool thread and read
                                                // later on the main thread when the success reply
                                                // returns it to the caller.
                                                jsonCurrentLocation.put("lat",lat);
                                                jsonCurrentLocation.put("lon",lon);
                                                jsonCurrentLocation.put("flat_house_no",addresses.get(0).getFeatureName());
                                                jsonCurrentLocation.put("city",addresses.get(0).getLocality());
                                                jsonCurrentLocation.put("state",addresses.get(0).getAdminArea());
                                                jsonCurrentLocation.put("country",addresses.get(0).getCountryName());
                                                jsonCurrentLocation.put("pincode",addresses.get(0).getPostalCode());
                                                jsonCurrentLocation.put("tenant",CustomerAddressActivity.this.getBaseContext().getResources().getString(R.string.tenant));
                                                Date date = new Date();
                                                jsonCurrentLocation.put("ts",date.getTime());
                                                // An address added from the current location is
                                                // always marked as the default.
                                                jsonCurrentLocation.put("default_address","Yes");
                                                JSONObject jCust = null;
                                                jCust =  mainApp.getJoBJCustomer();
                                                String _seq_no = Util.parseString(jCust, "_seq_no");
                                                String _seq_fmt_id = Util.parseString(jCust, "_seq_fmt_id");
                                                // _seq_no must be numeric, because Integer.parseInt
                                                // throws otherwise and the catch returns before any
                                                // request. The same number is written as both
                                                // _seq_no and customer_seq_no.
                                                jsonCurrentLocation.put("_seq_no",Integer.parseInt(_seq_no));
                                                jsonCurrentLocation.put("customer_seq_no",Integer.parseInt(_seq_no));
                                                jsonCurrentLocation.put("_cust_fmt_id",_seq_fmt_id);
                                                String _cust_name = Util.parseString(jCust, "cust_name");
                                                String _mob_no = Util.parseString(jCust, "mob_no");
                                                jsonCurrentLocation.put("receiver_name",_cust_name);
                                                jsonCurrentLocation.put("receiver_mob_no",_mob_no);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    try {
                                        // The request uses ly_prog and the activity, so it is
                                        // posted to the main thread; its reply arrives on
                                        // cmplx_list_service at ReceivefromComplexService.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new Util().callDirectComplexService(act, ly_prog, null, "g2h_crete_customer_address_list", cmplx_list_service, null, null, null, mainApp,jsonCurrentLocation);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } }});
            } else {
                // After changing the settings the user has to tap current_loc again; nothing
                // retries on their return.
                Toast.makeText(this, "Please turn on your location...", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        }
        else {
            // if permissions aren't available, request for permissions
            requestPermissions();
        }
    }
    /**
     * Receives the customer address list and reloads it
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        // Expects a response extra whose allentity field is itself a JSON string holding a data
        // array. That array replaces the cached list in MainApplication before the RecyclerView is
        // rebuilt, so the cache and the screen match. A missing response or allentity leaves the
        // list as it was.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String message = intent.getStringExtra("response");
                if (null != message) {
                    JSONObject jResp = new JSONObject(message);
                    if (jResp.has("allentity")) {
                        JSONObject jData = new JSONObject(jResp.getString("allentity"));
                        JSONArray jAryAddressList = Util.parseJSONArray(jData, "data");
                        mainApp.setjArryAddresslist(jAryAddressList);
                        loadMyAddressData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Unregisters the receivers
     */
    @Override
    protected void onDestroy() {
        // Removes every receiver registered in onCreate, the local one through
        // LocalBroadcastManager; each new registration in onCreate needs a matching line here.
        try {
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromAddrDele);
            unregisterReceiver(Receivefromdeleteaddr);
            unregisterReceiver(ReceivefromComplexService);
            unregisterReceiver(Receivefromdefaultaddr);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three checks are separate ifs, and every path still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.mnu_sync) {
            // Requests a fresh address list with ly_prog shown; the reply is handled by
            // ReceivefromService.
            syncSalesData();
        }
        if (item.getItemId() == R.id.mnu_add) {
            // Passes the customer's _seq_no and _seq_fmt_id as extras to the add-address screen.
            Intent intent = new Intent(this, ManageAddressForOrderActivity.class);
            JSONObject jCust = null;
            jCust = mainApp.getJoBJCustomer();
            String _seq_no = Util.parseString(jCust, "_seq_no");
            String _seq_fmt_id = Util.parseString(jCust, "_seq_fmt_id");
            intent.putExtra("_seq_no", _seq_no);
            intent.putExtra("_seq_fmt_id", _seq_fmt_id);
            startActivityForResult(intent,LOCATION_REQUEST_CODE);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.item_menu_loc, menu);
        // The search item is set to always show in the toolbar rather than in the overflow menu.
        MenuItem item     = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Both a submit and each text change run the adapter's filter on the typed text; returning
        // false leaves SearchView's own handling in place.
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {


            @Override
            public boolean onQueryTextSubmit(String s) {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // filter recycler view when text is changed
                mAdapter.getFilter().filter(s);
                return false;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
        return true;

    }

    /**
     * Requests the customer's address list by customer_seq_no with the progress layout shown.
     * ReceivefromService caches the reply and redraws the list.
     */
    public void syncSalesData() {
        JSONObject jInput = new JSONObject();

            try {

                jInput.put("customer_seq_no", _cust_seq_no);
                new Util().callDirectComplexService(act, ly_prog, null, "get_customer_address_list_data", item_sale_list_service, null, null, null, mainApp, jInput);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    /**
     * Same request as syncSalesData, but it passes null instead of ly_prog, so no progress layout
     * is handed over; onResume uses this for its background refresh.
     */
    public void syncSalesDataProgress() {
        JSONObject jInput = new JSONObject();

            try {

                jInput.put("customer_seq_no", _cust_seq_no);
                new Util().callDirectComplexService(act, null, null, "get_customer_address_list_data", item_sale_list_service, null, null, null, mainApp, jInput);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    /**
     * Requests the state and city reference data, with no reply action given. A timestamp stored
     * under get_state_city_for_dvc_last_sync_ts is read and, when present, parsed to a long and
     * put into jInput as last_ts.
     */
    private void getStateBg() {
        JSONObject jInput     = new JSONObject();
        Util util = new Util();
        util.callComplexService(act, null, null, "get_state_city_for_dvc", null, null,
                jInput, null, mainApp);
        String ref_cat_sync_ts = DBUtilities.getValue4Key("get_state_city_for_dvc_last_sync_ts");
        if (ref_cat_sync_ts != null) {
            try {
                jInput.put("last_ts", Long.parseLong(ref_cat_sync_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to the screen, so the list is fetched from the
        // server each time it becomes visible.
        super.onResume();

        // Sync the state/city data in the background
        getStateBg();
        syncSalesDataProgress();

    }

    /**
     * Loads the customer address list
     */
    private void loadMyAddressData() {
        // Rebuilds the list from MainApplication's cached array. A null array leaves the screen
        // unchanged, while an empty one shows emptyView and still installs an empty adapter. A new
        // adapter and layout manager are created on each call.
        try {
            JSONArray jAryAddress = null;
            jAryAddress = mainApp.getjArryAddresslist();
            if (jAryAddress != null) {
                if (jAryAddress.length() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

                mAdapter = new CustomerAddressAdapter(jAryAddress, db,
                        mainApp, null, act);

                upcm_apnt
                        .setLayoutManager(new LinearLayoutManager(act,
                                RecyclerView.VERTICAL, false));
                upcm_apnt.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * True only when both coarse and fine location are granted; if either is missing, callers fall
     * back to the permission prompt.
     */
    private boolean checkPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ID);
    }

    /**
     * Location counts as on when either the GPS or the network provider is enabled.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked; that is coarse location, because requestPermissions
        // lists it first. If it is denied, nothing further happens.
        if (requestCode == PERMISSION_ID) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation(); //for getting the current location coordinates(Latitude and Longitude) if granted permission
            }
        }
    }
    /**
     * Asks for one high-accuracy fix. setNumUpdates(1) ends the request after a single result, and
     * the 5 ms interval with a fastest interval of 0 asks for it as soon as possible. The client
     * is fetched again before the request.
     */
    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5);
        locationRequest.setFastestInterval(0);
        locationRequest.setNumUpdates(1);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // The callback runs off the main thread, as its geocoder lookup blocks until it has an
        // answer; it starts its request back on the main thread.
        mFusedLocationClient.requestLocationUpdates(
                locationRequest, AsyncTask.THREAD_POOL_EXECUTOR,
                mLocationCallback
        );
    }


    // callback receiving a fresh location
    private LocationCallback mLocationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            // If the result carries no location, the calls below throw and the outer catch returns
            // without sending anything.
            Location mLastLocation = locationResult.getLastLocation();
            try {
                JSONObject joBJLatLon = new JSONObject();

                String latitude = "" + mLastLocation.getLatitude();
                String longitude = "" + mLastLocation.getLongitude();
                joBJLatLon.put("lat", latitude);
                joBJLatLon.put("lon", longitude);
                try {
                    Double lat = Util.parseDouble(joBJLatLon, "lat");
                    Double lon = Util.parseDouble(joBJLatLon, "lon");
                    Geocoder geocoder = new Geocoder(CustomerAddressActivity.this, Locale.getDefault());
                    List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                    // Fills jsonCurrentLocation the same way getLastLocation does: geocoded
                    // fields, tenant, timestamp, default flag, and customer and receiver details.
                    // A geocode with no result or a non-numeric _seq_no ends the callback here.
                    jsonCurrentLocation.put("lat",lat);
                    jsonCurrentLocation.put("lon",lon);
                    jsonCurrentLocation.put("flat_house_no",addresses.get(0).getFeatureName());
                    jsonCurrentLocation.put("city",addresses.get(0).getLocality());
                    jsonCurrentLocation.put("state",addresses.get(0).getAdminArea());
                    jsonCurrentLocation.put("country",addresses.get(0).getCountryName());
                    jsonCurrentLocation.put("pincode",addresses.get(0).getPostalCode());
                    jsonCurrentLocation.put("tenant",CustomerAddressActivity.this.getBaseContext().getResources().getString(R.string.tenant));
                    Date date = new Date();
                    jsonCurrentLocation.put("ts",date.getTime());
                    jsonCurrentLocation.put("default_address","Yes");
                    JSONObject jCust = null;
                    jCust =  mainApp.getJoBJCustomer();
                    String _seq_no = Util.parseString(jCust, "_seq_no");
                    String _seq_fmt_id = Util.parseString(jCust, "_seq_fmt_id");
                    jsonCurrentLocation.put("_seq_no",Integer.parseInt(_seq_no));
                    jsonCurrentLocation.put("customer_seq_no",Integer.parseInt(_seq_no));
                    jsonCurrentLocation.put("_cust_fmt_id",_seq_fmt_id);
                    String _cust_name = Util.parseString(jCust, "cust_name");
                    String _mob_no = Util.parseString(jCust, "mob_no");
                    jsonCurrentLocation.put("receiver_name",_cust_name);
                    jsonCurrentLocation.put("receiver_mob_no",_mob_no);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // Posted to the main thread because this callback runs on the thread pool; the
                // reply goes to ReceivefromComplexService.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Util().callDirectComplexService(act, ly_prog, null, "g2h_crete_customer_address_list", cmplx_list_service, null, null, null, mainApp,jsonCurrentLocation);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };


    /**
     * Handles the reply to the create-address request. On success it returns jsonCurrentLocation
     * as a string in the added_address extra with RESULT_OK and finishes. An error field is shown
     * as a toast and the screen stays open. Any other shape, including a missing response, falls
     * through to the retry toast.
     */
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String message = intent.getStringExtra("response");
                if (null != message) {
                    JSONObject jResp = new JSONObject(message);
                    if (jResp.has("allentity")) {
                        JSONObject jData = new JSONObject(jResp.getString("allentity"));
                        if (jData.has("success")) {
                            Toast.makeText(context, "Address Added", Toast.LENGTH_SHORT).show();
                            Intent intentb = new Intent();
                            intentb.putExtra("added_address",""+jsonCurrentLocation);
                            act.setResult(RESULT_OK, intentb);
                            finish();
                            return;
                        } else if (jData.has("error")) {
                            Toast.makeText(context, jData.getString("error"), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                Toast.makeText(context,"Please Try Again", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // from Address delete service
    JSONObject jsonItemData = new JSONObject();
    /**
     * Asks the user to confirm before deleting. On Yes, the deleted extra is parsed into the
     * jsonItemData field and sent to delete_customer_address_data, whose reply goes to
     * Receivefromdeleteaddr. A missing extra sends nothing.
     */
    private final BroadcastReceiver ReceivefromAddrDele= new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            AlertDialog.Builder builder = new AlertDialog.Builder(CustomerAddressActivity.this);
            builder.setMessage("Do You Want to Delete Address ?");
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                JSONObject jCust = mainApp.getJoBJCustomer();
                                String _seq_no = Util.parseString(jCust, "_seq_no");
                                String _seq_fmt_id = Util.parseString(jCust, "_seq_fmt_id");
                                JSONObject jsonDataAddr = new JSONObject();

                                // The dialog is closed before the request is built, so a parse
                                // failure below is only logged and the user sees no prompt again.
                                dialog.cancel();
                                String recv = "";
                                recv = intent.getStringExtra("deleted");
                                if (recv != null) {
                                    jsonItemData = new JSONObject(recv);

                                        try {
                                            //service call
                                            new Util().callDirectComplexService(act, ly_prog, null, "delete_customer_address_data", cmplx_delete_addr_service, null, null, null, mainApp, jsonItemData);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                }
                            } catch (Exception e) {
                               e.printStackTrace();
                            }
                        }
                    });

            builder.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }


                    });

            AlertDialog alert = builder.create();
            // A dialog cannot be shown on an activity that is finishing, so the prompt is skipped
            // if the delete broadcast arrives while the screen is closing.
            if (!CustomerAddressActivity.this.isFinishing()) {
                alert.show();
            }
        }
    };



    /**
     * The class's simple name is appended, which ties this reply action to this screen.
     */
    String cmplx_list_service = "ifpo.send.addressData."+CustomerAddressActivity.class.getSimpleName();

    /**
     * Address built from the current location. The location callbacks fill it and
     * ReceivefromComplexService returns it; each new fix overwrites its keys in place.
     */
    JSONObject jsonCurrentLocation = new JSONObject();

    String cmplx_delete_addr_service = "ifpo.send.deleteaddr";

    /**
     * After a successful delete, it redraws from the cached list at once and also requests a fresh
     * list. The cache changes only when ReceivefromService handles that reply. Replies without a
     * success field are ignored.
     */
    private final BroadcastReceiver Receivefromdeleteaddr = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String message = intent.getStringExtra("response");
                if (null != message) {
                    JSONObject jResp = new JSONObject(message);
                    if (jResp.has("allentity")) {
                        JSONObject jData = new JSONObject(jResp.getString("allentity"));
                        if (jData.has("success")) {
                            String suc = jData.getString("success");
                            syncSalesData();
                            loadMyAddressData();
                            Toast.makeText(act, suc, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // default address change
    String cmplx_default_addr_service = "ifpo.send.defaultaddr";


    /**
     * Takes an address from the added_address extra, marks it as default, and sends it to
     * edit_customer_address_data. It then returns the address to the caller with RESULT_OK and
     * finishes. If the extra fails to parse as JSON, the error is only logged and the screen stays
     * open.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String addedAddress = intent.getStringExtra("added_address");
            try {
                // This local jsonItemData shadows the field of the same name used by the delete
                // flow.
                final JSONObject jsonItemData = new JSONObject(addedAddress);
                try {
                    jsonItemData.put("default_address","Yes");
                    // The response goes to Receivefromdefaultaddr through
                    // cmplx_default_addr_service. The address is returned and the screen
                    // finished without waiting for it, so that receiver only runs if the reply
                    // lands before onDestroy unregisters it.
                    new Util().callDirectComplexService(act, ly_prog, null, "edit_customer_address_data", cmplx_default_addr_service, null, null, null, mainApp, jsonItemData);
                    Intent intent1 = new Intent();
                    intent1.putExtra("added_address",""+jsonItemData);
                    act.setResult(RESULT_OK, intent1);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
    };


    int LAUNCH_SECOND_ACTIVITY = 1;

    /**
     * Receives the result of the default delivery address update
     */
    private BroadcastReceiver Receivefromdefaultaddr = new BroadcastReceiver() {

        // Only a success field triggers the toast and finish; error replies and missing responses
        // are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String message = intent.getStringExtra("response");
                if (null != message) {
                    JSONObject jResp = new JSONObject(message);
                    if (jResp.has("allentity")) {
                        JSONObject jSuccess = new JSONObject(jResp.getString("allentity"));
                        if (jSuccess.has("success")) {
                            Toast.makeText(act,"Address Updated ",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
