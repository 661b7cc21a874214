/*
 * Runs the signed-in sales dashboard screen. onCreate builds the toolbar, drawer, backdrop menu,
 * search bar, auto-advancing image slider, expandable action button and category grid, then starts
 * an in-app update check. The category grid is filled from local database rows. Server syncs go
 * through Util.callComplexServiceReturn with the item_all_sale_list_service action name, which is
 * also the action the BroadcastReceiver registered in onCreate listens for; that receiver rebuilds
 * the grid from the database. backdropShown is shared by clickMenu and updateIcon, and isOpen by
 * openClose, while onDestroy releases the timer, install listener and receiver that onCreate set
 * up.
 */
package com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard;

import static com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMainSignupSigninActivity;
import com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity;
import com.miravio.ifpomarket.ifpoext.IFPOMyPurchaseList;
import com.miravio.ifpomarket.ifpoext.IFPOMySalesList;
import com.miravio.ifpomarket.ifpoext.IFPOPostProducePurchase;
import com.miravio.ifpomarket.ifpoext.IFPOPostProduceSales;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.assets.AssetTabActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult.SalesDashboardSearchResultActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.adapter.GridViewSalesAdapter;
import com.miravio.ifpomarket.ifpoext.purchase.MyPurchaseItemListActivity;
import com.miravio.ifpomarket.ifpoext.sales.MySalesItemsListActivity;
import com.miravio.ifpomarket.ifpoext.userprofile.UserProfileActivity;
import com.miravio.ifpomarket.ifpoext.viewmoreitems.CategoryWiseItemListSearchActivity;
import com.miravio.ifpomarket.message.IFPOAllCutomerListActivity;
import com.miravio.ifpomarket.message.IFPOListChatActivity;
import com.miravio.ifpomarket.timeline.IFPOTimelineActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;
import com.miravio.ifpomarket.util.ViewPagerAdapterSlider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity expects getApplication() to be a MainApplication, which supplies the database
 * helper, the signed-in customer JSON and the sequence number used in sync requests.
 */
public class SaleIFPODashboardActivity extends AppCompatActivity {
    /**
     * Application object cast in onCreate; holds the customer JSON that the greeting, logout and
     * sign-in paths read or clear.
     */
    private MainApplication mainApp = null;
    /**
     * Database helper taken from mainApp; read for category rows and wiped by both logout paths.
     */
    private DBUtilities db = null;
    /**
     * This activity stored as a plain Activity, used as the context for the adapter, service calls
     * and the category click.
     */
    private Activity act = null;
    private Toolbar app_bar = null;
    /**
     * Flipped by every clickMenu call; updateIcon reads it to pick the close or menu icon, and
     * clickMenu reads it to pick the slide target.
     */
    private boolean backdropShown = false;
    private RelativeLayout reltv;
    LinearLayout lyMnu;
    DrawerLayout drawerLayout;
    FloatingActionButton fab;


    /// Initialize view variable
    private LinearLayoutCompat ly_prog = null;

    /// Store Server services
    private String item_all_sale_list_service = "ifpo.load.sale.data.all";
    /**
     * Holds the same action string as item_all_sale_list_service, so both requests in the sync
     * methods name the action the registered receiver listens for.
     */
    private String item_list_all_pur_service = "ifpo.load.sale.data.all";
    private TextView ifpo;
    private TextView my_sales;
    private TextView all_sales;
    private TextView all_prchse;
    private TextView my_buy;
    private TextView appntmnt;
    private TextView precrpton;
    private TextView prof;
    private TextView login;
    private TextView logout;

    /**
     * The four view animations are loaded in expandableFabBtn and played by openClose on the three
     * action buttons.
     */
    private Animation fab_open;
    private Animation fab_close;
    private Animation fab_clock;
    private Animation fab_anticlock;
    private FloatingActionButton fab_main, fab1_mail, fab2_share;
    private TextView textview_mail , textview_share;
    /**
     * Tracks whether the mini action buttons are expanded; openClose reads it to choose the close
     * or open branch and then flips it.
     */
    Boolean isOpen = false;
    TextView navUsername;
    ViewPager viewPager;
    LinearLayout sliderDotspanel;
    /**
     * One dot image per slider page, sized from the adapter count in loadViePager.
     */
    private ImageView[] dots;
    private int dotscount;
    /**
     * Drives the slider auto-advance; cancelled in onDestroy so it stops posting page changes once
     * the screen is gone.
     */
    private Timer sliderTimer;
    ImageView searchButton;
    LinearLayout search_bar;
    GridView gridView;

