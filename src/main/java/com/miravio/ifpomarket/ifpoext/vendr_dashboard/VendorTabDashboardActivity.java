/*
 * Runs a dashboard screen that shows one of two fragments in the viewpagera container, switched by
 * a bottom navigation bar. Drawer, backdrop, options-menu, floating-button, search and grid
 * actions route the user to other activities. onCreate and onResume start several service requests
 * through Util. Broadcast receivers registered in onCreate turn the matching replies into
 * MainApplication state, the cart array and the address list, and refresh the delivery-address
 * label. A Play in-app update check runs in flexible mode, with a listener that offers to install
 * once the download finishes. A fused-location path can also fill the address label with a
 * geocoded place name when permissions and a location provider are available.
 */
package com.miravio.ifpomarket.ifpoext.vendr_dashboard;

import static com.google.android.play.core.install.model.ActivityResult.RESULT_IN_APP_UPDATE_FAILED;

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
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.IFPOAllSaleItemWiseListActivity;
import com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity;
import com.miravio.ifpomarket.ifpoext.IFPOPostProducePurchase;
import com.miravio.ifpomarket.ifpoext.IFPOPostProduceSales;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.CustomerMyOrderActivity;
import com.miravio.ifpomarket.ifpoext.assets.AssetTabActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerDashboardActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerDashboardItemGridAdapter;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerDashboardWithItemsActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.ViewPagerAdapter;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.ViewpagerAdapterBotttpm;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.home.adapter.LoggedG2HHomeDashboardFragment;
import com.miravio.ifpomarket.ifpoext.customer_address.CustomerAddressSelectionActivity;
import com.miravio.ifpomarket.ifpoext.iFPOSignInActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.AllPurchaseItemsDashboardActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult.SalesDashboardSearchResultActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.ContactUsActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.G2HFaqActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.PrivacyPolicyActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.RefundPolicyActivity;
import com.miravio.ifpomarket.ifpoext.purchase.MyPurchaseItemListActivity;
import com.miravio.ifpomarket.ifpoext.sales.MySalesItemsListActivity;
import com.miravio.ifpomarket.ifpoext.userprofile.UserProfileActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.fragment.VendorOrderRecievedFragment;
import com.miravio.ifpomarket.message.IFPOAllCutomerListActivity;
import com.miravio.ifpomarket.message.IFPOListChatActivity;
import com.miravio.ifpomarket.timeline.IFPOTimelineActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;
import com.miravio.ifpomarket.util.ViewPagerAdapterSlider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorTabDashboardActivity extends AppCompatActivity {


    /**
     * Set to this in onCreate and passed as the context to every Util service call, the grid
     * adapter and the local broadcast in onOptionsItemSelected.
     */
    private Activity act;
    DrawerLayout drawerLayout;
    private LinearLayout reltv;
    private ImageView app_bar;
    private AnimatorSet animatorSet = new AnimatorSet();
    private ObjectAnimator animator = new ObjectAnimator();
    private Interpolator interpolator = null;
    /**
     * Toggled by clickMenu; updateIcon reads it to choose between the close icon and the menu icon
     * on app_bar.
     */
    private boolean backdropShown = false;
    private TextView my_buy, my_sales, all_sales, all_prchse, login, appntmnt, precrpton, prof, ifpo;
    private LinearLayoutCompat ly_prog = null;
    CustomerDashboardItemGridAdapter mAdapter;
    GridView gridView;
    ImageView searchButton;
    /**
     * Action string that ReceivefromAllSalesService is registered for in onCreate, and the service
     * name handed to the grid adapter in loadAllSalesDataCatItem.
     */
    private String item_all_sale_list_service = "ifpo.load.sale.data.all";
    /**
     * Holds the same string as item_all_sale_list_service, so the four sales requests carry
     * exactly the action that ReceivefromAllSalesService listens for.
     */
    private String item_list_all_pur_service = "ifpo.load.sale.data.all";
    FloatingActionButton fab;
    NavigationView navigationView;
    LinearLayout lyMnu;
    LinearLayout search_bar;
    LinearLayout ly_add_sale_post, ly_add_pur_post, ly_my_sale_post, ly_my_pur_post;
    RecyclerView rv_my_sale_post, rv_my_all_sale_post;
    RecyclerView rv_my_pur_post, rv_my_all_pur_post;
    TextView textview_share, textview_mail;
    private FloatingActionButton fab_main, fab2_share, fab1_mail;
    private Animation fab_open, fab_close, fab_clock, fab_anticlock;
    /**
     * True while the two secondary floating buttons and their labels are shown; only openClose
     * flips it.
     */
    Boolean isOpen = false;
    private MainApplication mainApp;
    ViewPagerAdapter viewPagerAdapter;
    ViewpagerAdapterBotttpm viewPagerAdapterbtm;
    ViewPager viewPager, viewpagerbottom;
    LinearLayout sliderDotspanel;
    private int dotscount;
    private ImageView[] dots;
    TextView navEditProfile, navUsername, version_name, delivery_adress;
    private FrameLayout viewPagerDash;
    String latitudeTextView, longitTextView;
    DBUtilities db;
    private AppUpdateManager mAppUpdateManager;
    /**
     * Request code for startUpdateFlowForResult; onActivityResult shows its toasts only for this
     * code.
     */
    private int RC_APP_UPDATE = 999;
    /**
     * Set to FLEXIBLE in onCreate before inAppUpdate runs; the same type is used both to test
     * isUpdateTypeAllowed and to start or resume the flow.
     */
    private int inAppUpdateType;
    /**
     * Created once in onCreate; inAppUpdate attaches its listener to this task, so the task must
     * exist before inAppUpdate is called.
     */
    private Task<AppUpdateInfo> appUpdateInfoTask;
    private InstallStateUpdatedListener installStateUpdatedListener;
    /**
     * Customer sequence number copied from the customer JSON in onCreate; it stays empty when
     * "_seq_no" is missing.
     */
    private String _cust_seq_no = "";
    /**
     * Action for address-list replies, handled by ReceivefromService.
     */
    String item_sale_list_service = "item.addrlist";
    /**
     * Action for cart replies, handled by ReceivefromServiceCartData.
     */
    String cmplx_get_cart = "send.getPlaceOrder";
    /**
     * Static, so the badge view and the count below are shared by every instance of this activity;
     * setupBadge writes to the view only when it is non-null.
     */
    static TextView textCartItemCount;
    static int count = 0;
    Switch switch_dashboard;
    LinearLayout switch_layout;
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Request code for the location permission request; onRequestPermissionsResult acts only on
     * this code.
     */
    int PERMISSION_ID = 44;
    TabLayout tabLayout, tabsbottttm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or those calls return
        // null.
        setContentView(R.layout.activity_vendor_tab_dashboard);

        syncCartData();


        ImageView iconImageView = findViewById(R.id.user_icon);
        viewPagerDash = findViewById(R.id.viewpagera);
        delivery_adress = findViewById(R.id.delivery_adress);
        viewpagerbottom = findViewById(R.id.viewpagerbottom);
        tabsbottttm = findViewById(R.id.tabsbottttm);

        iconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VendorTabDashboardActivity.this, UserProfileActivity.class);
                startActivity(intent);
            }
        });
        mainApp = (MainApplication) this.getApplication();
        db = mainApp.getDB();
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapterbtm = new ViewpagerAdapterBotttpm(getSupportFragmentManager());

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        // Both fragments are created once and the same instances are reused on every
        // bottom-navigation switch, so their state persists for the life of this activity.
        Fragment fragmentHome = new VendorOrderRecievedFragment();
        Fragment fragmentCat = new LoggedG2HHomeDashboardFragment();

        // The fragment paired with the home item is shown first, before the user selects any
        // bottom-navigation item.
        loadFragment(fragmentHome);

        // Returning true marks the tapped item as selected; an id other than home or
        // home_dashboard returns false and leaves both the selection and the fragment unchanged.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.home:
                    loadFragment(fragmentHome);
                    return true;
                case R.id.home_dashboard:
                    loadFragment(fragmentCat);
                    return true;
                default:
                    return false;
            }
        });


        act = this;
        app_bar = findViewById(R.id.app_bar);
        ly_prog = findViewById(R.id.ly_small_prog);
        // Logged-in customer object from MainApplication; the sequence number and the drawer
        // greeting below are both read from it.
        JSONObject jobjCust = mainApp.getJoBJCustomer();

        // getString throws JSONException when "_seq_no" is absent; the exception is only logged
        // and _cust_seq_no keeps its empty default.
        try {
            _cust_seq_no = jobjCust.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the get_all_cust_vendor_data_for_dvc request with the app's own sequence number as
        // exempt_seq_no; see syncAddressDataProgress.
        syncAddressDataProgress();
        navigationView = findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        navUsername = (TextView) headerView.findViewById(R.id.cust_name);
        navEditProfile = (TextView) headerView.findViewById(R.id.cust_details);
        version_name = (TextView) headerView.findViewById(R.id.version_name);
        // "cust_name" takes precedence over "cmpny_nm"; when neither key exists the header keeps
        // the text set in the layout.
        if (jobjCust.has("cust_name")) {
            navUsername.setText("Hello, " + Util.parseString(jobjCust, "cust_name"));
        } else if (jobjCust.has("cmpny_nm")) {
            navUsername.setText("Hello, " + Util.parseString(jobjCust, "cmpny_nm"));
        }
        switch_dashboard = findViewById(R.id.switch_dashboard);
        switch_layout = findViewById(R.id.switch_layout);

        // The version name shown in the drawer header is read from the package manager for this
        // app's own package.
        PackageManager manager = getApplicationContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;
        version_name.setText("Version : " + version);

        // loadWidgets assigns drawerLayout, gridView and search_bar, so it must run before
        // listListener and before any click handler that uses those fields can fire.
        loadWidgets();
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(VendorTabDashboardActivity.this, UserProfileActivity.class);
                startActivity(intent);
            }
        });
        navEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(VendorTabDashboardActivity.this, UserProfileActivity.class);
                startActivity(intent);
            }
        });

        ly_add_sale_post = findViewById(R.id.ly_add_sale_post);
        ly_add_pur_post = findViewById(R.id.ly_add_pur_post);
        ly_my_pur_post = findViewById(R.id.ly_my_pur_post);
        ly_my_sale_post = findViewById(R.id.ly_my_sale_post);
        rv_my_sale_post = findViewById(R.id.rv_my_sale_post);
        rv_my_pur_post = findViewById(R.id.rv_my_pur_post);
        rv_my_all_sale_post = findViewById(R.id.rv_my_all_sale_post);
        rv_my_all_pur_post = findViewById(R.id.rv_my_all_pur_post);

        //Open close navigation drawer
        app_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.LEFT);

            }
        });
        //Search product dashboard search
        SearchView searchView = (SearchView) findViewById(R.id.search_view);
        searchView
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // A non-empty query opens the search result screen with the trimmed text
                        // in the "search" extra; an empty query only shows a hint snackbar.
                        if (!query.isEmpty()) {
                            Intent intent = new Intent(getApplicationContext(), SalesDashboardSearchResultActivity.class);
                            intent.putExtra("search", query.trim());
                            startActivity(intent);
                        } else {
                            Snackbar.make(findViewById(R.id.content), "search by keyword", Snackbar.LENGTH_LONG).show();
                        }
                        // The field is cleared and loses focus after every submit, so returning to
                        // this screen shows an empty search box.
                        searchView.setQuery("", true);
                        searchView.clearFocus();
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });

        // Registered before syncAllSalesDatawithoutsync starts its requests, so that every
        // broadcast on this action rebuilds the item grid.
        registerReceiver(ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service));
        syncAllSalesDatawithoutsync();
        // Wires the floating buttons, the drawer menu and the grid item clicks; listListener
        // depends on gridView, which loadWidgets assigned earlier.
        expandableFabBtn();
        setNavigationClick();
        listListener();
        delivery_adress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VendorTabDashboardActivity.this, CustomerAddressSelectionActivity.class);
                startActivity(intent);
            }
        });

        // Creates instance of the manager.
        mAppUpdateManager = AppUpdateManagerFactory.create(this);

        // Returns a task that is used to check for an update.
        appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();

        // listener for flexible update.
        installStateUpdatedListener = state -> {
            // Only the DOWNLOADED state is handled here; the snackbar lets the user install a
            // flexible update that has finished downloading.
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            }
        };

        // by default it is set to Flexible update
        mAppUpdateManager.registerListener(installStateUpdatedListener);
        inAppUpdateType = AppUpdateType.FLEXIBLE;
        inAppUpdate();


        // Kept as a field so getLastLocation can use it; requestNewLocationData replaces it with a
        // fresh client.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // The cart and address receivers are registered here and released in onDestroy; the sync
        // calls that follow request the data these receivers handle.
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction(cmplx_get_cart);
        registerReceiver(ReceivefromServiceCartData, filter4);
        IntentFilter filter5 = new IntentFilter();
        filter5.addAction(item_sale_list_service);
        registerReceiver(ReceivefromService, filter5);
        syncCartData();
        syncAddressData();


    }

    /**
     * Scans the cached address list and writes each entry whose default_address equals "Yes" (any
     * case), so the last such entry wins: for flags [No, Yes, YES] the third address is shown. If
     * the list is non-null but has no default, the label is left unchanged; a null list shows the
     * selection prompt.
     */
    private void setdefaultAddress() {
        JSONArray jArryAddress = mainApp.getjArryAddresslist();
        if (jArryAddress != null) {
            for (int i = 0; i < jArryAddress.length(); i++) {
                JSONObject jobjInner = Util.parseJSONObject(jArryAddress, i);
                String default_address = Util.parseString(jobjInner, "default_address");
                if (default_address.equalsIgnoreCase("Yes")) {
                    delivery_adress.setText(Util.parseString(jobjInner, "receiver_name") + " , " + Util.parseString(jobjInner, "flat_house_no") + " , " + Util.parseString(jobjInner, "landmark") + " , " + Util.parseString(jobjInner, "pincode") + " , " + Util.parseString(jobjInner, "city") + " , " + Util.parseString(jobjInner, "state"));
                }
            }
        } else {
            delivery_adress.setText("Please Select Address...");
        }
    }

    /**
     * Replaces the content of viewpagera like loadFragment does, but without a back-stack entry.
     */
    void switchfragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.viewpagera, fragment).commit();
    }

    /**
     * Logs the result of the local database's nearest lookup for the given coordinates, with an
     * empty string as the third argument.
     */
    private void getlocation(double latitude, double longitude) {
        Log.e("jArrayLocation", db.getNearestFPO(latitude, longitude, "").toString());
    }

    /**
     * Hides the drawer item that switches to VendorDashboardActivity.
     */
    private void hideMenu() {
        navigationView.getMenu().findItem(R.id.nav_timeline_cntn_vendr).setVisible(false);
    }

    /**
     * Every item id is tested in its own if block, so one tap runs at most the single matching
     * branch. Returning false means the tapped drawer item is not shown as checked.
     */
    private void setNavigationClick() {
        navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();

                // The four policy and help entries close the drawer before starting their screen;
                // the other entries leave the drawer open behind the new activity.
                if (id == R.id.nav_trms) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    Intent intent = new Intent(getApplicationContext(), G2HFaqActivity.class);
                    startActivity(intent);
                }
                if (id == R.id.nav_privacy) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
                    startActivity(intent);
                }
                if (id == R.id.nav_refund) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    Intent intent = new Intent(getApplicationContext(), RefundPolicyActivity.class);
                    startActivity(intent);
                }
                if (id == R.id.nav_cntct) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    Intent intent = new Intent(getApplicationContext(), ContactUsActivity.class);
                    startActivity(intent);
                }
                if (id == R.id.nav_message) {
                    Intent intent = new Intent(VendorTabDashboardActivity.this, IFPOListChatActivity.class);
                    startActivity(intent);
                }
                if (id == R.id.nav_your_order) {
                    Intent intent = new Intent(VendorTabDashboardActivity.this, CustomerMyOrderActivity.class);
                    startActivity(intent);
                }
                // Finishes this screen after starting VendorDashboardActivity, so back from there
                // does not return here.
                if (id == R.id.nav_timeline_cntn_vendr) {
                    Intent intent = new Intent(VendorTabDashboardActivity.this, VendorDashboardActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (id == R.id.nav_timeline) {
                    Intent intent4 = new Intent(VendorTabDashboardActivity.this, IFPOTimelineActivity.class);
                    startActivity(intent4);
                }
                if (id == R.id.nav_mysales) {
                    Intent intent = new Intent(VendorTabDashboardActivity.this, MySalesItemsListActivity.class);
                    startActivity(intent);
                }
                if (id == R.id.nav_addSales) {
                    Intent intent = new Intent(VendorTabDashboardActivity.this, IFPOPostProduceSales.class);
                    startActivity(intent);
                }
                if (id == R.id.nav_addPurchase) {
                    Intent intent = new Intent(VendorTabDashboardActivity.this, IFPOPostProducePurchase.class);
                    startActivity(intent);
                }
                // All sales needs no new screen and only closes the drawer.
                if (id == R.id.nav_allsales) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
                if (id == R.id.nav_mypurchase) {
                    Intent intent = new Intent(VendorTabDashboardActivity.this, MyPurchaseItemListActivity.class);
                    startActivity(intent);
                }
                // Like the vendor dashboard entry, this one finishes the current screen after
                // starting the new one.
                if (id == R.id.nav_allpurchase) {
                    Intent intent = new Intent(VendorTabDashboardActivity.this, AllPurchaseItemsDashboardActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (id == R.id.nav_fpo) {
                    Intent intent = new Intent(VendorTabDashboardActivity.this, IFPOAllCutomerListActivity.class);
                    startActivity(intent);
                }
                if (id == R.id.nav_assets) {
                    Intent intent = new Intent(VendorTabDashboardActivity.this, AssetTabActivity.class);
                    startActivity(intent);
                }
                // Logout clears the local database and the cached customer before opening the
                // sign-in screen; finish runs first, so this dashboard is not left under the
                // sign-in screen.
                if (id == R.id.nav_login) {
                    db.deleteAll();
                    finish();
                    mainApp.setJoBJCustomer(null);
                    Intent intent = new Intent(VendorTabDashboardActivity.this, iFPOSignInActivity.class);
                    startActivity(intent);
                }


                return false;
            }
        });
    }

    /**
     * Flips backdropShown and refreshes the app_bar icon to match it.
     */
    private void clickMenu() {
        backdropShown = !backdropShown;
        updateIcon();
    }

    /**
     * Fills the image slider and builds one dot view per adapter page in the SliderDots panel. A
     * page-change listener redraws the dots, and a timer advances the pages.
     */
    private void loadViePager() {

        viewPager = findViewById(R.id.viewPager);

        sliderDotspanel = findViewById(R.id.SliderDots);
        ViewPagerAdapterSlider viewPagerAdapter = new ViewPagerAdapterSlider(this);
        viewPager.setAdapter(viewPagerAdapter);

        dotscount = viewPagerAdapter.getCount();
        dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);

            // After each new dot is added, the first dot is given the non_active_dot drawable to
            // mark page 0 as current.
            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < dotscount; i++) {
                        dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
                    }
                    dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }

        // Advances the slider to the next page every 3 seconds
        Timer swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            public void run() {
                // TimerTask runs on the timer's own thread, so the page change is posted to the
                // ViewPager's UI thread.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps around at the end. With 3 pages, page 2 moves to (2 + 1) % 3 = 0,
                        // and page 0 moves to page 1.
                        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % dots.length);
                    }
                });
            }

        }, 3000, 3000);
    }


    /**
     * Looks up the drawer, search bar, grid and dashboard switch, and attaches click handlers to
     * the backdrop menu entries. Each backdrop entry calls clickMenu first, so the menu icon flips
     * before any new screen opens.
     */
    private void loadWidgets() {
        JSONObject jObjCust = mainApp.getJoBJCustomer();
        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        toggleButton.setChecked(false);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        search_bar = findViewById(R.id.search_bar);
        reltv = findViewById(R.id.main_ly);
        gridView = (GridView) findViewById(R.id.gridView);

        // Reset to unchecked before any listener is attached, so this reset never triggers a
        // dashboard switch.
        switch_dashboard.setChecked(false);
        // Only customers whose reg_type is "V" (any case) get a listener; for everyone else,
        // toggling the switch does nothing.
        if (Util.parseString(jObjCust, "reg_type").equalsIgnoreCase("V")) {
            switch_dashboard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked opens VendorDashboardActivity and unchecked opens
                    // CustomerDashboardWithItemsActivity; both finish this screen, so the switch
                    // never leaves two dashboards stacked.
                    if (switch_dashboard.isChecked()) {
                        Intent intent = new Intent(getBaseContext(), VendorDashboardActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (!switch_dashboard.isChecked()) {
                        Intent intent = new Intent(getBaseContext(), CustomerDashboardWithItemsActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
        TextView logout = findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the drawer's logout, which opens the sign-in screen, this logout goes to
                // the splash screen after clearing the database and the cached customer.
                clickMenu();
                db.deleteAll();
                finish();
                mainApp.setJoBJCustomer(null);
                Intent intent = new Intent(VendorTabDashboardActivity.this, IFPOMainSplashActivity.class);
                startActivity(intent);
            }
        });
        my_buy = (TextView) findViewById(R.id.mybuy);
        my_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
                Intent intent = new Intent(VendorTabDashboardActivity.this, MyPurchaseItemListActivity.class);
                startActivity(intent);
            }
        });
        my_sales = (TextView) findViewById(R.id.mysale);
        my_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
                Intent intent = new Intent(VendorTabDashboardActivity.this, MySalesItemsListActivity.class);
                startActivity(intent);
            }
        });
        all_sales = (TextView) findViewById(R.id.allsales);
        all_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
                // clickMenu has already refreshed the icon; this second updateIcon call repeats
                // that refresh with the same state.
                updateIcon();
            }
        });
        all_prchse = (TextView) findViewById(R.id.allbuy);
        all_prchse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
                Intent intent = new Intent(VendorTabDashboardActivity.this, AllPurchaseItemsDashboardActivity.class);
                startActivity(intent);
            }
        });
        login = (TextView) findViewById(R.id.login);
        appntmnt = (TextView) findViewById(R.id.apnt_hist);
        appntmnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
                Intent intent = new Intent(VendorTabDashboardActivity.this, IFPOAllCutomerListActivity.class);
                startActivity(intent);
            }
        });
        precrpton = (TextView) findViewById(R.id.presc);
        precrpton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
            }
        });
        prof = (TextView) findViewById(R.id.prof);
        prof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
                Intent intent = new Intent(VendorTabDashboardActivity.this, IFPOListChatActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Chooses the app_bar icon from backdropShown: true shows close_menu and false shows
     * branded_menu.
     */
    public void updateIcon() {
        if (backdropShown) {
            app_bar.setImageResource(R.drawable.close_menu);
        } else {
            app_bar.setImageResource(R.drawable.branded_menu);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_dashboard_main_with_cartcust_items, menu);
        return true;
    }

    /**
     * Updates the cart badge from the cart array held by MainApplication. count changes only when
     * the array is non-empty. Zero hides the badge; otherwise the badge shows min(count, 99), so
     * 120 items display as "99". Nothing is drawn while textCartItemCount is null.
     */
    public void setupBadge() {
        JSONArray jArrayCartItem = new JSONArray();
        try {
            jArrayCartItem = mainApp.getjArryCartItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jArrayCartItem != null) {
            if (jArrayCartItem.length() > 0) {
                count = jArrayCartItem.length();
            }

            if (textCartItemCount != null) {
                if (count == 0) {
                    if (textCartItemCount.getVisibility() != View.GONE) {
                        textCartItemCount.setVisibility(View.GONE);
                    }
                } else {
                    textCartItemCount.setText(String.valueOf(Math.min(count, 99)));
                    if (textCartItemCount.getVisibility() != View.VISIBLE) {
                        textCartItemCount.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.sync) {
            // Sent through LocalBroadcastManager with the "item_sync" action and a "synced" extra,
            // so it reaches only receivers registered locally inside this app.
            Intent intent1 = new Intent("item_sync");
            intent1.putExtra("synced", "Synced");
            LocalBroadcastManager.getInstance(act).sendBroadcast(intent1);
        }
        if (item.getItemId() == R.id.cart) {
            Intent intenttt = new Intent(this, AddItemCartToOrderActivity.class);
            startActivity(intenttt);
        }
        // Switches to the category dashboard and finishes this one.
        if (item.getItemId() == R.id.category_wise) {
            Intent intent2 = new Intent(this, CustomerDashboardActivity.class);
            startActivity(intent2);
            finish();
        }

        if (item.getItemId() == R.id.search_bar) {
            // Toggles the search bar between GONE and VISIBLE; a bar in any other visibility state
            // is left as it is.
            if (search_bar.getVisibility() == View.GONE) {
                search_bar.setVisibility(View.VISIBLE);
            } else if (search_bar.getVisibility() == View.VISIBLE) {
                search_bar.setVisibility(View.GONE);
            }
        }

        // Every item, handled or not, still goes to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish is called before super, so back always closes this activity, even when
        // loadFragment has added back-stack entries.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // All the releases share one try block, so an exception from one call stops the calls
        // after it and is only logged. The selected-item state in MainApplication is cleared here
        // as well.
        try {
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromServiceCartData);
            mainApp.setjOBJAllSelectItem(null);
            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
            unregisterReceiver(ReceivefromAllSalesService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the item grid from the local NoSQL store instead of from a broadcast payload. The
     * query asks for documents under "key1" with type items_min_max_prc_data and status ACT. Each
     * JSON object is converted to a map, the maps back a new CustomerDashboardItemGridAdapter, and
     * the grid height is then recomputed by Util. Any error is logged and the previous grid stays
     * in place.
     */
    private void loadAllSalesDataCatItem() {
        try {
            JSONArray jArryBrandV = new JSONArray();
            try {
                JSONObject jQry = new JSONObject();
                JSONObject partialDocQry = new JSONObject();
                partialDocQry.put("type", "items_min_max_prc_data");
                partialDocQry.put("status", "ACT");
                jArryBrandV = db.getNOSQLDataDynQry("key1", partialDocQry, null, null);
                final ArrayList<HashMap<String, String>> filledItemList = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> map = new HashMap<String, String>();

                // An empty result gives the adapter an empty list, so the grid is cleared rather
                // than left stale.
                for (int i = 0; i < jArryBrandV.length(); i++) {
                    filledItemList.add(Util.toMap(jArryBrandV.getJSONObject(i)));
                }
                GridView gridView = findViewById(R.id.gridView);
                mAdapter = new CustomerDashboardItemGridAdapter(act, R.id.gridView, filledItemList, item_all_sale_list_service);
                gridView.setAdapter(mAdapter);
                Util.setGridViewHeight(gridView, 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Ignores the intent's contents; any broadcast on item_all_sale_list_service simply triggers
     * loadAllSalesDataCatItem.
     */
    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                loadAllSalesDataCatItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * On a tap, turns the tapped item's map into a JSONObject and passes its string form as the
     * "item" extra to the item-wise sale list screen. gridView must already be assigned by
     * loadWidgets.
     */
    public void listListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                CustomerDashboardItemGridAdapter adapter = (CustomerDashboardItemGridAdapter) parent.getAdapter();
                HashMap<String, String> itemHm = adapter.getItem(position);
                JSONObject jObjItem = new JSONObject(itemHm);
                Intent intent = new Intent(act, IFPOAllSaleItemWiseListActivity.class);
                intent.putExtra("item", "" + jObjItem);
                act.startActivity(intent);
            }
        });
    }

    /**
     * Sends the same four requests as syncAllSalesDatawithoutsync, but passes ly_prog as the
     * progress view instead of null.
     */
    public void syncAllSalesData() {
        JSONObject jQry = new JSONObject();
        new Util().callComplexServiceReturn(act, ly_prog, null, "get_all_items_min_max_price_data_for_dvc", item_list_all_pur_service, null, jQry, null, mainApp, false);
        new Util().callComplexServiceReturn(act, ly_prog, null, "get_sale_input_data_for_dvc", item_list_all_pur_service, null, jQry, null, mainApp, false);
        new Util().callComplexServiceReturn(act, ly_prog, null, "get_sale_output_data_for_dvc", item_list_all_pur_service, null, jQry, null, mainApp, false);
        new Util().callComplexServiceReturn(act, ly_prog, null, "get_sale_service_data_for_dvc", item_list_all_pur_service, null, jQry, null, mainApp, false);

    }

    /**
     * The four requests carry the action ReceivefromAllSalesService is registered for. No progress
     * view is passed, so these requests run without the small progress layout.
     */
    public void syncAllSalesDatawithoutsync() {

        JSONObject jQry = new JSONObject();
        new Util().callComplexServiceReturn(act, null, null, "get_all_items_min_max_price_data_for_dvc", item_list_all_pur_service, null, jQry, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null, null, "get_sale_input_data_for_dvc", item_list_all_pur_service, null, jQry, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null, null, "get_sale_output_data_for_dvc", item_list_all_pur_service, null, jQry, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null, null, "get_sale_service_data_for_dvc", item_list_all_pur_service, null, jQry, null, mainApp, false);

    }

    /**
     * Takes the "response" extra, parses the "allentity" value as a nested JSON string, and reads
     * its "data" array. A missing response or allentity key leaves the stored cart untouched, and
     * any parse error is only logged.
     */
    private BroadcastReceiver ReceivefromServiceCartData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject jobRes = new JSONObject(response);
                    if (jobRes.has("allentity")) {
                        JSONObject jobTemp = new JSONObject(jobRes.getString("allentity"));
                        JSONArray jArryCartItem = Util.parseJSONArray(jobTemp, "data");
                        // The data array, even an empty one, replaces the cart held by mainApp.
                        if (jobTemp.has("data")) {
                            mainApp.setjArryCartItem(jArryCartItem);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Looks up the main and two secondary floating buttons and loads the open, close and rotation
     * animations used by openClose. Tapping a secondary button opens its post screen and then
     * collapses the group.
     */
    public void expandableFabBtn() {
        fab_main = findViewById(R.id.fab);
        fab1_mail = findViewById(R.id.fab1);
        fab2_share = findViewById(R.id.fab2);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_clock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_fab_clock);
        fab_anticlock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_fab_anticlock);
        textview_mail = findViewById(R.id.textview_mail);
        textview_share = findViewById(R.id.textview_share);
        fab_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClose();
            }
        });
        fab2_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VendorTabDashboardActivity.this, IFPOPostProduceSales.class);
                startActivity(intent);
                openClose();
            }
        });
        fab1_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VendorTabDashboardActivity.this, IFPOPostProducePurchase.class);
                startActivity(intent);
                openClose();
            }
        });
    }

    /**
     * Flips between expanded and collapsed. Collapsing hides the labels, plays the close and
     * anticlockwise animations, and makes the secondary buttons unclickable; expanding does the
     * reverse. isOpen records the new state.
     */
    private void openClose() {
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
     * Sends get_cart_data with customer_seq_no taken from the customer's "_seq_no" by
     * Util.parseInt. The action passed is cmplx_get_cart, the one ReceivefromServiceCartData is
     * registered for. Exceptions are logged and no request is sent.
     */
    public void syncCartData() {
        JSONObject jObjCartOrg = new JSONObject();
        try {
            int customerId = Util.parseInt(mainApp.getJoBJCustomer(), "_seq_no");
            JSONObject jObjParam = new JSONObject();
            jObjParam.put("customer_seq_no", customerId);
            new Util().callDirectComplexService(act, ly_prog, null, "get_cart_data", cmplx_get_cart, null, null, null, mainApp, jObjParam);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the address reply the same way as the cart reply. Only a non-empty "data" array
     * replaces the stored address list and redraws the label, so an empty reply keeps the previous
     * addresses shown.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject jobRes = new JSONObject(response);
                    if (jobRes.has("allentity")) {
                        JSONObject jobTemp = new JSONObject(jobRes.getString("allentity"));
                        JSONArray addressList = Util.parseJSONArray(jobTemp, "data");
                        if (addressList.length() > 0) {
                            mainApp.setjArryAddresslist(addressList);
                            setdefaultAddress();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Sends get_customer_address_list_data for the logged-in customer with the
     * item_sale_list_service action handled by ReceivefromService, without a progress view.
     */
    public void syncAddressData() {
        JSONObject jObjCartOrg = new JSONObject();
        try {
            int customerId = Util.parseInt(mainApp.getJoBJCustomer(), "_seq_no");
            JSONObject jObjParam = new JSONObject();
            jObjParam.put("customer_seq_no", customerId);
            new Util().callDirectComplexService(act, null, null, "get_customer_address_list_data", item_sale_list_service, null, null, null, mainApp, jObjParam);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends get_all_cust_vendor_data_for_dvc with type "customer" and the app's own sequence
     * number as exempt_seq_no. No action name is given, so none of this activity's receivers is
     * tied to this request.
     */
    public void syncAddressDataProgress() {
        JSONObject jObjParam1 = new JSONObject();
        try {
            jObjParam1.put("exempt_seq_no", mainApp.getSeqNo());
            jObjParam1.put("type", "customer");
            new Util().callComplexServiceReturn(act, null, null, "get_all_cust_vendor_data_for_dvc", null, null, jObjParam1, null, mainApp, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the cart and address requests again each time the screen returns.
        // setdefaultAddress then redraws the label at once from the cached list, before any new
        // reply arrives.
        syncCartData();
        syncAddressData();
        syncAddressDataProgress();
        setdefaultAddress();

        try {
            // Two separate update-info requests follow: the first resumes a developer-triggered
            // update that is still running, and the second prompts for install when a download is
            // already complete.
            mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                    appUpdateInfo -> {
                        if (appUpdateInfo.updateAvailability()
                                == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            // If an in-app update is already running, resume the update.
                            try {
                                mAppUpdateManager.startUpdateFlowForResult(
                                        appUpdateInfo,
                                        inAppUpdateType,
                                        VendorTabDashboardActivity.this,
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
                                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                    // If the update is downloaded but not installed,
                                    // notify the user to complete the update.
                                    popupSnackbarForCompleteUpdate();
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for RC_APP_UPDATE are handled; each of the three known result codes shows a
        // toast, and any other code is ignored.
        if (requestCode == RC_APP_UPDATE) {
            switch (resultCode) {
                case RESULT_OK:
                    Toast.makeText(this, "App download starts...", Toast.LENGTH_LONG).show();
                    break;
                case RESULT_CANCELED:
                    Toast.makeText(this, "App download canceled.", Toast.LENGTH_LONG).show();
                    break;
                case RESULT_IN_APP_UPDATE_FAILED:
                    Toast.makeText(this, "App download failed.", Toast.LENGTH_LONG).show();
                    break;
                default:
            }
        }
    }

    /**
     * Attaches a success listener to the task created in onCreate and starts the update flow only
     * when an update is available and the current type (FLEXIBLE) is allowed. A failure to send
     * the flow's intent is swallowed.
     */
    private void inAppUpdate() {
        try {
            // Checks that the platform will allow the specified type of update.
            appUpdateInfoTask.addOnSuccessListener(
                    new OnSuccessListener<AppUpdateInfo>() {
                        @Override
                        public void onSuccess(AppUpdateInfo appUpdateInfo) {
                            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                    && appUpdateInfo.isUpdateTypeAllowed(inAppUpdateType)) {
                                // Request the update.
                                try {
                                    mAppUpdateManager.startUpdateFlowForResult(
                                            appUpdateInfo,
                                            inAppUpdateType,
                                            VendorTabDashboardActivity.this,
                                            // Include a request code to later monitor this update request.
                                            RC_APP_UPDATE);
                                } catch (IntentSender.SendIntentException ignored) {
                                }
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an indefinite snackbar that stays until it is acted on or dismissed. Its INSTALL
     * action calls completeUpdate when the manager exists. A missing colour resource is caught and
     * logged, and then no snackbar is shown.
     */
    private void popupSnackbarForCompleteUpdate() {
        try {
            Snackbar snackbar =
                    Snackbar.make(
                            findViewById(android.R.id.content),
                            "An update has just been downloaded.\nRestart to update",
                            Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(
                    "INSTALL",
                    view -> {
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
     * Runs three checks in turn: permissions, then an enabled provider, then the last known
     * location. A null last location falls back to requestNewLocationData. A known location is
     * reverse-geocoded into the delivery-address label.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // check if permissions are given
        if (checkPermissions()) {

            // check if location is enabled
            if (isLocationEnabled()) {

                // getting last
                // location from
                // FusedLocationClient
                // object
                mFusedLocationClient.getLastLocation().addOnCompleteListener(
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(com.google.android.gms.tasks.Task<Location> task) {
                                // A null result means no cached fix is available, so a single
                                // fresh fix is requested; its callback performs the same
                                // geocoding.
                                Location location = task.getResult();
                                if (location == null) {
                                    requestNewLocationData();
                                } else {
                                    try {
                                        double locLatt = location.getLatitude();
                                        double locLongt = location.getLongitude();
                                        // The coordinates are turned into strings, stored in a
                                        // JSONObject, and read back as Double through
                                        // Util.parseDouble before geocoding.
                                        String dlatitudeStr = "" + locLatt;
                                        String dlongitStr = "" + locLongt;
                                        JSONObject dhmExtra = new JSONObject();
                                        dhmExtra.put("lat", dlatitudeStr);
                                        dhmExtra.put("lon", dlongitStr);
                                        try {
                                            Double dlatitude = Util.parseDouble(dhmExtra, "lat");
                                            Double dlongitude = Util.parseDouble(dhmExtra, "lon");
                                            Geocoder geocoder = null;
                                            geocoder = new Geocoder(VendorTabDashboardActivity.this, Locale.getDefault());
                                            // Here 1 represent max location result to returned, by documents it recommended 1 to 5
                                            List<Address> addresses = geocoder.getFromLocation(dlatitude, dlongitude, 1);
                                            // No match leaves a waiting message instead of an
                                            // address.
                                            if (addresses.isEmpty()) {
                                                delivery_adress.setText("Waiting for Location");
                                            } else {

                                                if (addresses.size() > 0) {
                                                    // Builds the label from the first match as feature
                                                    // name, locality, admin area and country, separated
                                                    // by commas.
                                                    delivery_adress.setText(addresses.get(0).getFeatureName() + ", " + addresses.get(0).getLocality() + ", " +
                                                            addresses.get(0).getAdminArea() + ", " + addresses.get(0).getCountryName());
                                                }
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                );
            } else {
                // With both GPS and network providers off, the user gets a toast and the system
                // location settings screen.
                Toast.makeText(this, "Please turn on your location...", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        } else {

            // if permissions aren't available,
            // request for permissions
            requestPermissions();
        }
    }

    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {

        // Initializing LocationRequest
        // object with appropriate methods
        LocationRequest mLocationRequest = new LocationRequest();
        // Requests a single high-accuracy fix: setNumUpdates(1) ends the updates after the first
        // result, so the 5 ms interval and 0 ms fastest interval do not produce a stream.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        // setting LocationRequest
        // on FusedLocationClient
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Callbacks are delivered on the looper of the calling thread, which must have one.
        mFusedLocationClient.requestLocationUpdates(
                mLocationRequest, mLocationCallback,
                Looper.myLooper()
        );
    }

    /**
     * Handles the single fix from requestNewLocationData and fills the delivery-address label the
     * same way getLastLocation does for a cached fix. Any failure, including a null location, is
     * caught and only logged.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location mLastLocation = locationResult.getLastLocation();
            try {
                double locLatt = mLastLocation.getLatitude();
                double locLongt = mLastLocation.getLongitude();
                String nlatitudeStr = "" + locLatt;
                String nlongitStr = "" + locLongt;
                JSONObject nhmExtra = new JSONObject();
                nhmExtra.put("lat", nlatitudeStr);
                nhmExtra.put("lon", nlongitStr);
                try {
                    Double nlatitude = Util.parseDouble(nhmExtra, "lat");
                    Double nlongitude = Util.parseDouble(nhmExtra, "lon");
                    Geocoder geocoder;
                    geocoder = new Geocoder(VendorTabDashboardActivity.this, Locale.getDefault());
                    // Here 1 represent max location result to returned, by documents it recommended 1 to 5
                    List<Address> addresses = geocoder.getFromLocation(nlatitude, nlongitude, 1);
                    if (addresses.isEmpty()) {
                        delivery_adress.setText("Waiting for Location");
                    } else {

                        if (addresses.size() > 0) {
                            delivery_adress.setText(addresses.get(0).getFeatureName() + ", " + addresses.get(0).getLocality() + ", " +
                                    addresses.get(0).getAdminArea() + ", " + addresses.get(0).getCountryName());
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // method to check for permissions
    private boolean checkPermissions() {
        // Returns true only when both coarse and fine location permissions are granted.
        return ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // method to request for permissions
    private void requestPermissions() {
        // The result arrives in onRequestPermissionsResult with PERMISSION_ID as the request code.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ID);
    }

    // method to check
    // if location is enabled
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough: GPS or network being enabled counts as location on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // If everything is alright then
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_ID) {
            // Only the first result, the coarse permission listed first in requestPermissions, is
            // checked before getLastLocation runs again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation();
            }
        }
    }

    /**
     * Replaces the content of viewpagera and adds a back-stack entry on every call, so each
     * bottom-navigation switch adds one more entry.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.viewpagera, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
