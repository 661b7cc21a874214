/*
 * Runs the all-purchase dashboard for a visitor who has not signed in. onCreate builds the
 * toolbar, a backdrop menu, an auto-advancing image slider, the navigation drawer, a search box
 * and a floating action menu, then fills a grid of category tiles from the local database.
 * onResume asks the server to refresh purchase items and category images, using the same broadcast
 * action that onCreate registers a receiver for, and onDestroy stops the slider timer and
 * unregisters that receiver. Actions that need an account show a "Please SignIn" prompt, while the
 * sign-in entries clear the local database and the customer object before opening the sign-in
 * screen.
 */
package com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard;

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
import android.view.MenuInflater;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMainSignupSigninActivity;
import com.miravio.ifpomarket.ifpoext.IFPOMyPurchaseList;
import com.miravio.ifpomarket.ifpoext.IFPOMySalesList;
import com.miravio.ifpomarket.ifpoext.IFPOPostProducePurchase;
import com.miravio.ifpomarket.ifpoext.IFPOPostProduceSales;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult.WithoutLoginPurchaseDashboardSearchResultActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.adapter.GridViewSalesAdapter;
import com.miravio.ifpomarket.ifpoext.viewmoreitems.WithoutLoginPurchaseCategoryWiseItemListActivity;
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
 * One screen that owns every listener, animation and service call for the visitor's purchase view;
 * state is kept in fields that onCreate fills in a fixed order.
 */
public class WithoutLoginPurchaseDashboardActivtiy extends AppCompatActivity {

    /**
     * The activity itself, handed to the grid adapter, the grid click handler and the Util service
     * calls as their context.
     */
    private Activity act;
    ViewPager viewPager;
    LinearLayout sliderDotspanel;
    private ImageView[] dots;
    private int dotscount;
    /**
     * Whether the backdrop menu is open; clickMenu flips it and updateIcon reads it to choose the
     * navigation icon.
     */
    private boolean backdropShown = false;
    /**
     * Created in loadViePager and cancelled in onDestroy so the slider task stops with the screen.
     */
    private Timer timer;
    private RelativeLayout reltv;
    LinearLayout ly_my_pur_post;
    LinearLayout ly_my_sale_post;
    LinearLayout search_bar;

    LinearLayout ly_add_sale_post;
    LinearLayout ly_add_pur_post;

    private DBUtilities db;
    private MainApplication mainApp;

    GridView gridView;
    private LinearLayoutCompat ly_prog = null;
    /**
     * Action string handed to GridViewSalesAdapter when the category grid is built.
     */
    private String item_all_sale_list_service = "ifpo.load.sale.data.all";
    /**
     * Used both as the action for the two sync service calls and as the IntentFilter action
     * registered in onCreate, so the two must stay equal.
     */
    private String item_list_all_pur_service = "ifpo.load.purchase.data.all";
    private TextView login, ifpo;
    private TextView logout;
    private TextView my_buy, my_sales, appntmnt, precrpton, prof, all_sales, all_prchse;

    private Toolbar app_bar;

    LinearLayout lyMnu;


    RecyclerView rv_my_sale_post;
    RecyclerView rv_my_pur_post;

    RecyclerView rv_my_all_sale_post;
    RecyclerView rv_my_all_pur_post;


    /**
     * Holds the most recent backdrop animation so the next clickMenu call can stop it before
     * starting another.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private ObjectAnimator animator = new ObjectAnimator();
    /**
     * Left null, so clickMenu applies no custom interpolator and the animator keeps its default.
     */
    private Interpolator interpolator = null;

    DrawerLayout drawerLayout;
    TextView customer_name;
    TextView customer_email;
    FloatingActionButton fab;
    GridViewSalesAdapter mAdapter;
    TextView textview_mail,textview_share;

