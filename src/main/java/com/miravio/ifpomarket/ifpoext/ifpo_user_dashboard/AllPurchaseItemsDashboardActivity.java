/*
 * Shows the logged-in customer a dashboard of purchase categories, backed by a shared
 * MainApplication and its local DBUtilities store. onCreate first binds the views, starts the
 * auto-advancing image slider and fills the category grid from locally stored records. It then
 * registers a receiver for the all-purchase action string, and that receiver rebuilds the grid
 * from the store. onResume and the toolbar sync item both pass the same action string and the
 * customer sequence number to Util.callComplexServiceReturn. The drawer, the backdrop menu, the
 * expandable floating buttons and the search bar only start other activities, and onDestroy
 * cancels the slider timer and unregisters the receiver.
 */
package com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMainSignupSigninActivity;
import com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity;
import com.miravio.ifpomarket.ifpoext.IFPOMyPurchaseList;
import com.miravio.ifpomarket.ifpoext.IFPOMySalesList;
import com.miravio.ifpomarket.ifpoext.IFPOPostProducePurchase;
import com.miravio.ifpomarket.ifpoext.IFPOPostProduceSales;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.assets.AssetTabActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult.PurchaseDashboardSearchResultActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.adapter.GridViewSalesAdapter;
import com.miravio.ifpomarket.ifpoext.purchase.AllPurchaseItemsListActivity;
import com.miravio.ifpomarket.ifpoext.purchase.MyPurchaseItemListActivity;
import com.miravio.ifpomarket.ifpoext.sales.MySalesItemsListActivity;
import com.miravio.ifpomarket.ifpoext.userprofile.UserProfileActivity;
import com.miravio.ifpomarket.ifpoext.viewmoreitems.CategoryWisePurchaseItemListActivity;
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
 * Single screen whose UI state lives in the fields below and is shared by the click listeners, the
 * timer task and the broadcast receiver.
 */
public class AllPurchaseItemsDashboardActivity extends AppCompatActivity
{
    private Activity act;
    private MainApplication mainApp;
    private DBUtilities db;
    private Toolbar app_bar;
    LinearLayout lyMnu;
    LinearLayout search_bar;
    DrawerLayout drawerLayout;
    private RelativeLayout reltv;
    GridView gridView;
    ViewPager viewPager;
    LinearLayout sliderDotspanel;
    /**
     * Number of slider pages, copied from the adapter in loadViePager and used as the bound for
     * the dot-repainting loop.
     */
    private int dotscount;
    /**
     * One indicator image per slider page, in page order, so dots[i] always matches page i.
     */
    private ImageView[] dots;
    /**
     * Created in loadViePager and cancelled in onDestroy, so no slide change is posted after the
     * activity is gone.
     */
    private Timer timer;
    /**
     * Starts false and is flipped by each clickMenu call; updateIcon and the slide offset of reltv
     * are both derived from it.
     */
    private boolean backdropShown = false;

    private LinearLayoutCompat ly_prog = null;
    private String item_list_sale_service = "ifpo.load.sale.data";
    private String item_list_pur_service = "ifpo.load.pur.data";
    private String item_all_sale_list_service = "ifpo.load.sale.data.all";
    /**
     * Registered as the receiver's filter in onCreate and passed to both sync calls, so these
     * places share one action string.
     */
    private String item_list_all_pur_service = "ifpo.load.purchase.data.all";

    private TextView login;
    private TextView my_sales;
    private TextView my_buy;
    private TextView all_sales;
    private TextView all_prchse;
    TextView navUsername;

    private TextView appntmnt;
    private TextView precrpton;
    private TextView prof;
    private TextView logout,ifpo;
    FloatingActionButton fab;
    /**
     * Replaced or ended on every clickMenu call so a new slide never overlaps the previous one.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private ObjectAnimator animator = new ObjectAnimator();
    /**
     * Left null here, so clickMenu keeps the animator's default interpolator.
     */
    private Interpolator interpolator = null;
    GridViewSalesAdapter mAdapter;

    LinearLayout ly_add_sale_post, ly_add_pur_post, ly_my_pur_post, ly_my_sale_post;

