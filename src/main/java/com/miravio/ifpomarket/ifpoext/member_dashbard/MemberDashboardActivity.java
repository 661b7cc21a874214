/*
 * Runs the logged-in dashboard screen: a bottom navigation bar swaps fragments into one container,
 * a side drawer and an overflow menu start other screens, and a search box forwards queries to a
 * results screen. Server data is requested through Util service calls. The cart and address
 * responses come back as broadcasts whose actions match the receivers registered here, and their
 * data is stored on MainApplication, which also holds the logged-in customer JSON that most
 * methods read. onCreate takes mainApp from the application and registers the receivers before the
 * later cart and address requests, and onResume repeats those requests each time the screen
 * returns. It also runs a flexible in-app update through Play Core and can geocode the device
 * location into the delivery address line.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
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
import com.google.android.play.core.install.model.ActivityResult;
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
import com.miravio.ifpomarket.ifpoext.cust_dashboard.fragments.loggedinfragment.LoggedInCartFragment;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.fragments.loggedinfragment.LoggedeInCategoryFragment;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.home.adapter.LoggedG2HHomeDashboardFragment;
import com.miravio.ifpomarket.ifpoext.customer_address.CustomerAddressSelectionActivity;
import com.miravio.ifpomarket.ifpoext.iFPOSignInActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.AllPurchaseItemsDashboardActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult.SalesDashboardSearchResultActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.fragment.MemberItemDashboardFragment;
import com.miravio.ifpomarket.ifpoext.privacy_policy.AboutUsActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.ContactUsActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.G2HFaqActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.PrivacyPolicyActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.RefundPolicyActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.TermsConditonsActivity;
import com.miravio.ifpomarket.ifpoext.purchase.MyPurchaseItemListActivity;
import com.miravio.ifpomarket.ifpoext.sales.MySalesItemsListActivity;
import com.miravio.ifpomarket.ifpoext.userprofile.UserProfileActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorDashboardActivity;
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

/**
 * The lifecycle methods tie the pieces together: onCreate builds views and listeners, onResume
 * refreshes server data and update state, and onDestroy removes the receivers and the update
 * listener that onCreate registered.
 */
