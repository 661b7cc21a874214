/*
 * Shows the user's active conversations as a searchable list read from the local NoSQL store, and
 * asks a remote service for newer conversations. onCreate builds the views, the floating action
 * menu, the backdrop menu and the first list, then registers a receiver for the item_list_service
 * action. syncChat and syncChatProgress hand that same action string to
 * Util.callComplexServiceReturn, and every broadcast the receiver gets runs prepData to rebuild
 * the adapter from the database. Tapping a row stores its fields in MainApplication through
 * setConvID before opening IFPOListChatWithItemActivity, which reads them back; onResume clears
 * that value again.
 */
package com.miravio.ifpomarket.message;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.timeline.IFPOTimelineActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOListChatActivity extends AppCompatActivity  {
    Activity act;
    LinearLayoutCompat ly_prog;
    TextView emptyView,textCartItemCount,textview_mail, textview_share,textview_cust;
    CustomInboxListAdapter mAdapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    SearchView searchView;
    MainApplication mainApp;
    Context ctx;
    DBUtilities db;
    private Toolbar app_bar;
    LinearLayout lyMnu;
    private TextView prof, logout, appntmnt, precrpton,notes,docmnt;
    private RelativeLayout reltv;
    private FloatingActionButton fab_main,fab1_mail,fab2_share,fab3_cust;
    private Animation fab_open,fab_clock,fab_anticlock,fab_close;
    private ObjectAnimator animator = new ObjectAnimator();
    private AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Records whether the backdrop is lowered to uncover lyMnu; clickMenu flips it before
     * animating, so the flag always holds the state being animated towards.
     */
    private boolean backdropShown = false;


    /**
     * Used both to register ReceivefromService and as the action string passed to the sync calls.
     * IFPOListChatWithItemActivity uses the same string, so while both screens are alive one such
     * broadcast rebuilds both lists.
     */
    String item_list_service = "ifpo.chat.list";
    /**
     * Stays null in the code shown, so clickMenu runs with the animator's default interpolator.
     */
    private Interpolator interpolator = null;
    /**
     * True while the three secondary buttons and their labels are shown; only openClose changes
     * it.
     */
    Boolean isOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list_activity);
        act = this;
        ctx = this;

        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();


        app_bar = (Toolbar) findViewById(R.id.app_bar);
        app_bar.setTitle(R.string.all_chat);
        setSupportActionBar(app_bar);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_inbx_);
        recyclerView = (RecyclerView) findViewById(R.id.inbox_lv);
        emptyView = (TextView) findViewById(R.id.empty_view);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);

        reltv = (RelativeLayout)findViewById(R.id.main_ly);
        lyMnu = (LinearLayout)findViewById(R.id.ly_mnu);



        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once rather than when the sync answers; syncChat
                // hands ly_prog to the service call instead.
                swipeRefresh.setRefreshing(false);
                syncChat();
            }
        });


        // prepData has to run before any search query, because the query listeners call mAdapter
        // directly; listLisner attaches to the same recyclerView whose adapter prepData sets.
        expandableFabBtn();
        loadWidgets();
        prepData();
        listLisner();

        // Registered here and unregistered only in onDestroy, so the list keeps rebuilding on
        // broadcasts even while another activity is on top.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(item_list_service);
        registerReceiver(ReceivefromService, intentFilter);


    }

    /**
     * Toggles the backdrop: reltv slides down by lyMnu's height to uncover the menu, or back to 0
     * to cover it. With a 240 px menu, the first call animates translationY from 0 to 240 over 500
     * ms and the next call from 240 back to 0.
     */
    private void clickMenu() {
        backdropShown = !backdropShown;
        // Before a new set is built, the old one loses its listeners and end() jumps it to its
        // final value. Rapid taps therefore never leave two animations driving translationY at
        // once.
        animatorSet.removeAllListeners();
        animatorSet.end();
        animatorSet.cancel();
        animatorSet = new AnimatorSet();


        // getHeight() is 0 until lyMnu has been laid out, so a call before the first layout pass
        // would leave the content in place.
        animator = ObjectAnimator.ofFloat(reltv, "translationY",backdropShown ? lyMnu.getHeight() : 0);
        animator.setDuration(500);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animatorSet.play(animator);
        animatorSet.start();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.item_menu, menu);
        MenuItem item = menu.findItem(R.id.mnu_srch);
        // On API 11 and above the search item is forced to stay in the toolbar instead of moving
        // into the overflow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        // MAX_VALUE lets the expanded search field span the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Both submitting and every keystroke filter the adapter; returning false leaves
                // the SearchView's default submit handling in place.
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                mAdapter.getFilter().filter(newText);
                return false;
            }
        });

        //show cart badge
        try {

            MenuItem menuItem = menu.findItem(R.id.cart_item);
            // The cart item gets a custom layout so a count badge can sit over it. A custom action
            // view takes the clicks itself, so its listener forwards them to onOptionsItemSelected
            // to reach the cart branch.
            MenuItemCompat.setActionView(menuItem, R.layout.badge_item_layout);
            View actionView = menuItem.getActionView();

            textCartItemCount = (TextView) actionView.findViewById(R.id.cart_badge);

            Util.setupBadge(textCartItemCount, db, mainApp);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
                }
            });

        }catch(Exception ex)
        {
            // A failure in the badge setup is only printed, so the search menu built above is
            // still returned.
            ex.printStackTrace();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Wires the backdrop menu entries. Each one first calls clickMenu, so the backdrop slides back
     * over the content before anything else happens.
     */
    private void loadWidgets() {
        appntmnt = (TextView)findViewById(R.id.apnt_hist);
        precrpton = (TextView)findViewById(R.id.presc);

        appntmnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
                // Opens the timeline and finishes this screen, so Back from the timeline does not
                // come back here.
                Intent intent = new Intent(IFPOListChatActivity.this, IFPOTimelineActivity.class) ;
                startActivity(intent);
                finish();
            }
        });

        precrpton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
                // This entry closes the backdrop and then just finishes the screen.
                finish();
            }
        });



        prof = (TextView)findViewById(R.id.prof);
        prof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This entry only toggles the backdrop.
                clickMenu();
            }
        });


    }


    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(ReceivefromService);
        } catch (Exception e) { // Receiver was probably already stopped
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home and mnu_sync are checked separately. Every item, handled or not, still goes to
        // super, and super's result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        if (item.getItemId() == R.id.mnu_sync) {
            syncChat();
        }
        if (item.getItemId() == R.id.cart_item) {
            // Call shopping cart

            startActivity(new Intent(this, AddItemCartToOrderActivity.class));

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen. It refreshes the cart count and asks for newer
        // conversations without the progress layout. It also clears the sale item and conversation
        // selections in MainApplication, so the next row tap sets them afresh.
        Util.setupBadge(textCartItemCount, db, mainApp);

        syncChatProgress();

        mainApp.setjOBJSaleItem(null);
        //convID
        mainApp.setConvID(null);
    }

    /**
     * Builds the body for get_conversation_id_for_dvc. last_ts is added only when a last-sync
     * timestamp is stored, and _seq_no only when a customer object is stored; with neither, an
     * empty object is sent. A JSONException is printed and the call still goes out with the fields
     * added so far.
     */
    private void syncChat() {
        JSONObject raw = new JSONObject();

        String jOBJString  ;
        jOBJString = DBUtilities.getValue4Key("get_conversation_id_for_dvc_last_sync_ts");


        try {

            if(jOBJString != null)
                raw.put("last_ts", Long.parseLong(jOBJString));
            jOBJString  =  DBUtilities.getValue4Key("cust_obj");
            if(jOBJString !=null) {
                JSONObject user = new JSONObject(jOBJString);
                raw.put("_seq_no", Util.parseLong(user, "_seq_no"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Util u = new Util();
        // ly_prog is passed here; syncChatProgress makes the same call with null in its place.
        u.callComplexServiceReturn(act, ly_prog, null, "get_conversation_id_for_dvc",
                item_list_service, null, raw, null, mainApp, false);
    }
    /**
     * Same request as syncChat, called from onResume; the only difference is the null where
     * syncChat passes ly_prog.
     */
    private void syncChatProgress() {
        JSONObject raw = new JSONObject();

        String jOBJString  ;
        jOBJString = DBUtilities.getValue4Key("get_conversation_id_for_dvc_last_sync_ts");


        try {

            if(jOBJString != null)
                raw.put("last_ts", Long.parseLong(jOBJString));
            jOBJString  =  DBUtilities.getValue4Key("cust_obj");
            if(jOBJString !=null) {
                JSONObject user = new JSONObject(jOBJString);
                raw.put("_seq_no", Util.parseLong(user, "_seq_no"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Util u = new Util();
        u.callComplexServiceReturn(act, null, null, "get_conversation_id_for_dvc",
                item_list_service, null, raw, null, mainApp, false);
    }
    /**
     * Rebuilds the list from the local store, querying key3 for rows with type convo_id and status
     * ACT. A new adapter is created on every call, including on each broadcast, so code that held
     * the old adapter must read it again from recyclerView.
     */
    private void prepData() {

        // get all CHAT
        JSONObject jParam = new JSONObject();

        try {
            jParam.put("type", "convo_id");
            jParam.put("status","ACT");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jItems = db.getNOSQLDataDynQry("key3",jParam,null,null);
        // An empty result shows emptyView but still installs an adapter, so search and the touch
        // listener keep working on an empty list.
        if (jItems.length() > 0) {
            emptyView.setVisibility(View.GONE);



        } else {
            emptyView.setVisibility(View.VISIBLE);
        }


        mAdapter = new CustomInboxListAdapter(jItems, db, mainApp, act);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(act);
        // Reverse layout with stackFromEnd puts row 0 at the bottom and fills upward. With rows A,
        // B and C, A sits lowest and C on top, and a short list hugs the bottom edge.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();


    }

    private void listLisner() {
        // Row taps are caught by a MyTouchListener on the RecyclerView rather than by listeners in
        // the adapter's row views.
        recyclerView.addOnItemTouchListener(new MyTouchListener(act, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The adapter is read back from recyclerView because prepData may have replaced it
                // after this listener was attached.
                mAdapter = (CustomInboxListAdapter) recyclerView.getAdapter();
                HashMap<String, String> setItem = null;
                try {
                    // If getItemAt throws, setItem stays null and null is stored in
                    // MainApplication; IFPOListChatWithItemActivity then shows a toast and closes.
                    setItem = mAdapter.getItemAt(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //Setting Items all detail to MainApp...
                mainApp.setConvID(setItem);

                Intent i = new Intent(act, IFPOListChatWithItemActivity.class);
                startActivity(i);

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Wires the main button to expand and collapse three secondary buttons, each of which opens a
     * list screen and collapses the menu.
     */
    public void expandableFabBtn() {

        fab_main = (FloatingActionButton) findViewById(R.id.fab);
        fab1_mail = (FloatingActionButton) findViewById(R.id.fab1);
        fab2_share = (FloatingActionButton) findViewById(R.id.sellers);
        fab3_cust = (FloatingActionButton) findViewById(R.id.alluser);



        // The four animations are loaded once here and reused on every toggle by openClose.
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fab_open);
        fab_clock = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_fab_clock);
        fab_anticlock = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_fab_anticlock);

        textview_mail = (TextView)findViewById(R.id.textview_mail);
        textview_share = (TextView)findViewById(R.id.textview_share);
        textview_cust = (TextView)findViewById(R.id.textview_cust);


        fab_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClose();
            }
        });

        fab3_cust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each secondary button starts its screen and then collapses the menu, so the menu
                // is closed when the user comes back.
                Intent intent = new Intent(IFPOListChatActivity.this, IFPOAllCutomerListActivity.class);
                startActivity(intent);
                openClose();
            }
        });

        fab2_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IFPOListChatActivity.this, IFPOAllSaleItemListActivity.class);
                startActivity(intent);
                openClose();
            }
        });

        fab1_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IFPOListChatActivity.this, IFPOAllBuyItemListActivity.class));
                openClose();
            }
        });




    }

    /**
     * Switches between collapsed and expanded. The labels become invisible or visible, the
     * secondary buttons play the close or open animation, and the main button turns anticlockwise
     * or clockwise. View animations only change how the buttons are drawn, so clickable is
     * switched alongside to keep collapsed buttons from taking taps.
     */
    private void openClose() {

        if (isOpen){
            textview_mail.setVisibility(View.INVISIBLE);
            textview_share.setVisibility(View.INVISIBLE);
            textview_cust.setVisibility(View.INVISIBLE);
            fab1_mail.startAnimation(fab_close);
            fab1_mail.setClickable(false);

            fab3_cust.startAnimation(fab_close);
            fab2_share.startAnimation(fab_close);
            fab_main.startAnimation(fab_anticlock);

            fab3_cust.setClickable(false);
            fab2_share.setClickable(false);


            isOpen = false;
        }else{
            textview_mail.setVisibility(View.VISIBLE);
            textview_share.setVisibility(View.VISIBLE);
            textview_cust.setVisibility(View.VISIBLE);
            fab1_mail.startAnimation(fab_open);
            fab1_mail.setClickable(true);


            fab3_cust.startAnimation(fab_open);
            fab2_share.startAnimation(fab_open);
            fab_main.startAnimation(fab_clock);


            fab3_cust.setClickable(true);
            fab2_share.setClickable(true);

            isOpen = true;
        }
    }


    /**
     * Any broadcast with item_list_service rebuilds the list through prepData, and the rows come
     * from the local database, not from the response extra. Exceptions are only printed, so a
     * failed rebuild leaves the screen running.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                intent.getStringExtra("response");
                prepData();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };




}
