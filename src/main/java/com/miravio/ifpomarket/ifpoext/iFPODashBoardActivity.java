/*
 * Builds the main dashboard screen. It shows a toolbar that slides the main layout to reveal a
 * backdrop menu, an image slider that pages itself on a timer, a floating button that expands into
 * two shortcuts, and four short lists: my sales, my purchases, all sales and all buy requests. The
 * lists are filled from the local store through db. onResume asks the server for fresh data
 * through Util.callComplexServiceReturn, passing each request a broadcast action name. The
 * receivers registered in onCreate for those names reload the matching list. onDestroy releases
 * the receivers and the slider timer.
 */
package com.miravio.ifpomarket.ifpoext;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.MySmallAllPurItemDataAdapter;
import com.miravio.ifpomarket.catalog.MySmallAllSaleItemDataAdapter;
import com.miravio.ifpomarket.catalog.MySmallPurItemDataAdapter;
import com.miravio.ifpomarket.catalog.MySmallSaleItemDataAdapter;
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
 * Holds four broadcast registrations from onCreate until onDestroy and owns a Timer thread for the
 * slider. Both must be released in onDestroy, or they stay alive after the screen is gone.
 */
public class iFPODashBoardActivity extends AppCompatActivity {

    private Context ctx;
    private Activity act;
    private MainApplication mainApp;
    private DBUtilities db;
    private Toolbar app_bar;
    private TextView appntmnt;
    private TextView precrpton;
    private TextView prof;
    private TextView docmnt;
    private TextView notes;
    /**
     * True while the backdrop menu is revealed. clickMenu flips it before updateIcon and the slide
     * distance read it, so both reflect the state being entered.
     */
    private boolean backdropShown = false;
    /**
     * Progress view passed to every server request in the sync methods. It is looked up in
     * onCreate, which runs before onResume starts the syncs.
     */
    private LinearLayoutCompat ly_prog=null;

    /**
     * Each action name has two jobs: it is the IntentFilter of a receiver registered in onCreate,
     * and it is the reply name that a sync method passes to Util.callComplexServiceReturn. Both
     * uses must keep the same string.
     */
    private String item_list_pur_service = "ifpo.load.pur.data";
    private String item_sale_list_service = "ifpo.load.sale.data";
    private String item_all_sale_list_service = "ifpo.load.sale.data.all";
    /**
     * Used by syncAllPurData for both of its requests and as the filter of
     * ReceivefromAllPurService.
     */
    private String item_list_all_pur_service = "ifpo.load.sale.data.all";

    LinearLayout ly_my_pur_post,ly_my_sale_post;
    RecyclerView rv_my_sale_post,rv_my_pur_post,rv_my_all_pur_post,rv_my_all_sale_post;
    LinearLayout ly_add_pur_post,ly_add_sale_post;

    LinearLayout sliderDotspanel;
    private int dotscount;
    /**
     * One indicator view per slider page, created in loadViePager. Its length is also the modulus
     * the timer uses to wrap back to page 0.
     */
    private ImageView[] dots;
    ViewPager viewPager;
    /**
     * Background timer that advances the slider. onDestroy cancels it so it stops posting page
     * changes.
     */
    private Timer timer;

    private RelativeLayout reltv;
    private Animation fab_open,fab_close,fab_clock,fab_anticlock;
    private TextView logout;
    LinearLayout lyMnu;

