/*
 * Shows the marketplace dashboard for a user who has not signed in. It has an auto-advancing image
 * slider, a grid of product categories read from the local database, a keyword search box, a
 * navigation drawer and an expandable floating button. The grid is built from local data in
 * onCreate. It is rebuilt whenever a broadcast with the sale-data action arrives, and the same
 * action string is handed to the two remote service calls that onResume and the sync menu item
 * start. Most account-only actions just show a sign-in prompt. Login, logout and the drawer header
 * leave this screen for the sign-in or splash screens. The slider timer and the receiver are
 * released in onDestroy.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMainSignupSigninActivity;
import com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity;
import com.miravio.ifpomarket.ifpoext.IFPOMyPurchaseList;
import com.miravio.ifpomarket.ifpoext.IFPOMySalesList;
import com.miravio.ifpomarket.ifpoext.IFPOPostProducePurchase;
import com.miravio.ifpomarket.ifpoext.IFPOPostProduceSales;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult.WithoutLoginSalesDashboardSearchResultActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.WithoutLoginPurchaseDashboardActivtiy;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.adapter.GridViewSalesAdapter;
import com.miravio.ifpomarket.ifpoext.viewmoreitems.WithoutLoginSalesCategoryWiseListActivity;
import com.miravio.ifpomarket.message.IFPOCustomerListWithoutLogin;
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
 * Callbacks reach the application object, its database and this activity through the mainApp, db
 * and act fields, so onCreate must set those three before any listener or receiver can fire.
 */
public class WithoutLoginCustomerDashboardActivity extends AppCompatActivity {
    private MainApplication mainApp;
    private DBUtilities db;
    Activity act;
    /**
     * Progress view handed to the service calls started from the sync menu item; the onResume
     * variant passes null in its place.
     */
    private LinearLayoutCompat ly_prog = null;
    /**
     * Broadcast action string. It is the filter of the receiver that reloads the grid, it goes to
     * the grid adapter, and it is the action argument of the category image service call.
     */
    private String item_all_sale_list_service = "ifpo.load.sale.data.all";
    /**
     * Holds the same action string as the field above, so the item service call is tied to the
     * same receiver.
     */
    private String item_list_all_pur_service = "ifpo.load.sale.data.all";

    private Toolbar app_bar;


    private TextView my_sales, my_buy, all_sales, all_prchse;
    TextView textview_mail, textview_share;
    FloatingActionButton fab;
    private FloatingActionButton fab1_mail, fab2_share;
    private FloatingActionButton fab_main;
    private Animation fab_open, fab_close, fab_clock, fab_anticlock;


    LinearLayout ly_my_sale_post, ly_add_sale_post, ly_my_pur_post, ly_add_pur_post, search_bar;


    TextView customer_name, customer_email;
    ImageView customer_image;

    RecyclerView rv_my_sale_post, rv_my_pur_post, rv_my_all_pur_post;

    private GridViewSalesAdapter mAdapter;

    GridView gridView;

    ImageView searchButton;

    private TextView prof, appntmnt, precrpton;


    ViewPager viewPager;
    LinearLayout sliderDotspanel;
    private int dotscount;
    /**
     * One indicator image per slider page, created in loadViePager; its length is the modulus the
     * auto-advance timer wraps on.
     */
    private ImageView[] dots;
    /**
     * Background timer that advances the slider; onDestroy cancels it.
     */
    private Timer slider;
    DrawerLayout drawerLayout;
    /**
     * Tracks whether the mini floating buttons are expanded; openClose reads it and flips it on
     * each tap.
     */
    Boolean isOpen = false;


    private TextView logout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen in a fixed order: the layout and application database first, then the
        // widgets and slider, the listeners, the receiver and finally the first grid load from
        // local data.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_without_login_customer_dashboard);
        act = this;

