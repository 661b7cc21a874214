/*
 * Shows a dashboard for a user who has not signed in. It has a grid of active category images read
 * from the local NoSQL store, an auto-advancing image slider with dot indicators, a search bar, a
 * navigation drawer and an expandable floating button. onCreate wires the views and registers a
 * broadcast receiver for the action string in item_all_sale_list_service. onResume asks Util to
 * call two remote services, and whenever that action is broadcast the receiver rebuilds the grid
 * from the local store. Most drawer items and the two small floating buttons only show a "Please
 * SignIn" snackbar, while tapping a grid category opens its item list by category name.
 */
package com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard;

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

public class WithoutLoginSalesDashboardActivity extends AppCompatActivity {
    private DBUtilities db;
    Activity act;
    DrawerLayout drawerLayout;
    FloatingActionButton fab;
    private Toolbar app_bar;
    private LinearLayoutCompat ly_prog = null;
    private MainApplication mainApp;
    private GridViewSalesAdapter mAdapter;
    /**
     * Action string the receiver is registered for. The same value is passed to Util as a service
     * key and to GridViewSalesAdapter.
     */
    private String item_all_sale_list_service = "ifpo.load.sale.data.all";
    /**
     * Service key passed to Util for the "get_item_for_dvc" call in both sync methods.
     */
    private String item_list_all_pur_service = "ifpo.load.sale.data.all";
    LinearLayout ly_add_pur_post;
    ViewPager viewPager;
    LinearLayout sliderDotspanel;
    /**
     * True while the two small floating buttons and their labels are shown; only openClose changes
     * it.
     */
    Boolean isOpen = false;
    /**
     * Set once from the slider adapter's page count, so dots holds exactly one indicator view per
     * page, indexed by page position.
     */
    private int dotscount;
    private ImageView[] dots;
    TextView customer_email;

    LinearLayout ly_add_sale_post;
    LinearLayout ly_my_pur_post;
    LinearLayout ly_my_sale_post;
    RecyclerView rv_my_pur_post;
    RecyclerView rv_my_sale_post;
    RecyclerView rv_my_all_pur_post;
    private Animation fab_open, fab_close, fab_clock, fab_anticlock;

    private FloatingActionButton fab1_mail;
    private FloatingActionButton fab2_share;
    private FloatingActionButton fab_main;
    TextView textview_mail;
    TextView textview_share;
    ImageView searchButton;
    LinearLayout search_bar;
    private TextView prof;
    private TextView precrpton;
    private TextView all_sales;
    private TextView my_buy;
    private TextView my_sales;
    private TextView all_prchse;
    private TextView appntmnt;
    private TextView logout;
    TextView customer_name;
    ImageView customer_image;
    /**
     * Created in loadViePager and cancelled in onDestroy so no more slider posts are scheduled
     * after the screen is gone.
     */
    private Timer sliderTimer;

    GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_view_sales_dashboard);
        act = this;
        // db and mainApp come from the application object, so the local store and the customer
        // object are the ones other screens use.
        mainApp = ((MainApplication) act.getApplication());
        this.db = mainApp.getDB();
        app_bar=findViewById(R.id.app_bar);
        app_bar = findViewById(R.id.app_bar);
        app_bar.setSubtitle("All Sale");
        setSupportActionBar(app_bar);
        // Progress view that Util receives only on a manual sync from the toolbar; the onResume
        // sync passes null instead.
        ly_prog = findViewById(R.id.ly_small_prog);
        // loadWidgets has to run before listListener, which attaches its click listener to the
        // gridView field assigned there.
        loadWidgets();
        loadViePager();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // NAV Drawer Onclick
        View headerLayout =
                ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
        customer_name = findViewById(R.id.cust_name);
        // Tapping the drawer header closes the drawer, finishes this screen and opens sign-in.
        // finish only marks the activity for closing, so the startActivity call after it still
        // runs.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                finish();
                startActivity(new Intent(WithoutLoginSalesDashboardActivity.this, IFPOMainSignupSigninActivity.class));
            }
        });
        app_bar.setSubtitleTextColor(Color.WHITE);

        ly_add_sale_post = findViewById(R.id.ly_add_sale_post);
        ly_add_pur_post = findViewById(R.id.ly_add_pur_post);
        ly_my_pur_post = findViewById(R.id.ly_my_pur_post);
        ly_my_sale_post = findViewById(R.id.ly_my_sale_post);
        rv_my_sale_post = findViewById(R.id.rv_my_sale_post);
        rv_my_pur_post = findViewById(R.id.rv_my_pur_post);
        rv_my_all_pur_post = findViewById(R.id.rv_my_all_pur_post);

        // These four shortcuts open their screens directly, without the sign-in prompt used by
        // most drawer items.
        ly_my_pur_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(WithoutLoginSalesDashboardActivity.this, IFPOMyPurchaseList.class));
            }
        });
        ly_my_sale_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WithoutLoginSalesDashboardActivity.this, IFPOMySalesList.class));
            }
        });
        ly_add_pur_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WithoutLoginSalesDashboardActivity.this, IFPOPostProducePurchase.class));
            }
        });
        ly_add_sale_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WithoutLoginSalesDashboardActivity.this, IFPOPostProduceSales.class));
            }
        });

        // The toolbar navigation icon toggles the drawer, opening it if closed and closing it if
        // open.
        app_bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }

            }
        });
        final EditText searchField = findViewById(R.id.search_view);
        searchButton = findViewById(R.id.search_items);


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // length() counts the characters in the field. Empty input shows an inline error
                // instead of searching, but input made only of spaces still passes and is sent as
                // the "search" extra.
                if( searchField.length()>0){
                    Intent intent = new Intent( getApplicationContext(), WithoutLoginSalesDashboardSearchResultActivity.class);
                    intent.putExtra("search",searchField.getText().toString());
                    startActivity(intent);
                }else{
                    searchField.setError("search by keyword");

                }
            }
        });


        // Registered before the first grid load and before onResume starts a sync, so a broadcast
        // of this action reaches loadAllSalesDataCatItem from then on; onDestroy unregisters it.
        registerReceiver(ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service));
        expandableFabBtn();
        listListener();
        loadAllSalesDataCatItem();
        setNavigationClick();
    }

    private void setNavigationClick() {
        NavigationView navigationView=(NavigationView)findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        // Each id is tested by its own if, but the ids are distinct resources, so
                        // one branch runs per tap. Returning false means the tapped item is not
                        // shown as selected.
                        int id= menuItem.getItemId();

                        if(id== R.id.nav_message){
                            drawerLayout.closeDrawer(Gravity.LEFT);
                            Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
                        }
                        if(id== R.id.nav_timeline){
                            drawerLayout.closeDrawer(Gravity.LEFT);
                            Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
                        }
                        if(id== R.id.nav_mysales){
                            drawerLayout.closeDrawer(Gravity.LEFT);
                            Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
                        }
                        // All sales is this screen, so the item only closes the drawer.
                        if(id== R.id.nav_allsales){
                            drawerLayout.closeDrawer(Gravity.LEFT);
                        }
                        if(id== R.id.nav_mypurchase){

                            drawerLayout.closeDrawer(Gravity.LEFT);
                            Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
                        }
                        // Switches to the purchase dashboard and finishes this screen, so Back
                        // does not come back here.
                        if(id== R.id.nav_allpurchase){

                            Intent intent = new Intent( WithoutLoginSalesDashboardActivity.this, WithoutLoginPurchaseDashboardActivtiy.class);
                            startActivity(intent);
                            finish();
                        }
                        if(id== R.id.nav_addSales){

                            drawerLayout.closeDrawer(Gravity.LEFT);
                            Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
                        }
                        if(id== R.id.nav_addPurchase){

                            drawerLayout.closeDrawer(Gravity.LEFT);
                            Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
                        }
                        // Unlike the purchase dashboard branch, this one does not finish, so Back
                        // returns to this dashboard.
                        if(id== R.id.nav_fpo){

                            Intent intent = new Intent( WithoutLoginSalesDashboardActivity.this, IFPOCustomerListWithoutLogin.class);
                            startActivity(intent);

                        }
                        // Clears every local record and the cached customer before opening
                        // sign-in, so the next session starts from an empty store.
                        if(id== R.id.nav_login) {
                            db.deleteAll();
                            mainApp.setJoBJCustomer(null);
                            Intent intent = new Intent(WithoutLoginSalesDashboardActivity.this, IFPOMainSignupSigninActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        return false;
                    }
                });

    }

    private void loadViePager() {
        viewPager=findViewById(R.id.viewPager);
        sliderDotspanel=findViewById(R.id.SliderDots);
        ViewPagerAdapterSlider viewPagerAdapterSlider=new ViewPagerAdapterSlider(WithoutLoginSalesDashboardActivity.this);
        viewPager.setAdapter(viewPagerAdapterSlider);
        // The page count is read once here. Pages added to the adapter later would have no dot and
        // would break the modulo in the timer task.
        dotscount=viewPagerAdapterSlider.getCount();
        dots=new ImageView[dotscount];
        for(int i=0;i<dotscount;i++){

            // Every dot starts with the active_dot drawable, and dot 0 is switched to
            // non_active_dot, so the first page's dot looks different from the rest.
            dots[i]=new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.active_dot));
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8,0,8,0);
            sliderDotspanel.addView(dots[i],params);
            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.non_active_dot));
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    for(int i=0;i<dotscount;i++){
                        dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.active_dot));
                    }
                    dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.non_active_dot));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        // Advance the slider every 3 seconds
        sliderTimer = new Timer();
        // The first tick fires after 3000 ms and then every 3000 ms. TimerTask runs on a
        // background thread, so the page change is posted to the view's UI thread.
        sliderTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps back to the first page. With 3 pages and page 2 current, (2+1) % 3
                        // = 0.
                        viewPager.setCurrentItem((viewPager.getCurrentItem()+1)%dots.length);
                    }
                });
            }
        }, 3000, 3000);
    }

    private void loadWidgets() {

        customer_name = findViewById(R.id.cust_name);
        customer_email = findViewById(R.id.cust_email);
        customer_image = findViewById(R.id.cust_image);
        search_bar = findViewById(R.id.search_bar);

        gridView = findViewById(R.id.gridView);
        logout = findViewById(R.id.logout);
        // Logout clears the local store and the customer, opens the splash screen and finishes
        // this one.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                db.deleteAll();
                mainApp.setJoBJCustomer(null);
                Intent intent = new Intent(WithoutLoginSalesDashboardActivity.this, IFPOMainSplashActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }


    // Menu icons are inflated just as they were with actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.toolbar_menu_dashboard_main, menu);
        return true;
    }

    // Perform action when any item is pressed
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        JSONObject jOBJReq = new JSONObject();
        int id = item.getItemId();
        // The sync item runs both service calls with the progress view shown.
        if(id==R.id.sync)
        {  syncAllSalesData();  }
        if(id==R.id.search_bar)
        {
            // Toggles the search bar between GONE and VISIBLE. An INVISIBLE bar is left unchanged.
            if(search_bar.getVisibility()==View.GONE) {
                search_bar.setVisibility(View.VISIBLE);
            }else if(search_bar.getVisibility()==View.VISIBLE){
                search_bar.setVisibility(View.GONE);
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Closes the screen explicitly, then lets the default Back handling run.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sliderTimer.cancel();
        // Unregistering a receiver that is not registered throws. Because
        // setjOBJAllSelectItem(null) is inside the same try, it is skipped when that happens; the
        // exception is only printed.
        try {
            // Unregister since the activity is about to be closed.
            unregisterReceiver(ReceivefromAllSalesService);
            mainApp.setjOBJAllSelectItem(null);
        } catch (Exception e) {
            e.printStackTrace(); // to log the exception
        }
    }

    private void loadAllSalesDataCatItem() {
        try {
            JSONArray jsonArray = new JSONArray();

            try {
                // Query filter: records whose type is "cat_master_image_data" and whose status is
                // "ACT".
                JSONObject jOBJItemStatus = new JSONObject();
                jOBJItemStatus.put("type", "cat_master_image_data");
                jOBJItemStatus.put("status", "ACT");

                // Returns the matching records as a JSONArray. If nothing matches, the loop below
                // adds nothing and the grid is shown empty.
                jsonArray = db.getNOSQLDataDynQry("key1", jOBJItemStatus, null, null);

                ArrayList<HashMap<String, String>> items = new ArrayList<>();
                HashMap<String, String> item = new HashMap<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Util.toMap turns each JSON record into a string map, which is the row type
                    // GridViewSalesAdapter takes.
                    items.add(Util.toMap(jsonArray.getJSONObject(i)));
                }

                GridView gridView3 = findViewById(R.id.gridView);
                // A new adapter is built on every call, replacing the previous grid content rather
                // than appending to it.
                mAdapter = new GridViewSalesAdapter(act, R.id.gridView, items, item_all_sale_list_service);
                gridView3.setAdapter(mAdapter);
                // Sets the grid's height through Util, passing 3 along with the grid.
                Util.setGridViewHeight(gridView3, 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void listListener() {
        gridView.setOnItemClickListener((parent, v, position, id) -> {

            // The adapter is read from the clicked grid's parent, so the click uses whichever
            // adapter was last set by loadAllSalesDataCatItem.
            GridViewSalesAdapter mAdapter = (GridViewSalesAdapter) parent.getAdapter();
            HashMap<String, String> item = mAdapter.getItem(position);
            // The row map is wrapped in a JSONObject so Util.parseString can read "cat_nm", which
            // is sent to the category list screen as the "cat_nm" extra.
            JSONObject jOBJData = new JSONObject(item);

            Intent intent = new Intent(act, WithoutLoginSalesCategoryWiseListActivity.class);
            intent.putExtra("cat_nm", Util.parseString(jOBJData, "cat_nm"));

            act.startActivity(intent);
        });
    }

    /**
     * Toolbar-driven sync. The first call sends an empty request to "get_item_for_dvc", and the
     * second sends an empty object to "get_all_cat_nm_image_data". Both pass ly_prog, and only the
     * second call is inside a try.
     */
    public void syncAllSalesData() {
        JSONObject jOBJReq = new JSONObject();
        new Util().callComplexServiceReturn(act, ly_prog, null, "get_item_for_dvc", item_list_all_pur_service, null, jOBJReq, null, mainApp, false);
        JSONObject tableData = new JSONObject();
        try {

            new Util().callComplexServiceReturn(act, ly_prog, null, "get_all_cat_nm_image_data", item_all_sale_list_service, null, tableData, null, mainApp, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Same two calls as syncAllSalesData but with no progress view. onResume runs this every time
     * the screen comes to the front.
     */
    public void syncAllSalesDatawithoutSync() {
        JSONObject jOBJReq = new JSONObject();
        new Util().callComplexServiceReturn(act,null, null, "get_item_for_dvc", item_list_all_pur_service, null, jOBJReq, null, mainApp, false);
        JSONObject tableData = new JSONObject();
        try {

            new Util().callComplexServiceReturn(act, null, null, "get_all_cat_nm_image_data", item_all_sale_list_service, null, tableData, null, mainApp, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reloads the grid from the local store whenever the registered action is broadcast.
     * Registered without a handler, it runs on the main thread, so touching the grid here is on
     * the UI thread.
     */
    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                loadAllSalesDataCatItem();
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    };


    // Fab Button

    public void expandableFabBtn(){
        // The main button toggles the menu. The two small buttons close it and show a sign-in
        // prompt, since mail and share are not offered before sign-in.
        fab_main = findViewById(R.id.fab);
        fab1_mail = findViewById(R.id.fab1);
        fab2_share = findViewById(R.id.fab2);

        fab_close = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fab_close);
        fab_open= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fab_open);
        fab_clock= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_fab_clock);
        fab_anticlock= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_fab_anticlock);
        textview_mail=findViewById(R.id.textview_mail);
        textview_share=findViewById(R.id.textview_share);

        fab_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClose();
            }
        });

        fab2_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is closed first so the small buttons stop taking taps before the
                // snackbar appears.
                openClose();
                Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();


            }
        });
        fab1_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClose();
                Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();


            }
        });
    }
    private void openClose(){
        // Closing hides the labels, plays the close animation on both small buttons and the
        // anticlockwise rotation on the main button, and makes the small buttons unclickable.
        // Opening does the reverse with the open and clockwise animations.
        if(isOpen){
            textview_mail.setVisibility(View.INVISIBLE);
            textview_share.setVisibility(View.INVISIBLE);
            fab2_share.startAnimation(fab_close);
            fab1_mail.startAnimation(fab_close);
            fab_main.startAnimation(fab_anticlock);
            fab2_share.setClickable(false);
            fab1_mail.setClickable(false);

            isOpen=false;

        }else{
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


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start and on every return to this screen, so coming back from another
        // screen triggers a fresh remote sync.
        syncAllSalesDatawithoutSync();
    }


}
