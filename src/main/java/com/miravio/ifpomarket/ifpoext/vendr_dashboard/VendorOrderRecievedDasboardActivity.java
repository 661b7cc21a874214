/*
 * Runs the vendor dashboard that lists ordered items held in the local store and links to the
 * app's other screens. onCreate builds the views, reads the signed-in customer from the
 * application object and fills the list from the store right away. It also registers a receiver on
 * the same action string that the sync methods pass to the service helper. When that broadcast
 * arrives, the list is rebuilt from the store, and tapping a row saves the row's JSON in the
 * application object before the details screen opens. On each onResume the code runs a quiet sync,
 * resolves the delivery address text from the location (the last known fix, or a single fresh one)
 * and checks the Play in-app update state. An image slider with page dots advances on a background
 * timer, which onDestroy cancels along with the receiver and the update listener.
 */
package com.miravio.ifpomarket.ifpoext.vendr_dashboard;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity;
import com.miravio.ifpomarket.ifpoext.IFPOMyPurchaseList;
import com.miravio.ifpomarket.ifpoext.IFPOMySalesList;
import com.miravio.ifpomarket.ifpoext.IFPOPostProducePurchase;
import com.miravio.ifpomarket.ifpoext.IFPOPostProduceSales;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.CustomerMyOrderActivity;
import com.miravio.ifpomarket.ifpoext.assets.AssetTabActivity;
import com.miravio.ifpomarket.ifpoext.customer_address.CustomerAddressSelectionActivity;
import com.miravio.ifpomarket.ifpoext.iFPOSignInActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.AllPurchaseItemsDashboardActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult.SalesDashboardSearchResultActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.G2HFaqActivity;
import com.miravio.ifpomarket.ifpoext.purchase.MyPurchaseItemListActivity;
import com.miravio.ifpomarket.ifpoext.sales.MySalesItemsListActivity;
import com.miravio.ifpomarket.message.IFPOAllCutomerListActivity;
import com.miravio.ifpomarket.message.IFPOListChatActivity;
import com.miravio.ifpomarket.timeline.IFPOTimelineActivity;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;
import com.miravio.ifpomarket.util.ViewPagerAdapterSlider;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references are looked up in onCreate and its helper methods, then shared by the listeners
 * set up there; most fields are filled only once those helpers have run.
 */
public class VendorOrderRecievedDasboardActivity extends AppCompatActivity {
    /**
     * Keeps the activity as a plain Activity reference; it is passed to the adapter, the list's
     * layout manager and the service helper.
     */
    private Activity act;
    /**
     * Application object that holds shared session state: the customer JSON, the sequence number
     * and the selected item handed to other screens.
     */
    private MainApplication mainApp;
    /**
     * Local store behind the order list, the saved default address and the stored current
     * coordinates; it is taken from the application object.
     */
    private DBUtilities db;

    private  Toolbar app_bar ;


    TextView emptyView;
    private RecyclerView upcm_apnt;
    /**
     * Progress layout that is given to the service helper only by the manual sync; the quiet sync
     * from onResume passes null instead.
     */
    private LinearLayoutCompat ly_prog=null;

    ViewPager viewPager;
    /**
     * One ImageView per slider page, built in loadViePager; its length is also the modulus the
     * timer uses to wrap pages.
     */
    private ImageView[] dots;
    private int dotscount;
    /**
     * Timer that advances the slider every 3 seconds; onDestroy cancels it so that no more page
     * changes are posted.
     */
    private Timer timer;

    /**
     * This action string is the receiver's IntentFilter and is also the action name passed to the
     * service helper, so a broadcast with it reloads the list.
     */
    private String item_all_sale_list_service="ifpo.load.sale.data.all";
    private String item_list_all_pur_service="ifpo.load.sale.data.all";


    LinearLayout sliderDotspanel;
    LinearLayout ly_add_sale_post,ly_add_pur_post,ly_my_pur_post,ly_my_sale_post;

    TextView delivery_adress;

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    TextView navUsername,cust_email,version_name,navEditProfile;;
    ImageView searchButton;
    private TextView all_sales, all_prchse, my_buy, my_sales, logout, precrpton, login,prof, appntmnt;
    private RelativeLayout reltv;
    /**
     * Shared by clickMenu, which ends, cancels and then reuses it each time the backdrop is
     * toggled.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    /**
     * True while the menu backdrop is open; clickMenu flips it and updateIcon reads it to pick the
     * toolbar icon.
     */
    private boolean backdropShown = false;
    Switch switch_dashboard;
    LinearLayout switch_layout;
    GridView gridView;
    LinearLayout lyMnu;
    /**
     * Replaced by a new ObjectAnimator on every clickMenu; the old one is cancelled first so two
     * slides never run at once.
     */
    private ObjectAnimator animator  = new ObjectAnimator();
    /**
     * Stays null in this class, so clickMenu leaves the animator's default interpolator in place.
     */
    private Interpolator interpolator = null;

