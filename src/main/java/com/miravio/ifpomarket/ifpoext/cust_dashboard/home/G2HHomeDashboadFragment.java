/*
 * Builds a home dashboard with a banner pager, a vertical list of category sections and a
 * three-item grid whose taps only prompt for sign-in, all drawn from rows in the local NoSQL store
 * read through DBUtilities. Server refreshes are requested through Util service calls, and their
 * replies come back as broadcasts carrying the action strings held in the fields. The receivers
 * registered in onCreate react either by rebuilding the grid from the store or by updating the
 * cart held on MainApplication. Adding runs item_added, then add_to_cart, then
 * ReceivefromPlacedOrder, with a discard-and-retry path through ReceivefromServiceReset; deleting
 * runs custom-message, then delete_cart_data, then ReceivefromServiceDeleteCartData. onCreateView
 * must look up its views before any load method runs, and onDestroy unregisters every receiver
 * that onCreate registered.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard.home;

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
import com.miravio.ifpomarket.ifpoext.cust_dashboard.adapter.DashboardViewagerAdapter;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.adapter.WithoutLoginDashboardGridAdpter;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.home.adapter.HomeItemFragmentAdapter;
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
 * Fragment whose lifecycle methods tie together the broadcast receivers, the local store reads and
 * the banner swipe timer.
 */
