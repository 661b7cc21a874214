/*
 * Shows a member's dashboard: profile details, photo, an EAN-13 barcode, the fpo_nm title, and
 * three expandable grids of input, output and service items read from the local db.
 * syncAllSalesDatawithoutsync sends the service requests. Each reply comes back as a broadcast on
 * an action string that onCreate registered, and the matching receiver stores data or redraws from
 * the local db. Grids start collapsed to three items, and the expand icons or section headers
 * switch between the short and the full list. A member_item_added broadcast starts an
 * add_to_cart_myfpo request, and a cart conflict opens a dialog that resends the same item with
 * clear_cart set. onDestroy unregisters each receiver that onCreate registered.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.home.adapter.LoggedInHomeAdapter;
import com.miravio.ifpomarket.ifpoext.member_dashbard.FPOMemberDetailsActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.adapter.CustomGridMemberAdapter;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in the fields below: tenant and member ids read in onCreate, request bodies
 * reused across calls, and view references bound in onCreateView. The receivers and load methods
 * all read and write these fields directly.
 */
public class MemberItemDashboardFragment extends Fragment{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    DBUtilities db;
    private String mParam1;
    private String mParam2;
    /**
     * Each of these action strings does two jobs: it is the IntentFilter action a receiver is
     * registered for in onCreate, and it is passed as the action argument of a Util service call,
     * which pairs each request with the receiver listening on the same string.
     */
    String item_all_sale_list_service ="ifpo.load.sale.data.all.MemberItemDashboardFragment";
    String item_input_sale_list_service ="ifpo.load.sale.data.input.MemberItemDashboardFragment";
    String item_output_sale_list_service ="ifpo.load.sale.data.output.MemberItemDashboardFragment";
    String item_service_sale_list_service = "ifpo.load.sale.data.service.MemberItemDashboardFragment";
    /**
     * cmplx_plc_ordr_service carries the first add-to-cart attempt and cmplx_plc_ordr_reset
     * carries the retry after the user agrees to clear the cart; ReceivefromPlacedOrder and
     * ReceivefromServiceReset are registered for them.
     */
    String cmplx_plc_ordr_service = "ifpo.send.placeOrder.MemberItemDashboardFragment";
    String cmplx_plc_ordr_reset ="ifpo.send.placedOrderReset.MemberItemDashboardFragment";
    String cmplx_plc_g2h_fpo ="ifpo.send.fpodetails.MemberItemDashboardFragment";
    String cmplx_delete_plc_ordr_service = "ifpo.send.deletePlaceOrder.MemberItemDashboardFragment";
    String item_get_member_profile_service="ifpo.load.member.data.member_name";
    String cmplx_get_cart_my_fpo="ifpo.send.getMembPlaceOrder.AddItemCartToOrderActivity";
    String get_fpo_URL_service = "get.fpo.url.for.member";
    /**
     * Replaced in onCreate by mainApp.getJoBJCustomer() before any value is read from it.
     */
    JSONObject jobjCust = new JSONObject();
    private MainApplication mainApp;
    /**
     * kin_no goes into every request body built here as both tenant_no and kin_no.
     */
    String kin_no = "";
    String reg_type = "";
    String ifpo_tenant_id = "";
    int ifpo_teneant_no;
    /**
     * Set only inside the tenant-key check in onCreate, so it stays 0 when either tenant key is
     * missing from the customer record.
     */
    int membr_id;
    /**
     * Body of the get_cart_data_myfpo request. syncAllSalesDatawithoutsync puts member_seq_no into
     * it, and ReceivefromPlacedOrder reuses the same object to fetch the cart again.
     */
    JSONObject jOBJData = new JSONObject();
    /**
     * Body of the member profile request. ReceivefprFPOURLS puts the same keys into it on every
     * call, and jobjtennt is passed next to it as created.
     */
    JSONObject jobjQryItm = new JSONObject();
    JSONObject jobjtennt = new JSONObject();
    TextView fpo_nm;
    TextView fpo_memb_nm;
    GridView gridView;
    GridView gridView_input;
    GridView gridView_service;
    LinearLayoutCompat ly_prg;
    TextView show_more;
    RecyclerView recyclerView;
    RecyclerView category_item_list;
    /**
     * Shared by all three grids. Every load method replaces it with a new adapter, so it refers to
     * whichever grid was loaded last, and the notifyDataSetChanged calls in the cart receivers act
     * on that grid.
     */
    CustomGridMemberAdapter mAdapter;
    LoggedInHomeAdapter mAdapterHome;
    /**
     * Paired icons for the output, input and service sections. The click handlers and the Less
     * methods set one of each pair VISIBLE and the other GONE, and that visibility is the only
     * record of whether a section is expanded.
     */
    ImageView expandless,expandmore,expandless_in,expandmore_in,expandless_ser,expandmore_ser;

    TextView address,member_phone,adhaar_no,addr_loc,pan,mbr_no,frmr_cat,frmr_typ,shr_no,shr_unt,fmy_no,income;
    TextView barcode_nm,barcode_id;
    ImageView barcode_disp,drw;

    private Activity act;
    LinearLayout input_ly,output_ly,service_ly,ly_shrdtls;
    LinearLayout sliderDotspanel;
    ImageView profile_image;
    ViewPager viewPager;
    private ImageView[] dots;
    private int dotscount;
    LinearLayout membr_details_ly;
    TextView membr_details;
    /**
     * loadmemberImage reassigns this to the local file it checks for the member photo.
     */
    File mediaStorageDir ;

