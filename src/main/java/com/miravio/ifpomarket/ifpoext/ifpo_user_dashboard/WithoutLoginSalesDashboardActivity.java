/*
 * Shows the sales dashboard for a visitor who has not signed in. It offers an auto-advancing image
 * slider, a side drawer, a slide-down backdrop menu, search, shortcut tiles, an expandable
 * floating button, and a list of active sales grouped by item category, read from the local store
 * that MainApplication holds. onCreate wires the views and registers two broadcast receivers under
 * the same action strings that syncAllSalesData passes to Util.callComplexServiceReturn, and
 * onResume calls syncAllSalesData each time the screen comes forward. When a broadcast for the
 * all-sales action arrives, loadAllSalesDataCatItem rebuilds the category list and swaps in a new
 * adapter. Several entries that need an account only show a sign-in toast or open the sign-in
 * screen, and onDestroy cancels the slider timer and unregisters the receivers.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.WithoutLoginSaleAllPostCatrgoryAdapter;
import com.miravio.ifpomarket.ifpoext.IFPOMainSignupSigninActivity;
import com.miravio.ifpomarket.ifpoext.IFPOMyPurchaseList;
import com.miravio.ifpomarket.ifpoext.IFPOMySalesList;
import com.miravio.ifpomarket.ifpoext.IFPOPostProducePurchase;
import com.miravio.ifpomarket.ifpoext.IFPOPostProduceSales;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult.WithoutLoginSalesDashboardSearchResultActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.WithoutLoginPurchaseDashboardActivtiy;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;
import com.miravio.ifpomarket.util.ViewPagerAdapterSlider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps view references, animation objects and the shared backdropShown, isOpen and dots state
 * that the click handlers, the slider timer and the broadcast receiver read and change, all on the
 * main thread.
 */
public class WithoutLoginSalesDashboardActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Button searchButton;

    private Toolbar app_bar;
    private TextView my_buy,my_sales,appntmnt,precrpton;
    private TextView all_prchse,all_sales,prof,login,ifpo,logout;

    private Activity act;
    private DBUtilities db;
    private MainApplication mainApp;

    EditText searchView;

    /**
     * True while the backdrop menu is slid open; clickMenu flips it and updateIcon reads it to
     * pick the navigation icon.
     */
    private boolean backdropShown=false;
    private RelativeLayout reltv;
    LinearLayout lyMnu;
    /**
     * Progress view handed to both service calls in syncAllSalesData.
     */
    private LinearLayoutCompat ly_prog=null;
    /**
     * Reused across clickMenu calls so a running slide can be ended and cancelled before the next
     * one starts.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private ObjectAnimator animator = new ObjectAnimator();
    /**
     * Never assigned in this class, so clickMenu always keeps the animator's default interpolator.
     */
    private Interpolator interpolator = null;

    ViewPager viewPager;
    private Timer swipeTimer;
    LinearLayout sliderDotspanel;
    /**
     * Number of slider pages taken from the adapter; it sizes the dots array and is the modulo
     * base when the timer advances pages.
     */
    private int dotscount;
    private ImageView[] dots;

    /**
     * Broadcast action strings: each is the filter of a receiver registered in onCreate and the
     * action argument passed to Util.callComplexServiceReturn in syncAllSalesData, which ties each
     * request to the receiver registered for it.
     */
    private String item_all_sale_list_service="ifpo.load.sale.data.all";
    private String item_list_all_pur_service="ifpo.load.item.data.all";

    FloatingActionButton fab;
    private FloatingActionButton fab_main, fab1_mail, fab2_share;
    private Animation fab_open, fab_close, fab_clock, fab_anticlock;
    TextView textview_mail, textview_share;
    /**
     * Whether the floating button's two child buttons are expanded; only openClose changes it.
     */
    Boolean isOpen=false;

    LinearLayout ly_add_sale_post,ly_add_pur_post,ly_my_pur_post,ly_my_sale_post;
    RecyclerView rv_my_sale_post,rv_my_pur_post,rv_my_all_sale_post,rv_my_all_pur_post;
    /**
     * Replaced by a new instance on every successful loadAllSalesDataCatItem call.
     */
    WithoutLoginSaleAllPostCatrgoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.wihout_login_sales_activity);

        act=this;
        mainApp=(MainApplication) getApplication();
        db=mainApp.getDB();
        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        ly_prog=findViewById(R.id.ly_small_prog);

        // loadWidgets assigns reltv and lyMnu, which clickMenu animates, so it must run before any
        // menu entry can be clicked.
        loadWidgets();
        // Builds the slider and starts its repeating timer, which onDestroy cancels.
        loadViePager();


        JSONObject joBJCustomer=mainApp.getJoBJCustomer();
        // The subtitle is the cust_name value parsed from the customer object that MainApplication
        // keeps.
        app_bar.setSubtitle(Util.parseString(joBJCustomer,"cust_name"));
        // A final local copy so the navigation click listener below can capture it.
        final DrawerLayout drawerLayout=findViewById(R.id.drawer_layout);
        NavigationView navView=findViewById(R.id.nav_view);
        app_bar.setSubtitleTextColor(Color.WHITE);

        ly_add_sale_post=findViewById(R.id.ly_add_sale_post);
        ly_add_pur_post=findViewById(R.id.ly_add_pur_post);
        ly_my_pur_post=findViewById(R.id.ly_my_pur_post);
        ly_my_sale_post=findViewById(R.id.ly_my_sale_post);
        rv_my_sale_post=findViewById(R.id.rv_my_sale_post);
        rv_my_pur_post=findViewById(R.id.rv_my_pur_post);
        rv_my_all_sale_post=findViewById(R.id.rv_my_all_sale_post);
        rv_my_all_pur_post=findViewById(R.id.rv_my_all_pur_post);


        // The shortcut tiles open the purchase and sales lists and the two new-post screens
        // directly, with no sign-in check here.
        ly_my_pur_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intntv=new Intent(WithoutLoginSalesDashboardActivity.this, IFPOMyPurchaseList.class);
                startActivity(intntv);
            }
        });
        ly_my_sale_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intntv=new Intent(WithoutLoginSalesDashboardActivity.this, IFPOMySalesList.class);
                startActivity(intntv);
            }
        });

        ly_add_pur_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intntv=new Intent(WithoutLoginSalesDashboardActivity.this, IFPOPostProducePurchase.class);
                startActivity(intntv);
            }
        });
        ly_add_sale_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intntv=new Intent(WithoutLoginSalesDashboardActivity.this, IFPOPostProduceSales.class);
                startActivity(intntv);
            }
        });


        app_bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation button opens the side drawer from the left edge.
                drawerLayout.openDrawer(Gravity.LEFT);

            }
        });
        EditText searchView=findViewById(R.id.search_view);
        searchButton=findViewById(R.id.search_items);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search starts only with non-empty text; for example "rice" is sent as the
                // search extra to the result screen, while an empty field gets an inline error and
                // no screen opens.
                if(searchView.length()>0){
                    Intent intent = new Intent(getApplicationContext(), WithoutLoginSalesDashboardSearchResultActivity.class);
                    intent.putExtra("search",searchView.getText().toString());
                    startActivity(intent);
                }else{
                    searchView.setError("Please enter Items");
                }
            }
        });


        appntmntOnClick();

        prescrptionOnClick();

        profileOnClick();

        // Both receivers are registered before the first load and before onResume starts a sync,
        // so a reply broadcast arriving early still has a listener; onDestroy unregisters them.
        registerReceiver(ReceivefromAllSalesService,new IntentFilter(item_all_sale_list_service));
        registerReceiver(ReceivefromAllPurService,new IntentFilter(item_list_all_pur_service));

        expandableFabBtn();
        // The first fill uses data already in the local store and does not wait for a sync to
        // finish.
        loadAllSalesDataCatItem();

    }

    private void appntmntOnClick(){

    }
    private void prescrptionOnClick(){

    }

    private void profileOnClick(){


    }

    /**
     * Toggles the backdrop. It flips backdropShown, stops any slide in progress, swaps the icon,
     * then slides the main layout down by the menu's height to reveal the menu, or back to zero to
     * cover it.
     */
    private void clickMenu(){
            backdropShown=!backdropShown;

            // Listeners are removed and the previous set and animator stopped, so two slides never
            // compete over translationY.
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
            animator.cancel();

            updateIcon();



            if(backdropShown){
                // For example, with a menu layout 240 px tall the main layout ends 240 px lower
                // and exposes the menu behind it; closing animates back to 0.
                animator = ObjectAnimator.ofFloat(reltv,"translationY",lyMnu.getHeight());
            }else{
                animator = ObjectAnimator.ofFloat(reltv, "translationY",0);
            }

            animator.setDuration(500);

            if(interpolator != null) {
                animator.setInterpolator(interpolator);
            }

            // The animator is added to the set only so a later call can stop it through the set;
            // it is started on its own.
            animatorSet.play(animator);
            animator.start();

    }

    /**
     * Fills the image slider from ViewPagerAdapterSlider, adds one indicator dot per page, and
     * starts a timer that moves to the next page every three seconds.
     */
    private void loadViePager(){

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        sliderDotspanel =  findViewById(R.id.SliderDots);

        ViewPagerAdapterSlider viewPagerAdapterSlider = new ViewPagerAdapterSlider(this);

        viewPager.setAdapter(viewPagerAdapterSlider);

        dotscount = viewPagerAdapterSlider.getCount();
        dots = new ImageView[dotscount];

        // Each pass creates one dot with 8 px left and right margins and appends it to the dot
        // strip.
        for(int i = 0; i < dotscount; i++){
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);

            // The first dot gets non_active_dot, the same drawable onPageSelected gives the
            // current page's dot.
            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    for(int i =0;i<dotscount;i++){
                        dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.active_dot));
                    }
                    dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.non_active_dot));

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
        /* After setting the adapter use the timer */
        swipeTimer = new Timer();
        // The Timer runs on its own thread, first after 3000 ms and then every 3000 ms; the page
        // change is posted to the ViewPager so it runs on the UI thread.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps back to the first page: with 4 pages, from index 3 it moves to (3
                        // + 1) % 4 = 0.
                        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % dots.length);
                    }
                });
            }
        },3000, 3000);

    }
    /**
     * Looks up the backdrop menu entries and attaches their click handlers; each handler starts by
     * calling clickMenu, which toggles the backdrop.
     */
    private void loadWidgets(){
        reltv=findViewById(R.id.main_ly);
        lyMnu=findViewById(R.id.ly_mnu);
        logout=findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
                // Deletes all local data through db before opening the sign-in screen; finish
                // removes this dashboard so Back does not return to it.
                db.deleteAll();

                Intent intent=new Intent(WithoutLoginSalesDashboardActivity.this,IFPOMainSignupSigninActivity.class);
                startActivity(intent);
                WithoutLoginSalesDashboardActivity.this.finish();
            }
        });

        my_buy=findViewById(R.id.mybuy);
        my_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
                updateIcon();
                // An entry that needs an account: it shows a sign-in prompt instead of opening a
                // screen.
                Toast.makeText(getApplicationContext(),"Please SignIn ", Toast.LENGTH_SHORT).show();
            }
        });
        my_sales=findViewById(R.id.mysale);
        my_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
                updateIcon();
                Toast.makeText(getApplicationContext(),"Please SignIn ", Toast.LENGTH_SHORT).show();
            }
        });
        all_sales=findViewById(R.id.allsales);
        all_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
                updateIcon();
            }
        });
        all_prchse=findViewById(R.id.allbuy);
        all_prchse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
                // Opens the visitor purchase dashboard while this screen stays in the back stack.
                Intent intent=new Intent(WithoutLoginSalesDashboardActivity.this,WithoutLoginPurchaseDashboardActivtiy.class);
                startActivity(intent);
            }
        });
        login=findViewById(R.id.login);


        appntmnt=findViewById(R.id.apnt_hist);
        appntmnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
                updateIcon();
                Toast.makeText(getApplicationContext(),"Please SignIn for FPO's", Toast.LENGTH_SHORT).show();
            }
        });
        precrpton=findViewById(R.id.presc);
        precrpton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
            }
        });
        prof=findViewById(R.id.prof);
        prof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
                // Profile needs an account, so it opens the sign-in screen without finishing this
                // one.
                Intent intent=new Intent(WithoutLoginSalesDashboardActivity.this, IFPOMainSignupSigninActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the close icon while the backdrop is open and the menu icon otherwise, following
     * backdropShown.
     */
    public void updateIcon(){
        if(backdropShown)
            app_bar.setNavigationIcon(R.drawable.close_menu);
        else
            app_bar.setNavigationIcon(R.drawable.branded_menu);
    }

    /**
     * Inflates the toolbar menu whose sync, msg and tmln items are handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       getMenuInflater().inflate(R.menu.toolbar_menu_dashboard_main, menu);
        return true;
    }

    /**
     * The sync item requests both data sets again, and the msg and tmln items both open sign-in;
     * on every path the method still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        JSONObject joERROR=new JSONObject();
        if (item.getItemId() == R.id.sync) {
            syncAllSalesData();
        }
        if (item.getItemId() == R.id.msg) {

            Intent intent=new Intent(WithoutLoginSalesDashboardActivity.this,IFPOMainSignupSigninActivity.class);
            startActivity(intent);
        }
        if (item.getItemId() == R.id.tmln) {
            Intent intent=new Intent(WithoutLoginSalesDashboardActivity.this,IFPOMainSignupSigninActivity.class);
            startActivity(intent);
        }
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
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
    private BroadcastReceiver ReceivefromAllPurService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
    /**
     * Registered for the all-sales action: each broadcast rebuilds the category list, and any
     * failure is logged so onReceive itself never throws.
     */
    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                loadAllSalesDataCatItem();
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    };

    /**
     * Cancels the slider timer so no more page changes are posted, unregisters the two receivers
     * from onCreate, and clears the item selection held by MainApplication; if an unregister
     * throws, it is logged and the steps after it are skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(swipeTimer!=null){
            swipeTimer.cancel();
        }
        try{
            unregisterReceiver(ReceivefromAllSalesService);
            unregisterReceiver(ReceivefromAllPurService);
            mainApp.setjOBJAllSelectItem(null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds the grouped sales list. For each key1 returned for active item_master records, it
     * checks at most the first three key2 values, counts active sales_all_data_without_login
     * records for that pair, and for each non-zero count adds one item_master record carrying a
     * count field. The groups then become one-entry maps given to a new adapter.
     */
    private void loadAllSalesDataCatItem(){
        try{
//            Fetch All SALES
            JSONArray ja_items_ids=new JSONArray();
            try {
                JSONObject joQuery=new JSONObject();
                joQuery.put("type","item_master");
                joQuery.put("status","ACT");
                // If this lookup fails, the key1 list stays empty and an adapter with no rows is
                // still installed.
                ja_items_ids=db.getNOSQLDataDynDistinctQry("key2","key1",joQuery);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ArrayList<HashMap<String, String>> ListNewsHistory = new ArrayList<>();
            JSONArray ja_item_master;
            HashMap<String,ArrayList<HashMap<String, String>>> mapCat=new HashMap<>();

            String str_key1,str_key2;
            JSONObject joQuery;
            JSONArray ja_key2_list;
            long LcountRslt;
            for(int j=0;j<ja_items_ids.length();j++){
                ArrayList<HashMap<String, String>> ListAll = new ArrayList<>();
                joQuery=new JSONObject();
                joQuery.put("type","item_master");
                str_key1=ja_items_ids.getString(j);
                joQuery.put("key1",str_key1);
                joQuery.put("status","ACT");
                ja_key2_list=db.getNOSQLDataDynDistinctQry("key2","key2",joQuery);
                int len = ja_key2_list.length();
                // Caps the key2 values checked per key1 at three; for example, five values yield
                // at most three rows.
                if(len>3)
                    len=3;
                for(int i=0;i<len;i++){
                    JSONObject joQuerySales=new JSONObject();
                    joQuerySales.put("type","sales_all_data_without_login");
                    joQuerySales.put("key1", str_key1);
                    str_key2=ja_key2_list.getString(i);

                    joQuerySales.put("key2", str_key2);
                    joQuerySales.put("status","ACT");
                    LcountRslt=db.getNOSQLDataDynQryCount("key5",joQuerySales);

                    // Only key2 values with at least one active sale produce a row, so a key1 can
                    // end up with an empty list.
                    if(LcountRslt>0){
                        joQuery=new JSONObject();
                        joQuery.put("type","item_master");
                        joQuery.put("key1",str_key1);
                        joQuery.put("key2",str_key2);
                        joQuery.put("status","ACT");
                        // Takes one item_master record and copies it with the sales count added
                        // before converting it with Util.toMap; for example, a count of 4 puts
                        // count 4 on the copy.
                        ja_item_master=db.getNOSQLDataDynQryLimit("key2",joQuery,1);
                        if(ja_item_master.length()>0){
                            final JSONObject joItmTmpData = new JSONObject(ja_item_master.getString(0));
                            joItmTmpData.put("count",LcountRslt);
                            ListAll.add(Util.toMap(joItmTmpData));
                        }
                    }
                }
                // Every key1 is stored even when its list is empty; a key1 that repeats replaces
                // its earlier entry.
                mapCat.put(str_key1,ListAll);
            }
            ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> rowListItem = new ArrayList<>();
            Set<String> s=mapCat.keySet();
            String key;
            // Walks a HashMap key set, so category rows follow hash order rather than the order
            // the key1 values were returned in.
            for (Iterator<String> it=s.iterator(); it.hasNext();){
                key= it.next();
                HashMap<String, ArrayList<HashMap<String, String>>> maprowListItem = new HashMap<>();
                maprowListItem.put(key,mapCat.get(key));
                rowListItem.add(maprowListItem);
            }
            // A fresh adapter replaces the old one on each call; an exception anywhere above is
            // logged and leaves the previous adapter showing.
            adapter=new WithoutLoginSaleAllPostCatrgoryAdapter(act,db,rv_my_all_sale_post,rowListItem);
            rv_my_all_sale_post.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));
            rv_my_all_sale_post.setAdapter(adapter);
            // Nested scrolling is turned off on the list, so a scrolling parent, if there is one,
            // handles the gestures.
            ViewCompat.setNestedScrollingEnabled(rv_my_all_sale_post, false);


        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Sends two requests through Util.callComplexServiceReturn, each with an empty JSON input and
     * the ly_prog progress view: get_item_for_dvc tagged with the purchase action, and
     * get_all_sale_for_dvc_without_login tagged with the all-sales action. onResume and the sync
     * menu item both call it.
     */
    public void syncAllSalesData(){

        JSONObject joInput=new JSONObject();
        new Util().callComplexServiceReturn(act,ly_prog,null,"get_item_for_dvc",item_list_all_pur_service,null,joInput,null,mainApp,false);
        JSONObject joInputAllSales=new JSONObject();
        try{
            // Only this second call is wrapped, so an exception from the first call ends the
            // method before the sales request is sent.
            new Util().callComplexServiceReturn(act,ly_prog,null,"get_all_sale_for_dvc_without_login",item_all_sale_list_service,null,joInputAllSales,null,mainApp,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up the main floating button, its two child buttons and their labels, loads the four
     * animations and wires the clicks; it must run before openClose, which uses all of them.
     */
    public void expandableFabBtn() {
        fab_main = (FloatingActionButton)findViewById(R.id.fab);
        fab1_mail = (FloatingActionButton)findViewById(R.id.fab1);
        fab2_share = (FloatingActionButton)findViewById(R.id.fab2);

        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_clock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_fab_clock);
        fab_anticlock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_fab_anticlock);

        textview_mail = (TextView)findViewById(R.id.textview_mail);
        textview_share=(TextView)findViewById(R.id.textview_share);

        fab_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClose();
            }
        });

        fab2_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding a post needs an account, so both child buttons show a sign-in toast and
                // then collapse the menu.
                Toast.makeText(getApplicationContext(), "Please SignIn to add Sale", Toast.LENGTH_SHORT).show();
                openClose();
            }
        });

        fab1_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "Please SignIn to add Purchase ", Toast.LENGTH_SHORT).show();
                openClose();
            }
        });

    }

    /**
     * Collapsing hides the labels, plays the close animation on both children and the
     * anticlockwise turn on the main button, and makes the children unclickable so hidden buttons
     * ignore taps; expanding does the reverse.
     */
    private void openClose() {
        if (isOpen){
            textview_mail.setVisibility(View.INVISIBLE);
            textview_share.setVisibility(View.INVISIBLE);
            fab2_share.startAnimation(fab_close);
            fab1_mail.startAnimation(fab_close);
            fab_main.startAnimation(fab_anticlock);
            fab2_share.setClickable(false);
            fab1_mail.setClickable(false);
            isOpen = false;
        }else{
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
        // Runs after onCreate and on every return to this screen, so each visit starts a fresh
        // sync.
        super.onResume();
        syncAllSalesData();
    }

    /**
     * Collects up to three active item_master records that have sales. It walks every key1 and all
     * of its key2 values, counts active sales_all_data records, and returns as soon as the third
     * item is found. For example, if the first key1 has counts 2, 0 and 5 and the second has 1,
     * the result holds the items with counts 2, 5 and 1.
     */
    private ArrayList<HashMap<String,String>> getTop3SaleData(){

        JSONArray jaLastSale=new JSONArray();
        JSONArray ja=new JSONArray();
        ArrayList<HashMap<String, String>> topItems = new ArrayList<>();
        try {

//            Fetch All SALES
            JSONArray ja_items_ids=new JSONArray();
            try {
                JSONObject joQuery=new JSONObject();
                joQuery.put("type","item_master");
                joQuery.put("status","ACT");
                // If this lookup fails, the loop is skipped and an empty list is returned.
                ja_items_ids=db.getNOSQLDataDynDistinctQry("key2","key1",joQuery);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int iCountTmp=0;
            JSONArray ja_item_master;
            HashMap<String,ArrayList<HashMap<String, String>>> mapCat=new HashMap<>();

            String str_key1,str_key2;
            JSONObject joQuery;
            JSONArray ja_key2_list;
            long LcountRslt;
            for(int j=0;j<ja_items_ids.length();j++){
                joQuery=new JSONObject();
                joQuery.put("type","item_master");
                str_key1=ja_items_ids.getString(j);
                joQuery.put("key1",str_key1);
                joQuery.put("status","ACT");
                ja_key2_list=db.getNOSQLDataDynDistinctQry("key2","key2",joQuery);
                for(int i=0;i<ja_key2_list.length();i++){
                    JSONObject joQuerySales=new JSONObject();
                    joQuerySales.put("type","sales_all_data");
                    joQuerySales.put("key1", str_key1);
                    str_key2=ja_key2_list.getString(i);

                    joQuerySales.put("key2", str_key2);
                    joQuerySales.put("status","ACT");
                    LcountRslt=db.getNOSQLDataDynQryCount("key5",joQuerySales);

                    if(LcountRslt>0){
                        joQuery=new JSONObject();
                        joQuery.put("type","item_master");
                        joQuery.put("key1",str_key1);
                        joQuery.put("key2",str_key2);
                        joQuery.put("status","ACT");
                        ja_item_master=db.getNOSQLDataDynQry("key2",joQuery,null,null);
                        if(ja_item_master.length()>0){
                            final JSONObject joItmTmpData = new JSONObject(ja_item_master.getString(0));
                            joItmTmpData.put("count",LcountRslt);
                            topItems.add(Util.toMap(joItmTmpData));
                            iCountTmp=iCountTmp+1;
                            // Stops the whole scan once three items are collected, so later key1
                            // values are never queried.
                            if(iCountTmp==3){
                                return topItems;
                            }

                        }
                    }
                }


            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
        return topItems;
    }

    /**
     * Follows the same walk as getTop3SaleData but counts active purchase_all_data records,
     * returning up to three items that have purchases in the order they are found.
     */
    private ArrayList<HashMap<String,String>> getTop3BuyData(){

        JSONArray jaLastSale=new JSONArray();
        JSONArray ja=new JSONArray();
        ArrayList<HashMap<String, String>> topItems = new ArrayList<>();
        try {

//            Fetch All SALES
            JSONArray ja_items_ids=new JSONArray();
            try {
                JSONObject joQuery=new JSONObject();
                joQuery.put("type","item_master");
                joQuery.put("status","ACT");
                ja_items_ids=db.getNOSQLDataDynDistinctQry("key2","key1",joQuery);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int iCountTmp=0;
            JSONArray ja_item_master;

            String str_key1,str_key2;
            JSONObject joQuery;
            JSONArray ja_key2_list;
            long LcountRslt;
            for(int j=0;j<ja_items_ids.length();j++){
                joQuery=new JSONObject();
                joQuery.put("type","item_master");
                str_key1=ja_items_ids.getString(j);
                joQuery.put("key1",str_key1);
                joQuery.put("status","ACT");
                ja_key2_list=db.getNOSQLDataDynDistinctQry("key2","key2",joQuery);
                for(int i=0;i<ja_key2_list.length();i++){
                    JSONObject joQuerySales=new JSONObject();
                    joQuerySales.put("type","purchase_all_data");
                    joQuerySales.put("key1", str_key1);
                    str_key2=ja_key2_list.getString(i);

                    joQuerySales.put("key2", str_key2);
                    joQuerySales.put("status","ACT");
                    LcountRslt=db.getNOSQLDataDynQryCount("key5",joQuerySales);

                    if(LcountRslt>0){
                        joQuery=new JSONObject();
                        joQuery.put("type","item_master");
                        joQuery.put("key1",str_key1);
                        joQuery.put("key2",str_key2);
                        joQuery.put("status","ACT");
                        ja_item_master=db.getNOSQLDataDynQry("key2",joQuery,null,null);
                        if(ja_item_master.length()>0){
                            final JSONObject joItmTmpData = new JSONObject(ja_item_master.getString(0));
                            joItmTmpData.put("count",LcountRslt);
                            topItems.add(Util.toMap(joItmTmpData));
                            iCountTmp=iCountTmp+1;
                            // Returns early on the third match, as in getTop3SaleData, so fewer
                            // than three items come back only when the scan runs out of key1
                            // values.
                            if(iCountTmp==3){
                                return topItems;
                            }

                        }
                    }
                }


            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
        return topItems;
    }
}