public class G2HHomeDashboadFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Application object, cast in onCreate; it supplies the database, the current customer record
     * and the cart array.
     */
    private MainApplication mainApp;
    DBUtilities db;
    private Activity act;
    /**
     * Reply action for the sale and price fetches. The same string is registered in onCreate and
     * passed to the service calls, so both must change together or the replies never reach
     * ReceivefromAllSalesService; it is also handed to the grid adapter.
     */
    String item_all_sale_list_service = "ifpo.load.sale.data.all";
    /**
     * Reply actions for add_to_cart, for add_to_cart with clear_cart, and for delete_cart_data.
     * Each is registered in onCreate against exactly one receiver, so changing a string here
     * changes which handler sees that reply.
     */
    String cmplx_plc_ordr_service = "ifpo.send.placeOrder.G2HHomeDashboadFragment";
    String cmplx_plc_ordr_reset = "ifpo.send.placedOrderReset.G2HHomeDashboadFragment";
    String cmplx_delete_plc_ordr_service = "ifpo.send.deletePlaceOrder.G2HHomeDashboadFragment";
    GridView gridView;
    ImageView expandless;
    ImageView expandmore;
    /**
     * Every item that found at least one seller row, each carrying its chosen seller under
     * seller_obj; rebuilt by loadAllSalesDataCatItem and passed to the expand handlers.
     */
    JSONArray arrItem = new JSONArray();
    /**
     * Active image_configuration_dyn rows; written by loadImageConfigCatItem and loadCategoryData,
     * and read by loadViePager for its banners.
     */
    JSONArray arrayImageConfig = new JSONArray();
    ViewPager viewPager;
    /**
     * One indicator per banner page; dotscount mirrors the pager adapter's count, and dots.length
     * gates each auto-swipe tick.
     */
    private ImageView[] dots;
    private int dotscount;
    LinearLayout sliderDotspanel;
    WithoutLoginDashboardGridAdpter mAdapter;
    Timer swipeTimer;
    /**
     * Ignores the intent's contents and rebuilds the grid from whatever the local store holds at
     * that moment. Any failure is printed, and the grid keeps its previous adapter.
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
     * Local item_sync broadcasts start a fresh round of server fetches, but only when the intent
     * carries a synced extra. Its value is never examined, so any non-null string counts.
     */
    private BroadcastReceiver ReceivefromSynced = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String getResp = intent.getStringExtra("synced");
                if (getResp != null) {
                    syncAllSalesData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles the local custom-message broadcast. The deleted_itm_obj extra is parsed as JSON,
     * stamped with the current customer's sequence number and format id, and sent as
     * delete_cart_data; the reply arrives at ReceivefromServiceDeleteCartData.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String deleteditm = intent.getStringExtra("deleted_itm_obj");

            try {
                JSONObject reJsonObject = new JSONObject(deleteditm);

                JSONObject jojCust = mainApp.getJoBJCustomer();
                String _seq_no = Util.parseString(jojCust, "_seq_no");
                String _seq_fmt_id = Util.parseString(jojCust, "_seq_fmt_id");
                // The item's _seq_no is written back as the int returned by Util.parseInt, so the
                // payload carries it as an int whatever type the broadcast held.
                int item_seq_no = Util.parseInt(reJsonObject, "_seq_no");
                reJsonObject.put("customer_seq_no", _seq_no);
                reJsonObject.put("_seq_no", item_seq_no);
                reJsonObject.put("customer_seq_fmt_id", _seq_fmt_id);
                try {
                    new Util().callDirectComplexService(getActivity(), null, null,
                            "delete_cart_data", cmplx_delete_plc_ordr_service, null, null,
                            null, mainApp, reJsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Payload of the most recent add_to_cart request. It is kept so that the conflict dialog in
     * ReceivefromPlacedOrder can name the new seller from cust_name and resend the same item with
     * clear_cart.
     */
    JSONObject jsonItemData = new JSONObject();
    /**
     * Handles the local item_added broadcast. The added extra is parsed, stamped with the
     * customer's identifiers, has its _seq_no copied to sales_seq_no, is remembered in
     * jsonItemData, and is then sent as add_to_cart with the reply routed to
     * ReceivefromPlacedOrder. Without an added extra nothing is sent, and jsonItemData keeps its
     * previous value.
     */
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject jojCust = mainApp.getJoBJCustomer();
                String _seq_no = Util.parseString(jojCust, "_seq_no");
                String _seq_fmt_id = Util.parseString(jojCust, "_seq_fmt_id");
                JSONObject jObjData = new JSONObject();
                String getResp = intent.getStringExtra("added");
                if (getResp != null) {
                    jObjData = new JSONObject(getResp);
                    int item_seq_no = Util.parseInt(jObjData, "_seq_no");
                    jObjData.put("customer_seq_no", _seq_no);
                    jObjData.put("sales_seq_no", item_seq_no);
                    jObjData.put("customer_seq_fmt_id", _seq_fmt_id);
                    // Assigned before the send. Because the field holds only the latest payload, a
                    // second add that arrives before the first reply replaces it, and the conflict
                    // dialog then acts on the newer item.
                    jsonItemData = jObjData;
                    try {
                        new Util().callDirectComplexService(getActivity(), null, null,
                                "add_to_cart", cmplx_plc_ordr_service, null, null,
                                null, mainApp, jObjData);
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
     * Handles the add_to_cart reply. The response extra holds JSON whose allentity value is itself
     * a JSON string, so it is parsed twice. Only the first of success, data or error that is
     * present is acted on, checked in that order: it shows a toast, refreshes the cart, or prompts
     * to discard.
     */
    private final BroadcastReceiver ReceivefromPlacedOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                JSONObject jObjData = new JSONObject();
                String resposnse = intent.getStringExtra("response");
                if (resposnse != null) {
                    jObjData = new JSONObject(resposnse);
                    if (jObjData.has("allentity")) {
                        JSONObject joRespResult = new JSONObject(jObjData.getString("allentity"));

                        if (joRespResult.has("success")) {
                            Toast successtoast = Toast.makeText(getActivity(), joRespResult.getString("success"), Toast.LENGTH_LONG);
                            successtoast.show();
                        } else if (joRespResult.has("data")) {
                            JSONArray jaCartItem = Util.parseJSONArray(joRespResult, "data");
                            // An empty data array leaves the stored cart and the grid untouched
                            // and shows no snackbar; otherwise the array is handed to
                            // MainApplication as the cart and the grid is rebuilt.
                            if (jaCartItem.length() > 0) {
                                mainApp.setjArryCartItem(jaCartItem);
                                loadAllSalesDataCatItem();
                                mAdapter.notifyDataSetChanged();
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_SHORT).show();
                            }
                        } else if (joRespResult.has("error")) {
                            String message = Util.parseString(joRespResult, "error");
                            String fpo_nm = Util.parseString(joRespResult, "fpo_nm");
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                            // fpo_nm comes from the error reply, while the other name comes from
                            // cust_name in the pending payload. For example, fpo_nm A and
                            // cust_name B give a prompt to drop A's products in favour of B's.
                            alertDialogBuilder.setMessage("Your cart contain products from " + fpo_nm + "\n\nDo you want to discard them and add \n products from " + Util.parseString(jsonItemData, "cust_name") + "?");
                            alertDialogBuilder.setCancelable(true);
                            alertDialogBuilder.setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            try {
                                                // Marks the remembered payload with clear_cart yes
                                                // and resends it under the reset reply action, so
                                                // the answer goes to ReceivefromServiceReset instead
                                                // of looping back here. The flag stays in
                                                // jsonItemData until the next item_added replaces
                                                // the payload.
                                                jsonItemData.put("clear_cart", "yes");
                                                new Util().callDirectComplexService(getActivity(), null, null,
                                                        "add_to_cart", cmplx_plc_ordr_reset, null, null,
                                                        null, mainApp, jsonItemData);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                            // Declining only closes the dialog; the item is not added and the cart
                            // is unchanged.
                            alertDialogBuilder.setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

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
     * Handles the reply to the clear_cart resend. It uses the same double parse and the same
     * success and data branches as ReceivefromPlacedOrder but has no error branch, so an error
     * reply here produces no prompt or message.
     */
    private BroadcastReceiver ReceivefromServiceReset = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                JSONObject jObjData = new JSONObject();
                String resposnse = intent.getStringExtra("response");
                if (resposnse != null) {
                    jObjData = new JSONObject(resposnse);
                    if (jObjData.has("allentity")) {
                        JSONObject joRespResult = new JSONObject(jObjData.getString("allentity"));

                        if (joRespResult.has("success")) {
                            Toast successtoast = Toast.makeText(getActivity(), joRespResult.getString("success"), Toast.LENGTH_LONG);
                            successtoast.show();
                        } else if (joRespResult.has("data")) {

                            JSONArray jaCartItem = Util.parseJSONArray(joRespResult, "data");
                            if (jaCartItem.length() > 0) {
                                mainApp.setjArryCartItem(jaCartItem);
                                loadAllSalesDataCatItem();
                                mAdapter.notifyDataSetChanged();
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Handles the delete_cart_data reply. Any non-empty data array becomes the cart and the grid
     * is rebuilt. No success or error key is checked, and an empty array leaves the previous cart
     * in place with no toast or snackbar.
     */
    private BroadcastReceiver ReceivefromServiceDeleteCartData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                JSONObject jObjData = new JSONObject();
                String resposnse = intent.getStringExtra("response");
                if (resposnse != null) {
                    jObjData = new JSONObject(resposnse);
                    if (jObjData.has("allentity")) {
                        JSONObject joRespResult = new JSONObject(jObjData.getString("allentity"));
                        JSONArray jaCartItem = Util.parseJSONArray(joRespResult, "data");
                        if (jaCartItem.length() > 0) {
                            mainApp.setjArryCartItem(jaCartItem);
                            loadAllSalesDataCatItem();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    HomeItemFragmentAdapter mAdapterHome;
    RecyclerView category_item_list;

    /**
     * Public no-argument constructor so the framework can re-create the fragment; arguments travel
     * through newInstance instead.
     */
    public G2HHomeDashboadFragment() {
    }

    /**
     * Packs both strings into the argument bundle, which the framework keeps when it re-creates
     * the fragment, unlike plain constructor fields.
     */
    public static G2HHomeDashboadFragment newInstance(String param1, String param2) {
        G2HHomeDashboadFragment fragment = new G2HHomeDashboadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be attached, since getActivity() is dereferenced directly; the
        // cast throws unless the application class is MainApplication.
        mainApp = (MainApplication) getActivity().getApplication();
        db = mainApp.getDB();
        act = getActivity();

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registered in onCreate rather than onCreateView, so the receivers live until onDestroy.
        // Service-reply actions use context registration marked not exported, while item_sync,
        // item_added and custom-message go through LocalBroadcastManager; onDestroy must
        // unregister each one the same way it was registered.
        ContextCompat.registerReceiver(getActivity(), ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service), ContextCompat.RECEIVER_NOT_EXPORTED);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ReceivefromSynced, new IntentFilter("item_sync"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ReceivefromItemAdded, new IntentFilter("item_added"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("custom-message"));
        IntentFilter intentfilterPlaceOrderAdded = new IntentFilter();
        intentfilterPlaceOrderAdded.addAction(cmplx_plc_ordr_service);
        ContextCompat.registerReceiver(getActivity(), ReceivefromPlacedOrder, intentfilterPlaceOrderAdded, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter intentfilterPlaceOrderReset = new IntentFilter();
        intentfilterPlaceOrderReset.addAction(cmplx_plc_ordr_reset);
        ContextCompat.registerReceiver(getActivity(), ReceivefromServiceReset, intentfilterPlaceOrderReset, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter intentfilterDeleteCart = new IntentFilter();
        intentfilterDeleteCart.addAction(cmplx_delete_plc_ordr_service);
        ContextCompat.registerReceiver(getActivity(), ReceivefromServiceDeleteCartData, intentfilterDeleteCart, ContextCompat.RECEIVER_NOT_EXPORTED);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_g2_h_home_dashboad, container, false);

        // Reads the image configuration before the pager is built, because loadViePager takes its
        // banners from arrayImageConfig.
        loadImageConfigCatItem();
        // All views are looked up before any load method runs, since the grid, pager, listener and
        // category loaders dereference these fields.
        category_item_list = view.findViewById(R.id.category_item_list);
        gridView = view.findViewById(R.id.gridView);
        expandless = view.findViewById(R.id.expandless);
        expandmore = view.findViewById(R.id.expandmore);
        viewPager = view.findViewById(R.id.viewPager);
        sliderDotspanel = view.findViewById(R.id.SliderDots);
        // Server fetches are requested first, and then the grid is drawn from what the store
        // already holds; newer rows redraw it later through ReceivefromAllSalesService.
        syncAllSalesDatawithoutsync();
        loadAllSalesDataCatItem();
        listListener();
        loadViePager();
        expandless.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandLess(arrItem);
            }
        });
        expandmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandMore(arrItem);
            }
        });
        loadCategoryData();
        return view;
    }

    /**
     * Reloads the active image configuration rows, keeps those whose type is category
     * (case-insensitive) and shows them as sections in a vertical recycler list. It also refreshes
     * arrayImageConfig with the full unfiltered set. A new adapter is built on each call, so
     * onResume replaces the list rather than updating it.
     */
    private void loadCategoryData() {
        try {
            JSONObject joQuery = new JSONObject();
            joQuery.put("type", "image_configuration_dyn");
            joQuery.put("status", "ACT");
            JSONArray jaCatData = db.getNOSQLDataDynQry("key1", joQuery, null, null);
            arrayImageConfig = jaCatData;
            JSONArray arrayCatItem = new JSONArray();
            for (int i = 0; i < jaCatData.length(); i++) {
                JSONObject joImageConfig = Util.parseJSONObject(jaCatData, i);
                if (Util.parseString(joImageConfig, "type").equalsIgnoreCase("category")) {
                    arrayCatItem.put(joImageConfig);
                }
            }

            mAdapterHome = new HomeItemFragmentAdapter(arrayCatItem, db, mainApp, null, act);
            LinearLayoutManager layboutManagerHome = new LinearLayoutManager(act);
            category_item_list.setLayoutManager(layboutManagerHome);
            category_item_list.setItemAnimator(new DefaultItemAnimator());
            category_item_list.setAdapter(mAdapterHome);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires three server requests without waiting for any of them: category price bounds, all sale
     * rows and the dashboard image configuration.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject paramsCatList = new JSONObject();
        // The price rows and the sales rows both feed the grid and arrive in either order, so
        // both replies trigger ReceivefromAllSalesService, which reloads it. The image
        // configuration call passes null.
        new Util().callComplexServiceReturn(getActivity(), null,
                null, "get_catwise_min_max_price_data_for_dvc", item_all_sale_list_service, null, paramsCatList,
                null, mainApp, false);
        JSONObject jojParams = new JSONObject();
        new Util().callComplexServiceReturn(getActivity(), null,
                null, "get_all_sale_data_for_dvc", item_all_sale_list_service, null, jojParams,
                null, mainApp, false);
        JSONObject joUpdateForDvc = new JSONObject();
        // A stored timestamp is sent as last_ts; with none stored, the request goes out with an
        // empty object. A stored value that Long.parseLong cannot read throws
        // NumberFormatException, which the JSONException catch does not handle, so the method
        // exits before the image configuration call.
        String fpoMarketUpdateTS = DBUtilities.getValue4Key("get_dashboard_image_config_for_dvc_last_sync_ts");
        if (fpoMarketUpdateTS != null) {
            try {
                joUpdateForDvc.put("last_ts", Long.parseLong(fpoMarketUpdateTS));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new Util().callComplexServiceReturn(getActivity(), null,
                null, "get_dashboard_image_config_for_dvc", null, null, joUpdateForDvc,
                null, mainApp, false);
    }

    /**
     * Sends the same three requests as syncAllSalesDatawithoutsync; this is the entry point that
     * ReceivefromSynced calls.
     */
    public void syncAllSalesData() {
        JSONObject paramsCatList = new JSONObject();
        new Util().callComplexServiceReturn(getActivity(), null,
                null, "get_catwise_min_max_price_data_for_dvc", item_all_sale_list_service, null, paramsCatList,
                null, mainApp, false);
        JSONObject jojParams = new JSONObject();
        new Util().callComplexServiceReturn(getActivity(), null,
                null, "get_all_sale_data_for_dvc", item_all_sale_list_service, null, jojParams,
                null, mainApp, false);
        JSONObject joUpdateForDvc = new JSONObject();
        String fpoMarketUpdateTS = DBUtilities.getValue4Key("get_dashboard_image_config_for_dvc_last_sync_ts");
        if (fpoMarketUpdateTS != null) {
            try {
                joUpdateForDvc.put("last_ts", Long.parseLong(fpoMarketUpdateTS));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new Util().callComplexServiceReturn(getActivity(), null,
                null, "get_dashboard_image_config_for_dvc", null, null, joUpdateForDvc,
                null, mainApp, false);
    }

    /**
     * Rebuilds arrItem and the grid from the store. Each active cat_wise_max_min_item_data row is
     * joined to its active all_sales_data rows through _item_seq_no matching key4. Those rows are
     * fetched ordered by key5, re-sorted on final_price read as a double, and the first row after
     * that sort is attached as seller_obj. Items with no seller rows are dropped, so five category
     * rows of which two lack sellers give an arrItem of three.
     */
    private void loadAllSalesDataCatItem() {
        try {
            try {
                JSONObject joQueryfpo = new JSONObject();
                joQueryfpo.put("type", "cat_wise_max_min_item_data");
                joQueryfpo.put("status", "ACT");
                JSONArray jaAllSaleData = db.getNOSQLDataDynQry("key4", joQueryfpo, null, null);
                ArrayList<HashMap<String, String>> itemlistJSON;
                itemlistJSON = new ArrayList<HashMap<String, String>>();
                JSONArray jaAllItemSales = new JSONArray();

                for (int i = 0; i < jaAllSaleData.length(); i++) {
                    JSONObject joAllSaleData = Util.parseJSONObject(jaAllSaleData, i);
                    JSONArray jaSellerData;

                    String key4 = Util.parseString(joAllSaleData, "_item_seq_no");
                    joQueryfpo = new JSONObject();
                    try {
                        joQueryfpo.put("type", "all_sales_data");
                        joQueryfpo.put("key4", key4);
                        joQueryfpo.put("status", "ACT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    jaSellerData = db.getNOSQLDataDynQry("key5", joQueryfpo, "key5", "ASC");
                    if (jaSellerData.length() > 0) {
                        JSONArray jaSortedList = Util.getSortJSONArray(jaSellerData, "final_price", Util.TYPE_DUBLE);

                        try {
                            joAllSaleData.put("seller_obj", jaSortedList.getJSONObject(0));
                            jaAllItemSales.put(joAllSaleData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                this.arrItem = jaAllItemSales;
                // Only the first three matched items go into the grid (fewer when fewer matched).
                for (int i = 0; i <= 2 && i < jaAllItemSales.length(); i++) {
                    itemlistJSON.add(Util.toMap(jaAllItemSales.getJSONObject(i)));
                }
                // A new adapter is built on every call, fed with string maps from Util.toMap
                // rather than with the JSON objects themselves.
                mAdapter = new WithoutLoginDashboardGridAdpter(getContext(), R.id.gridView, itemlistJSON, item_all_sale_list_service);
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
     * Fills arrayImageConfig with the active image configuration rows. A failed query leaves the
     * previous array, which is empty on first use, and the pager then gets no banners.
     */
    private void loadImageConfigCatItem() {
        try {
            try {
                JSONObject joQuery = new JSONObject();
                joQuery.put("type", "image_configuration_dyn");
                joQuery.put("status", "ACT");
                arrayImageConfig = db.getNOSQLDataDynQry("key1", joQuery, null, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void expandMore(JSONArray arrItem) {
    }

    public void expandLess(JSONArray arrItem) {
    }

    /**
     * Unregisters all seven receivers using the mechanism each was registered with. They share one
     * try block, so if one call throws, the ones after it stay registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(ReceivefromAllSalesService);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReceivefromItemAdded);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReceivefromSynced);
            getActivity().unregisterReceiver(ReceivefromServiceReset);
            getActivity().unregisterReceiver(ReceivefromPlacedOrder);
            getActivity().unregisterReceiver(ReceivefromServiceDeleteCartData);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the banner timer started in loadViePager so that no more page changes are posted once
     * the view is gone. loadViePager runs in every onCreateView, so swipeTimer is already set when
     * this runs.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        swipeTimer.cancel();
    }

    /**
     * Grid taps never open the item; tapping any position only shows a sign-in snackbar.
     */
    public void listListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each return to the foreground requests fresh server data and redraws the grid and the
     * category list from the store. The banner pager is not rebuilt here.
     */
    @Override
    public void onResume() {

        super.onResume();
        syncAllSalesDatawithoutsync();
        loadAllSalesDataCatItem();
        loadCategoryData();

    }

    /**
     * Collects banner pages from image configuration rows whose contaner_type is banner_1
     * (case-insensitive). Every value inside such a row's config object that is itself an object
     * with type banner becomes one page; non-object values and objects without a type are skipped.
     * The method then builds one indicator dot per page and starts the auto-swipe timer.
     */
    private void loadViePager() {
        JSONArray jaBanner = new JSONArray();

        if (arrayImageConfig.length() > 0) {
            for (int i = 0; i < arrayImageConfig.length(); i++) {
                JSONObject joImageConfig = Util.parseJSONObject(arrayImageConfig, i);
                String containerType = Util.parseString(joImageConfig, "contaner_type");
                if (containerType.equalsIgnoreCase("banner_1")) {
                    if (joImageConfig.has("config")) {
                        JSONObject joConfig = Util.parseJSONObject(joImageConfig, "config");

                        Iterator<String> ite = joConfig.keys();
                        while (ite.hasNext()) {
                            String key = ite.next();
                            try {
                                if (joConfig.get(key) instanceof JSONObject) {
                                    JSONObject j = Util.parseJSONObject(joConfig, key);
                                    boolean hasType = j.has("type");
                                    if (hasType) {
                                        String type = Util.parseString(j, "type");
                                        if (type.equalsIgnoreCase("banner")) {
                                            jaBanner.put(j);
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

        DashboardViewagerAdapter viewPagerAdapter = new DashboardViewagerAdapter(getContext(), jaBanner, getActivity(), db);
        viewPager.setAdapter(viewPagerAdapter);
        dotscount = viewPagerAdapter.getCount();
        dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(getContext());
            dots[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);

            // The current page's dot gets non_active_dot and every other dot gets active_dot,
            // starting with page 0 as current.
            dots[0].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    // Resets every dot before marking the selected one, so only one dot differs at
                    // any time.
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
        // Auto-advance the banner pager every 3 seconds, wrapping around at the last page
        TimerTask swipeTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so the page change is posted to the
                // pager to run on the UI thread.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dots.length > 0 && getView() != null) {
                            // Wraps from the last page to the first. With 4 pages on page 3, (3 +
                            // 1) % 4 = 0. The length check keeps the modulo from dividing by zero
                            // when there are no banners; a change posted just before the view went
                            // is skipped, as onPageSelected needs the fragment's context.
                            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % dots.length);
                        }
                    }
                });
            }
        };

        // Starts at once and repeats every 3000 ms. With no banners, each tick is skipped by the
        // length check, but the timer keeps running until onDestroyView cancels it.
        swipeTimer = new Timer();
        swipeTimer.schedule(swipeTask, 0L, 3000L);
    }

}