    /**
     * Rebuilt on every reload; the row click handler reads the adapter back from the RecyclerView
     * instead of trusting this field.
     */
    VendorOrderRecievedItemListAdapter mAdapter ;
    FloatingActionButton fab;
    private FloatingActionButton fab_main, fab1_mail, fab2_share;
    /**
     * Loaded in expandableFabBtn and played by openClose when the secondary buttons are shown or
     * hidden.
     */
    private Animation fab_open, fab_close, fab_clock, fab_anticlock;
    TextView textview_mail, textview_share;

    LinearLayout search_bar;
    /**
     * Tracks whether the secondary floating buttons are shown; openClose flips it after it swaps
     * visibility and clickability.
     */
    Boolean isOpen = false;
    RecyclerView rv_my_pur_post;
    RecyclerView rv_my_sale_post;
    RecyclerView rv_my_all_sale_post;
    RecyclerView rv_my_all_pur_post;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.activity_vendor_order_recieved_dasboard);
        act = this;

        mainApp=(MainApplication)getApplication();
        // The store is taken from the application object, so this screen works on the same data
        // that other screens read.
        db=mainApp.getDB();

        app_bar = (Toolbar)findViewById(R.id.app_bar);
        app_bar.setSubtitleTextColor(Color.WHITE);
        // Making the toolbar the support action bar is what lets onCreateOptionsMenu inflate the
        // cart and sync items into it.
        setSupportActionBar(app_bar);


        emptyView = (TextView)findViewById(R.id.empty_view);
        upcm_apnt=(RecyclerView)findViewById(R.id.upcm_apnts);
        ly_prog=(LinearLayoutCompat)findViewById(R.id.ly_small_prog);

        delivery_adress=(TextView)findViewById(R.id.delivery_adress);
        // Sets up the slider and starts its timer before the rest of the screen is wired.
        loadViePager();

        // Signed-in customer JSON; onCreate, loadWidgets and the sync methods all read fields from
        // it.
        JSONObject jOBJCustomer=mainApp.getJoBJCustomer();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        View headerLayout = navigationView.getHeaderView(0);
        navUsername=(TextView)headerLayout.findViewById(R.id.cust_name);
        navEditProfile=(TextView)headerLayout.findViewById(R.id.cust_details);
        cust_email=(TextView)headerLayout.findViewById(R.id.cust_email);
        version_name=(TextView)headerLayout.findViewById(R.id.version_name);
        // The greeting prefers cust_name, then cmpny_nm; if neither key is present the header
        // keeps the text from the layout.
        if(jOBJCustomer.has("cust_name"))
        {
            navUsername.setText("Hello, " + Util.parseString(jOBJCustomer, "cust_name"));
        }
        else if(jOBJCustomer.has("cmpny_nm"))
        {
            navUsername.setText("Hello, " + Util.parseString(jOBJCustomer, "cmpny_nm"));
        }


        switch_dashboard=(Switch)findViewById(R.id.switch_dashboard);
        switch_layout =(LinearLayout)findViewById(R.id.switch_layout);


        // The version label comes from the app's own package info, looked up by package name with
        // no flags.
        PackageManager manager = getApplicationContext().getPackageManager();
        String packagename=getApplicationContext().getPackageName();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;
        version_name.setText("Version : " + version );

        // Must run before any drawer listener fires: drawerLayout is assigned only inside
        // loadWidgets, and only when reg_type is V.
        loadWidgets();

        cust_email.setText(Util.parseString(jOBJCustomer, "email_id"));

        // A tap on the drawer header and a tap on the details text both close the drawer and open
        // the vendor profile.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, VendorProfileActivity.class);
                startActivity(intent);
            }
        });

        navEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, VendorProfileActivity.class);
                startActivity(intent);
            }
        });
        ly_add_sale_post=findViewById(R.id.ly_add_sale_post);
        ly_add_pur_post=findViewById(R.id.ly_add_pur_post);
        ly_my_pur_post=findViewById(R.id.ly_my_pur_post);
        ly_my_sale_post=findViewById(R.id.ly_my_sale_post);
        rv_my_sale_post=findViewById(R.id.rv_my_sale_post);
        rv_my_pur_post=findViewById(R.id.rv_my_pur_post);
        rv_my_all_sale_post=findViewById(R.id.rv_my_all_sale_post);
        rv_my_all_pur_post=findViewById(R.id.rv_my_all_pur_post);

        // The four dashboard tiles each open a screen: my purchase posts, my sales posts, a new
        // purchase post and a new sales post.
        ly_my_pur_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myPurchasePostList=new Intent(VendorOrderRecievedDasboardActivity.this, IFPOMyPurchaseList.class);
                startActivity(myPurchasePostList);
            }
        });
        ly_my_sale_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mySalesPostList=new Intent(VendorOrderRecievedDasboardActivity.this, IFPOMySalesList.class);
                startActivity(mySalesPostList);
            }
        });
        ly_add_pur_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent purProPost=new Intent(VendorOrderRecievedDasboardActivity.this, IFPOPostProducePurchase.class);
                startActivity(purProPost);
            }
        });
        ly_add_sale_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent salesProProst=new Intent(VendorOrderRecievedDasboardActivity.this, IFPOPostProduceSales.class);
                startActivity(salesProProst);
            }
        });

        // The toolbar's navigation icon opens the drawer from the left edge.
        app_bar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                });

        // Read by the search listener below; the listener only captures it and does not keep it in
        // a field.
        EditText editText = findViewById(R.id.search_view);
        searchButton = (ImageView) findViewById(R.id.search_items);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty field is searched, and the text is sent trimmed under the extra
                // "search".
                if (editText.length() > 0) {
                    Intent intent = new Intent(getApplicationContext(), SalesDashboardSearchResultActivity.class);
                    intent.putExtra("search", editText.getText().toString().trim());
                    startActivity(intent);
                    // Once the search starts, an open search bar is hidden and cleared, so it
                    // comes back empty the next time it is shown.
                    if (search_bar.getVisibility() == View.VISIBLE) {
                        search_bar.setVisibility(View.GONE);
                        editText.setText("");
                    }
                } else {
                    // An empty field shows an inline error on the field and starts no search.
                    editText.setError("search by keyword");
                }
            }
        });



        // Registered here and unregistered in onDestroy, so a broadcast with this action reloads
        // the list for as long as the activity exists.
        registerReceiver(ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service));

        expandableFabBtn();
        // The list is filled at once from data already in the store, before any sync brings fresh
        // rows.
        loadAllSalesDataCatItem();
        setNavigationClick();
        listLisner();


        // Creates instance of the manager.
        mAppUpdateManager = AppUpdateManagerFactory.create(VendorOrderRecievedDasboardActivity.this);
        // Fetched once here; inAppUpdate adds its success listener to this task, while onResume
        // asks the manager again on each resume.
        appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();
        // Create a listener to track request state updates.
        installStateUpdatedListener = state -> {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            }
        };

        // Begin monitoring the installation state; once the update is downloaded,
        // notify the user to complete the update.
        mAppUpdateManager.registerListener(installStateUpdatedListener);
        // The flexible type downloads in the background, and the install runs only when the user
        // taps INSTALL on the snackbar.
        inAppUpdateType = AppUpdateType.FLEXIBLE;
        inAppUpdate();
        // The location client is created here because getLastLocation, called from onResume, uses
        // it without creating one.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

    }

    /**
     * Works only when both location permissions are granted and a provider is on. If a provider is
     * off it shows a toast and opens the location settings screen. If permission is missing it
     * asks for it, and onRequestPermissionsResult calls back here once the first permission is
     * granted.
     */
    private void getLastLocation() {
        if (checkPermissions()) {
            if (isLocationEnabled()) {

                mFusedLocationClient.getLastLocation().addOnCompleteListener(
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(com.google.android.gms.tasks.Task<Location> task) {
                                // A null last-known location leads to a one-shot fresh request,
                                // and its callback repeats the same store-and-display steps.
                                Location location = task.getResult();
                                if (location == null) {
                                    requestNewLocationData();
                                } else {
                                    try {
                                        // The coordinates are stored as strings under
                                        // key1/current_address, together with the current time in
                                        // milliseconds.
                                        String latitude=location.getLatitude()+"";
                                        String longitude=location.getLongitude()+"";

                                        JSONObject joTopush = new JSONObject();
                                        joTopush.put("lat", latitude);
                                        joTopush.put("lon", longitude);
                                        db.insertKey1NameValue("key1","current_address",joTopush,new Date().getTime());


                                        // Parsed back to Double from the JSON just built, because
                                        // the Geocoder needs numeric coordinates.
                                        Double dlti = Util.parseDouble(joTopush, "lat");
                                        Double dlng = Util.parseDouble(joTopush, "lon");

                                        Geocoder geo = new Geocoder(VendorOrderRecievedDasboardActivity.this, Locale.getDefault());
                                        // Asks for at most one address; if this call throws, the
                                        // outer catch leaves the address text unchanged.
                                        final List<Address> addresses = geo.getFromLocation(dlti, dlng, 1);

                                        JSONArray joAddress=new JSONArray();
                                        try{
                                            JSONObject joQry = new JSONObject();
                                            joQry.put("type", "default_address");
                                            joQry.put("status", "ACT");

                                            // Looks up a saved default address with status ACT; if
                                            // the query fails, joAddress stays empty and the
                                            // geocoded address is used instead.
                                            joAddress = db.getNOSQLDataDynQry("key1", joQry, null, null);
                                        }catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }

                                        // A saved default address always takes precedence over the
                                        // geocoded one, and only the first matching row is shown.
                                        if(joAddress.length()>0)
                                        {
                                            JSONObject jsonObject=joAddress.getJSONObject(0);
                                            // The landmark is placed between house number and
                                            // pincode only when it is non-empty; for example house
                                            // "12", no landmark, pincode "100001" gives "12 ,
                                            // 100001 , city , state".
                                            if(!Util.parseString(jsonObject,"landmark").isEmpty())
                                            {
                                                delivery_adress.setText(Util.parseString(jsonObject,"flat_house_no") + " , " + Util.parseString(jsonObject,"landmark") +
                                                        " , " + Util.parseString(jsonObject,"pincode") + " , " + Util.parseString(jsonObject,"city") +
                                                        " , " + Util.parseString(jsonObject,"state"));
                                            }else {
                                                delivery_adress.setText(Util.parseString(jsonObject,"flat_house_no") + " , " + Util.parseString(jsonObject,"pincode") + " , " + Util.parseString(jsonObject,"city") +
                                                        " , " + Util.parseString(jsonObject,"state"));
                                            }

                                        }else {
                                            // No geocoder match shows a waiting message instead of
                                            // a partial address.
                                            if(addresses.isEmpty()){
                                                delivery_adress.setText("Waiting for Location");
                                            }
                                            else {
                                                if (addresses.size() > 0) {
                                                    // Joins feature name, locality, admin area and
                                                    // country with ", ", and any field the geocoder
                                                    // lacks is printed as "null".
                                                    delivery_adress.setText(addresses.get(0).getFeatureName()+", "+addresses.get(0).getLocality()+", "+addresses.get(0).getAdminArea()+", " +addresses.get(0).getCountryName());
                                                }
                                            }

                                        }
                                    }catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                );
            } else {
                Toast.makeText(this, "Please turn on your location...", Toast.LENGTH_LONG).show();
                // Sends the user to the system location settings; the address is tried again on
                // the next onResume.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        } else {
            requestPermissions();
        }
    }

    /**
     * Each menu id is checked on its own, so one tap starts at most the screen that matches it.
     * Returning false means the tapped item is not shown as selected. The drawer is closed here
     * only for the terms and all-sales items.
     */
    private void setNavigationClick() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        int id = menuItem.getItemId();

                        if (id == R.id.nav_message) {
                            Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, IFPOListChatActivity.class);
                            startActivity(intent);
                        }
                        if (id == R.id.nav_your_order) {
                            Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, CustomerMyOrderActivity.class);
                            startActivity(intent);
                        }
                        // The customer dashboard replaces this screen; finish keeps Back from
                        // coming back here.
                        if (id == R.id.nav_cntn_vendr) {
                            Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, VendorCustomerDashboardActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        if (id == R.id.nav_mysales_approval) {
                            Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, VendorMySalesSentApprovalActivity.class);
                            startActivity(intent);
                        }


                        if (id == R.id.nav_trms) {
                            drawerLayout.closeDrawer(Gravity.LEFT);
                            Intent intent = new Intent(getApplicationContext(), G2HFaqActivity.class);
                            startActivity(intent);
                        }

                        if (id == R.id.nav_timeline) {
                            Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, IFPOTimelineActivity.class);
                            startActivity(intent);
                        }



                        if (id == R.id.nav_mysales) {
                            Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, VendorMySalesAddedListActivity.class);
                            startActivity(intent);
                        }

                        if (id == R.id.nav_myorderrecieved) {
                            Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, VendorOrderRecievedActivity.class);
                            startActivity(intent);
                        }

                        if (id == R.id.nav_addSales) {
                            Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, IFPOPostProduceSales.class);
                            startActivity(intent);
                        }

                        if (id == R.id.nav_addPurchase) {
                            Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, IFPOPostProducePurchase.class);
                            startActivity(intent);
                        }


                        // All sales only closes the drawer and starts no new screen.
                        if (id == R.id.nav_allsales) {
                            drawerLayout.closeDrawer(Gravity.LEFT);
                        }
                        if (id == R.id.nav_mypurchase) {
                            Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, MyPurchaseItemListActivity.class);
                            startActivity(intent);
                        }

                        // All purchases also finishes this screen, so it replaces the dashboard.
                        if (id == R.id.nav_allpurchase) {
                            Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, AllPurchaseItemsDashboardActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        if (id == R.id.nav_fpo) {
                            Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, IFPOAllCutomerListActivity.class);
                            startActivity(intent);
                        }

                        if (id == R.id.nav_assets) {
                            Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, AssetTabActivity.class);
                            startActivity(intent);

                        }

                        // Wipes the whole local store and the in-memory customer before the
                        // sign-in screen opens, then finishes so Back cannot return to the
                        // dashboard.
                        if (id == R.id.nav_login) {
                            db.deleteAll();
                            mainApp.setJoBJCustomer(null);

                            Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, iFPOSignInActivity.class);
                            startActivity(intent);
                            finish();

                        }
                        return false;
                    }
                });
    }


    /**
     * Flips the backdrop flag, stops any slide in progress and swaps the toolbar icon. It then
     * slides the main layout down by the menu's measured height, or back to 0, over 500 ms; with a
     * menu 400 px tall, opening animates translationY from its current value to 400. Listeners are
     * removed before end() so that ending does not run old callbacks.
     */
    private void clickMenu() {
        backdropShown = !backdropShown;
        // Cancel the existing animations
        animatorSet.removeAllListeners();
        animatorSet.end();
        animatorSet.cancel();
        animator.cancel();
        updateIcon( );

        int translateY = 0;

        animator = ObjectAnimator.ofFloat(reltv, "translationY", backdropShown ? (float) lyMnu.getHeight() : translateY);
        animator.setDuration(500);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animatorSet.play(animator);
        animator.start();
    }

    /**
     * Builds one dot per page of the slider adapter and marks the current page with the
     * non_active_dot drawable while the rest get active_dot. A page change resets every dot and
     * then marks the selected position again. A Timer then moves the pager forward every 3
     * seconds.
     */
    private void loadViePager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        sliderDotspanel = findViewById(R.id.SliderDots);
        ViewPagerAdapterSlider viewPagerAdapter = new ViewPagerAdapterSlider(this);

        viewPager.setAdapter(viewPagerAdapter);

        dotscount = viewPagerAdapter.getCount();
        dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 8-pixel left and right margins space the dots out; they are raw pixels, not dp.
            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);

            // The first page is shown first, so dot 0 starts out marked as the current one.
            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < dotscount; i++) {
                        dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
                    }
                    dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own background thread, so the page change is posted to the
                // pager's UI thread.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps to the first page after the last one; with 3 pages, page 2 goes to
                        // (2 + 1) % 3 = 0.
                        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % dots.length);
                    }
                });
            }
        };
        timer = new Timer();
        // First advance after 3 seconds, then one every 3 seconds until onDestroy cancels the
        // timer.
        timer.schedule(timerTask,3000,3000);
    }

    /**
     * Wires the address text, the dashboard switch and the backdrop menu entries. It runs from
     * onCreate after the header views are found and before the drawer is used.
     */
    private void loadWidgets() {

        // Tapping the address opens address selection; the new choice shows on the next onResume,
        // when the location step reads the saved default again.
        delivery_adress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, CustomerAddressSelectionActivity.class);
                startActivity(intent);
            }
        });

        JSONObject jOBJCustomer=mainApp.getJoBJCustomer();
        // The switch starts checked for this vendor screen, and only vendors (reg_type V) get a
        // listener that reacts to it.
        switch_dashboard.setChecked(true);
        if (Util.parseString(jOBJCustomer, "reg_type").equalsIgnoreCase("V")) {
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            switch_dashboard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener fires on every change, but only the unchecked state switches to
                    // the customer dashboard and finishes this one.
                    if (!switch_dashboard.isChecked()) {
                        Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, VendorCustomerDashboardActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
        search_bar = findViewById(R.id.search_bar);
        reltv = (RelativeLayout) findViewById(R.id.main_ly);
        lyMnu = (LinearLayout) findViewById(R.id.ly_mnu);
        gridView = (GridView) findViewById(R.id.gridView);

        logout = findViewById(R.id.logout);
        // Logout toggles the backdrop, wipes the local store and the customer session, then opens
        // the splash screen and finishes.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                db.deleteAll();
                mainApp.setJoBJCustomer(null);
                Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, IFPOMainSplashActivity.class);
                startActivity(intent);
                finish();
            }
        });

        my_buy = findViewById(R.id.mybuy);
        my_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this,MyPurchaseItemListActivity.class);
                startActivity(intent);
            }
        });

        my_sales = findViewById(R.id.mysale);
        my_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this,MySalesItemsListActivity.class);
                startActivity(intent);
            }
        });

        all_sales = findViewById(R.id.allsales);
        all_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All sales stays on this screen; it only toggles the backdrop and refreshes the
                // icon.
                clickMenu();
                updateIcon();
            }
        });


        all_prchse = findViewById(R.id.allbuy);
        all_prchse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this,AllPurchaseItemsDashboardActivity.class);
                startActivity(intent);
            }
        });


        login = findViewById(R.id.login);

        appntmnt = findViewById(R.id.apnt_hist);
        appntmnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, IFPOAllCutomerListActivity.class);
                startActivity(intent);
            }
        });

        precrpton = findViewById(R.id.presc);
        precrpton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry only toggles the backdrop and opens nothing.
                clickMenu();
            }
        });


        prof = findViewById(R.id.prof);
        prof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, IFPOListChatActivity.class);
                startActivity(intent);
            }
        });

    }



    /**
     * Shows the close icon while the backdrop is open and the menu icon otherwise; callers must
     * flip backdropShown first.
     */
    public void updateIcon() {
        if (backdropShown) {
            app_bar.setNavigationIcon(R.drawable.close_menu);
        } else {
            app_bar.setNavigationIcon(R.drawable.branded_menu);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_menu_dashboard_main_with_cart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The manual sync passes the progress layout, unlike the quiet sync that onResume runs.
        if (item.getItemId() == R.id.sync) {

            syncAllSalesData();
        }
        if (item.getItemId() == R.id.nav_your_order) {
            Intent intent=new Intent(this,CustomerMyOrderActivity.class);
            startActivity(intent);
        }
        if (item.getItemId() == R.id.cart) {
            Intent intent = new Intent(this, AddItemCartToOrderActivity.class);
            startActivity(intent);
        }
        if (item.getItemId() == R.id.add_item) {
            Intent intent = new Intent(this, VendorAddItemsActivity.class);
            startActivity(intent);
        }

        // Toggles the search bar between GONE and VISIBLE; if it is INVISIBLE, neither branch runs
        // and it is left as it is.
        if (item.getItemId() == R.id.search_bar) {
            if (search_bar.getVisibility() == View.GONE) {
                search_bar.setVisibility(View.VISIBLE);
            } else if (search_bar.getVisibility() == View.VISIBLE) {
                search_bar.setVisibility(View.GONE);
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }



    /**
     * Removes the update listener and cancels the timer first. The receiver is then unregistered,
     * and the selected-items map is cleared only if that call succeeds, since both sit in the same
     * try.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAppUpdateManager.unregisterListener(installStateUpdatedListener);
        if (timer != null) {
            timer.cancel();
        }

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the catch keeps that from crashing the teardown.
        try {
            unregisterReceiver(ReceivefromAllSalesService);
            mainApp.setjOBJAllSelectItem(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the list from store rows of type all_ordered_data with status ACT, using the
     * store's sorted query. A new adapter and a new layout manager are set on each call. If the
     * query or the JSON building throws, the catch leaves the previous adapter in place.
     */
    private void loadAllSalesDataCatItem(){
        try {
            JSONObject jOBJQry=new JSONObject();
            jOBJQry.put("type", "all_ordered_data");
            jOBJQry.put("status", "ACT");

            JSONArray jArryOrders = db.getNOSQLDataDynQryWithSort("key1", jOBJQry);
            JSONObject jOBJId=new JSONObject();
            Map<String, JSONObject> jOBJAllSelectItem= new HashMap<>();


                // The empty view is hidden when there are rows and shown when there are none.
                if(jArryOrders.length()>0){
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // The fourth argument is passed as null, and the activity is passed as the
                // context.
                mAdapter = new VendorOrderRecievedItemListAdapter(jArryOrders, db, mainApp, null ,act);



            upcm_apnt.setLayoutManager(new LinearLayoutManager(act, RecyclerView.VERTICAL, false));
            upcm_apnt.setAdapter(mAdapter);


        }catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Adds a touch listener that opens the details of the tapped row. It reads the adapter from
     * the RecyclerView at tap time, so it always indexes the list from the latest reload. Long
     * presses are ignored.
     */
    private void listLisner(){
        upcm_apnt.addOnItemTouchListener(new RecyclerTouchListener(VendorOrderRecievedDasboardActivity.this, upcm_apnt,
                new ClickListener(){
                    @Override
                    public void onClick(View view, int position) {
                        mAdapter=(VendorOrderRecievedItemListAdapter)upcm_apnt.getAdapter();
                        try{
                            // The row's JSON is saved in the application object before the details
                            // activity starts; an out-of-range position throws and is caught, and
                            // then nothing opens.
                            JSONObject jOBJSaleItem=mAdapter.getList().getJSONObject(position);
                            mainApp.setjOBJSaleItem(jOBJSaleItem);
                            Intent intent=new Intent(VendorOrderRecievedDasboardActivity.this,VendorOrderRecievedDetailsPageActivity.class);
                            startActivity(intent);

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }
        ));
    }
    /**
     * Reloads only from the local store and ignores the intent's contents; any failure is caught
     * so a bad row cannot crash the receiver.
     */
    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                loadAllSalesDataCatItem();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Sends the customer sequence number and the seller sequence number from the customer's
     * _seq_no to get_ordered_items_list_for_vendor, tagged with the list's action string. If
     * _seq_no is missing, getString throws JSONException, the catch runs, and no call is made.
     */
    public void syncAllSalesData(){
        JSONObject jOBJErr = new JSONObject();
        JSONObject jOBJData = new JSONObject();
        try{
            jOBJData.put("_cust_seq_no",mainApp.getSeqNo());
            jOBJData.put("seller_seq_no",mainApp.getJoBJCustomer().getString("_seq_no"));
            Util u = new Util();
            u.callComplexServiceReturn(act, ly_prog, null, "get_ordered_items_list_for_vendor", item_all_sale_list_service, null, jOBJData, null, mainApp, false);
        }catch(JSONException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same request as syncAllSalesData but with no progress view, so the refresh from onResume
     * runs without one.
     */
    public void syncAllSalesDatawithoutsync(){
        JSONObject jOBJErr = new JSONObject();
        JSONObject jOBJData = new JSONObject();
        try{
            jOBJData.put("_cust_seq_no",mainApp.getSeqNo());
            jOBJData.put("seller_seq_no",mainApp.getJoBJCustomer().getString("_seq_no"));
            Util u = new Util();
            u.callComplexServiceReturn(act, null, null, "get_ordered_items_list_for_vendor", item_all_sale_list_service, null, jOBJData, null, mainApp, false);
        }catch(JSONException ex){
            ex.printStackTrace();
        }
    }
    /**
     * Loads the floating-button animations and hides the share label. It points the main button at
     * the add-items screen; each later setOnClickListener replaces the earlier one, and all three
     * open the same screen.
     */
    public void expandableFabBtn() {
        fab_main = (FloatingActionButton) findViewById(R.id.fab);
        fab1_mail = (FloatingActionButton) findViewById(R.id.fab1);
        fab2_share = (FloatingActionButton) findViewById(R.id.fab2);


        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_clock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_fab_clock);
        fab_anticlock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_fab_anticlock);

        textview_mail = (TextView) findViewById(R.id.textview_mail);
        textview_share = (TextView) findViewById(R.id.textview_share);
        textview_share.setVisibility(View.GONE);

        fab_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, VendorAddItemsActivity.class);
                startActivity(intent);



            }
        });
        fab_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, VendorAddItemsActivity.class);
                startActivity(intent);
            }
        });

        fab_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(VendorOrderRecievedDasboardActivity.this, VendorAddItemsActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Toggles the secondary buttons. Closing hides both labels, plays the close and anticlockwise
     * animations and makes the buttons unclickable. Opening shows the labels, plays the open and
     * clockwise animations and makes them clickable again.
     */
    private void openClose(){
        if (isOpen) {
            textview_mail.setVisibility(View.INVISIBLE);
            textview_share.setVisibility(View.INVISIBLE);
            fab2_share.startAnimation(fab_close);
            fab1_mail.startAnimation(fab_close);
            fab_main.startAnimation(fab_anticlock);
            fab2_share.setClickable(false);
            fab1_mail.setClickable(false);
            isOpen = false;
        } else {
            textview_mail.setVisibility(View.VISIBLE);
            textview_share.setVisibility(View.VISIBLE);
            fab2_share.startAnimation(fab_open);
            fab1_mail.startAnimation(fab_open);
            fab_main.startAnimation(fab_clock);
            fab2_share.setClickable(true);
            fab1_mail.setClickable(true);
            isOpen = true;
        }
    }

    /**
     * Request code passed to startUpdateFlowForResult; the update flow's result comes back tagged
     * with it.
     */
    private int RC_APP_UPDATE = 999;
    private int inAppUpdateType;
    private AppUpdateManager mAppUpdateManager;
    private com.google.android.gms.tasks.Task<AppUpdateInfo> appUpdateInfoTask;
    private InstallStateUpdatedListener installStateUpdatedListener;
    /**
     * Each resume runs a quiet sync and refreshes the address only when permission is already
     * granted, so resuming never shows a permission prompt. It then resumes an update that is
     * already in progress and offers to install an update that has already downloaded.
     */
    @Override
    protected void onResume() {
        super.onResume();

        syncAllSalesDatawithoutsync();

        if (checkPermissions()) {
            getLastLocation();
        }

        try {


            mAppUpdateManager
                    .getAppUpdateInfo()
                    .addOnSuccessListener(
                            appUpdateInfo -> {
                                // An update started earlier but left unfinished is resumed with
                                // the same flexible type and request code.
                                if (appUpdateInfo.updateAvailability()
                                        == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                    // If an in-app update is already running, resume the update.
                                    try {
                                        mAppUpdateManager.startUpdateFlowForResult(
                                                appUpdateInfo,
                                                inAppUpdateType,
                                                VendorOrderRecievedDasboardActivity.this,
                                                RC_APP_UPDATE);
                                    } catch (IntentSender.SendIntentException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


            mAppUpdateManager
                    .getAppUpdateInfo()
                    .addOnSuccessListener(
                            appUpdateInfo -> {
                                // An update that finished downloading while the activity was away
                                // still gets the install snackbar.
                                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                    popupSnackbarForCompleteUpdate();
                                }
                            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows an indefinite snackbar until the user acts on it. INSTALL calls completeUpdate, which
     * installs the downloaded update and restarts the app. A missing colour resource is caught,
     * and then no snackbar is shown.
     */
    private void popupSnackbarForCompleteUpdate() {
        try {
            Snackbar snackbar =
                    Snackbar.make(
                            findViewById(android.R.id.content),
                            "An update has just been downloaded.\n" + "Restart to update",
                            Snackbar.LENGTH_INDEFINITE);

            snackbar.setAction("INSTALL", view -> {
                if (mAppUpdateManager != null) {
                    mAppUpdateManager.completeUpdate();
                }
            });
            snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
            snackbar.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts the flexible update flow only when Play reports an update available and allows that
     * type. A SendIntentException from starting the flow is caught and left empty, so no flow
     * starts.
     */
    private void inAppUpdate() {
        try {
            appUpdateInfoTask.addOnSuccessListener(
                    new OnSuccessListener<AppUpdateInfo>() {
                        @Override
                        public void onSuccess(AppUpdateInfo appUpdateInfo) {
                            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                                if (appUpdateInfo.isUpdateTypeAllowed(inAppUpdateType)) {
                                    try {
                                        mAppUpdateManager.startUpdateFlowForResult(
                                                appUpdateInfo,
                                                inAppUpdateType,
                                                VendorOrderRecievedDasboardActivity.this,
                                                RC_APP_UPDATE);
                                    } catch (IntentSender.SendIntentException e) {
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Request code for the location permission prompt; onRequestPermissionsResult compares against
     * it.
     */
    int PERMISSION_ID = 44;
    /**
     * Both coarse and fine location must be granted; either one alone counts as missing.
     */
    private boolean checkPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
    private void requestPermissions() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_ID
        );
    }
    /**
     * Either GPS or the network provider counts as enabled.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is coarse location given the order of the
        // request array.
        if (requestCode == PERMISSION_ID) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation();
            }
        }
    }
    /**
     * Created in onCreate and created again in requestNewLocationData before each fresh request.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Asks for one high-accuracy update, then stops. The interval values are in milliseconds, so
     * the fix comes as soon as the provider can deliver it. Results go to mLocationCallback on the
     * calling thread's looper, which is the main thread when this is reached from the task
     * listener.
     */
    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mFusedLocationClient.requestLocationUpdates(
                mLocationRequest, mLocationCallback,
                Looper.myLooper()
        );
    }

    /**
     * Handles the single fresh fix the same way getLastLocation handles a known one: it stores the
     * coordinates, then shows the saved default address or else the geocoded one. Any failure,
     * including a result with no location, is caught and the address text is left unchanged.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location mLastLocation = locationResult.getLastLocation();
            try {
                String latitude=mLastLocation.getLatitude()+"";

                String longitude=mLastLocation.getLongitude()+"";



                JSONObject joTopush = new JSONObject();
                joTopush.put("lat", latitude);
                joTopush.put("lon", longitude);
                db.insertKey1NameValue("key1","current_address",joTopush,new Date().getTime());


                // Parsed back to Double from the stored strings so the Geocoder gets numeric
                // coordinates.
                Double dlti = Util.parseDouble(joTopush, "lat");
                Double dlng = Util.parseDouble(joTopush, "lon");

                Geocoder geo = new Geocoder(VendorOrderRecievedDasboardActivity.this, Locale.getDefault());
                final List<Address> addresses = geo.getFromLocation(dlti, dlng, 1);

                JSONArray joAddress=new JSONArray();
                try{
                    JSONObject joQry = new JSONObject();
                    joQry.put("type", "default_address");
                    joQry.put("status", "ACT");

                    joAddress = db.getNOSQLDataDynQry("key1", joQry, null, null);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                // A saved default address with status ACT takes precedence over the geocoder
                // result, and only the first row is used.
                if(joAddress.length()>0)
                {
                    JSONObject jsonObject=joAddress.getJSONObject(0);
                    if(!Util.parseString(jsonObject,"landmark").isEmpty())
                    {
                        delivery_adress.setText(Util.parseString(jsonObject,"flat_house_no") + " , " + Util.parseString(jsonObject,"landmark") +
                                " , " + Util.parseString(jsonObject,"pincode") + " , " + Util.parseString(jsonObject,"city") +
                                " , " + Util.parseString(jsonObject,"state"));
                    }else {
                        delivery_adress.setText(Util.parseString(jsonObject,"flat_house_no") + " , " + Util.parseString(jsonObject,"pincode") + " , " + Util.parseString(jsonObject,"city") +
                                " , " + Util.parseString(jsonObject,"state"));
                    }

                }else {
                    // No geocoder match leaves the waiting message on screen until a later fix or
                    // resume.
                    if(addresses.isEmpty()){
                        delivery_adress.setText("Waiting for Location");
                    }
                    else {
                        if (addresses.size() > 0) {
                            delivery_adress.setText(addresses.get(0).getFeatureName()+", "+addresses.get(0).getLocality()+", "+addresses.get(0).getAdminArea()+", " +addresses.get(0).getCountryName());
                        }
                    }

                }



            }catch (Exception e)
            {
                e.printStackTrace();
            }


        }
    };
}
