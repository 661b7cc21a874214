/*
 * Shows a customer dashboard with three parts: fixed image tiles and a rotating banner, both
 * driven by image_configuration records from the local database, and a grid of up to three
 * category items, each paired with one stored sales row. Grid data comes from a server call whose
 * reply action is the one ReceivefromAllSalesService listens for; that receiver rereads the
 * database and rebuilds the grid. Cart work also goes through broadcasts: local item_added,
 * custom-message and item_sync events start service calls, and each reply action has its own
 * receiver that shows a toast, a snackbar or a discard-cart dialog. Receivers are registered in
 * onCreate and removed in onDestroy, while the banner timer lives from onCreateView to
 * onDestroyView.
 */
package com.miravio.ifpomarket.ifpoext.itemcatgory;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CategoryWiseInputOutputActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerDashboardItemGridAdapter;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.adapter.DashboardViewagerAdapter;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate must run before onCreateView because mainApp and db, set there, are used by every
 * loader and receiver. onCreateView then loads the image config before loadWidgets and
 * loadViePager, since both iterate arrayImageConfig.
 */
public class InputOutPutServiceFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1,mParam2;

    private LinearLayout lnrMain;
    GridView gridView;
    CustomerDashboardItemGridAdapter mAdapter;

    ImageView expandless,expandmore;
    private MainApplication mainApp;
    DBUtilities db;
    /**
     * Action name passed as the reply action of the price-data call and used as the filter for
     * ReceivefromAllSalesService; the grid adapter is also given it.
     */
    String item_all_sale_list_service = "ifpo.load.sale.data.all";

    /**
     * Reply actions for the add_to_cart call, the clear-cart resend of that call and the
     * delete_cart_data call; each one is handled by its own receiver registered in onCreate.
     */
    String cmplx_plc_ordr_service = "ifpo.send.placeOrder.InputOutPutServiceFragment";
    String cmplx_plc_ordr_reset = "ifpo.send.placedOrderReset.InputOutPutServiceFragment";
    String cmplx_delete_plc_ordr_service = "ifpo.send.deletePlaceOrder.InputOutPutServiceFragment";

    JSONArray arrItem = new JSONArray();
    /**
     * Active image_configuration records, filled by loadImageConfigCatItem and read by
     * loadWidgets, box_click and loadViePager; because it starts empty, those loops do nothing
     * until the query has run.
     */
    JSONArray arrayImageConfig = new JSONArray();

    /**
     * Reused for each tile in loadWidgets to point at the local copy of that tile's image, so it
     * holds whichever file was checked last.
     */
    File mediaStorageDir;
    /**
     * imageView is reassigned for each config record to the view whose id name matches the
     * record's id; the box fields are the fixed tiles wired to box_click.
     */
    ImageView imageView,box_2_1,box_2_2,box_2_3,box_2_4,box_2_5,
            box_3_1,box_3_2,box_3_3,box_3_4,box_3_5,
            box_4_1,box_4_2,box_4_3,box_4_4;

    RecyclerView recyclerView;
    TextView show_more;

    ViewPager viewPager;
    LinearLayout sliderDotspanel;
    /**
     * Page indicator state: one ImageView per banner page, sized from the adapter count; the timer
     * reads dots.length to wrap the pages.
     */
    private int dotscount;
    private ImageView[] dots;
    private Timer swipeTimer;

    /**
     * The system recreates the fragment through this empty constructor, so any state must come
     * through the arguments that newInstance sets.
     */
    public InputOutPutServiceFragment() {

    }

    /**
     * Puts both strings into the argument bundle, which the fragment keeps across recreation,
     * unlike constructor parameters.
     */
    public static InputOutPutServiceFragment newInstance(String param1, String param2) {

        InputOutPutServiceFragment fragment = new InputOutPutServiceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object supplies the database handle and the current customer record used
        // by the cart receivers.
        this.mainApp = (MainApplication) getActivity().getApplication();
        db = mainApp.getDB();

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Receivers registered on the activity context for service reply actions are not exported,
        // so only this app's broadcasts reach them; the three LocalBroadcastManager receivers
        // below take in-process events only.
        ContextCompat.registerReceiver(getActivity(), ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service), ContextCompat.RECEIVER_NOT_EXPORTED);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ReceivefromSynced,new IntentFilter("item_sync"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ReceivefromItemAdded,new IntentFilter("item_added"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("custom-message"));

        // Each reply action gets its own filter and receiver, so the add, clear-cart and delete
        // replies are handled apart.
        IntentFilter filter = new IntentFilter();
        filter.addAction(cmplx_plc_ordr_service);
        ContextCompat.registerReceiver(getActivity(), ReceivefromPlacedOrder, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(cmplx_plc_ordr_reset);
        ContextCompat.registerReceiver(getActivity(), ReceivefromServiceReset, filter1, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filterDeleteCartData = new IntentFilter();
        filterDeleteCartData.addAction(cmplx_delete_plc_ordr_service);
        ContextCompat.registerReceiver(getActivity(), ReceivefromServiceDeleteCartData, filterDeleteCartData, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_output_grid_design, container, false);

        // Must come before loadWidgets and loadViePager, which read arrayImageConfig to place
        // images and pick banners.
        loadImageConfigCatItem();


        loadWidgets(v);

        // Bound before loadAllSalesDataCatItem, which sets its adapter and height.
        gridView = (GridView) v.findViewById(R.id.gridView);
        expandless = (ImageView) v.findViewById(R.id.expandless);
        expandmore = (ImageView) v.findViewById(R.id.expandmore);

        // Requests fresh category price data from the server; the grid is rebuilt when the reply
        // broadcast arrives, while the call below fills it at once from what is already stored.
        syncAllSalesDatawithoutsync();

        loadAllSalesDataCatItem();

        // The pager and dot panel must be bound before loadViePager sets the adapter and adds
        // dots.
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        sliderDotspanel = (LinearLayout) v.findViewById(R.id.SliderDots);

        loadViePager();



        expandless.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
              expandLess(arrItem);
            }
        });

        expandmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                expandMore(arrItem);
            }
        });


        return v;
    }

    /**
     * Binds the fixed tiles, loads an image into each view named by a config record, then wires
     * every tile to box_click with its row_column key. A record changes a view only if it has an
     * id matching a view id name in this package and non-empty file_name and med_fname; otherwise
     * that view is left as the layout made it.
     */
    private void loadWidgets(View v) {
        box_2_1 = (ImageView) v.findViewById(R.id.box_2_1);
        box_2_2 = (ImageView) v.findViewById(R.id.box_2_2);
        box_2_3 = (ImageView) v.findViewById(R.id.box_2_3);
        box_2_4 = (ImageView) v.findViewById(R.id.box_2_4);
        box_2_5 = (ImageView) v.findViewById(R.id.box_2_5);

        box_3_1 = (ImageView) v.findViewById(R.id.box_3_1);
        box_3_2 = (ImageView) v.findViewById(R.id.box_3_2);
        box_3_3 = (ImageView) v.findViewById(R.id.box_3_3);
        box_3_4 = (ImageView) v.findViewById(R.id.box_3_4);
        box_3_5 = (ImageView) v.findViewById(R.id.box_3_5);

        box_4_1 = (ImageView) v.findViewById(R.id.box_4_1);
        box_4_2 = (ImageView) v.findViewById(R.id.box_4_2);
        box_4_4 = (ImageView) v.findViewById(R.id.box_4_4);
        box_4_3 = (ImageView) v.findViewById(R.id.box_4_3);

        if(arrayImageConfig.length() > 0) {
            for(int i = 0; i < arrayImageConfig.length(); i++) {
                JSONObject itemObj = Util.parseJSONObject(arrayImageConfig, i);
                if(itemObj.has("id")) {
                    String imgId = Util.parseString(itemObj, "id");
                    // getIdentifier resolves the record's id text to a view id at run time, so a
                    // record whose id is "box_2_1" targets the same view as R.id.box_2_1.
                    imageView = (ImageView) v.findViewById(getActivity().getResources().getIdentifier(imgId,"id",getActivity().getPackageName()));
                    try {
                        if(itemObj.has("file_name") && itemObj.has("med_fname")) {
                            // file_name is only checked for presence and content; the path
                            // actually used comes from med_fname.
                            if (!itemObj.getString("file_name").isEmpty() && !itemObj.getString("med_fname").isEmpty()) {
                                String med_fnm = itemObj.getString("med_fname");
                                // Only the last path segment names the local file: med_fname
                                // "img/cat/a.png" looks for a.png in the app's files directory,
                                // while the remote URL keeps the whole med_fname.
                                String fName = med_fnm.substring(med_fnm.lastIndexOf("/") + 1);
                                // When this file exists, the view shows the local copy.
                                mediaStorageDir = new File(getActivity().getApplicationContext().getFilesDir(), fName);

                                // Load from the server only when no local copy exists
                                if (!mediaStorageDir.exists()) {
                                    // med_fname is appended to the stored url value as is, so the
                                    // two must join into a valid address without an added
                                    // separator.
                                    String urlF = DBUtilities.getValue4Key("url");
                                    String photoURL = urlF + med_fnm;
                                    Glide.with(getActivity())
                                            .load(photoURL)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(imageView);
                                } else {
                                    Glide.with(getActivity())
                                            .load(mediaStorageDir)
                                            .into(imageView);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A bad field skips only this record's image; the loop goes on with the
                        // next record.
                        e.printStackTrace();
                    }
                }
            }
        }

        // Each tile passes its row_column key; box_click compares that key with image_id in the
        // config records, not with the view id.
        box_2_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("2_1");
            }
        });
        box_2_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("2_2");
            }
        });
        box_2_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("2_3");
            }
        });
        box_2_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("2_4");
            }
        });
        box_2_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("2_5");
            }
        });

        box_3_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("3_1");
            }
        });
        box_3_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("3_2");
            }
        });
        box_3_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("3_3");
            }
        });
        box_3_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("3_4");
            }
        });
        box_3_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("3_5");
            }
        });
        box_4_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("4_1");
            }
        });
        box_4_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("4_2");
            }
        });
        box_4_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("4_3");
            }
        });
        box_4_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("4_4");
            }
        });


    }

    /**
     * The intent's content is not read; any broadcast on this action rebuilds the grid from the
     * database.
     */
    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                loadAllSalesDataCatItem();

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends get_catwise_min_max_price_data_for_dvc with an empty payload and gives
     * item_all_sale_list_service, the action ReceivefromAllSalesService is registered for, as the
     * reply action.
     */
    public  void syncAllSalesDatawithoutsync(){
        JSONObject data = new JSONObject();
        new Util().callComplexServiceReturn(getActivity(),
                null, null, "get_catwise_min_max_price_data_for_dvc", item_all_sale_list_service, null, data, null, mainApp,false);
    }


    /**
     * Makes the same call as syncAllSalesDatawithoutsync; ReceivefromSynced uses it when a sync
     * event arrives.
     */
    public  void syncAllSalesData(){
        JSONObject data = new JSONObject();
        new Util().callComplexServiceReturn(getActivity(),
                null, null, "get_catwise_min_max_price_data_for_dvc", item_all_sale_list_service, null, data, null, mainApp,false);
    }

    /**
     * Builds the grid from stored records: reads every active cat_wise_max_min_item_data record,
     * looks up active all_sales_data rows whose key4 equals the item's _item_seq_no, keeps the
     * items that have such rows, and shows the first three kept. For example, five category items
     * of which only two have sales rows give a two-entry grid.
     */
    private void loadAllSalesDataCatItem() {

        try{

            JSONArray arrItemList = new JSONArray();

            try{
                JSONObject qry = new JSONObject();
                qry.put("type","cat_wise_max_min_item_data");
                qry.put("status", "ACT");

                // No sort order is requested here, so the order this returns decides which three
                // kept items are shown.
                arrItemList = db.getNOSQLDataDynQry("key4",qry, null, null);

                ArrayList<HashMap<String, String>> data = new ArrayList<>();

                JSONArray jArrM1 = new JSONArray();
                for (int i = 0; i < arrItemList.length(); i++) {
                    JSONObject item = Util.parseJSONObject(arrItemList, i);
                    String itemSeqNo = Util.parseString(item, "_item_seq_no");
                    JSONObject qry1 = new JSONObject();

                    try {
                        qry1 = new JSONObject();
                        qry1.put("type", "all_sales_data");
                        qry1.put("key4",itemSeqNo);
                        qry1.put("status", "ACT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Rows are requested in ascending key5 order, but the price sort below
                    // replaces that order before a row is picked.
                    JSONArray itemData = db.getNOSQLDataDynQry("key5", qry1, "key5", "ASC");

                    // Items with no active sales rows never enter jArrM1, so they cannot appear in
                    // the grid.
                    if(itemData.length()>0) {

                        // Attach the first seller entry after sorting by item price
                        JSONArray arrData = Util.getSortJSONArray(itemData, "item_price", Util.TYPE_DUBLE);
                        try {
                            // The picked row is stored under seller_obj on the category item
                            // itself, so the map given to the adapter carries both.
                            item.put("seller_obj", arrData.getJSONObject(0));
                            jArrM1.put(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    }

                ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();

                // The i1 <= 2 bound caps the grid at three entries, indexes 0 to 2, and the second
                // condition stops early on shorter lists.
                for (int i1 = 0; i1 <= 2 && i1 < jArrM1.length(); i1++) {
                    JSONObject itemObj = jArrM1.getJSONObject(i1);
                    HashMap<String, String> map = Util.toMap(itemObj);
                    dataArray.add(map);
                }

                // A new adapter is built on every load, so each reload replaces the shown list
                // rather than adding to it.
                mAdapter = new CustomerDashboardItemGridAdapter(getContext(),R.id.gridView, dataArray,item_all_sale_list_service);

                gridView.setAdapter(mAdapter);

                Util.setGridViewHeight(gridView, 3);

                mAdapter.notifyDataSetChanged();

            }catch(JSONException e){
                e.printStackTrace();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces arrayImageConfig with all active image_configuration records; if the query throws,
     * the previous array is kept.
     */
    private void loadImageConfigCatItem() {

        try{

            JSONArray arrItemList = new JSONArray();

            try{
                JSONObject qry = new JSONObject();
                qry.put("type","image_configuration");
                qry.put("status", "ACT");

                arrayImageConfig = db.getNOSQLDataDynQry("key1",qry, null, null);

            }catch(JSONException e){
                e.printStackTrace();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void expandMore(JSONArray arrItem) {
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        for (int i = 0; i < arrItem.length(); i++) {


        }
    }
    public void expandLess(JSONArray arrItem) {

        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        for (int i = 0; i < 3; i++) {


        }

    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreate: the four receivers registered on the activity
        // are removed from it, and the three local ones from LocalBroadcastManager.
        super.onDestroy();
        try{
            getActivity().unregisterReceiver(ReceivefromAllSalesService);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReceivefromItemAdded);
            getActivity().unregisterReceiver(ReceivefromPlacedOrder);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReceivefromSynced);
            getActivity().unregisterReceiver(ReceivefromServiceReset);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
            getActivity().unregisterReceiver(ReceivefromServiceDeleteCartData);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the banner timer from loadViePager so it no longer posts page changes to the
        // destroyed pager; onCreateView builds a new one when the view returns.
        super.onDestroyView();
        if (swipeTimer != null) {
            swipeTimer.cancel();
            swipeTimer = null;
        }
    }

    /**
     * Shows a sign-in snackbar when the grid view itself is clicked.
     */
    public void listListener() {

        gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snackbar.make(getActivity().findViewById(android.R.id.content),"Please SignIn",Snackbar.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Handles the local item_sync event: a price-data refresh is requested only when the synced
     * extra is present, and its value is not used.
     */
    private BroadcastReceiver ReceivefromSynced = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String jObjStr = intent.getStringExtra("synced");
               if(jObjStr!=null){
                   syncAllSalesData();
               }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the local custom-message event, which carries a deleted item as JSON in
     * deleted_itm_obj. It adds the current customer's _seq_no and _seq_fmt_id and calls
     * delete_cart_data; the reply arrives on cmplx_delete_plc_ordr_service. A malformed extra
     * throws and is only printed.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String jObjStr = intent.getStringExtra("deleted_itm_obj");
            try {
                JSONObject itemObj = new JSONObject(jObjStr);
                JSONObject jObjCust = mainApp.getJoBJCustomer();

                String customerSeqNo = Util.parseString(jObjCust, "_seq_no");
                String customerSeqFmtId = Util.parseString(jObjCust, "_seq_fmt_id");
                int sales_seq_no = Util.parseInt(itemObj, "_seq_no");

                itemObj.put("customer_seq_no", customerSeqNo);
                // _seq_no is written back as the int that Util.parseInt read, so the service
                // receives a number even if the event carried text.
                itemObj.put("_seq_no", sales_seq_no);
                itemObj.put("customer_seq_fmt_id", customerSeqFmtId);

                try {
                    Util util = new Util();
                   util.callDirectComplexService(getActivity(), null, null, "delete_cart_data",
                           cmplx_delete_plc_ordr_service, null, null, null, mainApp, itemObj);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The last item sent to add_to_cart. It is kept so the discard-cart dialog can name its
     * cust_name and resend it with clear_cart set, and only the latest add is remembered.
     */
    JSONObject jsonItemData = new JSONObject();
    /**
     * Handles the local item_added event: parses the added item, tags it with the customer's
     * sequence fields and a sales_seq_no copied from its own _seq_no, stores it in jsonItemData
     * and calls add_to_cart with reply action cmplx_plc_ordr_service. Nothing happens if the added
     * extra is missing.
     */
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject jObjCust = mainApp.getJoBJCustomer();

                String customerSeqNo = Util.parseString(jObjCust, "_seq_no");
                String customerSeqFmtId = Util.parseString(jObjCust, "_seq_fmt_id");

                    JSONObject itemObj = new JSONObject();
                    String jObjStr = intent.getStringExtra("added");
                    if (jObjStr != null) {
                        itemObj = new JSONObject(jObjStr);

                        int sales_seq_no = Util.parseInt(itemObj, "_seq_no");
                        itemObj.put("customer_seq_no", customerSeqNo);
                        itemObj.put("sales_seq_no", sales_seq_no);
                        itemObj.put("customer_seq_fmt_id", customerSeqFmtId);

                        jsonItemData = itemObj;

                        try {
                            Util util = new Util();
                            util.callDirectComplexService(getActivity(), null, null, "add_to_cart",
                                    cmplx_plc_ordr_service, null, null, null, mainApp, itemObj);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles add_to_cart replies by checking allentity for success, then data, then error, so
     * only the first key present decides the outcome. On error it asks whether to drop the cart
     * held from fpo_nm; Yes resends the remembered item to the reset action, and No only closes
     * the dialog.
     */
    private final BroadcastReceiver ReceivefromPlacedOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject responseObj = new JSONObject();
                String jObjStr = intent.getStringExtra("response");

                if(jObjStr!=null){
                    JSONObject itemObj = new JSONObject(jObjStr);
                    if (itemObj.has("allentity")) {
                        // allentity is read as text and parsed again, which works whether the
                        // reply holds a nested object or its string form.
                        JSONObject allEntityObj = new JSONObject(itemObj.getString("allentity"));

                        if (allEntityObj.has("success")) {
                            Toast.makeText(getActivity(), allEntityObj.getString("success"), Toast.LENGTH_LONG).show();
                        } else if (allEntityObj.has("data")) {
                            JSONArray dataArr = Util.parseJSONArray(allEntityObj, "data");
                            // An empty data array shows nothing.
                            if (dataArr.length() > 0) {
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_LONG).show();
                            }
                        } else if (allEntityObj.has("error")) {
                            String error_msg = Util.parseString(allEntityObj, "error");
                            String fpo_nm = Util.parseString(allEntityObj, "fpo_nm");
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            // The dialog names the shop from the error reply and the new item's
                            // cust_name from jsonItemData, so it depends on ReceivefromItemAdded
                            // having stored that item first.
                            alertDialogBuilder.setMessage("Your cart contain products from " +  fpo_nm +"\n\nDo you want to discard them and add \n products from "+Util.parseString(jsonItemData, "cust_name")+"?");
                            alertDialogBuilder.setCancelable(true);

                            alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {

                                    dialog.cancel();
                                    try {
                                        // This changes the stored item itself, so any later resend
                                        // of the same object also carries clear_cart.
                                        jsonItemData.put("clear_cart", "yes");

                                        Util util = new Util();
                                        util.callDirectComplexService(getActivity(), null, null, "add_to_cart",
                                                cmplx_plc_ordr_reset, null, null, null, mainApp, jsonItemData);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Handles the reply to the clear_cart resend. Success and data replies both return early; any
     * other shape, including a missing response extra, no allentity or a parse error, falls
     * through to the retry toast at the end.
     */
    private BroadcastReceiver ReceivefromServiceReset = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String jObjStr = intent.getStringExtra("response");
                if(jObjStr!=null){
                    JSONObject itemObj = new JSONObject(jObjStr);
                    if (itemObj.has("allentity")) {
                        JSONObject allEntityObj = new JSONObject(itemObj.getString("allentity"));

                        if (allEntityObj.has("success")) {
                            Toast.makeText(getActivity(), allEntityObj.getString("success"), Toast.LENGTH_LONG).show();
                            return;
                        } else if (allEntityObj.has("data")) {
                            JSONArray dataArr = Util.parseJSONArray(allEntityObj, "data");
                            if (dataArr.length() > 0) {
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_SHORT).show();
                            }
                            return;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(getActivity(),"Unable to Send Please Try Again",Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Handles the reply to delete_cart_data: a non-empty data array becomes the app's cart list
     * through setjArryCartItem and the grid is reloaded; an empty array or a missing allentity
     * changes nothing and shows no message.
     */
    private BroadcastReceiver ReceivefromServiceDeleteCartData= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String jObjStr = intent.getStringExtra("response");

                if(jObjStr!=null){

                    JSONObject itemObj = new JSONObject(jObjStr);
                    if (itemObj.has("allentity")) {
                        JSONObject allEntityObj = new JSONObject(itemObj.getString("allentity"));
                        JSONArray jArrCartItmDelitedData = Util.parseJSONArray(allEntityObj, "data");

                        if (jArrCartItmDelitedData.length() > 0) {
                            mainApp.setjArryCartItem(jArrCartItmDelitedData);
                            loadAllSalesDataCatItem();
                        }
                        return;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the start-up loads each time the fragment comes to the foreground: server
        // refresh, image config, then the grid from stored data. Tile images and banners are not
        // rebuilt here, so newly loaded config reaches only box_click until the view is recreated.
        syncAllSalesDatawithoutsync();
        loadImageConfigCatItem();
        loadAllSalesDataCatItem();

    }

    /**
     * Checks every config record and opens CategoryWiseInputOutputActivity with the cat_nm and
     * item_nm of each record whose image_id matches the tile key, ignoring case, and that has a
     * qry object. The loop does not stop at a match, so two matching records start two activities;
     * with none, the click does nothing.
     */
    public void box_click(String id){
        JSONObject qry = new JSONObject();
        for(int i = 0; i < arrayImageConfig.length(); i++) {
            JSONObject itemObj = Util.parseJSONObject(arrayImageConfig, i);
            String img_id = Util.parseString(itemObj, "image_id");
            if(img_id.equalsIgnoreCase(id)) {
                if(itemObj.has("qry")) {
                    qry = Util.parseJSONObject(itemObj, "qry");
                    String cat_nm = Util.parseString(qry, "cat_nm");
                    String item_nm = Util.parseString(qry, "item_nm");
                    Intent i1 = new Intent(getActivity(), CategoryWiseInputOutputActivity.class);
                    i1.putExtra("cat_nm", cat_nm);
                    i1.putExtra("item_nm",item_nm);
                    startActivity(i1);
                }
            }
        }
    }

    /**
     * Passes the records whose type is banner, in any case, to the pager adapter, builds one
     * indicator dot per page, and starts a timer that steps through the pages in a loop.
     */
    private void loadViePager() {

        JSONArray array = new JSONArray();
        for(int i = 0; i < arrayImageConfig.length(); i++) {
            JSONObject itemObj = Util.parseJSONObject(arrayImageConfig, i);
            if(Util.parseString(itemObj, "type").equalsIgnoreCase("banner")) {
                array.put(itemObj);
            }

        }
        DashboardViewagerAdapter viewPagerAdapter = new DashboardViewagerAdapter(getContext(),array,getActivity(),db);
        viewPager.setAdapter(viewPagerAdapter);

        dotscount = viewPagerAdapter.getCount();
        dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(getContext());
            // In this code non_active_dot marks the selected page and active_dot every other page;
            // dot 0 starts as the selected one.
            dots[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);

            dots[0].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // Resets every dot, then marks the one at the new position; this relies on
                    // dots having one entry per adapter page.
                    for (int i = 0; i < dotscount; i++) {
                        dots[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot));
                    }
                    dots[position].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        // Advance the banner every 3 seconds
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs on a background thread, so the page change is
                                    // posted to the pager's UI thread.
                                    viewPager.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // With no banners, dots is empty and the guard avoids
                                            // a modulo by zero; with 4 pages and current item 3,
                                            // (3 + 1) % 4 = 0 goes back to the first page.
                                            if (dots.length > 0) {
                                                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % dots.length);
                                            }
                                        }
                                    });
                                }
                            },
                3000L,3000L);
    }


}