    RecyclerView rv_my_all_pur_post,rv_my_all_sale_post,rv_my_pur_post,rv_my_sale_post;
    LinearLayout ly_add_sale_post,ly_add_pur_post,ly_my_pur_post,ly_my_sale_post;
    GridViewSalesAdapter mAdapter;
    private static final int RC_APP_UPDATE = 11;
    /**
     * Request code 11 passed to startUpdateFlowForResult to tag the immediate-update request.
     */
    private static final int UPDATE_REQUEST_CODE = 11;
    AppUpdateManager appUpdateManager;
    private AppUpdateManager mAppUpdateManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_dashboard_demo_activity);
        act = this;
        mainApp = (MainApplication) getApplication();
        // The database helper must be set before loadAllSalesDataCatItem and the logout listeners
        // use it.
        db = mainApp.getDB();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        app_bar.setSubtitle("All Sales");
        app_bar.setSubtitleTextColor(Color.WHITE);
        // Subtitle and its colour are set on the toolbar before it becomes the support action bar.
        setSupportActionBar(app_bar);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        loadWidgets();
        loadViePager();
        // JO_User is read once here; onResume reads it again so the greeting tracks the current
        // customer.
        JSONObject JO_User = mainApp.getJoBJCustomer();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        navUsername = headerView.findViewById(R.id.cust_name);
        navUsername.setText("Hello, " + Util.parseString(JO_User, "cust_name"));

        // Tapping the drawer header closes the drawer first and then opens the profile screen, so
        // the drawer is already shut on return.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent i = new Intent(SaleIFPODashboardActivity.this, UserProfileActivity.class);
                startActivity(i);
            }
        });


         // These views are looked up only after setContentView, so each lookup here finds its view
         // in the inflated layout.
         ly_add_sale_post = findViewById(R.id.ly_add_sale_post);
         ly_add_pur_post = findViewById(R.id.ly_add_pur_post);
         ly_my_pur_post = findViewById(R.id.ly_my_pur_post);
         ly_my_sale_post = findViewById(R.id.ly_my_sale_post);
         rv_my_sale_post = findViewById(R.id.rv_my_sale_post);
         rv_my_pur_post = findViewById(R.id.rv_my_pur_post);
         rv_my_all_sale_post = findViewById(R.id.rv_my_all_sale_post);
         rv_my_all_pur_post = findViewById(R.id.rv_my_all_pur_post);


        ly_my_pur_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SaleIFPODashboardActivity.this, IFPOMyPurchaseList.class));
            }
        });

        ly_my_sale_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SaleIFPODashboardActivity.this, IFPOMySalesList.class));
            }
        });

        ly_add_pur_post.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SaleIFPODashboardActivity.this, IFPOPostProducePurchase.class));
            }
        });

        ly_add_sale_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SaleIFPODashboardActivity.this, IFPOPostProduceSales.class));
            }
        });

        // The navigation icon always opens the left drawer, even though updateIcon may have
        // swapped it to the close icon.
        app_bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // editText is captured by the listener below and read only when the search icon is tapped.
        EditText editText = findViewById(R.id.search_view);
        searchButton = findViewById(R.id.search_items);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; a single space has length 1, passes, and is
                // sent as the search term.
                if(editText.length()>0) {
                    Intent search = new Intent(getApplicationContext(), SalesDashboardSearchResultActivity.class);
                    search.putExtra("search", editText.getText().toString());
                    startActivity(search);
                }
                else
                {
                    // An empty field gets an inline error instead of an empty search being
                    // started.
                    editText.setError("search by keyword");
                }
            }
        });

        // Registered here and unregistered in onDestroy; any broadcast with this action rebuilds
        // the category grid.
        registerReceiver(ReceivefromAllSalesService,
                new IntentFilter(item_all_sale_list_service));

        // Order matters: loadWidgets has already set gridView for listListener, and the receiver
        // is registered before the first grid load.
        expandableFabBtn();
        loadAllSalesDataCatItem();
        setNavigationClick();
        listListener();
        inAppUpdate();
    }

    /**
     * Asks the Play in-app update API for update info and, when it succeeds, may start an
     * immediate update flow. A download listener is also registered so a finished download can be
     * completed from a snackbar.
     */
    private void inAppUpdate() {
        // Initialize
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // Returns a task that delivers the update info.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Logs the available version code at error level on every successful check,
                // whether or not an update follows.
                Log.e("AVAILABLE_VERSION_CODE", appUpdateInfo.availableVersionCode() + "");
                // The flow starts only when an update is available and the immediate type is
                // allowed; in every other case nothing is shown.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)) {
                    // Request the update
                    try {
                        // Starts the full-screen immediate update flow over this activity, tagged
                        // with request code 11.
                        appUpdateManager.startUpdateFlowForResult(
                                // Pass the info returned by 'getAppUpdateInfo()'.
                                appUpdateInfo,
                                IMMEDIATE,
                                // The current activity making the update request.
                                SaleIFPODashboardActivity.this,
                                // Include a request code to later monitor this update request.
                                UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException ignored) {
                    }
                }
            }
        });
        // The install listener is registered even when no flow was started; onDestroy unregisters
        // it.
        appUpdateManager.registerListener(installStateUpdatedListener);
    }

    /**
     * On a DOWNLOADED install state it shows the restart snackbar; each other state is only
     * logged.
     */
    InstallStateUpdatedListener installStateUpdatedListener = installState -> {
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            // After the update is downloaded, show a notification
            // and request user confirmation to restart the app.
            popupSnackbarForCompleteUpdate();
        } else {
            Log.e("UPDATE", "Not downloaded yet");
        }
    };

    /**
     * The snackbar stays until acted on (LENGTH_INDEFINITE), and its restart action calls
     * completeUpdate to install the downloaded update.
     */
    private void popupSnackbarForCompleteUpdate() {
        Snackbar snackbar =
                Snackbar.make(
                        findViewById(android.R.id.content),
                        "Update almost finished!",
                        Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(getString(R.string.restart), view -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(getResources().getColor(R.color.appclr));
        snackbar.show();
    }

    /**
     * Each drawer item is checked by its own if and opens its screen. Returning false means
     * NavigationView does not mark the tapped item as selected.
     */
    private void setNavigationClick() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {

                        int id = item.getItemId();
                        if (id == R.id.nav_message) {
                            Intent intent = new Intent(SaleIFPODashboardActivity.this, IFPOListChatActivity.class);
                            startActivity(intent);
                        }
                        if (id == R.id.nav_timeline) {
                            Intent i = new Intent(SaleIFPODashboardActivity.this, IFPOTimelineActivity.class);
                            startActivity(i);
                        }
                        if (id == R.id.nav_mysales) {
                            Intent intent = new Intent(SaleIFPODashboardActivity.this, MySalesItemsListActivity.class);
                            startActivity(intent);
                        }
                        if (id == R.id.nav_addSales) {
                            Intent intent = new Intent(SaleIFPODashboardActivity.this, IFPOPostProduceSales.class);
                            startActivity(intent);
                        }
                        if (id == R.id.nav_addPurchase) {
                            Intent intent = new Intent(SaleIFPODashboardActivity.this, IFPOPostProducePurchase.class);
                            startActivity(intent);
                        }
                        // This screen is the all-sales list, so that item only closes the drawer
                        // instead of starting a new activity.
                        if (id == R.id.nav_allsales) {
                            drawerLayout.closeDrawer(Gravity.LEFT);
                        }
                        if (id == R.id.nav_mypurchase) {
                            Intent intent = new Intent(SaleIFPODashboardActivity.this, MyPurchaseItemListActivity.class);
                            startActivity(intent);
                        }
                        // The all-purchases dashboard replaces this one: finish removes this
                        // screen from the back stack.
                        if (id == R.id.nav_allpurchase) {
                            Intent intent = new Intent(SaleIFPODashboardActivity.this, AllPurchaseItemsDashboardActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        if (id == R.id.nav_fpo) {
                            Intent intent = new Intent(SaleIFPODashboardActivity.this, IFPOAllCutomerListActivity.class);
                            startActivity(intent);
                        }
                        if (id == R.id.nav_assets) {
                            Intent assets = new Intent(SaleIFPODashboardActivity.this, AssetTabActivity.class);
                            startActivity(assets);
                        }
                        // Clears all local data and the in-memory customer before opening sign-in,
                        // then finishes so back cannot return to this signed-in screen.
                        if (id == R.id.nav_login) {
                            db.deleteAll();
                            mainApp.setJoBJCustomer(null);
                            Intent login = new Intent(SaleIFPODashboardActivity.this, IFPOMainSignupSigninActivity.class);
                            startActivity(login);
                            finish();
                        }
                        return false;
                    }
                });
    }

    /**
     * Toggles the backdrop. Running animations are stopped first so a quick second tap starts from
     * the current position instead of fighting the old animation. The icon is updated, then the
     * main layout slides over 500 ms to the menu's height or back to 0. Example: with lyMnu 400 px
     * tall, the first tap moves reltv to translationY 400 and the next tap returns it to 0.
     */
    private void clickMenu() {
        backdropShown = !backdropShown;
        // Cancel the existing animations
        this.animatorSet.removeAllListeners();
        this.animatorSet.end();
        this.animatorSet.cancel();
        this.animator.cancel();
        updateIcon();

        // getHeight is 0 until lyMnu has been laid out, so a tap before layout slides by nothing.
        this.animator = ObjectAnimator.ofFloat(reltv, "translationY",
                backdropShown ? lyMnu.getHeight() : 0);
        this.animator.setDuration(500);
        // interpolator is null by default, so the animator keeps its default timing unless one is
        // assigned.
        if (this.interpolator != null) {
            this.animator.setInterpolator(this.interpolator);
        }

        animatorSet.play(this.animator);



        animator.start();
    }

    /**
     * Sets up the image slider: one dot per adapter page, a page-change listener that redraws the
     * dots, and a timer that advances the page every three seconds.
     */
    private void loadViePager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        sliderDotspanel = (LinearLayout) findViewById(R.id.SliderDots);
        ViewPagerAdapterSlider viewPagerAdapterSlider = new ViewPagerAdapterSlider(this);
        viewPager.setAdapter(viewPagerAdapterSlider);
        // Dot count equals the adapter's page count; with zero pages no dots are added.
        dotscount = viewPagerAdapterSlider.getCount();
        dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Margins are raw pixels (8 left and right), not density-scaled.
            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);

            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));

            // On each page change every dot is redrawn with active_dot, then the dot at the
            // selected position gets non_active_dot.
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

        // TimerTask runs on the timer's background thread, so the page change is posted to the
        // ViewPager to run on the UI thread.
        TimerTask sliderTimerTask = new TimerTask() {
            @Override
            public void run() {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps past the last page. Example: with 3 dots and current page 2, (2+1)
                        // % 3 = 0, so the slider returns to the first page.
                        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % dots.length);
                    }
                });
            }
        };

        sliderTimer = new Timer();
        // First advance after 3000 ms, then every 3000 ms until onDestroy cancels the timer.
        sliderTimer.schedule(sliderTimerTask, 3000, 3000);

    }

    /**
     * Looks up the layout views and wires the backdrop menu entries. Each entry except login first
     * calls clickMenu so the backdrop toggles before any navigation.
     */
    private void loadWidgets() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        search_bar = (LinearLayout) findViewById(R.id.search_bar);
        reltv = (RelativeLayout) findViewById(R.id.main_ly);
        lyMnu = (LinearLayout) findViewById(R.id.ly_mnu);
        gridView = (GridView) findViewById(R.id.gridView);
        logout = (TextView) findViewById(R.id.logout);
        // Logout clears the database and the customer, opens the splash screen and finishes this
        // activity.
        logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickMenu();

                db.deleteAll();
                mainApp.setJoBJCustomer(null);

                Intent intent = new Intent(SaleIFPODashboardActivity.this, IFPOMainSplashActivity.class);
                startActivity(intent);
                finish();

            }
        });

        my_buy = (TextView) findViewById(R.id.mybuy);
        my_buy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickMenu();
                Intent intent = new Intent(SaleIFPODashboardActivity.this, MyPurchaseItemListActivity.class);
                startActivity(intent);
            }
        });

        my_sales = (TextView) findViewById(R.id.mysale);
        my_sales.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickMenu();
                Intent intent = new Intent(SaleIFPODashboardActivity.this, MySalesItemsListActivity.class);
                startActivity(intent);
            }
        });

        all_sales = (TextView) findViewById(R.id.allsales);
        all_sales.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickMenu();
               // This is already the all-sales screen, so the entry only toggles the backdrop;
               // updateIcon repeats what clickMenu already did.
               updateIcon();
            }
        });

        all_prchse = (TextView) findViewById(R.id.allbuy);
        all_prchse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickMenu();
                Intent intent = new Intent(SaleIFPODashboardActivity.this, AllPurchaseItemsDashboardActivity.class);
                startActivity(intent);
            }
        });

        // login is looked up but given no click listener here.
        login = (TextView) findViewById(R.id.login);


        appntmnt = (TextView) findViewById(R.id.apnt_hist);
        appntmnt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickMenu();

                Intent intent = new Intent(SaleIFPODashboardActivity.this, IFPOAllCutomerListActivity.class);
                startActivity(intent);

            }
        });

        // precrpton only toggles the backdrop and opens no screen.
        precrpton = (TextView) findViewById(R.id.presc);
        precrpton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickMenu();
            }
        });

        prof = (TextView) findViewById(R.id.prof);
        prof.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickMenu();
                Intent intent = new Intent(SaleIFPODashboardActivity.this, IFPOListChatActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Shows the close icon while the backdrop is open and the branded menu icon while it is
     * closed.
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
        getMenuInflater().inflate(R.menu.toolbar_menu_dashboard_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sync menu item runs the sync that passes the progress view.
        if (item.getItemId() == R.id.sync) {
            syncAllSalesData();
        }
        // Toggles the search bar between GONE and VISIBLE; if it is INVISIBLE, neither branch
        // changes it.
        if (item.getItemId() == R.id.search_bar) {
            if(search_bar.getVisibility()==View.GONE) {
                search_bar.setVisibility(View.VISIBLE);
            }
            else if(search_bar.getVisibility()==View.VISIBLE){
                search_bar.setVisibility(View.GONE);

            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * These three fields are created at declaration so the first clickMenu call has real objects
     * to cancel; clickMenu later replaces animator.
     */
    private Interpolator interpolator = null;
    private AnimatorSet animatorSet = new AnimatorSet();
    private ObjectAnimator animator = new ObjectAnimator();
    /**
     * Back closes this dashboard outright.
     */
    @Override
    public void onBackPressed() {
            finish();
            super.onBackPressed();
    }

    /**
     * Releases what onCreate set up: the timer stops posting page changes, and the install
     * listener and the receiver are unregistered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (sliderTimer != null) {
            sliderTimer.cancel();
        }
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateUpdatedListener);
        }

        try {
            // unregisterReceiver throws when the receiver is not registered; setjOBJAllSelectItem
            // shares this try, so it is skipped if the unregister throws.
            unregisterReceiver(ReceivefromAllSalesService);
            mainApp.setjOBJAllSelectItem(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the local database on key1 for rows with type cat_master_image_data and status ACT.
     * Each row becomes a string map, and a new adapter is built on every call, so the grid always
     * shows the current database contents. An empty result gives an empty grid, and any failure is
     * only printed.
     */
    private void loadAllSalesDataCatItem() {

        try {

            JSONArray jArryCat = new JSONArray();
            try {

                JSONObject JO_Fltr = new JSONObject();
                JO_Fltr.put("type", "cat_master_image_data");
                JO_Fltr.put("status", "ACT");

                jArryCat = db.getNOSQLDataDynQry("key1", JO_Fltr,
                        null, null);

                ArrayList<HashMap<String, String>> dataMapList = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> dataMap = new HashMap<String, String>();

                for (int i = 0; i < jArryCat.length(); i++) {

                    JSONObject data = jArryCat.getJSONObject(i);
                    HashMap<String, String> map = Util.toMap(data);

                    dataMapList.add(map);

                }
                // Same gridView view as the field, looked up again by id.
                GridView grdview = (GridView) findViewById(R.id.gridView);

                // The adapter also receives the sale-list service action string along with the row
                // maps.
                mAdapter = new GridViewSalesAdapter(act,
                        R.id.gridView, dataMapList, item_all_sale_list_service);
                grdview.setAdapter(mAdapter);
                // Util.setGridViewHeight is applied with 3 after the adapter is set, so it works
                // on the new item count.
                Util.setGridViewHeight(grdview, 3);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * On a grid tap, the tapped item's map is converted to JSON and its cat_nm value is passed to
     * the category item list screen.
     */
    public void listListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                GridViewSalesAdapter adapter = (GridViewSalesAdapter) arg0.getAdapter();

                HashMap<String, String> map = adapter.getItem(position);

                JSONObject data = new JSONObject(map);

                Intent intent;
                intent = new Intent(act, CategoryWiseItemListSearchActivity.class);
                intent.putExtra("cat_nm", Util.parseString(data, "cat_nm"));
                act.startActivity(intent);
            }
        });
    }

    /**
     * Sends two requests, get_item_for_dvc with an empty body and get_all_cat_nm_image_data with
     * the customer sequence number, both naming the action the registered receiver listens for.
     * ly_prog is passed here, unlike the variant used on resume.
     */
    public void syncAllSalesData() {
        JSONObject _request = new JSONObject();

        Util util = new Util();
        util.callComplexServiceReturn(act, ly_prog, null,
                "get_item_for_dvc", item_list_all_pur_service, null,
                _request, null, mainApp, false);


        /// load category list
        JSONObject _requestIF = new JSONObject();
        try {
            // The customer sequence number from mainApp scopes the category request.
            _requestIF.put("_cust_seq_no", mainApp.getSeqNo());
            util = new Util();
            util.callComplexServiceReturn(act, ly_prog, null,
                    "get_all_cat_nm_image_data", item_all_sale_list_service, null,
                    _requestIF, null, mainApp, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same two requests as syncAllSalesData but with null instead of ly_prog; onResume calls it on
     * every return to the foreground.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject _request = new JSONObject();

        Util util = new Util();
        util.callComplexServiceReturn(act, null, null,
                "get_item_for_dvc", item_list_all_pur_service, null,
                _request, null, mainApp, false);


        /// load category list
        JSONObject _requestIF = new JSONObject();
        try {
            _requestIF.put("_cust_seq_no", mainApp.getSeqNo());
            util = new Util();
            util.callComplexServiceReturn(act, null, null,
                    "get_all_cat_nm_image_data", item_all_sale_list_service, null,
                    _requestIF, null, mainApp, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /// Initialize Broadcasting listener to server action
    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver() {

        // Ignores the intent's contents and simply rebuilds the grid from the database; exceptions
        // are printed, not rethrown.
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
     * Looks up the main and two mini action buttons, their labels and the four animations, then
     * wires them. The main button toggles the menu, and each mini button opens its post screen and
     * then toggles the menu.
     */
    public void expandableFabBtn(){

        fab_main = (FloatingActionButton)findViewById(R.id.fab);
        fab1_mail = (FloatingActionButton)findViewById(R.id.fab1);
        fab2_share = (FloatingActionButton)findViewById(R.id.fab2);

        fab_close = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fab_open);
        fab_clock = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_fab_clock);
        fab_anticlock = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_fab_anticlock);

        textview_mail = (TextView)findViewById(R.id.textview_mail);
        textview_share = (TextView)findViewById(R.id.textview_share);

        fab_main.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                openClose();
            }
        });

        // The share button opens the sales post form and the mail button opens the purchase post
        // form; openClose then flips the menu state.
        fab2_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SaleIFPODashboardActivity.this,IFPOPostProduceSales.class));
                openClose();
            }
        });
        fab1_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SaleIFPODashboardActivity.this,IFPOPostProducePurchase.class));
                openClose();
            }
        });
    }
    /**
     * When open, it hides the labels, plays the close and anticlockwise animations and makes the
     * mini buttons unclickable. When closed, it does the reverse. Once openClose has run, the mini
     * buttons take taps only while the menu is open.
     */
    private void openClose(){
        if(isOpen){
            textview_mail.setVisibility(View.INVISIBLE);
            textview_share.setVisibility(View.INVISIBLE);

            fab2_share.startAnimation(fab_close);
            fab1_mail.startAnimation(fab_close);
            fab_main.startAnimation(fab_anticlock);
            fab2_share.setClickable(false);
            fab1_mail.setClickable(false);

            isOpen=false;
        }
        else{
            textview_mail.setVisibility(View.VISIBLE);
            textview_share.setVisibility(View.VISIBLE);

            fab2_share.startAnimation(fab_open);
            fab1_mail.startAnimation(fab_open);
            fab_main.startAnimation(fab_clock);
            fab2_share.setClickable(true);
            fab1_mail.setClickable(true);

            isOpen=true;
        }

    }

    /**
     * Runs after onCreate and on each return, re-reading the customer for the greeting and syncing
     * without the progress view.
     */
    @Override
    protected void onResume() {
        super.onResume();

        JSONObject JO_User = mainApp.getJoBJCustomer();
        navUsername.setText("Hello, " + Util.parseString(JO_User, "cust_name"));
        syncAllSalesDatawithoutsync();
    }
}