    private FloatingActionButton fab_main,fab1_mail,fab2_share;
    private Animation fab_open,fab_close,fab_clock,fab_anticlock;
    /**
     * State of the floating action menu, starting closed; only openClose changes it.
     */
    Boolean isOpen = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.without_login_purchase_activtiy);

        act = this;
        // The database comes from the application object, so this screen shares it with the rest
        // of the app rather than opening its own.
        mainApp = (MainApplication) getApplication();
        db = mainApp.getDB();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        app_bar.setSubtitle("All Purchase");
        setSupportActionBar(app_bar);
        // Progress view passed only to the manual sync from the toolbar menu; the automatic sync
        // in onResume passes null.
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);


        // loadWidgets must run first: it assigns reltv and lyMnu used by clickMenu and gridView
        // used later by listListener.
        loadWidgets();
        // Builds the slider and starts its timer, so the slider begins advancing as soon as the
        // screen is created.
        loadViePager();
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        customer_name = findViewById(R.id.cust_name);
        // Tapping the drawer header closes the drawer, finishes this screen and opens sign-in, so
        // back from sign-in does not return here.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
                finish();
                Intent intent = new Intent(WithoutLoginPurchaseDashboardActivtiy.this, IFPOMainSignupSigninActivity.class);
                startActivity(intent);
            }
        });
        app_bar.setSubtitleTextColor(Color.WHITE);
        ly_add_sale_post = (LinearLayout) findViewById(R.id.ly_add_sale_post);
        ly_add_pur_post = (LinearLayout) findViewById(R.id.ly_add_pur_post);
        ly_my_pur_post = (LinearLayout) findViewById(R.id.ly_my_pur_post);
        ly_my_sale_post = (LinearLayout) findViewById(R.id.ly_my_sale_post);
        rv_my_sale_post = (RecyclerView) findViewById(R.id.rv_my_sale_post);
        rv_my_pur_post = (RecyclerView) findViewById(R.id.rv_my_pur_post);
        rv_my_all_sale_post = (RecyclerView) findViewById(R.id.rv_my_all_sale_post);
        rv_my_all_pur_post = (RecyclerView) findViewById(R.id.rv_my_all_pur_post);



       // These four shortcuts open their screens directly, without the sign-in prompt the drawer
       // and backdrop entries show.
       ly_my_pur_post.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent = new Intent(WithoutLoginPurchaseDashboardActivtiy.this, IFPOMyPurchaseList.class);
               startActivity(intent);
           }
       });

        ly_my_sale_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithoutLoginPurchaseDashboardActivtiy.this, IFPOMySalesList.class);
                startActivity(intent);
            }
        });


        ly_add_pur_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithoutLoginPurchaseDashboardActivtiy.this, IFPOPostProducePurchase.class);
                startActivity(intent);
            }
        });
        ly_add_sale_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(WithoutLoginPurchaseDashboardActivtiy.this, IFPOPostProduceSales.class);
                startActivity(intent);
            }
        });
        // The toolbar navigation icon toggles the drawer open or shut depending on its current
        // state.
        app_bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else
                    drawerLayout.openDrawer(Gravity.START);

            }
        });


        final EditText searchview = (EditText) findViewById(R.id.search_view);
        ImageView searchBth = (ImageView) findViewById(R.id.search_items);

        searchBth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty box is rejected; any character, a single space included, counts as
                // input and is sent as the "search" extra.
                if (searchview.length() > 0) {
                    Intent intent = new Intent(getApplicationContext(), WithoutLoginPurchaseDashboardSearchResultActivity.class);
                    intent.putExtra("search", searchview.getText().toString());
                    startActivity(intent);
                } else {
                    searchview.setError("Please enter Items");
                }
            }
        });

        appntmntOnClick();
        prescrptionOnClick();
        profileOnClick();

        // Paired with unregisterReceiver in onDestroy; the action string must match
        // item_list_all_pur_service used by the sync calls.
        registerReceiver(ReceivefromAllPurService, new IntentFilter(item_list_all_pur_service));

        // The grid is filled before listListener attaches its handler, and that handler casts the
        // grid's adapter to GridViewSalesAdapter, which loadAllPurchaseDataCatItem sets.
        expandableFabBtn();
         loadAllPurchaseDataCatItem();
         setNavigationClick();
         listListener();
    }
    private void setNavigationClick() {

        NavigationView navView = findViewById(R.id.nav_view);
        // Each menu id is tested by its own if, and the listener returns false, so the tapped
        // entry is not shown as selected.
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                int nid = menuItem.getItemId();
                if (nid == R.id.nav_message) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
                }
                if (nid == R.id.nav_timeline) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();

                }
                if (nid == R.id.nav_mysales) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
                }

                // Switches to the sales dashboard of this package and finishes this one, so the
                // two dashboards do not stack on the back stack.
                if (nid == R.id.nav_allsales) {
                    Intent intent = new Intent(WithoutLoginPurchaseDashboardActivtiy.this, WithoutLoginSalesDashboardActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (nid == R.id.nav_addSales) {


                    drawerLayout.closeDrawer(Gravity.LEFT);
                    Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
                }
                if (nid == R.id.nav_addPurchase) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();


                }
                if (nid == R.id.nav_mypurchase) {

                    drawerLayout.closeDrawer(Gravity.LEFT);
                    Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();


                }
                // This screen already shows all purchases, so the entry only closes the drawer.
                if (nid == R.id.nav_allpurchase) {

                    drawerLayout.closeDrawer(Gravity.LEFT);

                }
                if (nid == R.id.nav_fpo) {
                    Intent intent = new Intent(WithoutLoginPurchaseDashboardActivtiy.this, IFPOCustomerListWithoutLogin.class);
                    startActivity(intent);
                }

                // Signing in starts by clearing the local database and the cached customer, then
                // finishes this screen after opening sign-in.
                if (nid == R.id.nav_login) {
                    db.deleteAll();
                    mainApp.setJoBJCustomer(null);
                    Intent intent = new Intent(WithoutLoginPurchaseDashboardActivtiy.this, IFPOMainSignupSigninActivity.class);
                    startActivity(intent);
                    finish();
                }
                return false;
            }
        });
    }

    private void clickMenu() {

        // The flag flips before updateIcon so the icon already reflects the new state when it is
        // drawn.
        backdropShown = !backdropShown;

        // Cancel the existing animations
        animatorSet.removeAllListeners();
        // Stopping the previous set and animator first keeps two slides from fighting when the
        // menu is tapped quickly.
        animatorSet.end();
        animatorSet.cancel();
        animator.cancel();

        updateIcon();

        // Opening slides reltv down by the menu's measured height, e.g. a 400 px menu gives
        // translationY 400; closing returns it to 0.
        int translateHeight = backdropShown ? lyMnu.getHeight() : 0;

        // With a single target value ofFloat starts from reltv's current translation, so a
        // reversed slide continues from wherever the last one stopped.
        animator = ObjectAnimator.ofFloat(reltv, "translationY", translateHeight);
        animator.setDuration(500);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        // The new animator is recorded in animatorSet so the next call can stop it, then started
        // on its own.
        animatorSet.play(animator);
        animator.start();
    }

    private void loadViePager() {

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        sliderDotspanel = (LinearLayout) findViewById(R.id.SliderDots);

        ViewPagerAdapterSlider viewPagerAdapter = new ViewPagerAdapterSlider(this);

        viewPager.setAdapter(viewPagerAdapter);

        // One dot per slider page, taken from the adapter's page count.
        dotscount = viewPagerAdapter.getCount();
        dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(this);
            // Every dot begins with active_dot; the current page's dot is then given
            // non_active_dot.
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);

            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));
            // On each page change all dots are reset to active_dot and only the selected position
            // gets non_active_dot.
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

        // Advances the slider to the next page every 3 seconds.
        TimerTask sliderTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the page change is posted to the
                // ViewPager to run on the UI thread.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps to the first page after the last, e.g. with 3 pages current item 2
                        // becomes (2 + 1) % 3 = 0.
                        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % dots.length);
                    }
                });

            }
        };
        timer = new Timer();
        // First advance happens 3000 ms after start, then repeats at a fixed 3000 ms period until
        // the timer is cancelled.
        timer.schedule(sliderTask, 3000, 3000);
    }


    private void loadWidgets() {


        search_bar = (LinearLayout) findViewById(R.id.search_bar);

        // reltv is the layer clickMenu slides, and lyMnu's height sets how far it moves.
        reltv = (RelativeLayout) findViewById(R.id.main_ly);
        lyMnu = (LinearLayout) findViewById(R.id.ly_mnu);

        gridView = (GridView) findViewById(R.id.gridView);

        logout = (TextView) findViewById(R.id.logout);
        // Closes the backdrop, clears the local database and the cached customer, then opens
        // sign-in and finishes this screen.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                db.deleteAll();
                mainApp.setJoBJCustomer(null);
                Intent intent = new Intent(WithoutLoginPurchaseDashboardActivtiy.this, IFPOMainSignupSigninActivity.class);
                startActivity(intent);
                finish();
            }
        });
        my_buy = (TextView) findViewById(R.id.mybuy);
        // clickMenu already updates the icon; the second updateIcon call applies the same icon
        // again before the prompt is shown.
        my_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                updateIcon();
                Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();

            }
        });

        my_sales = (TextView) findViewById(R.id.mysale);
        my_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                updateIcon();
                Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();

            }
        });

        all_sales = (TextView) findViewById(R.id.allsales);
        all_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();

                // Opens the WithoutLoginSalesDashboardActivity of the parent package, while the
                // drawer's all-sales entry opens the class of this package, and this screen is not
                // finished here.
                Intent intent = new Intent(WithoutLoginPurchaseDashboardActivtiy.this, com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.WithoutLoginSalesDashboardActivity.class);
                startActivity(intent);
            }
        });

        all_prchse = (TextView) findViewById(R.id.allbuy);
        // Already on the purchase view, so this entry only closes the backdrop.
        all_prchse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                updateIcon();
            }
        });


        // Only looked up; no listener is attached to it in this class.
        login = (TextView) findViewById(R.id.login);

        appntmnt = (TextView) findViewById(R.id.apnt_hist);
        appntmnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                updateIcon();

                Toast.makeText(getApplicationContext(), "Please SignIn for FPO's", Toast.LENGTH_SHORT).show();

            }
        });

        // Only toggles the backdrop; no screen is opened.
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
                // Opens sign-in without finishing, so back returns to this dashboard.
                Intent newIntent = new Intent(WithoutLoginPurchaseDashboardActivtiy.this, IFPOMainSignupSigninActivity.class);
                startActivity(newIntent);

            }
        });
    }


    public void updateIcon() {

        // close_menu while the backdrop is open, branded_menu while it is closed.
        if (backdropShown) {
            app_bar.setNavigationIcon(R.drawable.close_menu);
        } else {
            app_bar.setNavigationIcon(R.drawable.branded_menu);
        }
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.toolbar_menu_dashboard_main, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        JSONObject jDataSO = new JSONObject();
        // The manual sync passes ly_prog so progress is shown, unlike the silent sync in onResume.
        if (item.getItemId() == R.id.sync){
            syncAllPurData();
        }

        if (item.getItemId() == R.id.search_bar) {

            // Toggles the search bar between GONE and VISIBLE; if it is INVISIBLE neither branch
            // matches and it stays as it is.
            if (search_bar.getVisibility() == View.GONE) {
                search_bar.setVisibility(View.VISIBLE);
            } else if (search_bar.getVisibility() == View.VISIBLE) {
                search_bar.setVisibility(View.GONE);
            }
        }

        // Both items are handled above and the result of the superclass call is returned as is.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();


    }

    private BroadcastReceiver ReceivefromSalesService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
    private BroadcastReceiver ReceivefromPurService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Reads active category image records from the local store and shows them as grid tiles; an
     * empty query result gives an empty grid.
     */
    private void loadAllPurchaseDataCatItem() {


        try {

            JSONArray jInvdata = new JSONArray();
            try {
                JSONObject joQuery = new JSONObject();
                joQuery.put("type", "cat_master_image_data");
                joQuery.put("status", "ACT");
                // Queries by key1 for records whose type is cat_master_image_data and whose status
                // is ACT.
                jInvdata = db.getNOSQLDataDynQry("key1", joQuery, null, null);
                ArrayList<HashMap<String, String>> responseItemList = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> pair = new HashMap<String, String>();
                ArrayList<HashMap<String, String>> itemList = null;
                HashMap<String, String> map = null;

                itemList = new ArrayList<HashMap<String, String>>();
                // Each JSON record becomes a string map through Util.toMap, keeping the query's
                // order in the grid.
                for (int i = 0; i < jInvdata.length(); i++) {
                    JSONObject jObj = jInvdata.getJSONObject(i);
                    map = Util.toMap(jObj);
                    itemList.add(map);
                }
                GridView grdview = (GridView) findViewById(R.id.gridView);
                // The adapter is kept in mAdapter as well as set on the grid.
                grdview.setAdapter(mAdapter = (new GridViewSalesAdapter(act, R.id.gridView, itemList, item_all_sale_list_service)));
                // The value 3 is passed to Util.setGridViewHeight to size the grid.
                Util.setGridViewHeight(grdview, 3);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void listListener(){

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Uses the tapped position to fetch that tile's map from the adapter.
                HashMap<String, String> h = ((GridViewSalesAdapter) adapterView.getAdapter()).getItem(i);
                JSONObject oj = new JSONObject(h);
                Intent intent = new Intent(act, WithoutLoginPurchaseCategoryWiseItemListActivity.class);
                           // Only the category name is passed on; the next screen uses it to list
                           // that category's items.
                           intent.putExtra("cat_nm",Util.parseString(oj,"cat_nm"));
                act.startActivity(intent);

            }
        });
    }

    /**
     * Registered in onCreate for item_list_all_pur_service and unregistered in onDestroy;
     * onReceive takes no action on the intent.
     */
    private BroadcastReceiver ReceivefromAllPurService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Sends two service calls, one for the device's items and one for category names and images,
     * both with an empty JSON body and the same action string.
     */
    public void syncAllPurData() {
        JSONObject jDataSO = new JSONObject();
        Util ut = new Util();
        ut.callComplexServiceReturn(act, ly_prog, null, "get_item_for_dvc", item_list_all_pur_service, null, jDataSO, null, mainApp, false);
        JSONObject jDataSOCat = new JSONObject();
        try {
            // The second call sits in its own try, so an exception from it is logged without
            // leaving this method through it.
            new Util().callComplexServiceReturn(act, ly_prog, null, "get_all_cat_nm_image_data", item_list_all_pur_service, null, jDataSOCat, null, mainApp, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same two calls as syncAllPurData but with no progress view, so the refresh on resume runs
     * without visible progress.
     */
    public void syncAllPurDatawihtoutsync() {
        JSONObject jDataSO = new JSONObject();
        new Util().callComplexServiceReturn(act, null, null, "get_item_for_dvc", item_list_all_pur_service, null, jDataSO, null, mainApp, false);
        JSONObject jDataSOCat = new JSONObject();
        try {
            new Util().callComplexServiceReturn(act, null, null, "get_all_cat_nm_image_data", item_list_all_pur_service, null, jDataSOCat, null, mainApp, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the four animations once; openClose reuses them on every toggle.
     */
    public void expandableFabBtn(){
        fab_main = (FloatingActionButton)findViewById(R.id.fab);
        fab1_mail = (FloatingActionButton)findViewById(R.id.fab1);
        fab2_share=(FloatingActionButton)findViewById(R.id.fab2);

        fab_close = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fab_open);
        fab_clock=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_fab_clock);
        fab_anticlock=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_fab_anticlock);
        textview_mail=(TextView)findViewById(R.id.textview_mail);
        textview_share=(TextView)findViewById(R.id.textview_share);

        fab_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClose();
            }
        });
        // Each child button collapses the menu before showing its sign-in prompt, so the prompt
        // never leaves the menu open.
        fab2_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClose();
                Toast.makeText(getApplicationContext(),"Please SignIn to add Sale",Toast.LENGTH_SHORT).show();
            }
        });
        fab1_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClose();
                Toast.makeText(getApplicationContext(),"Please SignIn to add Purchase ",Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void openClose() {
        // Collapsing hides both labels, plays the close and anticlockwise animations, and makes
        // both children unclickable so they stop taking taps while collapsed.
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
            // Expanding reverses each step: labels shown, open and clockwise animations played,
            // children made clickable again.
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
        // Runs on every return to this screen, including the first start right after onCreate, so
        // item and category data are requested each time.
        syncAllPurDatawihtoutsync();
    }
    private void appntmntOnClick() {

    }

    private void prescrptionOnClick() {


    }

    private void profileOnClick() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops the slider task, which would otherwise keep posting page
        // changes to the ViewPager.
        if (timer != null) {
            timer.cancel();
        }

        try {
            // Both steps share one try, so an exception from unregisterReceiver skips clearing the
            // selected-item object and is only logged.
            unregisterReceiver(ReceivefromAllPurService);
            this.mainApp.setjOBJAllSelectItem(null);
        } catch (Exception localException) {
            localException.printStackTrace();
        }

    }


}