    /**
     * animatorSet and animator are kept as fields so that clickMenu can stop the previous slide
     * before it starts a new one.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private ObjectAnimator animator = new ObjectAnimator();
    /**
     * While this stays null, clickMenu skips setInterpolator and the ObjectAnimator keeps its
     * default timing.
     */
    private Interpolator interpolator = null;
    private FloatingActionButton fab_main;
    private FloatingActionButton fab1_mail,fab2_share;
    TextView textview_mail,textview_share;
    FloatingActionButton fab;
    /**
     * Whether the two mini buttons and their labels are shown. openClose flips it, and the
     * buttons' clickability follows it.
     */
    Boolean isOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_dashboard_activity);
        ctx = this;
        act=this;

        // The cast requires the app's Application class to be MainApplication. That object
        // supplies db, the customer JSON and the sequence number used by every sync request.
        mainApp = (MainApplication) getApplication();
        db = mainApp.getDB();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        ly_prog=(LinearLayoutCompat)findViewById(R.id.ly_small_prog);

        // loadWidgets must run before any tap can reach clickMenu, because the slide moves reltv
        // by the height of lyMnu and both views are found there.
        loadWidgets();
        loadViePager();

        // The logged-in customer's JSON. Util.parseString reads its cust_name field to use as the
        // toolbar subtitle.
        JSONObject joBJCustomer = mainApp.getJoBJCustomer();

        app_bar.setSubtitle(Util.parseString(joBJCustomer, "cust_name"));
        app_bar.setSubtitleTextColor(Color.WHITE);

        ly_add_sale_post = findViewById(R.id.ly_add_sale_post);
        ly_add_pur_post = findViewById(R.id.ly_add_pur_post);

        ly_my_pur_post = findViewById(R.id.ly_my_pur_post);
        ly_my_sale_post = findViewById(R.id.ly_my_sale_post);


        rv_my_sale_post = findViewById(R.id.rv_my_sale_post);
        rv_my_pur_post = findViewById(R.id.rv_my_pur_post);
        rv_my_all_sale_post = findViewById(R.id.rv_my_all_sale_post);
        rv_my_all_pur_post = findViewById(R.id.rv_my_all_pur_post);


        // Of the four dashboard tiles, two open the full lists of the user's own posts and two
        // open the forms for a new purchase or sale post.
        ly_my_pur_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(iFPODashBoardActivity.this,IFPOMyPurchaseList.class));
            }
        });

        ly_my_sale_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(iFPODashBoardActivity.this,IFPOMySalesList.class));
            }
        });

        ly_add_pur_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(iFPODashBoardActivity.this,IFPOPostProducePurchase.class));
            }
        });

        ly_add_sale_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(iFPODashBoardActivity.this,IFPOPostProduceSales.class));
            }
        });



        // The toolbar navigation icon toggles the backdrop menu instead of going up.
        app_bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
            }
        });

        appntmntOnClick();
        prescrptionOnClick();
        profileOnClick();


        // Receivers are registered before the first sync in onResume, so a reply broadcast sent
        // for any request is already caught. Each receiver only re-reads the local store.
        registerReceiver(ReceivefromSalesService, new IntentFilter(item_sale_list_service));
        registerReceiver(ReceivefromPurService, new IntentFilter(item_list_pur_service));

        registerReceiver(ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service));
        registerReceiver(ReceivefromAllPurService, new IntentFilter(item_list_all_pur_service));


        expandableFabBtn();

        // First fill uses whatever is already stored locally. onResume, which follows onCreate,
        // then requests fresh data, and the receivers redraw the lists when replies are broadcast.
        loadMySalesData();
        loadMyPurcData();


        loadAllSalesData();
        loadAllPurcData();

    }

    /**
     * Toggles the backdrop by animating translationY of reltv to the height of lyMnu (open) or to
     * 0 (closed). For example, with a menu 240 px tall, opening slides the main layout down 240 px
     * over 500 ms, which uncovers the menu; closing slides it back to 0.
     */
    private void clickMenu(){
        backdropShown = !backdropShown;

        // Stopping any running slide first lets a second tap mid-animation start from the current
        // position, instead of two animators competing over translationY.
        animatorSet.removeAllListeners();
        animatorSet.end();
        animatorSet.cancel();
        animator.cancel();

        updateIcon();

        // The height is read at tap time, so the menu's current laid-out height decides how far
        // the layout moves.
        animator = ObjectAnimator.ofFloat(reltv, "translationY",backdropShown ? lyMnu.getHeight() : 0);
        animator.setDuration(500);

        if(interpolator != null) animator.setInterpolator(interpolator);

        // The animator is started directly. The set only keeps a handle so the next call can end
        // and cancel it.
        animatorSet.play(animator);
        animator.start();
    }

    /**
     * Sets up the slider. It takes pages from ViewPagerAdapterSlider, adds one dot per page to
     * SliderDots, attaches a page-change listener that redraws the dots, and starts the timer that
     * auto-advances.
     */
    private void loadViePager(){
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        sliderDotspanel = (LinearLayout) findViewById(R.id.SliderDots);

        ViewPagerAdapterSlider viewPagerAdapter = new ViewPagerAdapterSlider(this);

        viewPager.setAdapter(viewPagerAdapter); //set data for view pager


        // The number of dots is fixed from the adapter count at setup time.
        dotscount = viewPagerAdapter.getCount(); // get no of image
        dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // setMargins takes pixels, so each dot gets 8 px on its left and right.
            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);

            // Dot 0 gets the drawable that onPageSelected gives the selected page, so page 0
            // starts marked as current.
            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));

            // On each selection every dot is reset to active_dot, then the selected position gets
            // non_active_dot, so exactly one dot differs from the rest.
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


        // advance the slider to the next page every 3 seconds
        TimerTask swipeTimer = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own thread, so the page change is posted
                // to the ViewPager's UI thread queue rather than touching the view from the timer
                // thread.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {

                        // Wraps after the last page. With 3 dots, page 2 advances to (2+1)%3 = 0.
                        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % dots.length);

                    }
                });
            }
        };


        timer = new Timer(); // This will create a new Thread
        // The first advance comes 3000 ms after setup, and then one every 3000 ms until onDestroy
        // cancels the timer.
        timer.schedule(swipeTimer, 3000, 3000); // delay
    }
    /**
     * Finds the backdrop views and wires the menu entries. Every entry first calls clickMenu, so
     * the backdrop closes before anything else happens.
     */
    private void loadWidgets(){
        docmnt = (TextView) findViewById(R.id.reports);
        notes = (TextView) findViewById(R.id.notes);
        reltv = (RelativeLayout)findViewById(R.id.main_ly);
        lyMnu = (LinearLayout)findViewById(R.id.ly_mnu);
        logout = (TextView) findViewById(R.id.logout);
        // Logout closes the backdrop and clears all local rows through db.deleteAll. It then
        // deletes the app folder through Util.deleteFolder, clears the customer in MainApplication
        // and opens the splash screen. finish() removes this screen so Back cannot return to it.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
                db.deleteAll();
                new Util().deleteFolder(act);
                mainApp.setJoBJCustomer(null);
                Intent i = new Intent(iFPODashBoardActivity.this, IFPOMainSplashActivity.class);
                startActivity(i);
                finish();
            }
        });

        appntmnt = (TextView) findViewById(R.id.apnt_hist);
        appntmnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();

                Intent intent = new Intent(iFPODashBoardActivity.this, IFPOAllCutomerListActivity.class);
                startActivity(intent);
            }
        });
        precrpton = (TextView) findViewById(R.id.presc);

        // This entry only toggles the backdrop; it opens nothing.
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
                Intent intent = new Intent(iFPODashBoardActivity.this, IFPOListChatActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Chooses the navigation icon from backdropShown. clickMenu calls it right after flipping the
     * flag, so the close icon shows while the menu is open.
     */
    public void updateIcon() {
        if (backdropShown){
            app_bar.setNavigationIcon(R.drawable.close_menu);
        }
        else{
            app_bar.setNavigationIcon(R.drawable.branded_menu);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_dashboard_main, menu);
        return true;
    }

    /**
     * The sync item sends all four data requests, msg opens the chat list and tmln opens the
     * timeline. Each id is checked on its own, and the method always returns the superclass
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        JSONObject joBJAllSelect = new JSONObject();

        if (menuItem.getItemId() == R.id.sync) {
            syncPurData();
            syncSalesData();
            syncAllPurData();
            syncAllSalesData();
        }

        if (menuItem.getItemId() == R.id.msg) {
            startActivity(new Intent(iFPODashBoardActivity.this,IFPOListChatActivity.class));
        }
        if (menuItem.getItemId() == R.id.tmln) {

            startActivity(new Intent(iFPODashBoardActivity.this,IFPOTimelineActivity.class));
        }


        switch (menuItem.getItemId()) {

            case R.id.sync:
        }
        return super.onOptionsItemSelected(menuItem);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * The timer is cancelled before the receivers are removed. All four unregisters and the
     * setjOBJAllSelectItem reset share one try, so an exception from one of them skips the steps
     * after it and is only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
        try {
            unregisterReceiver(ReceivefromSalesService);
            unregisterReceiver(ReceivefromPurService);

            unregisterReceiver(ReceivefromAllSalesService);
            unregisterReceiver(ReceivefromAllPurService);

            mainApp.setjOBJAllSelectItem(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads up to 3 active sales_my_post records, newest upddts first, through
     * db.getNOSQLDataDynQryOrderByNLimit. Each record becomes a string map, and the maps are
     * grouped under one titled section for a new adapter. onCreate and ReceivefromSalesService
     * both call it, and each call replaces the previous adapter.
     */
    private void loadMySalesData(){
        try {
            JSONObject joBJ = new JSONObject();

            joBJ.put("type", "sales_my_post");
            joBJ.put("status", "ACT");

            JSONArray jaSaleData = db.getNOSQLDataDynQryOrderByNLimit("key5",joBJ,"upddts","DESC",3);

            JSONObject itemObj = new JSONObject();
            HashMap<String, String> hsmp;

            ArrayList<HashMap<String, String>>  ls = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < jaSaleData.length(); i++) {
                // Each element is read as a string and parsed into a JSONObject again before
                // Util.toMap flattens it into string pairs.
                itemObj = new JSONObject(jaSaleData.getString(i));

                hsmp = Util.toMap(itemObj);
                ls.add(hsmp);
            }

            // The adapter takes a list of maps, each mapping a section title to its rows. Here the
            // list holds a single section.
            ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> listParent = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
            HashMap<String, ArrayList<HashMap<String, String>>> hsmpPrnt = new HashMap<String, ArrayList<HashMap<String, String>>>();

            hsmpPrnt.put("My Sales Post",ls);
            listParent.add(hsmpPrnt);

            MySmallSaleItemDataAdapter adapter = new MySmallSaleItemDataAdapter(act,
                    db, rv_my_sale_post, listParent);
            rv_my_sale_post.setLayoutManager(new LinearLayoutManager(act,
                    LinearLayoutManager.VERTICAL, false));
            rv_my_sale_post.setAdapter(adapter);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadMySalesData, but it reads purchase_my_post records and titles the section
     * "My Buy Post".
     */
    private void loadMyPurcData(){
        try {
            JSONObject joBJ = new JSONObject();

            joBJ.put("type", "purchase_my_post");
            joBJ.put("status", "ACT");

            JSONArray jaPurData = db.getNOSQLDataDynQryOrderByNLimit("key5",joBJ,"upddts","DESC",3);

            JSONObject itemObj = new JSONObject();
            HashMap<String, String> hsmp;

            ArrayList<HashMap<String, String>> ls = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < jaPurData.length(); i++) {
                itemObj = new JSONObject(jaPurData.getString(i));
                hsmp = Util.toMap(itemObj);
                ls.add(hsmp);
            }

            ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> listParent = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
            HashMap<String, ArrayList<HashMap<String, String>>> hsmpPrnt = new HashMap<String, ArrayList<HashMap<String, String>>>();

            hsmpPrnt.put("My Buy Post",ls);
            listParent.add(hsmpPrnt);

            MySmallPurItemDataAdapter adapter = new MySmallPurItemDataAdapter(act,
                    db, rv_my_pur_post, listParent);
            rv_my_pur_post.setLayoutManager(new LinearLayoutManager(act,
                    LinearLayoutManager.VERTICAL, false));
            rv_my_pur_post.setAdapter(adapter);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The rows come from getTop3SaleData, which builds per-item summaries with counts instead of
     * listing individual posts.
     */
    private void loadAllSalesData(){
        try {
            ArrayList<HashMap<String, String>> ls = getTop3SaleData();

            ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> listParent = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
            HashMap<String, ArrayList<HashMap<String, String>>> hsmpPrnt = new HashMap<String, ArrayList<HashMap<String, String>>>();

            hsmpPrnt.put("All Sales Post",ls);
            listParent.add(hsmpPrnt);

            MySmallAllSaleItemDataAdapter adapter = new MySmallAllSaleItemDataAdapter(act,
                    db, rv_my_all_sale_post, listParent);
            rv_my_all_sale_post.setLayoutManager(new LinearLayoutManager(act,
                    LinearLayoutManager.VERTICAL, false));
            rv_my_all_sale_post.setAdapter(adapter);


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as loadAllSalesData, using getTop3BuyData and the "All Buy Request" title.
     */
    private void loadAllPurcData(){
        try {
            ArrayList<HashMap<String, String>> ls = getTop3BuyData();

            ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> listParent = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
            HashMap<String, ArrayList<HashMap<String, String>>> hsmpPrnt = new HashMap<String, ArrayList<HashMap<String, String>>>();

            hsmpPrnt.put("All Buy Request",ls);
            listParent.add(hsmpPrnt);

            MySmallAllPurItemDataAdapter adapter = new MySmallAllPurItemDataAdapter(act,
                    db, rv_my_all_pur_post, listParent);
            rv_my_all_pur_post.setLayoutManager(new LinearLayoutManager(act,
                    LinearLayoutManager.VERTICAL, false));
            rv_my_all_pur_post.setAdapter(adapter);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reloads the my-sales list from the local store. The intent's contents are ignored, and the
     * broadcast only acts as a signal to re-read.
     */
    private BroadcastReceiver ReceivefromSalesService = new BroadcastReceiver(){

        @Override
        public void onReceive(Context ctxt,Intent intent){

            try {

                loadMySalesData();

            } catch (Exception e) {
                e.printStackTrace();
            }//endtry catch

        }//end onReceive

    };

    /**
     * Reloads the my-purchases list when the item_list_pur_service action is broadcast.
     */
    private BroadcastReceiver ReceivefromPurService = new BroadcastReceiver(){

        @Override
        public void onReceive(Context ctxt,Intent intent){

            try {

                loadMyPurcData();

            } catch (Exception e) {
                e.printStackTrace();
            }//endtry catch

        }//end onReceive

    };

    /**
     * Reloads the all-buy-requests section when the item_list_all_pur_service action is broadcast.
     */
    private BroadcastReceiver ReceivefromAllPurService = new BroadcastReceiver(){

        @Override
        public void onReceive(Context ctxt,Intent intent){

            try {

                loadAllPurcData();

            } catch (Exception e) {
                e.printStackTrace();
            }//endtry catch

        }//end onReceive

    };

    /**
     * Reloads the all-sales section when the item_all_sale_list_service action is broadcast.
     */
    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver(){

        @Override
        public void onReceive(Context ctxt,Intent intent){

            try {

                loadAllSalesData();

            } catch (Exception e) {
                e.printStackTrace();
            }//endtry catch

        }//end onReceive

    };

    /**
     * Sends the customer sequence number as _cust_seq_no to get_purchase_my_post_for_dvc and names
     * item_list_pur_service as the reply action that ReceivefromPurService listens for.
     */
    public void syncPurData(){

        // Service Data to server //////////////////
        JSONObject joBJSend = new JSONObject();

        try {
            joBJSend.put("_cust_seq_no",mainApp.getSeqNo());

            Util util =new Util();
            util.callComplexServiceReturn(act,ly_prog,null,"get_purchase_my_post_for_dvc",item_list_pur_service,null,joBJSend,null,mainApp,false);

        }catch (JSONException je){
            je.printStackTrace();
        }
    }

    /**
     * Requests get_all_sale_for_dvc for this customer. Its reply action is the one
     * ReceivefromAllSalesService is registered for.
     */
    public void syncAllSalesData(){

        // Service Data to server //////////////////
        JSONObject joBJSend = new JSONObject();

        try {
            joBJSend.put("_cust_seq_no",mainApp.getSeqNo());

            Util util =new Util();
            util.callComplexServiceReturn(act,ly_prog,null,"get_all_sale_for_dvc",item_all_sale_list_service,null,joBJSend,null,mainApp,false);

        }catch (JSONException je){
            je.printStackTrace();
        }
    }

    /**
     * Sends two requests in order. First comes get_item_for_dvc with an empty payload, then
     * get_all_purchase_for_dvc with _cust_seq_no. Both name item_list_all_pur_service as the reply
     * action.
     */
    public void syncAllPurData(){

        // Service Data to server //////////////////
        JSONObject joBJSend = new JSONObject();

        try {

            Util util =new Util();
            util.callComplexServiceReturn(act,ly_prog,null,"get_item_for_dvc",
                    item_list_all_pur_service,null,joBJSend,null,mainApp,false);

            // Service Data to server //////////////////
            JSONObject joBJSendR = new JSONObject();

            joBJSendR.put("_cust_seq_no",mainApp.getSeqNo());

            new Util().callComplexServiceReturn(act,ly_prog,null,"get_all_purchase_for_dvc",item_list_all_pur_service,null,joBJSendR,null,mainApp,false);

        }catch (JSONException je){
            je.printStackTrace();
        }
    }

    /**
     * Requests get_sale_my_post_for_dvc for this customer, with item_sale_list_service as the
     * reply action for ReceivefromSalesService.
     */
    public void syncSalesData(){

        // Service Data to server //////////////////
        JSONObject joBJSend = new JSONObject();

        try {
            joBJSend.put("_cust_seq_no",mainApp.getSeqNo());

            Util util =new Util();

            util.callComplexServiceReturn(act,ly_prog,null,
                    "get_sale_my_post_for_dvc",item_sale_list_service,null,joBJSend,null,mainApp,false);

        }catch (JSONException je){
            je.printStackTrace();
        }
    }

    /**
     * Every return to this screen, including after a post form closes, sends all four requests
     * again, in the order purchase, sales, all purchase, all sales. The lists refresh as the
     * replies are broadcast.
     */
    @Override
    protected void onResume() {
        super.onResume();
        syncPurData();
        syncSalesData();
        syncAllPurData();
        syncAllSalesData();

    }



    /**
     * Wires the floating buttons. The main button toggles the mini buttons. fab2_share opens the
     * sales post form and fab1_mail opens the purchase post form, and each then collapses the menu
     * through openClose.
     */
    public void expandableFabBtn(){
        fab_main = (FloatingActionButton) findViewById(R.id.fab);
        fab1_mail = (FloatingActionButton) findViewById(R.id.fab1);
        fab2_share = (FloatingActionButton) findViewById(R.id.fab2);

        fab_close = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fab_open);
        fab_clock = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_fab_clock);
        fab_anticlock = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_fab_anticlock);
        textview_mail = (TextView) findViewById(R.id.textview_mail);
        textview_share = (TextView) findViewById(R.id.textview_share);
        fab_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClose();
            }
        });

        fab2_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(iFPODashBoardActivity.this, IFPOPostProduceSales.class);
                startActivity(i);

                openClose();

            }
        });

        fab1_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(iFPODashBoardActivity.this, IFPOPostProducePurchase.class);
                startActivity(i);

                openClose();

            }
        });
    }

    /**
     * Closing hides the labels, plays fab_close on both mini buttons and the anticlockwise
     * rotation on the main button, and makes the mini buttons unclickable. Opening does the
     * reverse. Clickability is switched together with isOpen so hidden mini buttons take no taps.
     */
    private void openClose() {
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


    /**
     * Builds at most 3 summary rows for the all-sales section. For each distinct key1 among active
     * item_master records, and for each distinct key2 under it, it counts active sales_all_data
     * records with the same key1 and key2. When the count is above zero, it takes the first
     * matching item_master record and adds that count. For example, pairs (A,x) with 2 sales,
     * (A,y) with 0, (B,z) with 5 and (B,w) with 1 give rows x=2, z=5, w=1, and the method returns
     * as soon as w is added.
     */
    private ArrayList<HashMap<String, String>> getTop3SaleData(){

        JSONArray jaItemsMaster = new JSONArray();
        JSONArray jaSaleData = new JSONArray();

        JSONObject itemObj ;
        HashMap<String, String> hsmp;

        ArrayList<HashMap<String, String>> ls = new ArrayList<HashMap<String, String>>();

        try {
            /////////////catalog
            ///table ITEM ==group getNOSQLDataDynDistinctQry(String toClause, String distClause, JSONObject formClause)
            JSONObject jobjItemMaster = new JSONObject();

            jobjItemMaster.put("type", "item_master");
            jobjItemMaster.put("status", "ACT");

            // The distinct key1 groups of active item_master records. Their order decides which
            // items reach the first three rows.
            JSONArray jarrColKey1 = db.getNOSQLDataDynDistinctQry("key2", "key1", jobjItemMaster);

            HashMap<String,String> hsmpData = new HashMap<String, String>();

            int icnt=0;
            //////All Sale Data
            for (int i = 0; i < jarrColKey1.length(); i++) {

                ///table ITEM ==
                JSONObject jobjItemMasterCol = new JSONObject();

                jobjItemMasterCol.put("type", "item_master");
                jobjItemMasterCol.put("key1", jarrColKey1.getString(i));
                jobjItemMasterCol.put("status", "ACT");

                // Distinct key2 values within the current key1 group, each paired with key1 for
                // the count below.
                JSONArray jarrColKey2 = db.getNOSQLDataDynDistinctQry("key2", "key2", jobjItemMasterCol);

                for (int j = 0; j < jarrColKey2.length(); j++) {

                    ///table ITEM ==
                    JSONObject jobjColKey1Key2 = new JSONObject();

                    jobjColKey1Key2.put("type", "sales_all_data");
                    jobjColKey1Key2.put("key1", jarrColKey1.getString(i));
                    jobjColKey1Key2.put("key2", jarrColKey2.getString(j));
                    jobjColKey1Key2.put("status", "ACT");

                    // Pairs with no active sales are skipped, so the section lists only items that
                    // currently have sales records.
                    long lCnt = db.getNOSQLDataDynQryCount("key5",jobjColKey1Key2);///

                    if(lCnt > 0){

                        ///Load Items

                        JSONObject jobjItems = new JSONObject();

                        jobjItems.put("type", "item_master");
                        jobjItems.put("key1", jarrColKey1.getString(i));
                        jobjItems.put("key2", jarrColKey2.getString(j));
                        jobjItems.put("status", "ACT");

                        JSONArray jarrItems = db.getNOSQLDataDynQry("key2", jobjItems,null,null);///

                        if(jarrItems.length() > 0){

                            // Only the first matching master record is used. Its "count" field
                            // carries the sale total, and Util.toMap turns it into a string like
                            // every other field.
                            itemObj = new JSONObject(jarrItems.getString(0));///only 1 summary item
                            itemObj.put("count",lCnt);

                            hsmp = Util.toMap(itemObj);
                            ls.add(hsmp);
                            icnt++;
                            // Returns as soon as the third row is added, so the remaining groups
                            // are never queried.
                            if(icnt == 3){
                                return ls;
                            }
                        }

                    }
                }

            }///for (int i = 0; i < jarrColKey1.length; i++) {

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ls;
    }

    /**
     * Same walk as getTop3SaleData over item_master groups, but it counts active purchase_all_data
     * records for each key1/key2 pair. It returns at most 3 rows, each with its purchase count in
     * "count".
     */
    private ArrayList<HashMap<String, String>>  getTop3BuyData(){

        JSONArray jaItemsMaster = new JSONArray();
        JSONArray jaSaleData = new JSONArray();

        JSONObject itemObj ;
        HashMap<String, String> hsmp;

        ArrayList<HashMap<String, String>> ls = new ArrayList<HashMap<String, String>>();

        try {
            /////////////catalog
            ///table ITEM ==group getNOSQLDataDynDistinctQry(String toClause, String distClause, JSONObject formClause)
            JSONObject jobjItemMaster = new JSONObject();

            jobjItemMaster.put("type", "item_master");
            jobjItemMaster.put("status", "ACT");

            JSONArray jarrColKey1 = db.getNOSQLDataDynDistinctQry("key2", "key1", jobjItemMaster);

            int icnt=0;

                for (int i = 0; i < jarrColKey1.length(); i++) {

                ///table ITEM ==
                JSONObject jobjItemMasterCol = new JSONObject();

                jobjItemMasterCol.put("type", "item_master");
                jobjItemMasterCol.put("key1", jarrColKey1.getString(i));
                jobjItemMasterCol.put("status", "ACT");

                JSONArray jarrColKey2 = db.getNOSQLDataDynDistinctQry("key2", "key2", jobjItemMasterCol);

                for (int j = 0; j < jarrColKey2.length(); j++) {

                ///table ITEM ==
                JSONObject jobjColKey1Key2 = new JSONObject();

                    jobjColKey1Key2.put("type", "purchase_all_data");
                    jobjColKey1Key2.put("key1", jarrColKey1.getString(i));
                    jobjColKey1Key2.put("key2", jarrColKey2.getString(j));
                    jobjColKey1Key2.put("status", "ACT");

                // Counts the buy requests for this key1/key2 pair. Pairs with a count of 0 add no
                // row.
                long lCnt = db.getNOSQLDataDynQryCount("key5", jobjColKey1Key2);///

                if (lCnt > 0) {

                ///Load Items

                JSONObject jobjItems = new JSONObject();

                jobjItems.put("type", "item_master");
                jobjItems.put("key1", jarrColKey1.getString(i));
                jobjItems.put("key2", jarrColKey2.getString(j));
                jobjItems.put("status", "ACT");

                JSONArray jarrItems = db.getNOSQLDataDynQry("key2", jobjItems, null, null);///

                if (jarrItems.length() > 0) {

                    itemObj = new JSONObject(jarrItems.getString(0));///only 1 summary item
                    itemObj.put("count", lCnt);

                    hsmp = Util.toMap(itemObj);
                    ls.add(hsmp);
                    icnt++;
                    // The third row ends the walk early. Otherwise the method falls through to the
                    // final return with fewer rows.
                    if (icnt == 3) {
                        return ls;
                    }
                }//end if load items

            }//end if load sales

        }///for (int j = 0; j < jarrColKey2.length(); j++) {

     }///for (int i = 0; i < jarrColKey1.length(); i++) {

        } catch (JSONException e) {
            // A JSONException stops the walk, and the partial list is returned.
            e.printStackTrace();
        }
        return ls;
    }






    private void prescrptionOnClick() {
    }

    private void appntmntOnClick() {
    }

    private void profileOnClick() {

    }

}