    RecyclerView rv_my_sale_post;
    RecyclerView rv_my_pur_post;
    RecyclerView rv_my_all_sale_post;
    RecyclerView rv_my_all_pur_post;

    private FloatingActionButton fab_main, fab1_mail, fab2_share;
    TextView textview_mail, textview_share;
    private Animation fab_open, fab_close, fab_clock, fab_anticlock;
    /**
     * Expanded state of the floating buttons, starting collapsed; openClose reads it and then
     * flips it.
     */
    Boolean isOpen = false;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before any findViewById below, otherwise every lookup returns null.
        setContentView(R.layout.activity_all_purchase_items_dashboard);

        act = this;

        mainApp = (MainApplication) getApplication();
        // The same store is read by loadAllPurchaseDataCatItem and cleared on logout.
        db = mainApp.getDB();

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        app_bar.setSubtitle("All Purchase");
        app_bar.setSubtitleTextColor(Color.WHITE);

        // Makes app_bar the action bar so onCreateOptionsMenu inflates its items into this
        // toolbar.
        setSupportActionBar(app_bar);

        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        // loadWidgets must come before listListener and clickMenu, because it assigns gridView,
        // drawerLayout, reltv and lyMnu, which those use.
        loadWidgets();
        loadViePager();

        JSONObject joBJCustomer = mainApp.getJoBJCustomer();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        View headerView = navigationView.getHeaderView(0);
        navUsername = (TextView) headerView.findViewById(R.id.cust_name);
        // The greeting is set again in onResume, so it follows any change to the customer object
        // made while this screen was hidden.
        navUsername.setText("Hello, "+ Util.parseString(joBJCustomer,"cust_name"));

