/*
 * Shows a logged-in dashboard with three parts: an auto-advancing banner pager, a grid of up to
 * three category items each paired with one seller offer, and a list of category sections, all
 * read from the local NoSQL store held by the application object. Refresh requests go out through
 * Util service calls on create and on every resume, and the price reply comes back as a broadcast
 * that rebuilds the grid. Cart actions travel the same way: an added or deleted item arrives as a
 * local broadcast, gets the current customer's ids and is sent on, and the reply receivers store
 * the returned cart on the application object and reload the grid. Receivers live from onCreate to
 * onDestroy, while the banner timer lives from onCreateView to onDestroyView.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard.home.adapter;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerDashboardItemGridAdapter;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.adapter.DashboardViewagerAdapter;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs an activity whose application is MainApplication, since onCreate casts it and every query
 * and service call goes through its DB and application object.
 */
public class LoggedG2HHomeDashboardFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    DBUtilities db;
    /**
     * Action passed with the min/max price request; ReceivefromAllSalesService filters on the same
     * string, so a broadcast on it rebuilds the item grid.
     */
    String item_all_sale_list_service = "ifpo.load.sale.data.all.LoggedG2HHomeDashboardFragment";
    private Activity act;
    CustomerDashboardItemGridAdapter mAdapter;
    LoggedInHomeAdapter mAdapterHome;
    RecyclerView category_item_list;
    /**
     * Action string handed to the grid adapter and filtered by ReceivefromItemAdded through
     * LocalBroadcastManager rather than the activity context.
     */
    String item_send = "ifpo.add_item.data.LoggedG2HHomeDashboardFragment";
    TextView show_more;
    GridView gridView;
    /**
     * Reply actions for the add-to-cart, reset and delete requests; onCreate registers each on the
     * activity context with its own receiver.
     */
    String cmplx_plc_ordr_service = "ifpo.send.placeOrderNew.LoggedG2HHomeDashboardFragment";
    String cmplx_plc_ordr_reset = "ifpo.send.placedOrderReset.LoggedG2HHomeDashboardFragment";
    String cmplx_delete_plc_ordr_service = "ifpo.send.deletePlaceOrder.LoggedG2HHomeDashboardFragment";
    boolean addcart = false;
    ImageView expandless,expandmore;

    /**
     * Every category row that found at least one sale, each carrying seller_obj; rewritten on each
     * grid reload, while the grid shows only the first three.
     */
    JSONArray arrItem = new JSONArray();
    private MainApplication mainApp;
    /**
     * Active image_configuration rows, filled by loadImageConfigCatItem and read by loadViePager,
     * so the load must run first; it starts empty, so the banner loop is skipped if the query
     * never fills it.
     */
    JSONArray arrayImageConfig=new JSONArray();



    /**
     * Any broadcast on the price action rebuilds the grid from the local store; the intent's
     * extras are not read.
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
     * Fires for every item_sync local broadcast but re-requests data only when the synced extra is
     * present.
     */
    private BroadcastReceiver ReceivefromSynced = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                //message received here...
                if (intent.getStringExtra("synced") != null) {
                    syncAllSalesData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Handles custom-message local broadcasts: parses the deleted item from deleted_itm_obj,
     * stamps the customer's ids on it and sends delete_cart_data, whose reply reaches
     * ReceivefromServiceDeleteCartData. A malformed extra throws JSONException, which the outer
     * catch logs, and no request is sent.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String deleted_itm_obj = intent.getStringExtra("deleted_itm_obj");
            try {
                JSONObject deletecart_data = new JSONObject(deleted_itm_obj);
                JSONObject joBJCustomer = mainApp.getJoBJCustomer();
                String customer_seq_no = Util.parseString(joBJCustomer, "_seq_no");
                String customer_seq_fmt_no = Util.parseString(joBJCustomer, "_seq_fmt_id");


                // Passing _seq_no through Util.parseInt and putting it back means the request
                // carries it as an int value.
                int del_id = Util.parseInt(deletecart_data, "_seq_no");
                deletecart_data.put("customer_seq_no", customer_seq_no);
                deletecart_data.put("_seq_no", del_id);
                deletecart_data.put("customer_seq_fmt_id", customer_seq_fmt_no);

                try {
                    new Util().callDirectComplexService(getActivity(), null, null, "delete_cart_data", cmplx_delete_plc_ordr_service, null, null, null, mainApp, deletecart_data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Stores both strings in the arguments bundle under param1 and param2 before the fragment is
     * attached.
     */
    public static LoggedG2HHomeDashboardFragment newInstance(String param1, String param2) {
        LoggedG2HHomeDashboardFragment fragment = new LoggedG2HHomeDashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public LoggedG2HHomeDashboardFragment() {
        // Required empty public constructor
    }

    /**
     * Caches the application, its DB and the activity, then registers seven receivers. Four go on
     * the activity context as not exported, and three go on LocalBroadcastManager. onDestroy has
     * to unregister each one from the same place it was registered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainApp = (MainApplication) getActivity().getApplication();
        this.db = this.mainApp.getDB();
        act = getActivity();
        ContextCompat.registerReceiver(getActivity(), ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service), ContextCompat.RECEIVER_NOT_EXPORTED);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ReceivefromSynced, new IntentFilter("item_sync"));
        // ReceivefromItemAdded is declared further down, but as an instance field initializer it
        // already holds its receiver when onCreate runs.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ReceivefromItemAdded, new IntentFilter(item_send));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("custom-message"));

        IntentFilter cmplx_plced_ordr_filter = new IntentFilter();
        cmplx_plced_ordr_filter.addAction(cmplx_plc_ordr_service);
        ContextCompat.registerReceiver(getActivity(), ReceivefromPlacedOrder, cmplx_plced_ordr_filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter cmplx_plced_ordr_reset_filter = new IntentFilter();
        cmplx_plced_ordr_reset_filter.addAction(cmplx_plc_ordr_reset);
        ContextCompat.registerReceiver(getActivity(), ReceivefromServiceReset, cmplx_plced_ordr_reset_filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter cmplx_delete_plced_ordr_filter = new IntentFilter();
        cmplx_delete_plced_ordr_filter.addAction(cmplx_delete_plc_ordr_service);
        ContextCompat.registerReceiver(getActivity(), ReceivefromServiceDeleteCartData, cmplx_delete_plced_ordr_filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Last item sent by ReceivefromItemAdded; the cart-conflict dialog in ReceivefromPlacedOrder
     * reads its cust_name and resends it, so it must outlive the first request.
     */
    JSONObject jsonItemData = new JSONObject();
    /**
     * Turns an addedItm local broadcast into an add_multi_cart request: the item's _seq_no is
     * copied to sales_seq_no and the customer's ids are added. Intents without addedItm are
     * ignored.
     */
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject joBJCustomer = mainApp.getJoBJCustomer();
                String customer_seq_no = Util.parseString(joBJCustomer, "_seq_no");
                String customer_seq_fmt_no = Util.parseString(joBJCustomer, "_seq_fmt_id");
                JSONObject jsonSendProd = new JSONObject();
                String addedItmStr = intent.getStringExtra("addedItm");
                if (addedItmStr != null) {
                    jsonSendProd = new JSONObject(addedItmStr);
                    int sal_id = Util.parseInt(jsonSendProd, "_seq_no");
                    jsonSendProd.put("customer_seq_no", customer_seq_no);
                    jsonSendProd.put("sales_seq_no", sal_id);
                    jsonSendProd.put("customer_seq_fmt_id", customer_seq_fmt_no);
                    jsonItemData = jsonSendProd;
                    try {
                        new Util().callDirectComplexService(act, null, null, "add_multi_cart", cmplx_plc_ordr_service, null, null, null, mainApp, jsonSendProd);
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
     * Handles the add-to-cart reply. Keys in allentity are checked in the order success, data,
     * error, so a reply holding both success and data only shows the toast. A non-empty data array
     * becomes the app's cart and triggers a grid rebuild, while an empty one changes nothing.
     */
    private final BroadcastReceiver ReceivefromPlacedOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                addcart = false;
                JSONObject jsonObject = new JSONObject();
                String message = intent.getStringExtra("response");
                if (message != null) {
                    jsonObject = new JSONObject(message);
                    if (jsonObject.has("allentity")) {
                        JSONObject jallentity = new JSONObject(jsonObject.getString("allentity"));
                        if (jallentity.has("success")) {
                            Toast.makeText(getActivity(), jallentity.getString("success"), Toast.LENGTH_LONG).show();
                        } else if (jallentity.has("data")) {
                            JSONArray jarr = Util.parseJSONArray(jallentity, "data");
                            if (jarr.length() > 0) {
                                mainApp.setjArryCartItem(jarr);
                                // loadAllSalesDataCatItem replaces mAdapter, so the notify below
                                // reaches the newly built adapter.
                                loadAllSalesDataCatItem();
                                mAdapter.notifyDataSetChanged();
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_SHORT).show();
                            }
                        } else if (jallentity.has("error")) {
                            String error = Util.parseString(jallentity, "error");
                            String fponm = Util.parseString(jallentity, "fpo_nm");

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // fpo_nm comes from the reply, while the other name comes from
                            // jsonItemData, the request that was just refused.
                            builder.setMessage("Your cart contain products from " + fponm + "\n" +"\n"+"Do you want to discard them and add \n products from "+ Util.parseString(jsonItemData, "cust_name")+"?");
                            builder.setCancelable(true);

                            builder.setPositiveButton(
                                    "Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            try {
                                                // Resends the stored request with clear_cart set to
                                                // Yes on the same action, so its reply comes back to
                                                // this receiver.
                                                jsonItemData.put("clear_cart", "Yes");
                                                new Util().callDirectComplexService(act, null, null, "add_multi_cart", cmplx_plc_ordr_service, null, null, null, mainApp, jsonItemData);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                            builder.setNegativeButton(
                                    "No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert11 = builder.create();
                            alert11.show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reset reply: a success toast or a data reply both return early. Every other path ends at the
     * failure toast, including a missing response, no allentity, neither key, or a parse error. An
     * empty data array still returns without any message.
     */
    private BroadcastReceiver ReceivefromServiceReset = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject jsonObject = new JSONObject();
                String message = intent.getStringExtra("response");
                if (message != null) {
                    jsonObject = new JSONObject(message);
                    if (jsonObject.has("allentity")) {
                        JSONObject jallentity = new JSONObject(jsonObject.getString("allentity"));
                        if (jallentity.has("success")) {
                            Toast.makeText(getActivity(), jallentity.getString("success"), Toast.LENGTH_LONG).show();
                            return;
                        } else if (jallentity.has("data")) {
                            JSONArray jarr = Util.parseJSONArray(jallentity, "data");
                            if (jarr.length() > 0) {
                                mainApp.setjArryCartItem(jarr);
                                loadAllSalesDataCatItem();
                                mAdapter.notifyDataSetChanged();
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_SHORT).show();
                            }
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(getContext(), "Unable to Send Please Try Again", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Delete reply: only a non-empty data array is applied, replacing the app's cart and
     * rebuilding the grid; an empty array leaves both as they were and shows nothing.
     */
    private BroadcastReceiver ReceivefromServiceDeleteCartData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String message = intent.getStringExtra("response");
                if (message != null) {
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.has("allentity")) {
                        JSONObject jallentity = new JSONObject(jsonObject.getString("allentity"));
                        JSONArray jarr = Util.parseJSONArray(jallentity, "data");
                        if (jarr.length() > 0) {
                            mainApp.setjArryCartItem(jarr);
                            loadAllSalesDataCatItem();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    RecyclerView recyclerView;
    /**
     * Order matters here: image config is loaded before the pager reads it, and the grid and list
     * views are found before the loaders fill them. The grid is built from whatever the store
     * already holds, without waiting for the requests fired just before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_logged_g2_h_home_dashboard, container, false);

        loadImageConfigCatItem();
        category_item_list = rootView.findViewById(R.id.category_item_list);
        gridView = rootView.findViewById(R.id.gridView);
        expandless=rootView.findViewById(R.id.expandless);
        expandmore=rootView.findViewById(R.id.expandmore);

        syncAllSalesDatawithoutsync();
        loadAllSalesDataCatItem();

        viewPager = rootView.findViewById(R.id.viewPager);
        sliderDotspanel = rootView.findViewById(R.id.SliderDots);
        loadViePager();

       loadCategoryData();
        return rootView;
    }

    ViewPager viewPager;
    LinearLayout sliderDotspanel;
    private int dotscount;
    private ImageView[] dots;
    /**
     * Created by loadViePager and cancelled in onDestroyView, then nulled so a second cancel is
     * skipped.
     */
    private Timer timer;


    /**
     * Builds the category section list from active image_configuration_dyn rows, keeping those
     * whose type field reads category ignoring case, in query order. Each call makes a new
     * adapter, so onResume replaces the list rather than appending to it.
     */
    private void loadCategoryData() {

        try {
            JSONObject j_query =new JSONObject();
            j_query.put("type","image_configuration_dyn");
            j_query.put("status","ACT");
            JSONArray category_details_array=db.getNOSQLDataDynQry("key1",j_query,null,null);
            JSONArray cat_wise_data_array=new JSONArray();
            for (int k=0;k<category_details_array.length();k++){
                JSONObject image_configuration_config=Util.parseJSONObject(category_details_array,k);
                if(Util.parseString(image_configuration_config,"type").equalsIgnoreCase("category")){

                    cat_wise_data_array.put(image_configuration_config);

                }

            }

            mAdapterHome=new LoggedInHomeAdapter(cat_wise_data_array,db,mainApp,null,act);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act);
            category_item_list.setLayoutManager(mLayoutManager);
            category_item_list.setItemAnimator(new DefaultItemAnimator());

            category_item_list.setAdapter(mAdapterHome);

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Fires three requests. The first asks for category min/max prices, with replies on the price
     * action. The second asks for all sale data with no reply action, and the third for the
     * dashboard image config. When a last-sync timestamp is stored, it is parsed to a long and
     * sent as last_ts; otherwise that request body stays empty.
     */
    public void syncAllSalesDatawithoutsync() {


        JSONObject lastFpoRatesJson = new JSONObject();
        Util obj = new Util();
        obj.callComplexServiceReturn(getActivity(), null, null, "get_catwise_min_max_price_data_for_dvc", item_all_sale_list_service, null, lastFpoRatesJson, null, mainApp, false);


        JSONObject requestJson = new JSONObject();
        Util obj2 = new Util();
        obj2.callComplexServiceReturn(getActivity(), null, null, "get_all_sale_data_for_dvc", null, null, requestJson, null, mainApp, false);


        JSONObject requestJson_config = new JSONObject();
        String dashboard_image_config_last_DATA_ts = DBUtilities.getValue4Key("get_dashboard_image_config_for_dvc_last_sync_ts");
        if(dashboard_image_config_last_DATA_ts != null)
            try {
                requestJson_config.put("last_ts", Long.parseLong(dashboard_image_config_last_DATA_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        Util obj1 = new Util();
        obj1.callComplexServiceReturn(getActivity(), null, null, "get_dashboard_image_config_for_dvc", null, null, requestJson_config, null, mainApp, false);

    }

    /**
     * Issues the same three requests as syncAllSalesDatawithoutsync and is reached from
     * ReceivefromSynced when a synced broadcast arrives.
     */
    public void syncAllSalesData() {


        JSONObject lastFpoRatesJson = new JSONObject();
        Util obj = new Util();
        obj.callComplexServiceReturn(getActivity(), null, null, "get_catwise_min_max_price_data_for_dvc", item_all_sale_list_service, null, lastFpoRatesJson, null, mainApp, false);


        JSONObject requestJson = new JSONObject();
        Util obj2 = new Util();
        obj2.callComplexServiceReturn(getActivity(), null, null, "get_all_sale_data_for_dvc", null, null, requestJson, null, mainApp, false);



        JSONObject requestJson_config = new JSONObject();
        String dashboard_image_config_last_DATA_ts = DBUtilities.getValue4Key("get_dashboard_image_config_for_dvc_last_sync_ts");
        if(dashboard_image_config_last_DATA_ts != null)
            try {
                requestJson_config.put("last_ts", Long.parseLong(dashboard_image_config_last_DATA_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        Util obj1 = new Util();
        obj1.callComplexServiceReturn(getActivity(), null, null, "get_dashboard_image_config_for_dvc", null, null, requestJson_config, null, mainApp, false);

    }

    /**
     * Rebuilds the grid. It reads active cat_wise_max_min_item_data rows ordered by key4
     * descending and looks up each row's active all_sales_data rows by _item_seq_no. One of those
     * sales is attached as seller_obj. Rows with no matching sale are dropped: four category rows
     * where one has no sales give three rows in arrItem and three cells.
     */
    private void loadAllSalesDataCatItem() {
        try {
            JSONArray jarr_cat_award_item = new JSONArray();
            try {
                JSONObject jallentity = new JSONObject();
                JSONObject jsonRQ = new JSONObject();
                jsonRQ.put("type", "cat_wise_max_min_item_data");
                jsonRQ.put("status", "ACT");
                JSONArray jarrCatItemData = db.getNOSQLDataDynQry("key4", jsonRQ, "key4", "DESC");

                ArrayList<String> itmSlenoList = new ArrayList<>();


                JSONArray jarrItm2CatAward = new JSONArray();
                for (int pi = 0; pi < jarrCatItemData.length(); pi++) {

                    JSONObject jCatRow = Util.parseJSONObject(jarrCatItemData, pi);
                    String itmsaleseno = Util.parseString(jCatRow, "_item_seq_no");
                    JSONObject detailsQuery = new JSONObject();
                    try {
                        detailsQuery = new JSONObject();
                        detailsQuery.put("type", "all_sales_data");
                        detailsQuery.put("key4", itmsaleseno);
                        detailsQuery.put("status", "ACT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Sales for one item, first ordered by key5 descending and then re-sorted by
                    // final_price below.
                    JSONArray jsaleSarr = db.getNOSQLDataDynQry("key5", detailsQuery, "key5", "DESC");



                    if (jsaleSarr.length() > 0) {
                        // Only element 0 is kept after sorting, so the order from the TYPE_DUBLE
                        // sort decides which seller is attached as seller_obj.
                        jsaleSarr = Util.getSortJSONArray(jsaleSarr,"final_price", Util.TYPE_DUBLE);
                        try {
                            // first seller after sorting by final price
                            jCatRow.put("seller_obj", jsaleSarr.getJSONObject(0));
                            jarrItm2CatAward.put(jCatRow);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                arrItem=jarrItm2CatAward;

                ArrayList<HashMap<String, String>> formList = new ArrayList<HashMap<String, String>>();

                // show at most the first three items
                for (int i = 0; i <=2 && i < jarrItm2CatAward.length(); i++) {
                    formList.add(Util.toMap(jarrItm2CatAward.getJSONObject(i)));
                }
                // A fresh adapter is made on every call and given item_send, the same action
                // ReceivefromItemAdded listens on.
                mAdapter = new CustomerDashboardItemGridAdapter(getContext(), R.id.gridView, formList, item_send);
                gridView.setAdapter(mAdapter);
                Util.setGridViewHeight(gridView, 3);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refreshes arrayImageConfig with active image_configuration rows; on a JSON error the
     * previous array is kept.
     */
    private void loadImageConfigCatItem() {
        try {
            JSONArray jarr_cat_award_item = new JSONArray();
            try {


                JSONObject jsonRQ = new JSONObject();
                jsonRQ.put("type", "image_configuration");
                jsonRQ.put("status", "ACT");
                arrayImageConfig = db.getNOSQLDataDynQry("key1", jsonRQ, null, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Unregisters the four context receivers from the activity and the three local ones from
     * LocalBroadcastManager, mirroring onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(ReceivefromAllSalesService);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReceivefromItemAdded);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReceivefromSynced);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
            getActivity().unregisterReceiver(ReceivefromPlacedOrder);
            getActivity().unregisterReceiver(ReceivefromServiceReset);
            getActivity().unregisterReceiver(ReceivefromServiceDeleteCartData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the banner timer before the view goes away so it stops posting page changes; the next
     * onCreateView rebuilds the pager, dots and timer.
     */
    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    /**
     * Replaces any grid click listener with one that shows a sign-in prompt for every cell.
     */
    public void listListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * On each resume, reruns the sync requests, reloads image config and rebuilds the grid and
     * category list from the store. The banner pager is not rebuilt here, so new banner data shows
     * only with a new view.
     */
    @Override
    public void onResume() {
        super.onResume();
        syncAllSalesDatawithoutsync();
        loadImageConfigCatItem();

        loadAllSalesDataCatItem();
        loadCategoryData();

    }


    /**
     * Collects banners from active image config rows whose contaner_type is banner_1. Each value
     * in the row's config object that is itself an object with type banner is kept, and the rest
     * are skipped; for example, config {a:{type:banner}, b:{type:text}, c:5} yields only a. The
     * banners feed the pager adapter, and sliderDotspanel gets one dot per adapter page.
     */
    private void loadViePager(){

        JSONArray jsonArray_banner=new JSONArray();

        if(arrayImageConfig.length()>0){
            for (int j=0;j<arrayImageConfig.length();j++){
                JSONObject i_image_configuration_j_query=Util.parseJSONObject(arrayImageConfig,j);
                if(Util.parseString(i_image_configuration_j_query,"contaner_type").equalsIgnoreCase("banner_1")){
                    if(i_image_configuration_j_query.has("config")){
                        JSONObject config_obj=Util.parseJSONObject(i_image_configuration_j_query,"config");
                        Iterator<String> iterKey = config_obj.keys();
                        while (iterKey.hasNext()) {
                            String str_Key = iterKey.next();
                            try {

                                if(config_obj.get(str_Key) instanceof JSONObject){
                                    JSONObject j_winPos_JSONObject =  Util.parseJSONObject(config_obj,str_Key);
                                    if(j_winPos_JSONObject.has("type")){
                                        if(Util.parseString(j_winPos_JSONObject,"type").equalsIgnoreCase("banner")){
                                            jsonArray_banner.put(j_winPos_JSONObject);
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        }
        DashboardViewagerAdapter dashboardViewagerAdapter=new DashboardViewagerAdapter(getContext(),jsonArray_banner,getActivity(),db);
        viewPager.setAdapter(dashboardViewagerAdapter);
        // Dot count comes from the adapter's getCount, and this array is indexed by page number in
        // the listener and timer below.
        dotscount=dashboardViewagerAdapter.getCount();
        dots=new ImageView[dotscount];
        for (int i=0;i<dotscount;i++){
            dots[i]=new ImageView(getContext());
            dots[i].setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.active_dot));

            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8,0,8,0);
            sliderDotspanel.addView(dots[i],params);
            // Runs on every pass but always targets dot 0, so the first page starts with
            // non_active_dot, the same drawable onPageSelected gives the selected page.
            dots[0].setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.non_active_dot));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Resets every dot to active_dot and then gives page i non_active_dot, so exactly one
            // dot differs at a time.
            @Override
            public void onPageSelected(int i) {

                for (int i2=0;i2<dotscount;i2++){
                    dots[i2].setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.active_dot));
                }

                dots[i].setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.non_active_dot));

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // advance the banner every three seconds
        timer = new Timer();
        // TimerTask runs on the timer's own background thread, so the page change is posted onto
        // the pager's UI thread; the first run comes after 3000 ms.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                viewPager.post(() -> {
                    if (dots.length > 0) {
                        // Wraps to the first page: with 4 dots, page 3 moves to (3+1)%4 = 0. The
                        // length check avoids a modulo by zero when there are no banners.
                        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % dots.length);
                    }
                });
            }
        }, 3000, 3000);
    }



}