    /**
     * Puts both parameters in the arguments Bundle rather than in fields, so they survive the
     * framework recreating the fragment; onCreate reads them back into mParam1 and mParam2.
     */
    public static MemberItemDashboardFragment newInstance(String param1, String param2) {
        MemberItemDashboardFragment fragment = new MemberItemDashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The framework needs a public no-argument constructor to re-create the fragment from saved
     * state, so parameters must go through newInstance.
     */
    public MemberItemDashboardFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs while the fragment is attached, so getActivity() is available. mainApp, db and the
        // customer record are needed by every later method.
        mainApp = (MainApplication)getActivity().getApplication();
        db = mainApp.getDB();
        Util.setLanguageForm(mainApp, db, mainApp.getApplicationContext());
        jobjCust = mainApp.getJoBJCustomer();
        kin_no = Util.parseString(jobjCust, "kin_no");
        reg_type = Util.parseString(jobjCust, "reg_type");
        // Both tenant keys must be present. Otherwise ifpo_tenant_id stays "", ifpo_teneant_no and
        // membr_id stay 0, and the requests and local queries below are built with those defaults.
        if (jobjCust.has("ifpo_tenant_id") && jobjCust.has("ifpo_teneant_no")) {
            ifpo_tenant_id = Util.parseString(jobjCust, "ifpo_tenant_id");
            ifpo_teneant_no = Util.parseInt(jobjCust, "ifpo_teneant_no");
            membr_id = Util.parseInt(jobjCust,"membr_id");
        }
        act = getActivity();
        // Arguments exist only when the fragment was created through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registering here, before onCreateView calls syncAllSalesDatawithoutsync, means the
        // receivers exist before the first requests go out. RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out.
        ContextCompat.registerReceiver(getActivity(), ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), ReceivefromInputSalesService, new IntentFilter(item_input_sale_list_service), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), ReceivefromOutputSalesService, new IntentFilter(item_output_sale_list_service), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), ReceivefromServiceSalesService, new IntentFilter(item_service_sale_list_service), ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter cartfilter = new IntentFilter();
        cartfilter.addAction(cmplx_get_cart_my_fpo);
        ContextCompat.registerReceiver(act, ReceivefromServiceMYFPOCartData, cartfilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // These three are registered with LocalBroadcastManager rather than the context, so
        // senders of "item_sync", "member_item_added" and "custom-message" must use
        // LocalBroadcastManager; a context-wide sendBroadcast of those actions does not reach
        // them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ReceivefromSynced, new IntentFilter("item_sync"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ReceivefromItemAdded, new IntentFilter("member_item_added"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("custom-message"));
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(cmplx_plc_ordr_service);
        // Reply to the first add-to-cart attempt; ReceivefromPlacedOrder handles its success, data
        // and error branches.
        ContextCompat.registerReceiver(getActivity(), ReceivefromPlacedOrder, filter1, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(cmplx_plc_ordr_reset);
        ContextCompat.registerReceiver(getActivity(), ReceivefromServiceReset, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(cmplx_plc_g2h_fpo);
        ContextCompat.registerReceiver(getActivity(), ReceivefromFpoDetails, filter3, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction(item_get_member_profile_service);
        ContextCompat.registerReceiver(getActivity(), ReceivefromMemberDtls, filter4, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter filter5 = new IntentFilter();
        filter5.addAction(get_fpo_URL_service);
        // The fpo URL reply starts the member profile fetch in ReceivefprFPOURLS, so the profile,
        // photo and barcode appear only after this broadcast arrives.
        ContextCompat.registerReceiver(getActivity(), ReceivefprFPOURLS, filter5, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Reply to get_cat_wise_member_data_for_dvc. The payload is not read; the three grids are
     * rebuilt collapsed from the local db.
     */
    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // Each load catches its own errors, so a failure in one grid does not stop the
                // other two.
                loadMemberOutputItemsLess();
                loadMemberServiceItemsLess();
                loadMemberInputItemsLess();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * A "synced" extra that is present, whatever its value, resends every request made from
     * onCreateView, including the fpo URL lookup and so the profile fetch.
     */
    private BroadcastReceiver ReceivefromSynced = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getStringExtra("synced") != null) {
                    syncAllSalesDatawithoutsync();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles "custom-message", which carries a deleted cart item as JSON in "deleted_itm_obj". If
     * that extra is missing, new JSONObject(null) throws, the outer catch only logs it, and
     * nothing is sent.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String jsn = intent.getStringExtra("deleted_itm_obj");
            JSONObject jsnOBJ = null;
            try {
                jsnOBJ = new JSONObject(jsn);
                // Reads the customer record again instead of using the jobjCust field, so values
                // set on MainApplication after onCreate are used; this local hides the field.
                JSONObject jobjCust = mainApp.getJoBJCustomer();
                String cus_id = Util.parseString(jobjCust, "_seq_no");
                String cust_seq_fmt_id = Util.parseString(jobjCust, "_seq_fmt_id");
                // _seq_no is put back after Util.parseInt, so it goes out as an int.
                int _seq_no = Util.parseInt(jsnOBJ, "_seq_no");
                jsnOBJ.put("customer_seq_no", cus_id);
                jsnOBJ.put("_seq_no", _seq_no);
                jsnOBJ.put("customer_seq_fmt_id", cust_seq_fmt_id);
                try {
                    Util u = new Util();
                    // No ly_prg view is passed here, unlike the cart fetch in
                    // syncAllSalesDatawithoutsync.
                    u.callDirectComplexService(getActivity(), null, null, "delete_cart_data", cmplx_delete_plc_ordr_service, null, null, null, mainApp, jsnOBJ);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Last item sent to add_to_cart_myfpo, kept so the conflict dialog in ReceivefromPlacedOrder
     * can name it and resend it with clear_cart set. A second add before the reply arrives
     * replaces it, and the dialog then retries the newer item.
     */
    JSONObject jsonItemData = new JSONObject();

    /**
     * Turns a "member_item_added" broadcast into an add_to_cart_myfpo request; without the "added"
     * extra nothing is sent.
     */
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                JSONObject jobjCust = mainApp.getJoBJCustomer();
                String mem_id = Util.parseString(jobjCust, "_seq_no");
                String mem_seq_fmt_id = Util.parseString(jobjCust, "_seq_fmt_id");
                String jsn = intent.getStringExtra("added");
                if (jsn != null){
                    JSONObject jsnOBJ = new JSONObject(jsn);
                    int _seq_no = Util.parseInt(jsnOBJ, "_seq_no");
                    // member_seq_no comes from the customer's _seq_no, and the item's own _seq_no
                    // is copied to sales_seq_no. For example, an item with _seq_no 17 from
                    // customer 5 is sent with member_seq_no "5" and sales_seq_no 17.
                    jsnOBJ.put("member_seq_no",mem_id);
                    jsnOBJ.put("sales_seq_no",_seq_no);
                    jsnOBJ.put("member_seq_fmt_id",mem_seq_fmt_id);
                    // Stored before sending, so the dialog text (cust_name) and the clear_cart
                    // retry both use this exact object.
                    jsonItemData = jsnOBJ;
                    try {
                        Util u=new Util();
                        u.callDirectComplexService(getActivity(), null, null, "add_to_cart_myfpo", cmplx_plc_ordr_service, null, null, null, mainApp, jsnOBJ);
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Parses "response" as JSON whose "allentity" value is itself a JSON string, then takes the
     * first branch that matches, in the order success, data, error. A reply with both success and
     * data only shows the toast.
     */
    private final BroadcastReceiver ReceivefromPlacedOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONArray finalResult;
            String jsn;
            JSONObject itm_data;
            try{
                itm_data = new JSONObject();
                jsn = intent.getStringExtra("response");
                if (jsn != null) {
                    JSONObject jsnOBJ = new JSONObject(jsn);
                    if (jsnOBJ.has("allentity")) {
                        JSONObject jObj = new JSONObject(jsnOBJ.getString("allentity"));
                        if (jObj.has("success")) {
                            Toast.makeText(getActivity(), jObj.getString("success"), Toast.LENGTH_LONG).show();
                        } else if (jObj.has("data")) {
                            // An empty data array falls through with no refresh and no message.
                            finalResult = Util.parseJSONArray(jObj, "data");
                            if (finalResult.length() > 0) {
                                // The returned cart is stored on MainApplication first. The cart
                                // is then fetched again with jOBJData, so
                                // ReceivefromServiceMYFPOCartData rebuilds the three grids after
                                // the stored data is in place.
                                mainApp.jArrMyFPOCartItem(finalResult);
                                // mAdapter.notifyDataSetChanged acts on whichever grid was loaded
                                // last, not on all three.
                                loadMemberItems();
                                mAdapter.notifyDataSetChanged();
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_SHORT).show();
                                Util u = new Util();
                                u.callDirectComplexService(act, ly_prg, null, "get_cart_data_myfpo", cmplx_get_cart_my_fpo, null, null, null, mainApp, jOBJData);
                            }
                        } else if (jObj.has("error")) {
                            // The error reply carries fpo_nm, the name shown as the owner of the
                            // current cart; this local hides the fpo_nm TextView field inside this
                            // branch.
                            String error = Util.parseString(jObj, "error");
                            String fpo_nm = Util.parseString(jObj, "fpo_nm");
                            // The cart holds items of another FPO; ask before clearing it
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // The second name comes from jsonItemData, the item that was just
                            // refused, so the message reads, for example, "Your cart contain
                            // products from A … add products from B?".
                            builder.setMessage("Your cart contain products from " + fpo_nm + "\n\n" + "Do you want to discard them and add \n products from " + Util.parseString(jsonItemData,"cust_name") + "?");
                            builder.setCancelable(true);
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    try {
                                        // Changes the stored item itself, so clear_cart stays
                                        // "yes" on jsonItemData until the next member_item_added
                                        // replaces the object. The retry goes out on
                                        // cmplx_plc_ordr_reset, which ReceivefromServiceReset
                                        // handles.
                                        jsonItemData.put("clear_cart", "yes");
                                        Util u=new Util();
                                        u.callDirectComplexService(getActivity(), null, null, "add_to_cart_myfpo", cmplx_plc_ordr_reset, null, null, null, mainApp, jsonItemData);
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                }
                                }
                            });
                            // Declining leaves the existing cart as it is and sends nothing.
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert11 = builder.create();
                            alert11.show();
                        }
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Same success and data handling as ReceivefromPlacedOrder, but with no error branch and no
     * second cart fetch, so after a cleared-cart retry the grids refresh only through mAdapter.
     */
    private BroadcastReceiver ReceivefromServiceReset = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String jsn = null;
            JSONArray finalResult;
            try {
                jsn = intent.getStringExtra("response");
                if (jsn != null) {
                    JSONObject jsnOBJ = new JSONObject(jsn);
                    if (jsnOBJ.has("allentity")) {
                        JSONObject jObj = new JSONObject(jsnOBJ.getString("allentity"));
                        if (jObj.has("success")) {
                            Toast.makeText(getActivity(), jObj.getString("success"), Toast.LENGTH_LONG).show();
                        }else if (jObj.has("data")) {
                            finalResult = Util.parseJSONArray(jObj, "data");
                            if (finalResult.length() > 0) {
                                mainApp.jArrMyFPOCartItem(finalResult);
                                loadMemberItems();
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
     * Handles the member profile reply. arr, arr_img and arr_barcode are each optional and handled
     * independently, and only the first element of each is used.
     */
    private final BroadcastReceiver ReceivefromMemberDtls = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String jsn = intent.getStringExtra("response");
                if (jsn != null) {
                    JSONObject jsnOBJ = new JSONObject(jsn);
                    if (jsnOBJ.has("arr")) {

                        // The first row is taken; a row with no keys skips the update, so earlier
                        // values stay on screen.
                        JSONObject jObj = Util.parseJSONObject(Util.parseJSONArray(jsnOBJ, "arr"), 0);
                        if (jObj.length() > 0) {

                            // The row is saved on MainApplication as well as shown here.
                            mainApp.setMemberDetails(jObj);
                            loadMemberDetails(jObj);

                        }
                    }

                    if (jsnOBJ.has("arr_img")) {
                        JSONObject jObj = Util.parseJSONObject(Util.parseJSONArray(jsnOBJ, "arr_img"), 0);
                        if (jObj.length() > 0) {
                            // loadmemberImage builds remote URLs from webAddr, which
                            // loadingUrlData refreshed just before this profile was requested.
                            loadmemberImage(jObj);
                        }
                    }

                    if (jsnOBJ.has("arr_barcode")) {
                        JSONObject jObj = Util.parseJSONObject(Util.parseJSONArray(jsnOBJ, "arr_barcode"), 0);
                        if (jObj.length() > 0){
                            GenerateBarcode(jObj);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Only cmpny_nm from the first arr row is used, written to fpo_nm; loadMemberOutputItemsMore
     * can later overwrite that text with the first output item's cust_name.
     */
    private final BroadcastReceiver ReceivefromFpoDetails = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONArray finalResult;
            String jsn;
            JSONObject itm_data;
            try{
                itm_data = new JSONObject();
                jsn = intent.getStringExtra("response");
                if (jsn != null) {
                    JSONObject jsnOBJ = new JSONObject(jsn);
                    if (jsnOBJ.has("arr")) {

                        JSONObject jObj = Util.parseJSONObject(Util.parseJSONArray(jsnOBJ,"arr"),0);
                        if(jObj.length()>0)
                        {
                            fpo_nm.setText(Util.parseString(jObj, "cmpny_nm"));
                        }
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view is bound before syncAllSalesDatawithoutsync runs, because ly_prg is passed to
        // the service calls and the receivers and load methods write to these views.
        final View view = inflater.inflate(R.layout.fragment_member_item_dashboard_categorywise, container, false);
        category_item_list = (RecyclerView)view.findViewById(R.id.category_item_list);
        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView_input = (GridView) view.findViewById(R.id.gridView_input);
        gridView_service = (GridView) view.findViewById(R.id.gridView_service);
        fpo_nm = (TextView) view.findViewById(R.id.fpo_nm);
        fpo_memb_nm = (TextView) view.findViewById(R.id.fpo_memb_nm);
        expandless = (ImageView)view.findViewById(R.id.expandless);
        expandmore = (ImageView) view.findViewById(R.id.expandmore);
        viewPager =(ViewPager)view.findViewById(R.id.viewPager);
        sliderDotspanel = (LinearLayout) view.findViewById(R.id.SliderDots);
        ly_prg = (LinearLayoutCompat) view.findViewById(R.id.ly_prog);
        expandless_in = (ImageView)view.findViewById(R.id.expandless_in);
        expandmore_in = (ImageView) view.findViewById(R.id.expandmore_in);
        expandless_ser = (ImageView)view.findViewById(R.id.expandless_ser);
        expandmore_ser = (ImageView) view.findViewById(R.id.expandmore_ser);

        membr_details = (TextView)view.findViewById(R.id.membr_details);
        membr_details_ly = (LinearLayout)view.findViewById(R.id.membr_details_ly);
        profile_image = (ImageView) view.findViewById(R.id.profile_image);

        barcode_nm = (TextView)view.findViewById(R.id.barcode_nm);
        barcode_id = (TextView)view.findViewById(R.id.barcode_id);
        barcode_disp = (ImageView)view.findViewById(R.id.barcode_disp);
        drw = (ImageView)view.findViewById(R.id.drw);

        pan = (TextView)view.findViewById(R.id.pan);
        mbr_no = (TextView)view.findViewById(R.id.mbr_no);
        frmr_cat = (TextView)view.findViewById(R.id.frmr_cat);
        frmr_typ = (TextView)view.findViewById(R.id.frmr_typ);
        shr_no = (TextView)view.findViewById(R.id.shr_no);
        shr_unt = (TextView)view.findViewById(R.id.shr_unt);
        fmy_no = (TextView)view.findViewById(R.id.fmy_no);

        member_phone = (TextView) view.findViewById(R.id.member_phone);
        income = (TextView) view.findViewById(R.id.income);
        address = (TextView) view.findViewById(R.id.address);
        adhaar_no = (TextView)view.findViewById(R.id.adhaar_no);
        addr_loc = (TextView) view.findViewById(R.id.addr_loc);

        ly_shrdtls = (LinearLayout) view.findViewById(R.id.ly_shrdtls);
        input_ly = (LinearLayout) view.findViewById(R.id.input_ly);
        output_ly = (LinearLayout) view.findViewById(R.id.output_ly);
        service_ly = (LinearLayout) view.findViewById(R.id.service_ly);


         // Starts all requests for the dashboard. Results arrive later through the receivers
         // registered in onCreate.
         syncAllSalesDatawithoutsync();
        // Icon state mirrors grid state. When expandless is visible the full list is shown and
        // tapping it collapses to three items; when expandmore is visible the list is collapsed
        // and tapping it shows all rows.
        expandless.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_v) {
                loadMemberOutputItemsLess();
                expandless.setVisibility(View.GONE);
                expandmore.setVisibility(View.VISIBLE);
            }
        });

        expandmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMemberOutputItemsMore();
                expandless.setVisibility(View.VISIBLE);
                expandmore.setVisibility(View.GONE);
            }
        });

        expandless_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_v) {
                loadMemberInputItemsLess();
                expandless_in.setVisibility(View.GONE);
                expandmore_in.setVisibility(View.VISIBLE);
            }
        });

        expandmore_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMemberInputItemsMore();
                expandmore_in.setVisibility(View.GONE);
                expandless_in.setVisibility(View.VISIBLE);
            }
        });

        expandless_ser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_v) {
                loadMemberServiceItemsLess();
                expandless_ser.setVisibility(View.GONE);
                expandmore_ser.setVisibility(View.VISIBLE);
            }
        });

        expandmore_ser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMemberServiceItemsMore();
                expandmore_ser.setVisibility(View.GONE);
                expandless_ser.setVisibility(View.VISIBLE);
            }
        });

        // Both the text and its layout open FPOMemberDetailsActivity, with no extras in the
        // Intent.
        membr_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_v) {
                Intent membr_det = new Intent(getActivity(), FPOMemberDetailsActivity.class);
                startActivity(membr_det);
            }
        });

        membr_details_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_v) {
                Intent membr_det = new Intent(getActivity(), FPOMemberDetailsActivity.class);
                startActivity(membr_det);
            }
        });

        // A header tap toggles the section based on the expandless_in icon. For example, with the
        // full list showing, expandless_in is VISIBLE, so the tap collapses the grid to three
        // items.
        input_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_v) {
                if (expandless_in.getVisibility() == View.VISIBLE){
                    loadMemberInputItemsLess();
                    expandless_in.setVisibility(View.GONE);
                    expandmore_in.setVisibility(View.VISIBLE);
                }else {
                    loadMemberInputItemsMore();
                    expandless_in.setVisibility(View.VISIBLE);
                    expandmore_in.setVisibility(View.GONE);
                }
            }
        });

        // Same toggle for the output grid, keyed on expandless.
        output_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_v) {
                if (expandless.getVisibility() == View.VISIBLE){
                    loadMemberOutputItemsLess();
                    expandless.setVisibility(View.GONE);
                    expandmore.setVisibility(View.VISIBLE);
                }else {
                    loadMemberOutputItemsMore();
                    expandless.setVisibility(View.VISIBLE);
                    expandmore.setVisibility(View.GONE);
                }
            }
        });

        // Same toggle for the service grid, keyed on expandless_ser.
        service_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_v) {
                if (expandless_ser.getVisibility() == View.VISIBLE){
                    loadMemberServiceItemsLess();
                    expandless_ser.setVisibility(View.GONE);
                    expandmore_ser.setVisibility(View.VISIBLE);
                }else {
                    loadMemberServiceItemsMore();
                    expandless_ser.setVisibility(View.VISIBLE);
                    expandmore_ser.setVisibility(View.GONE);
                }
            }
        });



        return view;
    }

    /**
     * Builds one request body and fires seven service calls, each tagged with the action string of
     * the receiver that handles its reply; nothing here waits for a reply.
     */
    public void syncAllSalesDatawithoutsync(){

        Util u;
        JSONObject fpo_data = new JSONObject();
        JSONObject itm_data = new JSONObject();
        try {
            fpo_data.put("membr_id", membr_id);
            // tenant_no is sent as kin_no, and reg_type is always "V" here, whatever the reg_type
            // field read in onCreate holds.
            fpo_data.put("tenant_no", kin_no);
            fpo_data.put("kin_no", kin_no);
            fpo_data.put("ifpo_tenant_id", ifpo_tenant_id);
            fpo_data.put("ifpo_teneant_no", ifpo_teneant_no);
            fpo_data.put("reg_type","V");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject syncqryItm = new JSONObject();
        String dta = DBUtilities.getValue4Key("dnode_get_master_member_holder_data_for_device_last_sync_ts");
        if(dta != null) {
            try {
                syncqryItm.put("tenant_no", kin_no);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        u=new Util();
        // The fpo URL reply triggers ReceivefprFPOURLS, which chains the member profile request.
        u.callComplexServiceReturn(getActivity(), ly_prg, null, "get_all_fpo_urls_for_dvc", get_fpo_URL_service, null, fpo_data, null, mainApp, false);

        try {
            // member_seq_no is written into the shared jOBJData, so the later cart fetch in
            // ReceivefromPlacedOrder sends the same member.
            jOBJData.put("member_seq_no",mainApp.getSeqNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        u=new Util();
        u.callDirectComplexService(act, ly_prg, null, "get_cart_data_myfpo", cmplx_get_cart_my_fpo, null, null, null, mainApp, jOBJData);
        u = new Util();
        // The four item requests share fpo_data, and each reply rebuilds its grid from the local
        // db rather than from the response.
        u.callComplexServiceReturn(getActivity(), ly_prg, null, "get_cat_wise_member_data_for_dvc", item_all_sale_list_service, null, fpo_data, null, mainApp, false);
        u = new Util();
        u.callComplexServiceReturn(getActivity(), ly_prg, null, "get_member_sale_input_data_for_dvc_myfpo", item_input_sale_list_service, null, fpo_data, null, mainApp, false);
        u = new Util();
        u.callComplexServiceReturn(getActivity(), ly_prg, null, "get_member_sale_output_data_for_dvc_myfpo", item_output_sale_list_service, null, fpo_data, null, mainApp, false);
        u = new Util();
        u.callComplexServiceReturn(getActivity(), ly_prg, null, "get_member_sale_service_data_for_dvc_myfpo", item_service_sale_list_service, null, fpo_data, null, mainApp, false);
        u = new Util();
        // Among the callComplexServiceReturn calls here, only this one passes true as the last
        // argument; ReceivefromFpoDetails handles the reply.
        u.callComplexServiceReturn(getActivity(), ly_prg, null, "get_fpo_details_g2h", cmplx_plc_g2h_fpo, null, fpo_data, null, mainApp, true);
    }

    /**
     * Unregisters each receiver that onCreate registered: the context ones through the activity
     * and the three local ones through LocalBroadcastManager. They share one try block, so the
     * calls run in this order until one throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            getActivity().unregisterReceiver(ReceivefromAllSalesService);
            getActivity().unregisterReceiver(ReceivefromFpoDetails);
            getActivity().unregisterReceiver(ReceivefromMemberDtls);
            getActivity().unregisterReceiver(ReceivefromInputSalesService);
            getActivity().unregisterReceiver(ReceivefromOutputSalesService);
            getActivity().unregisterReceiver(ReceivefromServiceSalesService);
            getActivity().unregisterReceiver(ReceivefromServiceMYFPOCartData);
            getActivity().unregisterReceiver(ReceivefprFPOURLS);
            getActivity().unregisterReceiver(ReceivefromPlacedOrder);
            getActivity().unregisterReceiver(ReceivefromServiceReset);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReceivefromSynced);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReceivefromItemAdded);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Attaches a click handler to the output grid only; any tap shows a sign-in Snackbar and opens
     * nothing.
     */
    public void listListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Redraws all three grids collapsed from the local db each time the fragment resumes, then
     * reads the stored fpo URLs again so webAddr and wurl are current before any image load.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadMemberOutputItemsLess();
        loadMemberServiceItemsLess();
        loadMemberInputItemsLess();
        loadFpoUrls();
        loadingUrlData();
    }

    /**
     * Queries active rows of type cat_wise_member_item_data, passing key5 as the lookup key
     * argument.
     */
    private void loadMemberItems(){
        try {
            JSONArray finalResult = new JSONArray();
            try {
                JSONObject rulCon = new JSONObject();
                rulCon.put("type","cat_wise_member_item_data");
                rulCon.put("status","ACT");
                finalResult = db.getNOSQLDataDynQry("key5",rulCon,null,null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception e){ e.printStackTrace();}

    }

    /**
     * Collapsed input grid. The icons are reset to the collapsed state first so header taps read
     * the right state, then at most three active member_input_data_myfpo rows are shown.
     */
    private void loadMemberInputItemsLess(){
        try{
            if (expandless_in.getVisibility() == View.VISIBLE) {
                expandless_in.setVisibility(View.GONE);
                expandmore_in.setVisibility(View.VISIBLE);
            }
            JSONArray finalResult2 = new JSONArray();
            try {
                JSONObject rulCon2 = new JSONObject();
                rulCon2.put("type", "member_input_data_myfpo");
                rulCon2.put("status", "ACT");
                finalResult2 = db.getNOSQLDataDynQry("key5", rulCon2, null, null);
                // Show at most the first three items
                ArrayList<HashMap<String, String>> dynaMap = new ArrayList<>();
                // The two branches differ only in loop bound, which works out to min(length, 3): 2
                // rows show both, 5 rows show indices 0 to 2, and 0 rows give an empty adapter.
                if (finalResult2.length() < 3) {
                    for (int i = 0; i < finalResult2.length(); i++) {
                        dynaMap.add(Util.toMap(finalResult2.getJSONObject(i)));
                    }
                    // Every grid's adapter receives item_all_sale_list_service, not an action
                    // string of its own.
                    mAdapter = new CustomGridMemberAdapter(getContext(), R.id.gridView_input, dynaMap, item_all_sale_list_service);
                    gridView_input.setAdapter(mAdapter);
                    // Both branches and the full-list methods pass the same height argument, 3.
                    Util.setGridViewHeight(gridView_input, 3);
                } else {
                    for (int i = 0; i < 3; i++) {
                        dynaMap.add(Util.toMap(finalResult2.getJSONObject(i)));
                    }
                    mAdapter = new CustomGridMemberAdapter(getContext(), R.id.gridView_input, dynaMap, item_all_sale_list_service);
                    gridView_input.setAdapter(mAdapter);
                    Util.setGridViewHeight(gridView_input, 3);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }catch (Exception e){ e.printStackTrace();}
    }

    /**
     * Looks up active all_fpo_urls_data rows for this tenant id and number, keyed on key2;
     * loadingUrlData runs the same query.
     */
    private void loadFpoUrls(){
        try {
            JSONArray finalResult6 = new JSONArray();
            try {
                JSONObject rulCon6 = new JSONObject();
                rulCon6.put("type","all_fpo_urls_data");
                rulCon6.put("key1",ifpo_tenant_id);
                rulCon6.put("key2",ifpo_teneant_no);
                rulCon6.put("status","ACT");
                finalResult6 = db.getNOSQLDataDynQry("key2",rulCon6,null,null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception e){ e.printStackTrace();}

    }

    /**
     * Full input list: every active row is mapped into a new adapter, with no three-item cap.
     */
    private void loadMemberInputItemsMore(){
        try{
            JSONArray finalResult3 = new JSONArray();
            try {
                JSONObject rulCon3 = new JSONObject();
                rulCon3.put("type","member_input_data_myfpo");
                rulCon3.put("status","ACT");
                finalResult3 = db.getNOSQLDataDynQry("key5",rulCon3,null,null);
                ArrayList<HashMap<String, String>> dynaMap1 = new ArrayList<>();
                for (int i = 0; i < finalResult3.length(); i++) {
                    dynaMap1.add(Util.toMap(finalResult3.getJSONObject(i)));
                }
                mAdapter = new CustomGridMemberAdapter(getContext(), R.id.gridView_input,dynaMap1, item_all_sale_list_service);
                gridView_input.setAdapter(mAdapter);
                Util.setGridViewHeight(gridView_input, 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception e){ e.printStackTrace();}

    }

    /**
     * Same collapse logic as loadMemberInputItemsLess, for the output grid and
     * member_output_data_myfpo rows.
     */
    private void loadMemberOutputItemsLess(){
        try{
            if (expandless.getVisibility() == View.VISIBLE) {
                expandless.setVisibility(View.GONE);
                expandmore.setVisibility(View.VISIBLE);
            }
            JSONArray finalResult1 = new JSONArray();
            try {
                JSONObject rulCon1 = new JSONObject();
                rulCon1.put("type", "member_output_data_myfpo");
                rulCon1.put("status", "ACT");
                finalResult1 = db.getNOSQLDataDynQry("key5", rulCon1, null, null);
                // Show at most the first three items
                ArrayList<HashMap<String, String>> dynaMap = new ArrayList<>();
                if (finalResult1.length() < 3) {
                    for (int i = 0; i < finalResult1.length(); i++) {
                        dynaMap.add(Util.toMap(finalResult1.getJSONObject(i)));
                    }
                    mAdapter = new CustomGridMemberAdapter(getContext(), R.id.gridView, dynaMap, item_all_sale_list_service);
                    gridView.setAdapter(mAdapter);
                    Util.setGridViewHeight(gridView, 3);
                } else {
                    for (int i = 0; i < 3; i++) {
                        dynaMap.add(Util.toMap(finalResult1.getJSONObject(i)));
                    }
                    mAdapter = new CustomGridMemberAdapter(getContext(), R.id.gridView, dynaMap, item_all_sale_list_service);
                    gridView.setAdapter(mAdapter);
                    Util.setGridViewHeight(gridView, 3);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception e){ e.printStackTrace();}
    }

    /**
     * Full output list. Unlike the other expand methods, it also writes the first row's cust_name
     * into fpo_nm, replacing the name set by ReceivefromFpoDetails; with no rows the title stays
     * as it was.
     */
    private void loadMemberOutputItemsMore(){
        try{
            JSONArray finalResult1 = new JSONArray();
            try {
                JSONObject rulCon1 = new JSONObject();
                rulCon1.put("type","member_output_data_myfpo");
                rulCon1.put("status","ACT");
                finalResult1 = db.getNOSQLDataDynQry("key5",rulCon1,null,null);
                if (finalResult1.length() > 0) {
                    JSONObject jObj = finalResult1.getJSONObject(0);
                    fpo_nm.setText(Util.parseString(jObj, "cust_name"));
                }
                ArrayList<HashMap<String, String>> dynaMap = new ArrayList<>();
                for (int i = 0; i < finalResult1.length(); i++) {
                    dynaMap.add(Util.toMap(finalResult1.getJSONObject(i)));
                }
                mAdapter = new CustomGridMemberAdapter(getContext(), R.id.gridView,dynaMap, item_all_sale_list_service);
                gridView.setAdapter(mAdapter);
                Util.setGridViewHeight(gridView, 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception e){ e.printStackTrace();}

    }

    /**
     * Same collapse logic for the service grid and member_service_data_myfpo rows.
     */
    private void loadMemberServiceItemsLess(){
        try{
            if (expandless_ser.getVisibility() == View.VISIBLE) {
                expandless_ser.setVisibility(View.GONE);
                expandmore_ser.setVisibility(View.VISIBLE);
            }
            JSONArray finalResult3 = new JSONArray();
            try {
                JSONObject rulCon3 = new JSONObject();
                rulCon3.put("type", "member_service_data_myfpo");
                rulCon3.put("status", "ACT");
                finalResult3 = db.getNOSQLDataDynQry("key5", rulCon3, null, null);
                // Show at most the first three items
                ArrayList<HashMap<String, String>> dynaMap = new ArrayList<>();
                if (finalResult3.length() < 3) {
                    for (int i = 0; i < finalResult3.length(); i++) {
                        dynaMap.add(Util.toMap(finalResult3.getJSONObject(i)));
                    }
                    mAdapter = new CustomGridMemberAdapter(getContext(), R.id.gridView_service, dynaMap, item_all_sale_list_service);
                    gridView_service.setAdapter(mAdapter);
                    Util.setGridViewHeight(gridView_service, 3);
                } else {
                    for (int i = 0; i < 3; i++) {
                        dynaMap.add(Util.toMap(finalResult3.getJSONObject(i)));
                    }
                    mAdapter = new CustomGridMemberAdapter(getContext(), R.id.gridView_service, dynaMap, item_all_sale_list_service);
                    gridView_service.setAdapter(mAdapter);
                    Util.setGridViewHeight(gridView_service, 3);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception e){ e.printStackTrace();}
    }

    /**
     * Full service list with no three-item cap.
     */
    private void loadMemberServiceItemsMore(){
        try{
            JSONArray finalResult2 = new JSONArray();
            try {
                JSONObject rulCon2 = new JSONObject();
                rulCon2.put("type","member_service_data_myfpo");
                rulCon2.put("status","ACT");
                finalResult2 = db.getNOSQLDataDynQry("key5",rulCon2,null,null);
                ArrayList<HashMap<String, String>> dynaMap = new ArrayList<>();
                for (int i = 0; i < finalResult2.length(); i++) {
                    dynaMap.add(Util.toMap(finalResult2.getJSONObject(i)));
                }
                mAdapter = new CustomGridMemberAdapter(getContext(), R.id.gridView_service,dynaMap, item_all_sale_list_service);
                gridView_service.setAdapter(mAdapter);
                Util.setGridViewHeight(gridView_service, 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception e){ e.printStackTrace(); }

    }

    /**
     * The input, output and service replies each rebuild only their own grid, collapsed, from the
     * local db; the reply payload is not read.
     */
    private BroadcastReceiver ReceivefromInputSalesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                loadMemberInputItemsLess();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    private BroadcastReceiver ReceivefromOutputSalesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                loadMemberOutputItemsLess();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    private BroadcastReceiver ReceivefromServiceSalesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                loadMemberServiceItemsLess();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Cart reply: the data array from the nested allentity string is stored on MainApplication,
     * even when empty. All three grids are then rebuilt collapsed, so any expanded section closes.
     */
    private BroadcastReceiver ReceivefromServiceMYFPOCartData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String jsn = intent.getStringExtra("response");
                if (jsn != null) {
                    JSONObject jsnOBJ = new JSONObject(jsn);
                    if (jsnOBJ.has("allentity")) {
                        JSONObject jObj = new JSONObject(jsnOBJ.getString("allentity"));
                        JSONArray finalResult = Util.parseJSONArray(jObj, "data");
                        mainApp.jArrMyFPOCartItem(finalResult);
                        loadMemberInputItemsLess();
                        loadMemberServiceItemsLess();
                        loadMemberOutputItemsLess();
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Runs on every fpo URL reply, including those caused by an item_sync broadcast, so the
     * profile is fetched again each time.
     */
    private final BroadcastReceiver ReceivefprFPOURLS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Once the FPO URLs are stored, fetch the member profile from the FPO server
            loadingUrlData();
            // jobjQryItm is a field, so these puts overwrite the same keys each time rather than
            // building a fresh body.
            try {
                jobjQryItm.put("membr_id", membr_id);
                jobjQryItm.put("tenant_no",kin_no);
                jobjQryItm.put("kin_no",kin_no);
                jobjQryItm.put("ifpo_tenant_id",ifpo_tenant_id);
                jobjQryItm.put("ifpo_teneant_no",ifpo_teneant_no);
                jobjQryItm.put("reg_type","V");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Util u = new Util();
            // webAddr and wurl were just refreshed by loadingUrlData; with no matching stored row
            // they keep their earlier values, which start empty. ReceivefromMemberDtls handles the
            // reply.
            u.callComplexServiceReturnIntigration(getActivity(), null, null, "dnode_get_master_member_holder_data_for_device", item_get_member_profile_service, null, jobjQryItm, jobjtennt, mainApp, true,webAddr,wurl);

        }
    };

    /**
     * Values from the first stored all_fpo_urls_data row, passed to the profile call;
     * loadmemberImage puts webAddr in front of image paths.
     */
    String webAddr = "";
    String wurl = "";

    /**
     * Reads the first active URL row for this tenant. An empty result, or a first row with no
     * keys, leaves webAddr and wurl unchanged.
     */
    public void loadingUrlData(){
        try {
            JSONArray finalResult2 = new JSONArray();
            try {
                JSONObject rulCon2 = new JSONObject();
                rulCon2.put("type","all_fpo_urls_data");
                rulCon2.put("status","ACT");
                rulCon2.put("key1",ifpo_tenant_id);
                rulCon2.put("key2",ifpo_teneant_no);
                finalResult2 = db.getNOSQLDataDynQry("key2",rulCon2,null,null);

                if (finalResult2.length() > 0){
                    JSONObject jobjRep = finalResult2.getJSONObject(0);
                    if (jobjRep.length() > 0) {
                        webAddr = Util.parseString(jobjRep, "url");
                        wurl = Util.parseString(jobjRep, "wurl");
                        Log.println(Log.ASSERT, "MEMBER", webAddr + wurl);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception e){ e.printStackTrace();}
    }


    /**
     * Fills the profile views from the first arr row; a null argument changes nothing.
     */
    private void loadMemberDetails(JSONObject p_jobj){
        if (p_jobj != null){
            address.setText(Util.parseString(p_jobj, "mem_adr"));
            fpo_memb_nm.setText(Util.parseString(p_jobj, "nm"));
            member_phone.setText(Util.parseString(p_jobj, "cn"));
            adhaar_no.setText(Util.parseString(p_jobj, "adhr"));
            // Joins vil, ds and state with " / "; for example, "A", "B" and "C" show as "A / B /
            // C".
            addr_loc.setText(Util.parseString(p_jobj, "vil")+" / "+Util.parseString(p_jobj, "ds")+" / "+Util.parseString(p_jobj, "state"));
            pan.setText(Util.parseString(p_jobj, "pan"));
            mbr_no.setText(Util.parseString(p_jobj, "memb_seq_no"));
            frmr_cat.setText(Util.parseString(p_jobj, "frmr_cat"));
            frmr_typ.setText(Util.parseString(p_jobj, "frmr_typ"));
            // Share details show only when is_shareholder equals "yes" ignoring case, so "YES"
            // shows the block but "Y" hides it.
            if (Util.parseString(p_jobj, "is_shareholder").equalsIgnoreCase("yes")){
                ly_shrdtls.setVisibility(View.VISIBLE);
                shr_no.setText(Util.parseString(p_jobj, "shr_no"));
                shr_unt.setText(Util.parseString(p_jobj, "shr_unt"));

            }else {
                ly_shrdtls.setVisibility(View.GONE);
            }
            // A unit is appended to each value; for example, fmy_no "4" shows "4 Members" and
            // income "12000" shows "12000 Rs.".
            fmy_no.setText(Util.parseString(p_jobj, "fmy_no")+" Members");
            income.setText(Util.parseString(p_jobj, "income")+" Rs.");

        }

    }

    /**
     * Encodes barcode_id as a 500 by 150 pixel EAN-13 image. The id text is set before encoding,
     * so it still shows if encoding fails.
     */
    public void GenerateBarcode(JSONObject p_jobj){
        barcode_id.setText(Util.parseString(p_jobj, "barcode_id"));
        String data = Util.parseString(p_jobj, "barcode_id");
        BitMatrix bitMatrix = null;
        try {
            // ZXing throws for content EAN-13 cannot hold, such as letters or the wrong number of
            // digits. The method then returns and the previous barcode image stays.
            bitMatrix = new MultiFormatWriter().encode(data, BarcodeFormat.EAN_13, 500, 150);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(500, 150, Bitmap.Config.ARGB_8888);

        // Paint the encoded matrix into the bitmap in black and white
        int width=500;
        int height=150;
        // Copies each matrix cell to one pixel, 500 × 150 = 75,000 setPixel calls. The loop bounds
        // must match the size passed to encode.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
            }
        }

        if (bitmap != null) {
            barcode_disp.setImageBitmap(bitmap);
        }

    }

    /**
     * Shows the member photo only when file_name and med_fname are both non-empty; med_fname gives
     * both the local file name and the remote path.
     */
    private void loadmemberImage(JSONObject p_jobj){

        try {
            if (p_jobj.has("file_name") && !p_jobj.getString("file_name").isEmpty()) {
                if (p_jobj.has("med_fname") && !p_jobj.getString("med_fname").isEmpty()) {
                    String strPath = p_jobj.getString("med_fname");
                    // Keeps the part after the last slash, so "media/m/42.jpg" gives "42.jpg".
                    // With no slash, lastIndexOf returns -1, so the whole path is kept.
                    String strFile_nm = strPath.substring(strPath.lastIndexOf("/") + 1);
                    // Use the locally stored image if present, otherwise load it from the FPO server
                    mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), strFile_nm);
                    if (!mediaStorageDir.exists()) {
                        // webAddr and med_fname are joined with no separator added; if webAddr is
                        // still empty, Glide gets only the relative path.
                        String imgURL = webAddr + strPath;
                        // DiskCacheStrategy.ALL has Glide keep both the downloaded original and
                        // its transformed versions in its disk cache.
                        Glide.with(act).load(imgURL).diskCacheStrategy(DiskCacheStrategy.ALL).into(profile_image);

                    } else {
                        profile_image.setImageURI(Uri.fromFile(mediaStorageDir));

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