public class MemberDashboardActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    TextView navUsername, navEditProfile;
    NavigationView navigationView;
    /**
     * True while the menu is treated as open; clickMenu flips it and updateIcon swaps the app bar
     * image to match.
     */
    private boolean backdropShown = false;
    /**
     * Progress view handed to syncAllSalesData; every other sync call in this class passes null in
     * its place.
     */
    private LinearLayoutCompat ly_prog = null;
    private Activity act;
    private TextView logout, login, all_sales, all_prchse, my_buy, my_sales, appntmnt, precrpton, prof;
    private TextView ifpo;
    Switch switch_dashboard;
    GridView gridView;
    Context context;
    private FrameLayout viewPagerDash;
    LinearLayout search_bar;
    Resources resources;
    LinearLayout reltv, switch_layout;
    private MainApplication mainApp;
    /**
     * Passed as the service name to the grid adapter in loadAllSalesDataCatItem.
     */
    private String item_all_sale_list_service = "ifpo.load.sale.data.all";
    /**
     * Action string given to each request in syncAllSalesData and syncAllSalesDatawithoutsync; it
     * holds the same text as item_all_sale_list_service.
     */
    private String item_list_all_pur_service = "ifpo.load.sale.data.all";
    private AnimatorSet animatorSet = new AnimatorSet();
    private ObjectAnimator animator = new ObjectAnimator();
    private Interpolator interpolator = null;
    private ImageView app_bar;
    TabLayout tabLayout, tabsbottttm;
    /**
     * Static, so one badge view is shared by every instance of this activity; setupBadge skips the
     * badge while this is null.
     */
    static TextView textCartItemCount;
    TextView textview_mail, textview_share;
    FloatingActionButton fab;
    private FloatingActionButton fab1_mail, fab2_share, fab_main;
    private Animation fab_open, fab_close, fab_clock, fab_anticlock;
    /**
     * Tracks whether the floating action buttons are expanded; openClose reads it to pick the
     * animations and then inverts it.
     */
    Boolean isOpen = false;
    ViewPagerAdapter viewPagerAdapter;
    ViewpagerAdapterBotttpm viewPagerAdapterbtm;
    FusedLocationProviderClient mFusedLocationClient;
    DBUtilities db;
    /**
     * Static cart count for the badge; setupBadge overwrites it only when the cart array has at
     * least one entry.
     */
    static int count;
    /**
     * One indicator image per slider page, sized from the slider adapter's count in loadViePager.
     */
    private ImageView[] dots;
    private int dotscount;
    CustomerDashboardItemGridAdapter mAdapter;
    ViewPager viewPager, viewpagerbottom;
    TextView version_name;
    LinearLayout sliderDotspanel, ly_add_sale_post, ly_add_pur_post,
            ly_my_sale_post, ly_my_pur_post;
    RecyclerView rv_my_sale_post, rv_my_pur_post, rv_my_all_sale_post, rv_my_all_pur_post;
    LinearLayout lyMnu;
    TextView delivery_adress;
    String latitudeTextView;
    String longitTextView;

    /**
     * Each tab fragment is created once, together with the activity, and reused, so selecting a
     * tab again puts the same instance back into the container.
     */
    Fragment fragmenthome_memb = new LoggedG2HHomeDashboardFragment();
    Fragment fragmentHome = new MemberItemDashboardFragment();
    Fragment fragmentCat = new LoggedeInCategoryFragment();
    Fragment fragmentCart = new LoggedInCartFragment();
    ImageView language_change;

    /**
     * Views are looked up first, then mainApp and db are taken from the application, because the
     * listeners, the sync requests and loadWidgets all read customer data through mainApp. The
     * receivers are registered before the second round of cart and address requests so that those
     * responses can be delivered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_dashboard);
        syncCartData();
        ImageView user_icon = (ImageView) findViewById(R.id.user_icon);
        viewPagerDash = findViewById(R.id.viewpagera);
        delivery_adress = findViewById(R.id.delivery_adress);
        language_change = findViewById(R.id.language_change);
        viewpagerbottom = findViewById(R.id.viewpagerbottom);
        tabsbottttm = (TabLayout) findViewById(R.id.tabsbottttm);

        // The profile icon, the drawer header and its edit-profile text all open the same profile
        // screen.
        user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MemberDashboardActivity.this, UserProfileActivity.class);
                startActivity(intent);
            }
        });

        // Everything below that reads the customer, the cart or the address list goes through this
        // application object; db is the local store used for settings, sign-out and the sales
        // grid.
        this.mainApp = (MainApplication) this.getApplication();
        this.db = mainApp.getDB();

        act = this;

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapterbtm = new ViewpagerAdapterBotttpm(getSupportFragmentManager());

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);

        // Each of the four tab ids replaces the fragment container with its matching fragment and
        // returns true so the tab shows as selected; an unknown id returns false and leaves the
        // selection unchanged.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // String.valueOf on a menu item gives its title, so itemPlace holds text such as
                // "My FPO" or "Market", which the search handler and the back dialog compare
                // against.
                itemPlace = String.valueOf(item);
                switch (item.getItemId()) {
                    case R.id.home:
                        loadFragment(fragmentHome);
                        return true;

                    case R.id.cart:
                        loadFragment(fragmentCat);
                        return true;

                    case R.id.shopping_bag:
                        loadFragment(fragmentCart);
                        return true;

                    case R.id.home_dashboard:
                        loadFragment(fragmenthome_memb);
                        return true;
                }
                return false;
            }
        });
        // Members (reg_type M) open on "My FPO"; customers have no My FPO tab and open on "Market".
        boolean member = Util.parseString(mainApp.getJoBJCustomer(), "reg_type").equalsIgnoreCase("M");
        if (!member) bottomNavigationView.getMenu().removeItem(R.id.home);
        // Selecting the start tab runs the listener above, which sets itemPlace and loads the
        // first fragment; the search handler and the back dialog read the itemPlace that this
        // sets.
        bottomNavigationView.setSelectedItemId(member ? R.id.home : R.id.home_dashboard);


        app_bar = (ImageView) findViewById(R.id.app_bar);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);

        // The same customer object is read by the greeting, the sequence number and loadWidgets.
        JSONObject joCustomer = mainApp.getJoBJCustomer();

        try {
            // If the "_seq_no" key is missing, the exception is printed and _cust_seq_no keeps its
            // empty default.
            _cust_seq_no = joCustomer.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Requests the customer list with the current user's sequence number excluded, with no
        // progress view and no response action.
        syncAddressDataProgress();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        navUsername = (TextView) headerView.findViewById(R.id.cust_name);
        navEditProfile = (TextView) headerView.findViewById(R.id.cust_details);
        version_name = (TextView) headerView.findViewById(R.id.version_name);
        // The greeting prefers "cust_name" and falls back to "cmpny_nm"; if neither key exists,
        // the header keeps its layout text.
        if (joCustomer.has("cust_name")) {
            navUsername.setText("Hello, " + Util.parseString(joCustomer, "cust_name"));
        } else if (joCustomer.has("cmpny_nm")) {
            navUsername.setText("Hello, " + Util.parseString(joCustomer, "cmpny_nm"));
        }

        switch_dashboard = findViewById(R.id.switch_dashboard);
        switch_layout = findViewById(R.id.switch_layout);
        // The drawer header shows the installed versionName read from the package manager,
        // prefixed with "Version : ".
        PackageManager manager = getApplicationContext().getPackageManager();
        String packageName = getApplicationContext().getPackageName();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appVersion = info.versionName;
        version_name.setText("Version : " + appVersion);
        // loadWidgets assigns drawerLayout, which the header, edit-profile, app bar and drawer
        // item handlers use when they open or close the drawer.
        loadWidgets();
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In left-to-right layouts, Gravity.LEFT is the same edge that onBackPressed
                // checks with GravityCompat.START.
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(MemberDashboardActivity.this, UserProfileActivity.class);
                startActivity(intent);
            }
        });
        navEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(MemberDashboardActivity.this, UserProfileActivity.class);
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

        app_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.LEFT);

            }
        });


        // Submitting a non-empty query opens the results screen with the trimmed text under
        // "search"; submitting an empty query shows a hint snackbar instead.
        SearchView searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!query.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), SalesDashboardSearchResultActivity.class);
                    intent.putExtra("search", query.trim());
                    // While the "My FPO" tab is active, the results screen also receives "_tag" =
                    // "memb".
                    if(itemPlace.equalsIgnoreCase("My FPO")){
                        intent.putExtra("_tag", "memb");
                    }
                    startActivity(intent);
                } else {
                    Snackbar.make(findViewById(R.id.content), "search by keyword", Snackbar.LENGTH_LONG).show();
                }
                // The box is emptied and loses focus after every submit, so the next search starts
                // blank.
                searchView.setQuery("", true);
                searchView.clearFocus();
                // Returning false lets the SearchView carry on with its own default handling of
                // the submit.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        // Starts the four sales data requests with no progress view; syncAllSalesData makes the
        // same requests with the progress view.
        syncAllSalesDatawithoutsync();
        setNavigationClick();
        listListener();


        // Tapping the address line opens address selection; when the screen comes back, onResume
        // re-reads the cached list and refreshes the line.
        delivery_adress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MemberDashboardActivity.this, CustomerAddressSelectionActivity.class);
                startActivity(intent);
            }
        });

        // The update-info task is fetched once here and consumed by inAppUpdate; onResume asks the
        // manager for fresh info instead.
        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();
        installStateUpdatedListener = installState -> {
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            }
        };

        // Registered here and removed in onDestroy; while registered, a completed download shows
        // the install snackbar.
        mAppUpdateManager.registerListener(installStateUpdatedListener);
        // The download runs in the background and completeUpdate installs it later.
        inAppUpdateType = AppUpdateType.FLEXIBLE;

        // This has to run after inAppUpdateType is set, because its success callback passes that
        // type to both the allowed-type check and the update flow.
        inAppUpdate();

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Each receiver is registered for the action string that its matching sync request
        // carries: cmplx_get_cart for the cart and item_sale_list_service for addresses.
        IntentFilter iFil5 = new IntentFilter();
        iFil5.addAction(cmplx_get_cart);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, ReceivefromServiceCartData, iFil5, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter iFil6 = new IntentFilter();
        iFil6.addAction(item_sale_list_service);
        ContextCompat.registerReceiver(this, ReceivefromService, iFil6, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Sent after both receivers are registered, so the cart and address responses have a
        // receiver to arrive at.
        syncCartData();
        syncAddressData();
        // This shows the cached address list; the fresh list arrives later through
        // ReceivefromService, which shows it again.
        setdefaultAddress();
        // Applies the language stored in the db settings to the base context at startup.
        Util.setLanguageForm(mainApp,db, getBaseContext());


        language_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This quick-switch dialog stores the chosen code ("en" or "hi") and applies it to
                // the base context, but it does not restart the screen as the drawer's language
                // item does.
                final String[] Language = new String[]{"ENGLISH", "हिन्दी"};
                Log.d("Clicked", "Clicked");
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MemberDashboardActivity.this);
                builder.setTitle("Select a Language")
                        .setSingleChoiceItems(Language, lang_selected, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                if (Language[item].equals("ENGLISH")) {
                                    lang_selected = 0;
                                    db.insertSettingNameValue("lang", "en");
                                    Util.setLanguageForm(mainApp,db,getBaseContext());
                                }
                                if (Language[item].equals("हिन्दी")) {
                                    lang_selected = 1;
                                    db.insertSettingNameValue("lang", "hi");
                                    Util.setLanguageForm(mainApp,db,getBaseContext());
                                }
                            }
                        }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is saved as soon as an item is tapped, so OK only closes the
                        // dialog.
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }
    /**
     * Writes the default delivery address from the cached list into the address line, joining
     * receiver name, house number, pincode, city and state with " , ". A null list shows the
     * prompt text; an empty list, or one with no entry marked default, leaves the current text as
     * it is.
     */
    private void setdefaultAddress() {
        JSONArray jArryAddresslist = mainApp.getjArryAddresslist();
        if(jArryAddresslist!=null){
            for (int i = 0; i < jArryAddresslist.length(); i++) {
                JSONObject joBJaddress = Util.parseJSONObject(jArryAddresslist, i);
                // Every entry is checked, so if two entries are marked "Yes" the later one in the
                // array is the one shown; the comparison ignores case.
                if (Util.parseString(joBJaddress, "default_address").equalsIgnoreCase("Yes")) {
                    delivery_adress.setText(Util.parseString(joBJaddress, "receiver_name") + " , " +
                            Util.parseString(joBJaddress, "flat_house_no") + " , " +
                            Util.parseString(joBJaddress, "pincode") + " , " +
                            Util.parseString(joBJaddress, "city") + " , " +
                            Util.parseString(joBJaddress, "state"));
                }
            }
        }else {
            delivery_adress.setText("Please Select Address...");
        }

    }
    /**
     * Sends each drawer item to its screen. Only some branches close the drawer first, and two of
     * them also finish this activity.
     */
    private void setNavigationClick() {
        NavigationView navigationView;
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull android.view.MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_trms:
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        Intent intent = new Intent(getApplicationContext(), G2HFaqActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.nav_privacy:
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        Intent privacyIntent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
                        startActivity(privacyIntent);
                        break;
                    case R.id.nav_refund:
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        Intent refundIntent = new Intent(getApplicationContext(), RefundPolicyActivity.class);
                        startActivity(refundIntent);
                        break;
                    case R.id.nav_cntct:
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        Intent contactIntent = new Intent(getApplicationContext(), ContactUsActivity.class);
                        startActivity(contactIntent);
                        break;
                    // The message, order, vendor, timeline, sales, purchase, FPO, asset and
                    // sign-out items start their screen without closing the drawer.
                    case R.id.nav_message:
                        Intent messageIntent = new Intent(MemberDashboardActivity.this, IFPOListChatActivity.class);
                        startActivity(messageIntent);
                        break;
                    case R.id.nav_your_order:
                        Intent orderIntent = new Intent(MemberDashboardActivity.this, CustomerMyOrderActivity.class);
                        startActivity(orderIntent);
                        break;
                    case R.id.nav_about:
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        Intent aboutIntent = new Intent(getApplicationContext(), AboutUsActivity.class);
                        startActivity(aboutIntent);
                        break;
                    // The vendor dashboard replaces this screen, so finish() removes the member
                    // dashboard from the task.
                    case R.id.nav_timeline_cntn_vendr:
                        Intent vendorIntent = new Intent(MemberDashboardActivity.this, VendorDashboardActivity.class);
                        startActivity(vendorIntent);
                        MemberDashboardActivity.this.finish();
                        break;
                    case R.id.nav_timeline:
                        Intent timelineIntent = new Intent(MemberDashboardActivity.this, IFPOTimelineActivity.class);
                        startActivity(timelineIntent);
                        break;
                    case R.id.nav_trms_cond:
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        Intent termsIntent = new Intent(getApplicationContext(), TermsConditonsActivity.class);
                        startActivity(termsIntent);
                        break;
                    case R.id.nav_mysales:
                        Intent mySalecall = new Intent(MemberDashboardActivity.this, MySalesItemsListActivity.class);
                        startActivity(mySalecall);

                        break;
                    case R.id.nav_addSales:
                        Intent postSales = new Intent(MemberDashboardActivity.this, IFPOPostProduceSales.class);
                        startActivity(postSales);

                        break;
                    case R.id.nav_addPurchase:
                        Intent postPurchase = new Intent(MemberDashboardActivity.this, IFPOPostProducePurchase.class);
                        startActivity(postPurchase);
                        break;
                    case R.id.nav_allsales:
                        // The all-sales item only closes the drawer; it starts no screen.
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    case R.id.nav_mypurchase:
                        Intent myPurchasecall = new Intent(MemberDashboardActivity.this, MyPurchaseItemListActivity.class);
                        startActivity(myPurchasecall);
                        break;
                    case R.id.nav_allpurchase:
                        Intent purchall = new Intent(MemberDashboardActivity.this, AllPurchaseItemsDashboardActivity.class);
                        startActivity(purchall);
                        // As with the vendor item, the all-purchases screen replaces this one
                        // instead of stacking on top of it.
                        MemberDashboardActivity.this.finish();
                        break;
                    case R.id.nav_fpo:
                        Intent call = new Intent(MemberDashboardActivity.this, IFPOAllCutomerListActivity.class);
                        startActivity(call);
                        break;
                    case R.id.nav_assets:
                        Intent assetcall = new Intent(MemberDashboardActivity.this, AssetTabActivity.class);
                        startActivity(assetcall);

                        break;
                    // Signing out clears the local db, drops the cached customer and resets the
                    // cart and address lists to empty arrays before it opens the sign-in screen.
                    // finish() is called first, but the calls after it in this handler still run.
                    case R.id.nav_login:
                        db.deleteAll();
                        MemberDashboardActivity.this.finish();
                        mainApp.setJoBJCustomer(null);
                        mainApp.setjArryCartItem(new JSONArray());
                        mainApp.setjArryAddresslist(new JSONArray());
                        Intent intentl = new Intent(MemberDashboardActivity.this, iFPOSignInActivity.class);
                        startActivity(intentl);
                        break;
                    // Picking a language here saves and applies it, then finishes this activity
                    // and restarts from the splash screen, unlike the app-bar language dialog.
                    case R.id.change_app_lng:
                        final String[] Language = new String[]{"ENGLISH", "हिन्दी"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                MemberDashboardActivity.this);
                        builder.setTitle("Select a Language")
                                .setSingleChoiceItems(Language, lang_selected, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {
                                        if (Language[item].equals("ENGLISH")) {
                                            lang_selected = 0;
                                            db.insertSettingNameValue("lang", "en");
                                            Util.setLanguageForm(mainApp,db,getBaseContext());
                                            MemberDashboardActivity.this.finish();
                                            Intent intlp = new Intent(MemberDashboardActivity.this, IFPOMainSplashActivity.class);
                                            startActivity(intlp);
                                        }
                                        if (Language[item].equals("हिन्दी")) {
                                            lang_selected = 1;
                                            db.insertSettingNameValue("lang", "hi");
                                            Util.setLanguageForm(mainApp,db,getBaseContext());
                                            MemberDashboardActivity.this.finish();
                                            Intent intlp = new Intent(MemberDashboardActivity.this, IFPOMainSplashActivity.class);
                                            startActivity(intlp);
                                        }
                                    }
                                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        break;
                }

                // Returning false means NavigationView does not mark the tapped item as selected.
                return false;
            }
        });
    }

    /**
     * Flips backdropShown and updates the app bar image; the text menu items call this before they
     * act.
     */
    private void clickMenu() {

        backdropShown = !backdropShown;
        updateIcon();

    }

    /**
     * Builds an auto-advancing image slider with one indicator dot per page. The current page's
     * dot gets the non_active_dot drawable and every other dot gets active_dot.
     */
    private void loadViePager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        sliderDotspanel = (LinearLayout) findViewById(R.id.SliderDots);
        ViewPagerAdapterSlider viewPagerAdapter = new ViewPagerAdapterSlider(this);
        viewPager.setAdapter(viewPagerAdapter);
        // The dot count comes from the adapter, so the dots array and the timer's wrap-around
        // match the number of pages.
        dotscount = viewPagerAdapter.getCount();
        dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 8 on the left and right, none above or below.
            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);

            // Page 0 starts as the current page, so its dot gets the non_active_dot drawable.
            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {

                    for (int i1 = 0; i1 < dotscount; i1++) {
                        dots[i1].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
                    }

                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        }

        // The Timer fires every 3000 ms after a first delay of 3000 ms, on a background thread;
        // post moves the page change onto the UI thread, where views must be changed.
        Timer swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page index wraps around using the dot count: with 4 pages, page 3
                        // advances to (3 + 1) % 4 = 0.
                        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % dots.length);
                    }
                });
            }
        }, 3000, 3000);

    }

    /**
     * This function will load widgets
     */
    private void loadWidgets() {
        // Finds the drawer, search bar, grid and text menu views and wires their clicks; each text
        // item calls clickMenu before its own action.
        JSONObject joCustomer = mainApp.getJoBJCustomer();
        ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton);
        toggle.setChecked(false);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        search_bar = findViewById(R.id.search_bar);

        reltv = (LinearLayout) findViewById(R.id.main_ly);
        gridView = (GridView) findViewById(R.id.gridView);
        // The switch is unchecked before any listener is attached, so this call cannot trigger a
        // screen change.
        switch_dashboard.setChecked(false);
        // Only vendor accounts ("V") get a working switch: checking it opens the vendor dashboard,
        // unchecking it opens the customer dashboard, and in both cases this activity finishes.
        if (Util.parseString(joCustomer, "reg_type").equalsIgnoreCase("V")) {
            switch_dashboard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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


        // This logout clears the db and the cached customer and returns to the splash screen;
        // unlike the drawer's sign-out item, it leaves the cart and address lists as they are.
        logout = (TextView) findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                db.deleteAll();
                MemberDashboardActivity.this.finish();
                mainApp.setJoBJCustomer(null);

                Intent intent = new Intent(MemberDashboardActivity.this, IFPOMainSplashActivity.class);
                startActivity(intent);
            }
        });

        my_buy = (TextView) findViewById(R.id.mybuy);
        my_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                Intent mbUi = new Intent(MemberDashboardActivity.this, MyPurchaseItemListActivity.class);
                startActivity(mbUi);
            }
        });

        my_sales = (TextView) findViewById(R.id.mysale);
        my_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                Intent sUi = new Intent(MemberDashboardActivity.this, MySalesItemsListActivity.class);
                startActivity(sUi);
            }
        });

        all_sales = (TextView) findViewById(R.id.allsales);
        // The all-sales item only toggles the menu state and the icon; it opens no screen.
        all_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                updateIcon();
            }
        });

        all_prchse = (TextView) findViewById(R.id.allbuy);
        all_prchse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                Intent ui = new Intent(MemberDashboardActivity.this, AllPurchaseItemsDashboardActivity.class);
                startActivity(ui);
            }
        });

        login = (TextView) findViewById(R.id.login);

        appntmnt = (TextView) findViewById(R.id.apnt_hist);
        appntmnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                Intent intent = new Intent(MemberDashboardActivity.this, IFPOAllCutomerListActivity.class);
                startActivity(intent);
            }
        });

        precrpton = (TextView) findViewById(R.id.presc);
        precrpton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
            }
        });

        prof = (TextView) findViewById(R.id.prof);
        prof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                Intent intent = new Intent(MemberDashboardActivity.this, IFPOListChatActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Chooses the app bar image from backdropShown: close_menu while it is true, branded_menu
     * otherwise.
     */
    public void updateIcon() {

        if (backdropShown) {
            app_bar.setImageResource(com.miravio.ifpomarket.R.drawable.close_menu);

        } else {
            app_bar.setImageResource(com.miravio.ifpomarket.R.drawable.branded_menu);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.toolbar_menu_dashboard_main_with_cartcust_items, menu);
        return true;
    }

    /**
     * Shows the cart size on the badge, capped at 99, and hides the badge when count is zero. If
     * reading the cart throws, the error is printed and the empty array created here is used
     * instead.
     */
    public void setupBadge() {
        JSONArray jArryCartItem = new JSONArray();
        try {
            jArryCartItem = mainApp.getjArryCartItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jArryCartItem != null) {
            if (jArryCartItem.length() > 0) {
                count = jArryCartItem.length();
            }
            if (textCartItemCount != null) {
                if (count == 0) {
                    if (textCartItemCount.getVisibility() != View.GONE) {
                        textCartItemCount.setVisibility(View.GONE);
                    }
                } else {
                    // For example, 120 cart items display as "99" and 5 items display as "5".
                    textCartItemCount.setText(String.valueOf(Math.min(count, 99)));
                    if (textCartItemCount.getVisibility() != View.VISIBLE) {
                        textCartItemCount.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sync sends a local "item_sync" broadcast with "synced" = "Synced" to whatever is
        // registered for it through LocalBroadcastManager.
        if (item.getItemId() == R.id.sync) {
            Intent intent = new Intent("item_sync");
            intent.putExtra("synced", "Synced");
            LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
        }
        if (item.getItemId() == R.id.cart) {
            startActivity(new Intent(this, AddItemCartToOrderActivity.class));
        }
        // The category view replaces this screen, so this activity finishes after starting it.
        if (item.getItemId() == R.id.category_wise) {
            startActivity(new Intent(this, CustomerDashboardActivity.class));
            finish();
        }
        // The bar toggles only between GONE and VISIBLE; a bar that is INVISIBLE is left
        // unchanged.
        if (item.getItemId() == R.id.search_bar) {
            if (search_bar.getVisibility() == View.GONE) {
                search_bar.setVisibility(View.VISIBLE);
            } else if (search_bar.getVisibility() == View.VISIBLE) {
                search_bar.setVisibility(View.GONE);
            }
        }
        // Each branch is a separate if, and the call to super lets the default handling still see
        // every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise a dialog asks before the app is closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The dialog is cancelable, so Back or a tap outside it closes it without running
            // either button, and no fragment is reloaded.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(act);

            builder.setMessage("Do You Want to Close App?");

            //set cancelable true
            builder.setCancelable(true);

            //positive button
            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //finish the dialog
                            dialog.cancel();
                            // super.onBackPressed may only pop a fragment back-stack entry left by
                            // loadFragment, so finish() is what makes sure the activity closes.
                            MemberDashboardActivity.super.onBackPressed();
                            finish();
                        }
                    });
            //negative button
            builder.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        // "No" reloads the fragment for the active tab: "My FPO" loads
                        // fragmentHome and "Market" loads fragmenthome_memb. Any other tab title
                        // reloads nothing.
                        public void onClick(DialogInterface dialog, int id) {
                            if(itemPlace.equalsIgnoreCase("My FPO")){
                                loadFragment(fragmentHome);
                            }
                            if(itemPlace.equalsIgnoreCase("Market")){
                                loadFragment(fragmenthome_memb);
                            }
                            //cancel this dialog
                            dialog.cancel();
                        }
                    });
            //create alert dialog
            android.app.AlertDialog alertDialog = builder.create();
            //show the alert dialog
            alertDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Calls super first, then removes the receivers and the update listener and clears the
        // selected item held on MainApplication.
        super.onDestroy();
        // this receiver is never registered, so its failure must not skip the cleanup below
        try {
            unregisterReceiver(ReceivefromAllSalesService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromServiceCartData);
            mainApp.setjOBJAllSelectItem(null);
            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On any broadcast, rebuilds the sales grid from local data; errors are printed and the grid
     * is left as it was.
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
     * Reads the active ("ACT") entries of type "items_min_max_prc_data" from the local store by
     * "key1", turns each JSON object into a string map and binds the list to the grid through
     * CustomerDashboardItemGridAdapter. The grid height is then set through Util.setGridViewHeight
     * with 3.
     */
    private void loadAllSalesDataCatItem() {
        try {
            JSONArray jArrAllItems = new JSONArray();
            try {
                JSONObject joBJKeyFilter = new JSONObject();
                joBJKeyFilter.put("type", "items_min_max_prc_data");
                joBJKeyFilter.put("status", "ACT");
                jArrAllItems =db.getNOSQLDataDynQry("key1", joBJKeyFilter, null, null);

                ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> datum;

                // An empty result still installs an adapter, which leaves the grid with no cells.
                for (int i = 0; i < jArrAllItems.length(); i++) {
                    datum = Util.toMap(jArrAllItems.getJSONObject(i));
                    data.add(datum);
                }

                GridView gview = (GridView) findViewById(R.id.gridView);
                mAdapter = new CustomerDashboardItemGridAdapter(act, R.id.gridView, data, item_all_sale_list_service);
                gview.setAdapter(mAdapter);
                Util.setGridViewHeight(gview, 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void listListener() {

        // A tap reads the map at that position back from the adapter, rebuilds it as a JSON object
        // and sends its JSON text as the "item" extra to the item-wise sale list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int posotion, long id) {
                HashMap<String, String> item = ((CustomerDashboardItemGridAdapter) parent.getAdapter()).getItem(posotion);
                JSONObject mapc = new JSONObject(item);
                Intent salesDtl = new Intent(act, IFPOAllSaleItemWiseListActivity.class);
                salesDtl.putExtra("item", "" + mapc);
                act.startActivity(salesDtl);
            }
        });
    }

    /**
     * Sends four requests (item min/max prices, sale input, sale output and sale service data),
     * each with an empty filter and ly_prog as the progress view.
     */
    public void syncAllSalesData(){
        JSONObject joBJKeyFilter = new JSONObject();
        new Util().callComplexServiceReturn(act, ly_prog,
                null, "get_all_items_min_max_price_data_for_dvc", item_list_all_pur_service, null, joBJKeyFilter, null, mainApp, false);
        new Util().callComplexServiceReturn(act, ly_prog,
                null, "get_sale_input_data_for_dvc", item_list_all_pur_service, null, joBJKeyFilter, null, mainApp, false);
        new Util().callComplexServiceReturn(act, ly_prog,
                null, "get_sale_output_data_for_dvc", item_list_all_pur_service, null, joBJKeyFilter, null, mainApp, false);
        new Util().callComplexServiceReturn(act, ly_prog,
                null, "get_sale_service_data_for_dvc", item_list_all_pur_service, null, joBJKeyFilter, null, mainApp, false);
    }

    /**
     * Makes the same four requests as syncAllSalesData, but with a null progress view.
     */
    public void syncAllSalesDatawithoutsync(){
        JSONObject joBJKeyFilter = new JSONObject();
        new Util().callComplexServiceReturn(act, null,
                null, "get_all_items_min_max_price_data_for_dvc", item_list_all_pur_service, null, joBJKeyFilter, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null,
                null, "get_sale_input_data_for_dvc", item_list_all_pur_service, null, joBJKeyFilter, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null,
                null, "get_sale_output_data_for_dvc", item_list_all_pur_service, null, joBJKeyFilter, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null,
                null, "get_sale_service_data_for_dvc", item_list_all_pur_service, null, joBJKeyFilter, null, mainApp, false);
    }

    /**
     * Reads the "response" extra, parses its "allentity" text as a JSON object and stores that
     * object's "data" array as the cart. A missing response or key, or an empty array, keeps the
     * cart already on MainApplication; parse errors are printed.
     */
    private BroadcastReceiver ReceivefromServiceCartData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String str_rsp = intent.getStringExtra("response");
                if (str_rsp != null) {
                    JSONObject jObjectResp = new JSONObject(str_rsp);
                    if (jObjectResp.has("allentity")) {
                        JSONObject joBJAllEntity = new JSONObject(jObjectResp.getString("allentity"));
                        JSONArray jArryEntityList = Util.parseJSONArray(joBJAllEntity, "data");
                        // For example, "data" with 3 items replaces the cart with those 3, while
                        // "data" as [] leaves the previous cart in place.
                        if (jArryEntityList.length() > 0) {
                            mainApp.setjArryCartItem(jArryEntityList);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Finds the main and the two secondary floating buttons, loads their four animations and makes
     * the main button call openClose; openClose depends on these fields being loaded first.
     */
    public void expandableFabBtn(){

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
            public void onClick(View view) {
                openClose();
            }
        });
    }

    /**
     * Closing hides the labels, plays fab_close on the two secondary buttons and the anticlockwise
     * turn on the main button; opening does the reverse with fab_open and the clockwise turn.
     */
    private void openClose() {

        if (isOpen) {

            textview_mail.setVisibility(View.INVISIBLE);
            textview_share.setVisibility(View.INVISIBLE);

            fab2_share.startAnimation(fab_close);
            fab1_mail.startAnimation(fab_close);
            fab_main.startAnimation(fab_anticlock);


            // The secondary buttons are clickable only while expanded, which keeps hidden buttons
            // from taking taps.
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
     * Requests the customer's cart by sequence number under the cmplx_get_cart action, which is
     * the action ReceivefromServiceCartData listens for. Any exception while building or sending
     * the request is printed.
     */
    public void syncCartData() {

        try {
            // "_seq_no" is read as an int here and sent as "customer_seq_no".
            int cust_seq_no = Util.parseInt(mainApp.getJoBJCustomer(), "_seq_no");
            JSONObject joBJBody = new JSONObject();
            joBJBody.put("customer_seq_no", cust_seq_no);
            new Util().callDirectComplexService(act, null,
                    null, "get_cart_data", cmplx_get_cart, null, null,
                    null, mainApp, joBJBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as syncCartData, but asks for the address list under
     * item_sale_list_service, so ReceivefromService receives the reply.
     */
    public void syncAddressData() {

        try {
            int cust_seq_no = Util.parseInt(mainApp.getJoBJCustomer(), "_seq_no");
            JSONObject joBJBody = new JSONObject();
            joBJBody.put("customer_seq_no", cust_seq_no);
            new Util().callDirectComplexService(act, null,
                    null, "get_customer_address_list_data", item_sale_list_service, null, null,
                    null, mainApp, joBJBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters the customer list by type "customer" and by "exempt_seq_no" set to
     * mainApp.getSeqNo(); no response action is given, so none of this activity's receivers
     * handles the reply.
     */
    public void syncAddressDataProgress() {
        try {
            JSONObject joBJKeyFilter = new JSONObject();
            joBJKeyFilter.put("exempt_seq_no", mainApp.getSeqNo());
            joBJKeyFilter.put("type", "customer");
            new Util().callComplexServiceReturn(act, null,
                    null, "get_all_cust_vendor_data_for_dvc", null, null, joBJKeyFilter, null, mainApp, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a non-empty address list from the response on MainApplication and redraws the address
     * line through setdefaultAddress; an empty "data" array keeps both the cached list and the
     * current text.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String str_rsp = intent.getStringExtra("response");
                if (str_rsp != null) {
                    JSONObject jObjectResp = new JSONObject(str_rsp);
                    if (jObjectResp.has("allentity")) {
                        JSONObject joBJAllEntity = new JSONObject(jObjectResp.getString("allentity"));
                        JSONArray jArryEntityList = Util.parseJSONArray(joBJAllEntity, "data");
                        if (jArryEntityList.length() > 0) {
                            mainApp.setjArryAddresslist(jArryEntityList);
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
     * Update state: the info task fetched in onCreate, the Play Core manager, the install
     * listener, the request code that marks update results in onActivityResult, and the chosen
     * update type.
     */
    private Task<AppUpdateInfo> appUpdateInfoTask;
    private AppUpdateManager mAppUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;
    private int RC_APP_UPDATE = 999;
    private int inAppUpdateType;

    /**
     * Each return to the screen refreshes the cart, the addresses and the customer list and shows
     * the cached default address. It then checks update state twice: a running developer-triggered
     * update is resumed, and a completed download brings the install snackbar back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        syncCartData();
        syncAddressData();
        syncAddressDataProgress();
        setdefaultAddress();
        try {
            // The first query resumes an update flow that the app has already started, using the
            // same type and request code.
            mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // If an in-app update is already running, resume the update.
                    try {
                        mAppUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                inAppUpdateType,
                                MemberDashboardActivity.this,
                                RC_APP_UPDATE);

                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The second query shows the install snackbar whenever the resumed screen finds a
            // download already complete.
            mAppUpdateManager
                    .getAppUpdateInfo()
                    .addOnSuccessListener(
                            appUpdateInfo -> {
                                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                    popupSnackbarForCompleteUpdate();
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only results tagged with RC_APP_UPDATE produce a toast, and only for the three result codes
     * listed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_APP_UPDATE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Toast.makeText(this, "App download starts...", Toast.LENGTH_LONG).show();
                    break;
                case Activity.RESULT_CANCELED:
                    Toast.makeText(this, "App download canceled.", Toast.LENGTH_LONG).show();
                    break;
                case ActivityResult.RESULT_IN_APP_UPDATE_FAILED:
                    Toast.makeText(this, "App download failed.", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Starts the flexible update flow only when an update is available and the configured type is
     * allowed. A failed intent send is ignored and other errors are printed.
     */
    private void inAppUpdate() {
        //For Flexible Update
        try {
            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {

                    //For Flexible Update
                    if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
                            // For a flexible update, use AppUpdateType.FLEXIBLE
                            && appUpdateInfo.isUpdateTypeAllowed(inAppUpdateType)) {

                        // Request the update.
                        try {

                            // Begin flexible update flow.
                            mAppUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    inAppUpdateType,
                                    MemberDashboardActivity.this,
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
     * Shows an indefinite snackbar whose INSTALL action calls completeUpdate, which installs the
     * downloaded update and restarts the app. Only a missing colour resource is caught.
     */
    private void popupSnackbarForCompleteUpdate() {
        //For Flexible Update

        try {
            Snackbar snackbar =
                    Snackbar.make(
                            findViewById(android.R.id.content),
                            "An update has just been downloaded.\nRestart to update",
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
     * Fills the address line from the device location. With both location permissions and an
     * enabled provider, it geocodes the last known location and falls back to a single fresh fix
     * when there is none. If location is off, it opens the system location settings; if
     * permissions are missing, it starts a permission request whose result arrives in
     * onRequestPermissionsResult.
     */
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
                            public void onComplete(@NonNull com.google.android.gms.tasks.Task<Location> task) {
                                // A null last location means the device has no cached fix, so a
                                // single new fix is requested instead.
                                Location location = task.getResult();
                                if (location == null) {
                                    requestNewLocationData();
                                } else {
                                    try {
                                        String latitudeTxt = "";
                                        String longitTxt = "";
                                        // The coordinates are turned into strings, stored as "lat"
                                        // and "lon", and parsed back to doubles; for example,
                                        // 12.97 becomes "12.97" and then 12.97 again.
                                        latitudeTxt = latitudeTxt + location.getLatitude();
                                        longitTxt = longitTxt + location.getLongitude();
                                        JSONObject joBJMainItem = new JSONObject();
                                        joBJMainItem.put("lat", latitudeTxt);
                                        joBJMainItem.put("lon", longitTxt);


                                        try {
                                            Double latitude = Util.parseDouble(joBJMainItem, "lat");
                                            Double longitude = Util.parseDouble(joBJMainItem, "lon");

                                            Geocoder geocoder = new Geocoder(MemberDashboardActivity.this, Locale.getDefault());
                                            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                                            // Only the first geocoder match is used, shown as
                                            // feature name, locality, admin area and country
                                            // separated by ", "; no match shows "Waiting for
                                            // Location".
                                            if (addresses.isEmpty()) {
                                                delivery_adress.setText("Waiting for Location");
                                            } else {
                                                if (addresses.size() > 0) {
                                                    delivery_adress.setText(
                                                           addresses.get(0).getFeatureName()
                                                                    + ", "
                                                                    + addresses.get(0).getLocality()
                                                                    + ", "
                                                                    + addresses.get(0).getAdminArea()
                                                                    + ", "
                                                                    + addresses.get(0).getCountryName());
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                );
            } else {
                // Location is off, so a toast asks for it and the system location settings screen
                // opens.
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

    // method to request for new location if last location is null
    private void requestNewLocationData() {

        // Initializing LocationRequest
        // object with appropriate methods
        LocationRequest mLocationRequest = new LocationRequest();
        // High accuracy, a 5 ms interval, no minimum gap and one update: the callback fires once
        // and the request then ends.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        // setting LocationRequest
        // on FusedLocationClient
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Looper.myLooper() delivers the callback on the calling thread's looper; when called from
        // the last-location callback, that is the main thread, where the address text is set.
        mFusedLocationClient.requestLocationUpdates(
                mLocationRequest, mLocationCallback,
                Looper.myLooper()
        );
    }

    /**
     * Geocodes the single fresh fix into the address line the same way as the last-location path
     * does.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {

            Location mLastLocation = locationResult.getLastLocation();

            try {
                String latitude = "";
                String longitude = "";
                latitude = latitude + mLastLocation.getLatitude();
                longitude = longitude + mLastLocation.getLongitude();

                JSONObject joBJMainItem = new JSONObject();
                joBJMainItem.put("lat", latitude);
                joBJMainItem.put("lon", longitude);

                /* Parse the user's latitude and longitude and pass them to the geocoder
                 * to show address, city and other details
                 */
                try {
                    Double latitudee = Util.parseDouble(joBJMainItem, "lat");
                    Double longitude_e = Util.parseDouble(joBJMainItem, "lon");

                    Geocoder geocoder = new Geocoder(MemberDashboardActivity.this, Locale.getDefault());
                    List<Address> addresses = geocoder.getFromLocation(latitudee, longitude_e, 1);
                    if (addresses.isEmpty()) {
                        delivery_adress.setText("Waiting for Location");
                    } else {
                        if (addresses.size() > 0) {
                            delivery_adress.setText(
                                    addresses.get(0).getFeatureName()
                                            + ", "
                                            + addresses.get(0).getLocality()
                                            + ", "
                                            + addresses.get(0).getAdminArea()
                                            + ", "
                                            + addresses.get(0).getCountryName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    // method to check for permissions
    private boolean checkPermissions() {
        // Both coarse and fine location must be granted; if either one is missing, the check
        // fails.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // method to requestfor permissions
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ID
        );
    }

    // method to check if location is enabled
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Location counts as enabled if either the GPS provider or the network provider is on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // If everything is alright then
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, which is the coarse permission given the order of the
        // request; on a grant, getLastLocation runs again and checks both permissions.
        if (requestCode == PERMISSION_ID) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation();
            }
        }
    }

    /**
     * Request code that ties the location permission request to its result.
     */
    int PERMISSION_ID = 44;

    /**
     * Replaces whatever is in the viewpagera container and records the change on the back stack;
     * every tab switch adds an entry, which super.onBackPressed in the close dialog pops.
     */
    private void loadFragment(Fragment fragment) {
        // load fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.viewpagera, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Title of the last selected bottom tab; it is null until the first tab selection runs.
     */
    String itemPlace;
    /**
     * Sequence number read as text in onCreate; it stays empty if the customer has no "_seq_no".
     */
    private String _cust_seq_no = "";
    /**
     * Action shared by the address request and ReceivefromService. Instance field initialisers run
     * at construction, before onCreate, so these values are ready even though they are declared
     * last.
     */
    String item_sale_list_service = "item.addrlist";
    /**
     * Action shared by the cart request and ReceivefromServiceCartData.
     */
    String cmplx_get_cart = "send.getPlaceOrder";
    /**
     * Index of the option preselected in both language dialogs: 0 for ENGLISH, 1 for the second
     * option.
     */
    int lang_selected;

}
