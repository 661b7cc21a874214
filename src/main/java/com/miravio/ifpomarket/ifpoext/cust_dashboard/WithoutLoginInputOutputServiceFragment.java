/*
 * Shows a dashboard for users who are not signed in: tappable image tiles, a self-advancing banner
 * pager with dot indicators, and a grid of up to three items, each paired with one seller row, all
 * read from the local store held by MainApplication. onCreateView must load the image
 * configuration before binding tiles and banners, and must find the grid and pager views before
 * filling them. Broadcast receivers registered in onCreate and removed in onDestroy tie the screen
 * to service calls. A sales-sync reply rebuilds the grid, item added or deleted broadcasts are
 * forwarded to cart services, and the cart replies come back as toasts, snackbars or a confirm
 * dialog.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.adapter.DashboardViewagerAdapter;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.adapter.WithoutLoginDashboardGridAdpter;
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

public class WithoutLoginInputOutputServiceFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    DBUtilities db;
    private MainApplication mainApp;
    File mediaStorageDir;
    private String mParam1;
    private String mParam2;
    GridView gridView;
    WithoutLoginDashboardGridAdpter mAdapter;
    /**
     * Each of these action strings is handed to a Util service call and also used as an
     * IntentFilter action in onCreate, which pairs a request with the receiver that handles its
     * reply broadcast.
     */
    String item_all_sale_list_service = "ifpo.load.sale.data.all";
    String cmplx_plc_ordr_service = "ifpo.send.placeOrder";
    String cmplx_plc_ordr_reset = "ifpo.send.placedOrderReset";
    String cmplx_delete_plc_ordr_service = "ifpo.send.deletePlaceOrder";

    /**
     * Every item row that has at least one active sale row, rebuilt by loadAllSalesDataCatItem.
     * The grid shows only the first three, and the expand handlers receive the full array.
     */
    JSONArray arrItem = new JSONArray();
    /**
     * Active image_configuration rows from the local store. loadWidgets, box_click and
     * loadViePager all read it, so it must be loaded before any of them runs.
     */
    JSONArray arrayImageConfig = new JSONArray();
    ViewPager viewPager;
    /**
     * Started in loadViePager to cycle banners and cancelled in onDestroyView.
     */
    private Timer timer;
    LinearLayout sliderDotspanel;
    private int dotscount;
    /**
     * One indicator per banner page, sized to the pager adapter's count. The slideshow wraps its
     * page index by this length.
     */
    private ImageView[] dots;
    private LinearLayout lnrMain;
    ImageView imageView, expandless, expandmore,
            box_2_1, box_2_2, box_2_3, box_2_4, box_2_5, box_3_1,
            box_3_2, box_3_3, box_3_4, box_3_5, box_4_1,
            box_4_2, box_4_3, box_4_4;

    public WithoutLoginInputOutputServiceFragment () {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the arguments bundle so onCreate can read them back, including after
     * the system recreates the fragment.
     */
    public static WithoutLoginInputOutputServiceFragment newInstance(
            String param1, String param2) {
        WithoutLoginInputOutputServiceFragment fragment = new WithoutLoginInputOutputServiceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the host activity's Application being MainApplication. The cast fails
        // otherwise.
        mainApp = (MainApplication) getActivity().getApplication();
        db = mainApp.getDB();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Replies to the sales-data request raised in syncAllSalesDatawithoutsync and
        // syncAllSalesData arrive on this system broadcast and rebuild the grid.
        ContextCompat.registerReceiver(getActivity(), ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service), ContextCompat.RECEIVER_NOT_EXPORTED);

        // The next three registrations use LocalBroadcastManager, so onDestroy must remove them
        // through the same manager and not through the activity.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ReceivefromSynced, new IntentFilter("item_sync"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ReceivefromItemAdded, new IntentFilter("item_added"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-message"));

        // Cart replies (add, add after clearing, delete) each get their own non-exported receiver,
        // matching the action passed to the corresponding callDirectComplexService call.
        IntentFilter intentorderPlaced = new IntentFilter();
        intentorderPlaced.addAction(cmplx_plc_ordr_service);
        ContextCompat.registerReceiver(getActivity(), ReceivefromPlacedOrder, intentorderPlaced, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter intentorderReset = new IntentFilter();
        intentorderReset.addAction(cmplx_plc_ordr_reset);
        ContextCompat.registerReceiver(getActivity(), ReceivefromServiceReset, intentorderReset, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter intent_delete_cart_data = new IntentFilter();
        intent_delete_cart_data.addAction(cmplx_delete_plc_ordr_service);
        ContextCompat.registerReceiver(getActivity(), ReceivefromServiceDeleteCartData, intent_delete_cart_data, ContextCompat.RECEIVER_NOT_EXPORTED);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_dashboard, container, false);
        // Must run before loadWidgets, which reads arrayImageConfig to load tile images. On first
        // display arrayImageConfig would otherwise still be empty.
        loadImageConfigCatItem();
        loadWidgets(v);
        // These lookups must come before loadAllSalesDataCatItem, listListener and loadViePager,
        // which call methods on gridView, viewPager and sliderDotspanel.
        gridView = (GridView) v.findViewById(R.id.gridView);
        expandless = (ImageView) v.findViewById(R.id.expandless);
        expandmore = (ImageView) v.findViewById(R.id.expandmore);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        sliderDotspanel = (LinearLayout) v.findViewById(R.id.SliderDots);
        // Requests fresh data from the service, then at once fills the grid from what is already
        // stored. When the reply broadcast arrives, ReceivefromAllSalesService fills it again.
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
        return v;
    }

    /**
     * Binds the fourteen tile views and gives each a click handler. For every configuration row
     * with an id, it also loads a remote image into the view that id names.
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

        if (arrayImageConfig.length() > 0) {
            for (int i = 0; i < arrayImageConfig.length(); i++) {
                JSONObject jsonImageConfig = Util.parseJSONObject(arrayImageConfig, i);
                if (jsonImageConfig.has("id")) {
                    String id = Util.parseString(jsonImageConfig, "id");

                    Resources res = getActivity().getResources();
                    // The row's id is a resource entry name, resolved to a view id at runtime
                    // through the package's resources.
                    imageView = (ImageView) v.findViewById(res.getIdentifier(id, "id", getActivity().getPackageName()));
                    try {
                        if (jsonImageConfig.has("file_name") && jsonImageConfig.has("med_fname")) {
                            if (!jsonImageConfig.getString("file_name").isEmpty() && !jsonImageConfig.getString("med_fname").isEmpty()) {
                                final String med_fname = jsonImageConfig.getString("med_fname");
                                // Keeps only the part after the last slash, so "media/a/b.png"
                                // gives "b.png". A value with no slash gives lastIndexOf -1, plus
                                // one is 0, so the whole string is kept.
                                String file_name = med_fname.substring(med_fname.lastIndexOf("/") + 1);
                                mediaStorageDir = new File(getActivity().getApplicationContext().getFilesDir(), file_name);
                                // An image is fetched only when no file of that name exists in the
                                // app's files directory, and only if both file_name and med_fname
                                // are non-empty.
                                if (!mediaStorageDir.exists()) {
                                    // The full address is the value stored under the key "url"
                                    // with med_fname appended. Glide caches both the original and
                                    // transformed images on disk.
                                    String url = com.miravio.ifpomarket.util.DBUtilities.getValue4Key("url") + med_fname;
                                    Glide.with(getActivity()).load(url)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(imageView);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Each tile passes its own suffix, which box_click compares with the image_id of each
        // configuration row.
        box_2_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("2_1");
            }
        });
        box_2_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("2_2");
            }
        });
        box_2_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("2_3");
            }
        });
        box_2_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("2_4");
            }
        });
        box_2_5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("2_5");
            }
        });
        box_3_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("3_1");
            }
        });
        box_3_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("3_2");
            }
        });
        box_3_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("3_3");
            }
        });
        box_3_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("3_4");
            }
        });
        box_3_5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("3_5");
            }
        });
        box_4_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("4_1");
            }
        });
        box_4_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("4_2");
            }
        });
        box_4_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("4_3");
            }
        });
        box_4_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                box_click("4_4");
            }
        });


    }

    /**
     * Sends two requests with empty parameters. Only the first names item_all_sale_list_service as
     * its reply action, so only its completion reaches ReceivefromAllSalesService. The second
     * passes a null action, so no receiver here is named for it.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject jParam = new JSONObject();
        new Util().callComplexServiceReturn(getActivity(),
                null, null, "get_catwise_min_max_price_data_for_dvc", item_all_sale_list_service, null, jParam, null,
                mainApp, false);

        JSONObject jParam1 = new JSONObject();
        new Util().callComplexServiceReturn(getActivity(),
                null, null, "get_all_sale_data_for_dvc", null, null, jParam1, null,
                mainApp, false);
    }

    /**
     * Issues the same two requests as syncAllSalesDatawithoutsync. It is called from
     * ReceivefromSynced when a sync broadcast carries the synced extra.
     */
    public void syncAllSalesData() {
        JSONObject jParam = new JSONObject();
        new Util().callComplexServiceReturn(getActivity(),
                null, null, "get_catwise_min_max_price_data_for_dvc", item_all_sale_list_service, null, jParam, null,
                mainApp, false);
        JSONObject jParam1 = new JSONObject();
        new Util().callComplexServiceReturn(getActivity(),
                null, null, "get_all_sale_data_for_dvc", null, null, jParam1, null,
                mainApp, false);

    }

    /**
     * Rebuilds the grid from the local store whenever the sales-data reply arrives. Any exception
     * is printed and the grid is left as it was.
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


    private BroadcastReceiver ReceivefromSynced = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String is_syncd = intent.getStringExtra("synced");
                // Only the presence of the extra matters. Any value, even an empty string,
                // triggers a new sync.
                if (is_syncd != null) {
                    syncAllSalesData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Turns a deleted-item broadcast into a delete_cart_data request. Its reply action routes the
     * response to ReceivefromServiceDeleteCartData.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String deleted_itm_obj = intent.getStringExtra("deleted_itm_obj");
            try {

                // If the extra is missing, building the object throws. The outer catch prints it
                // and no request is sent.
                JSONObject deleted_obj = new JSONObject(deleted_itm_obj);


                // The customer's sequence number and format id come from the customer object held
                // by MainApplication and are merged into the payload.
                JSONObject customer_data = mainApp.getJoBJCustomer();
                String customer_seq_no = Util.parseString(customer_data, "_seq_no");
                String customer_seq_fmt_id = Util.parseString(customer_data, "_seq_fmt_id");

                int sales_seq_no = Util.parseInt(deleted_obj, "_seq_no");

                deleted_obj.put("customer_seq_no", customer_seq_no);
                // Writes back the value parsed as an int, so the payload carries _seq_no as a
                // number.
                deleted_obj.put("_seq_no", sales_seq_no);
                deleted_obj.put("customer_seq_fmt_id", customer_seq_fmt_id);

                try {
                    new Util().callDirectComplexService(getActivity(),
                            null, null, "delete_cart_data", cmplx_delete_plc_ordr_service, null, null, null,
                            mainApp, deleted_obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Holds the last payload sent by ReceivefromItemAdded. ReceivefromPlacedOrder reads cust_name
     * from it for the conflict dialog and resends it with clear_cart set.
     */
    JSONObject jsonItemData = new JSONObject();
    /**
     * Turns an item-added broadcast into an add_to_cart request whose reply goes to
     * ReceivefromPlacedOrder. If the added extra is missing, nothing is sent and jsonItemData
     * keeps its previous value.
     */
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            try {

                JSONObject customer_data = mainApp.getJoBJCustomer();
                String customer_seq_no = Util.parseString(customer_data, "_seq_no");
                String customer_seq_fmt_id = Util.parseString(customer_data, "_seq_fmt_id");


                JSONObject json_sale_obj = new JSONObject();
                String str_sale_obj = intent.getStringExtra("added");
                if (str_sale_obj != null) {
                    json_sale_obj = new JSONObject(str_sale_obj);

                    int sales_seq_no = Util.parseInt(json_sale_obj, "_seq_no");

                    json_sale_obj.put("customer_seq_no", customer_seq_no);
                    // The item's _seq_no is copied under sales_seq_no, and the original _seq_no
                    // key stays in the payload.
                    json_sale_obj.put("sales_seq_no", sales_seq_no);
                    json_sale_obj.put("customer_seq_fmt_id", customer_seq_fmt_id);
                    // Stored before the request so that a later conflict reply can resend exactly
                    // this payload.
                    jsonItemData = json_sale_obj;

                    try {
                        new Util().callDirectComplexService(getActivity(),
                                null, null, "add_to_cart", cmplx_plc_ordr_service, null, null, null,
                                mainApp, json_sale_obj);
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
     * Builds the grid from the local store. It reads the active item summary rows, finds each
     * item's active sale rows, attaches one of them as seller_obj, and shows the first three
     * items. Errors are printed and leave the grid as it was.
     */
    private void loadAllSalesDataCatItem() {
        try {

            try {


                JSONObject jItemQry = new JSONObject();
                jItemQry.put("type", "cat_wise_max_min_item_data");
                jItemQry.put("status", "ACT");
                // Active cat_wise_max_min_item_data rows, queried by key4 with no sort arguments.
                JSONArray arrItems = db.getNOSQLDataDynQry("key4", jItemQry, null, null);
                JSONArray arrayItems = new JSONArray();
                for (int i = 0; i < arrItems.length(); i++) {
                    JSONObject jItemData = Util.parseJSONObject(arrItems, i);
                    String item_seq_no = Util.parseString(jItemData, "_item_seq_no");

                    JSONObject jAllSaleQry = new JSONObject();
                    try {

                        jAllSaleQry.put("type", "all_sales_data");
                        jAllSaleQry.put("key4", item_seq_no);
                        jAllSaleQry.put("status", "ACT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Active all_sales_data rows whose key4 equals this item's _item_seq_no,
                    // requested in ascending key5 order.
                    JSONArray arrSaleData = db.getNOSQLDataDynQry("key5", jAllSaleQry, "key5", "ASC");

                    // Items with no sale rows are left out of arrayItems completely, so they
                    // appear neither in the grid nor in arrItem.
                    if (arrSaleData.length() > 0) {
                        // Re-sorts the rows by item_price compared as doubles. The first row after
                        // this sort becomes the item's seller_obj.
                        arrSaleData = Util.getSortJSONArray(arrSaleData, "item_price", Util.TYPE_DUBLE);
                        try {
                            jItemData.put("seller_obj", arrSaleData.getJSONObject(0));
                            arrayItems.put(jItemData);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                // arrItem keeps every item with sales, even though the grid shows at most three.
                arrItem = arrayItems;

                ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
                // Shows min(3, n) items, for example three of five, or both of two. With none, the
                // adapter gets an empty list.
                for (int k=0; k<Math.min(3, arrayItems.length()); k++) {
                    JSONObject jItemData = arrayItems.getJSONObject(k);
                    HashMap<String, String> item = Util.toMap(jItemData);
                    data.add(item);
                }

                // A new adapter is created on each reload, and it also receives the sales-data
                // action string.
                mAdapter = new WithoutLoginDashboardGridAdpter(getContext(), R.id.gridView, data, item_all_sale_list_service);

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
     * Replaces arrayImageConfig with the active image_configuration rows, queried by key1. If
     * building the query fails, the previous array stays in place.
     */
    private void loadImageConfigCatItem() {
        try {
            try {
                JSONObject jCatQry = new JSONObject();
                jCatQry.put("type", "image_configuration");
                jCatQry.put("status", "ACT");
                arrayImageConfig = db.getNOSQLDataDynQry("key1", jCatQry, null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void expandMore(JSONArray arrItem) {
        for (int k = 0; k < arrItem.length(); k++) {
        }
    }

    public void expandLess(JSONArray arrItem) {
        for (int k = 0; k < 3; k++) {
        }
    }

    /**
     * Removes each of the seven receivers registered in onCreate. System receivers go through the
     * activity and local ones through LocalBroadcastManager, matching how each was registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(ReceivefromAllSalesService);
            getActivity().unregisterReceiver(ReceivefromPlacedOrder);
            getActivity().unregisterReceiver(ReceivefromServiceReset);
            getActivity().unregisterReceiver(ReceivefromServiceDeleteCartData);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReceivefromSynced);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReceivefromItemAdded);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling here stops the timer task from posting page changes to a ViewPager whose view is
     * being destroyed. Nulling it lets the check skip a second cancel.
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
     * Signed-out users cannot open grid items. Any tap only shows a prompt to sign in.
     */
    public void listListener() {//for gridview event
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//when pressing the item
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Requests fresh data and reloads both the configuration and the grid each time the fragment
     * resumes. On first display this follows onCreateView, which has just made the same calls.
     */
    @Override
    public void onResume() {
        super.onResume();
        syncAllSalesDatawithoutsync();
        loadImageConfigCatItem();
        loadAllSalesDataCatItem();

    }

    /**
     * Scans every configuration row whose image_id matches the tile suffix, ignoring case, and
     * that has a qry object. For each such row it opens the category screen with that row's cat_nm
     * and item_nm. For example, a tap on box_3_2 sends "3_2" and matches a row whose image_id is
     * "3_2".
     */
    public void box_click(String image_id) {
        for (int i = 0; i < arrayImageConfig.length(); i++) {
            JSONObject jsonImageConfig = Util.parseJSONObject(arrayImageConfig, i);
            if (Util.parseString(jsonImageConfig, "image_id").equalsIgnoreCase(image_id)) {
                if (jsonImageConfig.has("qry")) {
                    JSONObject jQry = Util.parseJSONObject(jsonImageConfig, "qry");
                    String cat_nm = Util.parseString(jQry, "cat_nm");
                    String item_nm = Util.parseString(jQry, "item_nm");

                    Intent intent = new Intent(getActivity(), WithoutLoginCategoryWiseActivity.class);
                    intent.putExtra("cat_nm", cat_nm);
                    intent.putExtra("item_nm", item_nm);
                    startActivity(intent);

                }
            }
        }


    }

    /**
     * Keeps only configuration rows whose type is banner, ignoring case, and feeds them to the
     * pager adapter. It then builds one dot per page and starts a timer that advances the pager.
     */
    private void loadViePager() {
        //this method is for view pager and set sliding
        JSONArray arrayNewImageConfig = new JSONArray();
        if (arrayImageConfig.length() > 0) {
            for (int i = 0; i < arrayImageConfig.length(); i++) {
                JSONObject jsonImageConfig = Util.parseJSONObject(arrayImageConfig, i);
                if (Util.parseString(jsonImageConfig, "type").equalsIgnoreCase("banner")) {
                    arrayNewImageConfig.put(jsonImageConfig);
                }
            }
        }

        // The dot count comes from the adapter's count, not from the number of filtered rows.
        DashboardViewagerAdapter dashboardViewagerAdapter = new DashboardViewagerAdapter(getContext(), arrayNewImageConfig, getActivity(), db);

        viewPager.setAdapter(dashboardViewagerAdapter);
        dotscount = dashboardViewagerAdapter.getCount();
        dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(getContext());
            dots[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);

            dots[0].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // On each selection, every dot is reset to active_dot and only the selected
                    // page's dot gets non_active_dot.
                    for (int i = 0; i < dotscount; i++) {
                        dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));
                    }

                    dots[position].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));

                }

                @Override
                public void onPageScrollStateChanged(int state) {


                }
            });

        }

        //this part is  For slideshow
        timer = new Timer();
        // First fires after 3000 ms and then every 3000 ms on the Timer's own background thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Posting to the view moves setCurrentItem onto the UI thread, because the timer
                // task runs on the timer's background thread.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // no banners means nothing to cycle through
                        if (dots.length > 0) {
                            // Wraps to the first page. With four banners, page 3 gives (3 + 1) % 4
                            // = 0.
                            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % dots.length);
                        }

                    }
                });
            }
        }, 3000, 3000);
    }

    /**
     * Handles the reply to the add_to_cart request resent with clear_cart. A success message is
     * shown as a toast, and a non-empty data array shows "Item Added". Both cases return early. A
     * missing response, a missing allentity, neither key, or a parse error all fall through to the
     * failure toast.
     */
    private BroadcastReceiver ReceivefromServiceReset = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject jResponse = new JSONObject(response);
                    if (jResponse.has("allentity")) {

                        // allentity is itself a JSON string inside the response, so it is parsed a
                        // second time.
                        JSONObject allentity = new JSONObject(jResponse.getString("allentity"));
                        if (allentity.has("success")) {
                            Toast.makeText(getActivity(), allentity.getString("success"), Toast.LENGTH_LONG).show();
                            return;
                        } else if (allentity.has("data")) {
                            JSONArray data = Util.parseJSONArray(allentity, "data");
                            if (data.length() > 0) {
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_LONG).show();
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
     * Handles the add_to_cart reply. A success key shows its message, and a non-empty data array
     * shows "Item Added". An error key opens a dialog naming the shop from fpo_nm and the seller
     * from jsonItemData. If the response extra is missing, nothing is shown.
     */
    private final BroadcastReceiver ReceivefromPlacedOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                JSONObject jResponse = new JSONObject();
                String response = intent.getStringExtra("response");
                if (response != null) {
                    jResponse = new JSONObject(response);
                    if (jResponse.has("allentity")) {

                        JSONObject allentity = new JSONObject(jResponse.getString("allentity"));
                        if (allentity.has("success")) {
                            Toast.makeText(getActivity(), allentity.getString("success"), Toast.LENGTH_LONG).show();
                        } else if (allentity.has("data")) {
                            JSONArray data = Util.parseJSONArray(allentity, "data");
                            if (data.length() > 0) {
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_LONG).show();
                            }
                        } else if (allentity.has("error")) {
                            String error = Util.parseString(allentity, "error");
                           String fpo_nm = Util.parseString(allentity, "fpo_nm");

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("Your cart contain products from "+fpo_nm+"\n\nDo you want to discard them and add \n products from "+Util.parseString(jsonItemData,"cust_name")+"?");
                            builder.setCancelable(true);
                            // Yes resends the stored payload with clear_cart set to yes. Its reply
                            // action routes the answer to ReceivefromServiceReset and not back to
                            // this receiver.
                            builder.setPositiveButton(
                                    "Yes",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                            try {
                                                // The flag stays on jsonItemData until the next
                                                // item-added broadcast replaces the object.
                                                jsonItemData.put("clear_cart", "yes");
                                                new Util().callDirectComplexService(getActivity(),
                                                        null, null, "add_to_cart", cmplx_plc_ordr_reset, null, null, null,
                                                        mainApp, jsonItemData);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                            // No only closes the dialog, and the cart and jsonItemData are left
                            // unchanged.
                            builder.setNegativeButton(
                                    "No",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog alert11 = builder.create();
                            alert11.show();

                        }
                    }
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * Handles the delete_cart_data reply. A non-empty data array becomes MainApplication's cart
     * item list, and the grid is rebuilt. An empty array leaves the stored cart and the grid
     * unchanged.
     */
    private BroadcastReceiver ReceivefromServiceDeleteCartData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject jResponse = new JSONObject(response);
                    if (jResponse.has("allentity")) {

                        JSONObject allentity = new JSONObject(jResponse.getString("allentity"));

                        JSONArray data = Util.parseJSONArray(allentity, "data");
                        if (data.length() > 0) {
                            mainApp.setjArryCartItem(data);
                            loadAllSalesDataCatItem();
                        }
                    }
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