        mainApp = (MainApplication) this.getApplication();
        db = mainApp.getDB();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);


        // Must run before listListener, which attaches its click handler to the gridView field
        // that loadWidgets assigns.
        loadWidgets();
        loadViePager();


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);
        customer_name = (TextView) findViewById(R.id.cust_name);

        // Tapping the drawer header sends the guest to sign in. It finishes this screen first, so
        // back from sign-in does not return here.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                WithoutLoginCustomerDashboardActivity.this.finish();
                startActivity(new Intent(WithoutLoginCustomerDashboardActivity.this, IFPOMainSignupSigninActivity.class));
            }
        });

        app_bar.setSubtitleTextColor(Color.WHITE);


        ly_add_sale_post = (LinearLayout) findViewById(R.id.ly_add_sale_post);
        ly_add_pur_post = (LinearLayout) findViewById(R.id.ly_add_pur_post);
        ly_my_pur_post = (LinearLayout) findViewById(R.id.ly_my_pur_post);
        ly_my_sale_post = (LinearLayout) findViewById(R.id.ly_my_sale_post);

        rv_my_sale_post = (RecyclerView) findViewById(R.id.rv_my_sale_post);
        rv_my_pur_post = (RecyclerView) findViewById(R.id.rv_my_pur_post);
        rv_my_all_pur_post = (RecyclerView) findViewById(R.id.rv_my_all_pur_post);

        ly_my_pur_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WithoutLoginCustomerDashboardActivity.this, IFPOMyPurchaseList.class));
            }
        });

        ly_my_sale_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WithoutLoginCustomerDashboardActivity.this, IFPOMySalesList.class));
            }
        });

        ly_add_pur_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WithoutLoginCustomerDashboardActivity.this, IFPOPostProducePurchase.class));
            }
        });

        ly_add_sale_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WithoutLoginCustomerDashboardActivity.this, IFPOPostProduceSales.class));
            }
        });


        // The toolbar navigation icon toggles the drawer, closing it when it is open and opening
        // it otherwise.
        app_bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        final EditText editText = (EditText) findViewById(R.id.search_view);
        searchButton = (ImageView) findViewById(R.id.search_items);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search needs at least one typed character. An empty box only shows an inline
                // error and no screen opens.
                if (editText.length() > 0) {
                    Intent intent = new Intent(getApplicationContext(), WithoutLoginSalesDashboardSearchResultActivity.class);
                    // The raw typed text goes to the search result screen under the "search"
                    // extra.
                    intent.putExtra("search", editText.getText().toString());
                    startActivity(intent);
                } else {
                    editText.setError("search by keyword");
                }
            }
        });

        // Registered here, before onResume starts its first service calls, so broadcasts carrying
        // this action can reach the receiver and rebuild the grid.
        registerReceiver(ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service));


        expandableFabBtn();

        listListener();

        // First grid fill, from whatever category rows are already in the local database. Later
        // refreshes come through the receiver.
        loadAllSalesDataCatItem();


        setNavigationClick();


    }

    /**
     * Maps drawer items to guest behaviour. Mail, timeline, my sales, my purchases and both add
     * items close the drawer and only show a sign-in snackbar. All sales just closes the drawer,
     * since this screen is the sales dashboard. All purchases switches to the purchase dashboard
     * and finishes this screen. The member list opens on top without finishing. Login clears the
     * local database and the stored customer before going to sign-in.
     */
    private void setNavigationClick() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        int id = menuItem.getItemId();
                        if (id == R.id.nav_message) {
                            drawerLayout.closeDrawer(Gravity.LEFT);

                            Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();

                        }
                        if (id == R.id.nav_timeline) {
                            drawerLayout.closeDrawer(Gravity.LEFT);

                            Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();

                        }
                        if (id == R.id.nav_mysales) {
                            drawerLayout.closeDrawer(Gravity.LEFT);
                            Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
                        }
                        if (id == R.id.nav_allsales) {
                            drawerLayout.closeDrawer(Gravity.LEFT);

                        }
                        if (id == R.id.nav_mypurchase) {
                            drawerLayout.closeDrawer(Gravity.LEFT);
                            Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
                        }
                        if (id == R.id.nav_allpurchase) {
                            Intent intent = new Intent(WithoutLoginCustomerDashboardActivity.this, WithoutLoginPurchaseDashboardActivtiy.class);
                            startActivity(intent);
                            WithoutLoginCustomerDashboardActivity.this.finish();
                        }
                        if (id == R.id.nav_addSales) {
                            drawerLayout.closeDrawer(Gravity.LEFT);

                            Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();

                        }
                        if (id == R.id.nav_addPurchase) {
                            drawerLayout.closeDrawer(Gravity.LEFT);
                            Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
                        }
                        if (id == R.id.nav_fpo) {
                            Intent intent = new Intent(WithoutLoginCustomerDashboardActivity.this, IFPOCustomerListWithoutLogin.class);
                            startActivity(intent);
                        }

                        if (id == R.id.nav_login) {
                            db.deleteAll();
                            mainApp.setJoBJCustomer(null);
                            Intent intent = new Intent(WithoutLoginCustomerDashboardActivity.this, IFPOMainSignupSigninActivity.class);
                            startActivity(intent);
                            WithoutLoginCustomerDashboardActivity.this.finish();
                        }

                        // Returning false tells NavigationView not to mark the tapped item as
                        // selected.
                        return false;
                    }

                });

    }

    /**
     * Builds the slider from ViewPagerAdapterSlider, adds one indicator image per page to the dots
     * panel and starts a timer that moves to the next page.
     */
    private void loadViePager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        sliderDotspanel = (LinearLayout) findViewById(R.id.SliderDots);
        ViewPagerAdapterSlider viewPagerAdapter = new ViewPagerAdapterSlider(WithoutLoginCustomerDashboardActivity.this);
        viewPager.setAdapter(viewPagerAdapter);
        dotscount = viewPagerAdapter.getCount();
        dots = new ImageView[dotscount];
        for (int i = 0; i < dotscount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);
            sliderDotspanel.addView(dots[i], params);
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
        // Advance the slider to the next page every 3 seconds
        TimerTask schedule = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the timer's own thread, so the page change is posted
                // to the ViewPager to run on the UI thread.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps from the last page to the first. With 4 pages and page 3 showing,
                        // (3 + 1) % 4 = 0. The page count must be non-zero for this modulo.
                        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % (dots.length));
                    }
                });
            }
        };

        slider = new Timer();
        // First advance after 3000 ms, then every 3000 ms until onDestroy cancels the timer.
        slider.schedule(schedule, 3000, 3000);

    }


    /**
     * Looks up the header and search views and wires the logout text. Logout wipes the local
     * database and the in-memory customer, then restarts at the splash screen and finishes this
     * one.
     */
    private void loadWidgets() {
        customer_name = (TextView) findViewById(R.id.cust_name);
        customer_email = (TextView) findViewById(R.id.cust_email);
        customer_image = (ImageView) findViewById(R.id.cust_image);
        search_bar = (LinearLayout) findViewById(R.id.search_bar);



        gridView = (GridView) findViewById(R.id.gridView);


        /*-------Logout-----*/

        logout = (TextView) findViewById(R.id.logout);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.deleteAll();
                mainApp.setJoBJCustomer(null);
                Intent intent = new Intent(WithoutLoginCustomerDashboardActivity.this, IFPOMainSplashActivity.class);
                startActivity(intent);
                WithoutLoginCustomerDashboardActivity.this.finish();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_dashboard_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        JSONObject json = new JSONObject();



        // The sync item starts both remote service calls with the progress view shown.
        if (item.getItemId() == R.id.sync) {


            syncAllSalesData();
        }
        if (item.getItemId() == R.id.search_bar) {
            // Toggles the search bar between GONE and VISIBLE. A bar in any other visibility
            // state, such as INVISIBLE, is left as it is.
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
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops it from posting page changes to a destroyed pager.
        super.onDestroy();
        if (slider != null) {
            slider.cancel();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch logs it, but the selected-item reset on the next line is then
        // skipped.
        try {
            unregisterReceiver(ReceivefromAllSalesService);


            mainApp.setjOBJAllSelectItem(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Rebuilds the category grid from the local database. It queries on key1 for rows whose type
     * is cat_master_image_data and whose status is ACT, and converts each JSON row to a string map
     * with Util.toMap. A fresh adapter replaces the old one on every call, so the grid always
     * mirrors the current query result, and an empty result gives an empty grid. Any exception is
     * only logged and leaves the previous adapter in place.
     */
    private void loadAllSalesDataCatItem() {
        try {
            JSONArray jsonArray = new JSONArray();

            try {
                JSONObject jsonCond = new JSONObject();
                jsonCond.put("type", "cat_master_image_data");
                jsonCond.put("status", "ACT");
                jsonArray = db.getNOSQLDataDynQry("key1", jsonCond, null, null);

                ArrayList<HashMap<String, String>> map_lis = new ArrayList<>();
                HashMap<String, String> map = new HashMap<>();

                for (int i = 0; i < jsonArray.length(); i++) {

                    map_lis.add(Util.toMap(jsonArray.getJSONObject(i)));

                }

                GridView gridView = (GridView) findViewById(R.id.gridView);

                // The action string passed here is the same one the receiver listens for.
                mAdapter = new GridViewSalesAdapter(act, R.id.gridView, map_lis, item_all_sale_list_service);
                gridView.setAdapter(mAdapter);
                // Resizes the grid after the adapter is set, with 3 as the second argument to
                // Util.setGridViewHeight.
                Util.setGridViewHeight(gridView, 3);


            } catch (JSONException e1) {
                e1.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each broadcast with the sale-data action re-reads the local database and rebuilds the grid.
     * The broadcast intent's own contents are not read.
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

    public void listListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Gets the tapped row's map from the adapter and wraps it in a JSONObject so that
                // Util.parseString can pull out cat_nm for the category list screen.
                HashMap<String, String> map = ((GridViewSalesAdapter) parent.getAdapter()).getItem(position);
                JSONObject jsonMap = new JSONObject(map);

                Intent intent = new Intent(act, WithoutLoginSalesCategoryWiseListActivity.class);
                intent.putExtra("cat_nm", Util.parseString(jsonMap, "cat_nm"));
                act.startActivity(intent);
            }
        });
    }

    /**
     * Starts two remote calls through Util.callComplexServiceReturn, get_item_for_dvc and
     * get_all_cat_nm_image_data, each with an empty JSON body and both carrying the shared
     * sale-data action. The ly_prog progress view is passed to both. Only the second call sits
     * inside a try, so an exception from the first skips the second.
     */
    public void syncAllSalesData() {

        JSONObject jsonMebers = new JSONObject();
        Util util = new Util();
        util.callComplexServiceReturn(act,
                ly_prog,
                null,
                "get_item_for_dvc",
                item_list_all_pur_service,
                null,
                jsonMebers,
                null,
                mainApp,
                false);


        JSONObject json3 = new JSONObject();


        try {
            Util util3 = new Util();
            util3.callComplexServiceReturn(act,
                    ly_prog,
                    null,
                    "get_all_cat_nm_image_data",
                    item_all_sale_list_service,
                    null,
                    json3,
                    null,
                    mainApp,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Same two service calls as syncAllSalesData, but null replaces the progress view. onResume
     * uses it, so the refresh on every return to this screen shows no progress view.
     */
    public void syncAllSalesDatawithoutSync() {

        JSONObject jsonMebers = new JSONObject();
        Util util = new Util();
        util.callComplexServiceReturn(act,
                null,
                null,
                "get_item_for_dvc",
                item_list_all_pur_service,
                null,
                jsonMebers,
                null,
                mainApp,
                false);


        JSONObject json3 = new JSONObject();

        try {
            Util util3 = new Util();
            util3.callComplexServiceReturn(act,
                    null,
                    null,
                    "get_all_cat_nm_image_data",
                    item_all_sale_list_service,
                    null,
                    json3,
                    null,
                    mainApp,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


/*Expndble Fab button*/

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
                openClose();
                Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
            }
        });

        fab1_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClose();
                Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
            }
        });

    }

    /**
     * When expanded, hides the labels, plays the close and anticlockwise animations and makes the
     * mini buttons unclickable. Otherwise it does the reverse. Example: the first tap finds isOpen
     * false, so it expands and sets isOpen to true, and the next tap collapses.
     */
    private void openClose() {
        if (isOpen) {
            textview_mail.setVisibility(View.INVISIBLE);
            textview_share.setVisibility(View.INVISIBLE);
            fab2_share.startAnimation(fab_close);
            fab1_mail.startAnimation(fab_close);
            fab_main.startAnimation(fab_anticlock);
            // Clickability follows the expanded state so that collapsed mini buttons ignore taps.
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

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one right after onCreate, so the remote data
        // is requested each time the screen comes to the front.
        syncAllSalesDatawithoutSync();
    }
}