        // Closes the drawer first so it is not left open when the user comes back from the profile
        // screen.
        headerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(AllPurchaseItemsDashboardActivity.this, UserProfileActivity.class);
                startActivity(intent);
            }
        });

        ly_add_sale_post = (LinearLayout) findViewById(R.id.ly_add_sale_post);
        ly_add_pur_post = (LinearLayout) findViewById(R.id.ly_add_pur_post);
        ly_my_pur_post = (LinearLayout) findViewById(R.id.ly_my_pur_post);
        ly_my_sale_post = (LinearLayout) findViewById(R.id.ly_my_sale_post);
        rv_my_sale_post = (RecyclerView) findViewById(R.id.rv_my_sale_post);
        rv_my_pur_post = (RecyclerView) findViewById(R.id.rv_my_pur_post);
        rv_my_all_sale_post = (RecyclerView) findViewById(R.id.rv_my_all_sale_post);
        rv_my_all_pur_post = (RecyclerView) findViewById(R.id.rv_my_all_pur_post);

        // The four shortcut tiles open the customer's own lists or the posting screens directly,
        // without touching the drawer or backdrop.
        ly_my_pur_post.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(AllPurchaseItemsDashboardActivity.this, IFPOMyPurchaseList.class));
            }
        });
        ly_my_sale_post.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(AllPurchaseItemsDashboardActivity.this, IFPOMySalesList.class));
            }
        });
        ly_add_pur_post.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(AllPurchaseItemsDashboardActivity.this, IFPOPostProducePurchase.class));
            }
        });
        ly_add_sale_post.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(AllPurchaseItemsDashboardActivity.this, IFPOPostProduceSales.class));
            }
        });

        // Toggles the side drawer; the icon itself is only swapped by updateIcon, which is called
        // from clickMenu.
        app_bar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        final EditText editText = (EditText) findViewById(R.id.search_view);
        final ImageView search = (ImageView) findViewById(R.id.search_items);
        search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Counts characters, so any non-empty text, including only spaces, is sent as the
                // "search" extra; empty text only shows an inline error.
                if (editText.length() > 0)
                {
                    Intent intent = new Intent(getApplicationContext(), PurchaseDashboardSearchResultActivity.class);
                    intent.putExtra("search", editText.getText().toString());
                    startActivity(intent);
                }
                else
                {
                    editText.setError("Please enter Items");
                }
            }
        });

        appntmntOnClick();
        prescrptionOnClick();
        profileOnClick();

        // The receiver stays registered from here until onDestroy, including while the screen is
        // in the background.
        registerReceiver(ReceivefromAllPurService, new IntentFilter(item_list_all_pur_service));

        expandableFabBtn();

        // Fills the grid from whatever is already stored locally, before the first sync in
        // onResume.
        loadAllPurchaseDataCatItem();

        // Attached after the grid has its adapter; the listener reads the adapter from the parent
        // view at click time, so later reloads are picked up.
        listListener();

        setNavigationClick();
    }

    /**
     * Each menu id is checked in its own if, so exactly one branch runs per tap because ids are
     * distinct.
     */
    private void setNavigationClick()
    {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
            @Override public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                int id = menuItem.getItemId();
                Intent intent;

                if (id == R.id.nav_message) {
                    intent = new Intent(AllPurchaseItemsDashboardActivity.this, IFPOListChatActivity.class);
                    startActivity(intent);
                }

                if (id == R.id.nav_timeline) {
                    intent = new Intent(AllPurchaseItemsDashboardActivity.this, IFPOTimelineActivity.class);
                    startActivity(intent);
                }

                if (id == R.id.nav_mysales) {
                    intent = new Intent(AllPurchaseItemsDashboardActivity.this, MySalesItemsListActivity.class);
                    startActivity(intent);
                }

                if (id == R.id.nav_addSales) {
                    intent = new Intent(AllPurchaseItemsDashboardActivity.this, IFPOPostProduceSales.class);
                    startActivity(intent);
                }

                if (id == R.id.nav_addPurchase) {
                    intent = new Intent(AllPurchaseItemsDashboardActivity.this, IFPOPostProducePurchase.class);
                    startActivity(intent);
                }

                // Switching to the all-sales dashboard replaces this screen: it finishes so back
                // does not return here.
                if (id == R.id.nav_allsales) {

                    intent = new Intent(AllPurchaseItemsDashboardActivity.this, SaleIFPODashboardActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (id == R.id.nav_mypurchase) {
                    intent = new Intent(AllPurchaseItemsDashboardActivity.this, MyPurchaseItemListActivity.class);
                    startActivity(intent);
                }

                // This screen is already the all-purchase view, so the item only closes the
                // drawer.
                if (id == R.id.nav_allpurchase) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }

                if (id == R.id.nav_fpo) {
                    intent = new Intent(AllPurchaseItemsDashboardActivity.this, IFPOAllCutomerListActivity.class);
                    startActivity(intent);
                }

                if (id == R.id.nav_assets) {
                    intent = new Intent(AllPurchaseItemsDashboardActivity.this, AssetTabActivity.class);
                    startActivity(intent);
                }

                // Logout clears the local store and the cached customer before opening sign-in,
                // then finishes so back cannot reopen a signed-out dashboard.
                if (id == R.id.nav_login) {
                    db.deleteAll();
                    mainApp.setJoBJCustomer(null);
                    intent = new Intent(AllPurchaseItemsDashboardActivity.this, IFPOMainSignupSigninActivity.class);
                    startActivity(intent);
                    finish();
                }

                // Returning false means the tapped item is not shown as selected in the drawer.
                return false;
            }
        });
    }

    /**
     * Flips backdropShown, stops any slide still running, swaps the toolbar icon, then slides
     * reltv down by the menu height to reveal lyMnu or back to 0 to hide it. Example: with lyMnu
     * 400 px tall, the first call animates translationY to 400 over 500 ms; the next call animates
     * it back to 0.
     */
    private void clickMenu()
    {
        backdropShown = !backdropShown;

        // Listeners are removed before end so ending the old set fires no callbacks, and the old
        // animator is cancelled so two animations never drive translationY at once.
        animatorSet.removeAllListeners();
        animatorSet.end();
        animatorSet.cancel();
        animator.cancel();

        updateIcon();

        // The target is read at call time; before the first layout pass getHeight is 0, so the
        // slide would not move.
        animator = ObjectAnimator.ofFloat(reltv, "translationY", backdropShown ? lyMnu.getHeight() : 0);
        animator.setDuration(500);
        if (interpolator != null)
        {
            animator.setInterpolator(interpolator);
        }
        animatorSet.play(animator);
        animator.start();
    }

    /**
     * Builds the slider, one indicator dot per page, the page-change listener that repaints the
     * dots, and a timer that advances the pager.
     */
    private void loadViePager()
    {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        sliderDotspanel = (LinearLayout) findViewById(R.id.SliderDots);

        ViewPagerAdapterSlider viewPagerAdapter = new ViewPagerAdapterSlider(this);
        viewPager.setAdapter(viewPagerAdapter);

        // The adapter must report at least one page, because the timer task below divides by
        // dots.length.
        dotscount = viewPagerAdapter.getCount();
        dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++)
        {
            dots[i] = new ImageView(this);
            // Every dot starts with active_dot; the dot of the page on screen is given
            // non_active_dot, which is how the current page is marked here.
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);
            sliderDotspanel.addView(dots[i], params);
            // Marks page 0, which the pager shows first, as current.
            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int i, float v, int i1)
                {
                }

                @Override
                public void onPageSelected(int i)
                {
                    // Resets every dot and then marks only the selected one. Example: with 3 pages
                    // and page 2 selected, dots 0 and 1 get active_dot and dot 2 gets
                    // non_active_dot.
                    for (int i1 = 0; i1 < dotscount; i1++)
                    {
                        dots[i1].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
                    }
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));
                }

                @Override
                public void onPageScrollStateChanged(int i)
                {
                }
            });
        }

        // TimerTask runs on the Timer's own thread, so the page change is posted to the pager to
        // run on the UI thread.
        TimerTask tasker = new TimerTask()
        {
            @Override
            public void run()
            {
                viewPager.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Wraps past the last page. Example: with 3 pages and page 2 showing, (2 +
                        // 1) % 3 = 0 returns to the first page.
                        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % dots.length);
                    }
                });
            }
        };
        timer = new Timer();
        // The first advance happens 3 seconds after creation, then one every 3 seconds.
        timer.schedule(tasker, 3000, 3000);
    }

    /**
     * Binds the shared layout views and the backdrop menu entries; every entry that navigates
     * first calls clickMenu so the backdrop toggles before the next screen opens.
     */
    private void loadWidgets()
    {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        reltv = (RelativeLayout) findViewById(R.id.main_ly);
        search_bar = (LinearLayout) findViewById(R.id.search_bar);
        gridView = (GridView) findViewById(R.id.gridView);

        lyMnu = (LinearLayout) findViewById(R.id.ly_mnu);

        logout = (TextView) findViewById(R.id.logout);
        // Clears the local store and cached customer like the drawer logout, but opens the splash
        // screen instead of sign-in, and finishes this activity.
        logout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                db.deleteAll();
                mainApp.setJoBJCustomer(null);
                Intent intent = new Intent(AllPurchaseItemsDashboardActivity.this, IFPOMainSplashActivity.class);
                startActivity(intent);
                finish();
            }
        });
        my_buy = (TextView) findViewById(R.id.mybuy);
        my_buy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickMenu();
                Intent intent = new Intent(AllPurchaseItemsDashboardActivity.this, MyPurchaseItemListActivity.class);
                startActivity(intent);
            }
        });

        my_sales = (TextView) findViewById(R.id.mysale);
        my_sales.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickMenu();
                Intent intent = new Intent(AllPurchaseItemsDashboardActivity.this, MySalesItemsListActivity.class);
                startActivity(intent);
            }
        });

        all_sales = (TextView) findViewById(R.id.allsales);
        all_sales.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickMenu();
                startActivity(new Intent(AllPurchaseItemsDashboardActivity.this, com.miravio.ifpomarket.ifpoext.sales.AllSalesItemsListActivity.class));
            }
        });
        all_prchse = (TextView) findViewById(R.id.allbuy);
        all_prchse.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickMenu();
                Intent intent = new Intent(AllPurchaseItemsDashboardActivity.this, AllPurchaseItemsListActivity.class);
                startActivity(intent);
            }
        });

        login = (TextView) findViewById(R.id.login);

        appntmnt = (TextView) findViewById(R.id.apnt_hist);

        appntmnt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickMenu();
                Intent intent = new Intent(AllPurchaseItemsDashboardActivity.this, IFPOAllCutomerListActivity.class);
                startActivity(intent);
            }
        });

        precrpton = (TextView) findViewById(R.id.presc);

        // Only toggles the backdrop; it opens no screen.
        precrpton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickMenu();
            }
        });

        prof = (TextView) findViewById(R.id.prof);

        prof.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickMenu();
                Intent intent = new Intent(AllPurchaseItemsDashboardActivity.this, IFPOListChatActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Called from clickMenu after the flip, so the close icon shows while the backdrop is open and
     * the branded menu icon shows while it is closed.
     */
    public void updateIcon()
    {
        if (backdropShown)
        {
            app_bar.setNavigationIcon(R.drawable.close_menu);
        }
        else
        {
            app_bar.setNavigationIcon(R.drawable.branded_menu);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.toolbar_menu_dashboard_main, menu);
        return true;
    }

    /**
     * Sync starts a remote fetch that also receives the progress view; the search item toggles the
     * search bar between GONE and VISIBLE and leaves it alone if it is INVISIBLE.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        JSONObject jObj = new JSONObject();

        if (item.getItemId() == R.id.sync)
        {
            syncAllPurData();
        }

        if (item.getItemId() == R.id.search_bar)
        {
            if (search_bar.getVisibility() == View.GONE)
                search_bar.setVisibility(View.VISIBLE);
            else if (search_bar.getVisibility() == View.VISIBLE)
                search_bar.setVisibility(View.GONE);
        }

        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    /**
     * Stops the slider timer and releases the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (timer != null)
        {
            timer.cancel();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the selected-item reset sits in the same try, so it is skipped if that
        // throws.
        try
        {
            unregisterReceiver(ReceivefromAllPurService);
            mainApp.setjOBJAllSelectItem(null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Queries the local store for records whose type is cat_master_image_data and whose status is
     * ACT, converts each to a string map and shows them in the grid. Called from onCreate and from
     * the receiver, and each call replaces the adapter.
     */
    private void loadAllPurchaseDataCatItem()
    {
        try
        {
            // If the query or any conversion throws, the catch blocks leave the grid with its
            // previous adapter.
            JSONArray arrReturn = new JSONArray();

            try
            {
                JSONObject whereCond = new JSONObject();
                whereCond.put("type", "cat_master_image_data");
                whereCond.put("status", "ACT");
                arrReturn = db.getNOSQLDataDynQry("key1", whereCond, null, null);

                //Convert each JSONObject to a HashMap for the adapter
                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> map;
                // An empty result gives an empty list, so the grid is cleared rather than left
                // unchanged.
                for (int i = 0; i < arrReturn.length(); i++)
                {
                    map = Util.toMap(arrReturn.getJSONObject(i));
                    list.add(map);
                }

                gridView = (GridView) findViewById(R.id.gridView);
                // The adapter is built with the all-sale action string, not the all-purchase one.
                mAdapter = new GridViewSalesAdapter(act, R.id.gridView, list, item_all_sale_list_service);
                gridView.setAdapter(mAdapter);

                Util.setGridViewHeight(gridView, 3);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * On a grid tap, opens the category-wise purchase list for the tapped category, passing its
     * cat_nm as an extra.
     */
    public void listListener()
    {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter is read from the parent at click time, so the tap maps to the list
                // most recently set by loadAllPurchaseDataCatItem.
                HashMap<String, String> item = ((GridViewSalesAdapter) parent.getAdapter()).getItem(position);
                // The map is wrapped in a JSONObject so Util.parseString can read cat_nm the same
                // way it reads other JSON records.
                JSONObject jObj = new JSONObject(item);

                Intent intent = new Intent(act, CategoryWisePurchaseItemListActivity.class);
                intent.putExtra("cat_nm", Util.parseString(jObj, "cat_nm"));
                act.startActivity(intent);
            }
        });
    }

    private BroadcastReceiver ReceivefromSalesService = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    };
    private BroadcastReceiver ReceivefromPurService = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    };
    /**
     * Reloads the grid from the local store whenever a broadcast with item_list_all_pur_service
     * arrives; the intent's extras are not read.
     */
    private BroadcastReceiver ReceivefromAllPurService = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                loadAllPurchaseDataCatItem();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    };

    private void appntmntOnClick()
    {
    }

    private void prescrptionOnClick()
    {
    }

    private void profileOnClick()
    {
    }

    /**
     * Sends the customer sequence number under _cust_seq_no with the operation
     * get_all_cat_nm_image_data, the all-purchase action string and ly_prog.
     */
    public void syncAllPurData()
    {
        JSONObject jObj = new JSONObject();

        // A JSONException from put lands in the catch, and then no service call is made.
        try
        {
            jObj.put("_cust_seq_no", mainApp.getSeqNo());

            new Util().callComplexServiceReturn
                    (
                            act
                            , ly_prog
                            , null
                            , "get_all_cat_nm_image_data"
                            , item_list_all_pur_service
                            , null
                            , jObj
                            , null
                            , mainApp
                            , false
                    );
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same request as syncAllPurData, except that null is passed where ly_prog is passed there;
     * onResume uses this form on every return to the screen.
     */
    public void syncAllPurDatawithoutsync()
    {
        JSONObject jObj = new JSONObject();

        try
        {
            jObj.put("_cust_seq_no", mainApp.getSeqNo());

            new Util().callComplexServiceReturn
                    (
                            act
                            , null
                            , null
                            , "get_all_cat_nm_image_data"
                            , item_list_all_pur_service
                            , null
                            , jObj
                            , null
                            , mainApp
                            , false
                    );
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads the four floating-button animations, binds the two small buttons and their labels, and
     * wires the main button to openClose.
     */
    public void expandableFabBtn()
    {
        fab_main = (FloatingActionButton) findViewById(R.id.fab);
        fab1_mail = (FloatingActionButton) findViewById(R.id.fab1);
        fab2_share = (FloatingActionButton) findViewById(R.id.fab2);

        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_clock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_fab_clock);
        fab_anticlock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_fab_anticlock);

        textview_mail = (TextView) findViewById(R.id.textview_mail);
        textview_share = (TextView) findViewById(R.id.textview_share);

        fab_main.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openClose();
            }
        });

        // Each small button opens its posting screen and then calls openClose to collapse the
        // menu.
        fab2_share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Despite the field name, this button opens the sales posting screen.
                Intent intent = new Intent(AllPurchaseItemsDashboardActivity.this, IFPOPostProduceSales.class);
                startActivity(intent);
                openClose();
            }
        });

        fab1_mail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Despite the field name, this button opens the purchase posting screen.
                Intent intent = new Intent(AllPurchaseItemsDashboardActivity.this, IFPOPostProducePurchase.class);
                startActivity(intent);
                openClose();
            }
        });
    }

    /**
     * Flips between expanded and collapsed: labels become visible or invisible, the small buttons
     * play their open or close animation while the main button rotates, and clickability is set to
     * match. After any call, the small buttons are clickable exactly when isOpen is true.
     */
    private void openClose()
    {
        if (isOpen)
        {
            textview_mail.setVisibility(View.INVISIBLE);
            textview_share.setVisibility(View.INVISIBLE);

            fab2_share.startAnimation(fab_close);
            fab1_mail.startAnimation(fab_close);
            fab_main.startAnimation(fab_anticlock);

            fab2_share.setClickable(false);
            fab1_mail.setClickable(false);

            isOpen = false;
        }
        else
        {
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
     * Runs after onCreate and on each return to the foreground: it starts a sync without the
     * progress view and refreshes the greeting from the cached customer object.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        syncAllPurDatawithoutsync();

        JSONObject joBJCustomer = mainApp.getJoBJCustomer();
        navUsername.setText("Hello, "+ Util.parseString(joBJCustomer,"cust_name"));
    }
}
