/*
 * An Android screen for entering one land record for a member, or for showing a stored record
 * read-only. It covers spinners, area and location fields, a GPS point, a fence drawn on a Google
 * Map, and certificate and crop lists that are edited in dialogs. onCreate reads the member from
 * the application object, looks up the server addresses, requests master data and fills the
 * spinners from the local db. When the application's stock map is non-null, it switches to view
 * mode and restores the fence, certificates and crops from that map. Location and fence results
 * collect in jObjFinal. The two dialogs and the date picker share ts, isSelected and act_dt.
 * sendData checks the form and posts it, and the response broadcast closes the screen on success.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.GetMasterItemsListAdapter;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.KeyLineClass;
import com.miravio.ifpomarket.util.Util;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements OnMarkerClickListener, but addGoogleMap registers a separate anonymous
 * listener on the map. This class's own onMarkerClick only returns false.
 */
public class AddMemberLandActivity extends AppCompatActivity implements OnMarkerClickListener {
    /**
     * These ids go to showDialog and are matched in onCreateDialog. DATE_DIALOG_ID_4 holds the
     * same value as DATE_DIALOG_ID_2, so the harvest-date click is served by onCreateDialog's
     * DATE_DIALOG_ID_2 case.
     */
    private static final int DATE_DIALOG_ID = 1;
    private static final int DATE_DIALOG_ID_2 = 2;
    private static final int DATE_DIALOG_ID_4 = 2;
    private static final int DATE_DIALOG_ID_5 = 3;

    public final static String BROADCAST_HOLDERS_UPDATE = "inventory.shareholder.update";
    byte FONT_TYPE;
    /**
     * The member id comes from the application's customer object in onCreate. It is set only when
     * that object has both tenant keys; otherwise it stays 0. It is written into each certificate,
     * each crop, the sync filters and the sent record.
     */
    int membr_id;
    private DBUtilities db;
    private MainApplication cloziApp;
    private static BluetoothSocket btsocket;
    private static OutputStream outputStream;
    private Context ctx;
    private Activity act;
    private LinearLayout add_land;
    LinearLayout ly_mbr_dtls, ly_prog, form;
    private TextView harv_dt, sow_dt, loc_frm_lat, loc_frm_long;
    private Spinner dist, type_land, soil, wtr_res, irrgtn_methd, irrgtn_type, state, ownrship;
    TextView depositor_list, trans_dt, validity_dt, issue_dt,
            certificate_typ, crp_nm, deposit_date, crp_srng_dt, crp_hrvst_dt;
    EditText chq_no, bnk_tranID, descp,
            certificate_no, survey_no, deposit_amount, remarks;
    TextInputEditText crp_sowng_area, crp_varty, crp_expctd_yld;
    private EditText area, loc;

    AppCompatButton chq_dt, btn_send, btn_exit, add_licence, add_crop_with_land;
    private AppCompatButton btnSend;
    Toolbar app_bar;
    Spinner bank_acc, pay_mode, crp_type, crp_sesn, crp_purps, crp_prdctn, unit_type;
    LinearLayout li_chk, li_tran, li_bnk, license_linear;
    RecyclerView rv_crop, rv_lives, rv_bnk, rv_land;
    private TextView shr_id;
    private ImageView drw, drwClz;
    /**
     * year, month and day seed the next picker that onCreateDialog builds. act_dt tells onDateSet
     * which view to fill: 1 is the issue date, 2 the validity date, 3 the sowing date and 4 the
     * harvest date.
     */
    private int year, month, day, act_dt;
    /**
     * Holds the crop categories loaded for the crop type spinner of the last crop dialog opened.
     * Spinner position n maps to index n - 1, because position 0 is the Select entry.
     */
    private JSONArray jArryData;
    /**
     * Key of the certificate or crop being edited. A new entry gets the current time in ms, and a
     * reopened entry gets its stored ts. Saving therefore puts the entry back under the same key,
     * which replaces it instead of adding a copy.
     */
    private long ts = -1, msgsnd_ID;
    /**
     * This code shares the value 202 with CROP_REQUEST_CODE. A result for request 202 therefore
     * runs through both the customer branch and the crop branch of onActivityResult, and each
     * branch looks for its own extra key.
     */
    int CUSTOMER_REQUEST_CODE = 202;
    /**
     * Collects the GPS point (wdlt, wdln, their deg strings, wd_loc_dtls and the split keys) and
     * the drawn fence under wadi_drw_line_. In view mode it is first filled with every key of the
     * stored record. sendData sends it twice, and checkValidation requires its wadi_drw_line_ key.
     */
    JSONObject jObjFinal = new JSONObject();
    /**
     * ITEM_REQUEST_CODE returns a certificate type from CertifcateTypeListActivity.
     * CROP_REQUEST_CODE returns a crop item from GetMasterItemsListAdapter.
     */
    int ITEM_REQUEST_CODE = 101, CROP_REQUEST_CODE = 202;
    private String trans_id, brLoadCust = "loadcustomer", brLoadItem = "loaditem";
    String ky;
    /**
     * Certificates and crops of this land. Each entry is a JSONObject stored under the string form
     * of its ts. loadOutlot and loadAddedCrop rebuild their lists from these, and sendData sends
     * each one as a string.
     */
    JSONObject jsonOutlot = new JSONObject(), jsonCrop = new JSONObject();
    private JSONObject jObjMembr;
    private JSONObject jObjShareh = null;
    private JSONObject member_id, member_nm;
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private HashMap<String, String> mapShareh;
    private HashMap mapInbox;
    private SearchView searchView;
    private String member_smartid = "";
    private JSONArray jArryCrop;
    /**
     * The certificate type picked last through CertifcateTypeListActivity. Its certific_typ_id is
     * copied into the certificate being saved.
     */
    JSONObject jObItem = new JSONObject();
    /**
     * While true, choosing a crop type does not open the crop name picker. The crop dialog resets
     * it to false for a new crop and sets it to true when reopening one. The certificate dialog
     * restores it from a stored entry, and every certificate is saved with true.
     */
    boolean isSelected = false;
    /**
     * True when the activity opens on a stored record. The editing controls are hidden, and the
     * draw screen is started without its type 22 extra.
     */
    private boolean isView = false;
    /**
     * Broadcast action passed with the crop-land master request in syncAllSalessync. brUpdate
     * listens for it and refills the land, soil and water spinners.
     */
    private String brLoadLand = "load.land.AddMemberLandActivity";
    private String item_master_id = "";
    private String itemCatg = "";
    private JSONArray jArryLand;
    /**
     * googleMap stays null until the map callback in addGoogleMap runs. fromPosition and
     * toPosition are set at the start and end of a marker drag, for showDistance.
     */
    private GoogleMap googleMap;
    private LatLng fromPosition, toPosition;
    private DatePickerDialog mDatePicker;

    JSONObject jobjCust = new JSONObject();
    /**
     * kin_no is sent as tenant_no in every sync and in the saved record. The two ifpo tenant
     * values select the server address row in loadingUrlData, and nm is the member name stamped on
     * entries.
     */
    String kin_no = "", ifpo_tenant_id = "", ifpo_teneant_no = "", nm = "";
    /**
     * Action on which the save response is broadcast. ReceivefromComplexService is registered for
     * it in onCreate.
     */
    String cmplx_list_service = "ifpo.send.land.AddMemberLandActivity";
    private JSONObject certifcateobj = new JSONObject();


    /**
     * The order of steps matters. loadWidgets sets ctx and binds the views that the load methods
     * and listeners use. act must be set before the sync calls pass it. loadingUrlData must run
     * before any service call, because those calls pass webAddr and wurl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_land);
        cloziApp = (MainApplication) this.getApplication();
        db = cloziApp.getDB();
        Util.setLanguageForm(cloziApp, db, getBaseContext());
        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        loadWidgets();
        // The click listeners set up in loadWidgets read act only when tapped, which is after this
        // line. The sync calls below pass act directly, so it must be assigned before them.
        act= AddMemberLandActivity.this;
        // Member Details
        jobjCust = cloziApp.getJoBJCustomer();

        // kin_no is read in every case. The tenant ids, membr_id and nm are read only when both
        // tenant keys exist; otherwise they keep their initial values for the URL lookup and for
        // every entry saved.
        kin_no = Util.parseString(jobjCust, "kin_no");
        if (jobjCust.has("ifpo_tenant_id") && jobjCust.has("ifpo_teneant_no")) {
            ifpo_tenant_id = Util.parseString(jobjCust, "ifpo_tenant_id");
            ifpo_teneant_no = Util.parseString(jobjCust, "ifpo_teneant_no");

            membr_id = Util.parseInt(jobjCust, "membr_id");
            nm = Util.parseString(jobjCust, "cust_name");
        }
        // Sets webAddr and wurl, which every callComplexServiceReturnIntigration call in this
        // class passes on.
        loadingUrlData();
        // Requests the four master lists without a progress view. onResume runs after onCreate and
        // calls this again, so a fresh start issues the requests twice.
        syncAllSalesDatawithoutsync();
        // The spinners are filled from what the local db already holds. brUpdate refills them when
        // the crop-land request's broadcast arrives.
        loadLand();
        loadSoil();
        loadWater();
        // Registered before any save can happen, so sendData's response reaches
        // ReceivefromComplexService. onDestroy unregisters it, together with brUpdate.
        IntentFilter msgFilter = new IntentFilter();
        msgFilter.addAction(cmplx_list_service);
        registerReceiver(ReceivefromComplexService, msgFilter);

        //view Details
        HashMap<String, String> mapRcpt = cloziApp.getStockMap();
        // A non-null stock map marks view mode. Its entries are turned into jObjRcpt, which fills
        // the form and seeds jObjFinal.
        if (mapRcpt != null) {
            isView = true;
            try {
                JSONObject jObjRcpt = new JSONObject(mapRcpt);
                Util.setallValue2Fields(jObjRcpt, act, false, db);
                area.setText(Util.getjObjFieldStr(jObjRcpt, "area"));
                // View mode disables the area field and hides send, GPS, fence drawing and both
                // add buttons, so nothing on this screen can change the stored record.
                area.setEnabled(false);
                btnSend.setVisibility(View.GONE);
                findViewById(R.id.gt_loc).setVisibility(View.GONE);
                findViewById(R.id.add_mrk_crnr).setVisibility(View.GONE);
                add_licence.setVisibility(View.GONE);
                add_crop_with_land.setVisibility(View.GONE);
                // Copies each key of the record into jObjFinal, so the fence check and the draw
                // screen's intent see the stored values. A key that fails is skipped, and the copy
                // goes on.
                Iterator<String> i = jObjRcpt.keys();
                while (i.hasNext()) {
                    try {
                        String key = i.next();
                        Object val = jObjRcpt.get(key);
                        jObjFinal.put(key, val);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The branch runs when fncng_obj_dvc is present, or when wadi_drw_line_ is
                // missing. If both are missing, getString throws, and the outer catch skips the
                // rest of the restore.
                if (!jObjFinal.has("wadi_drw_line_") || jObjFinal.has("fncng_obj_dvc")) {
                    // The nested object is parsed from its string form. It is expected to carry
                    // wadi_drw_line_ and wd_loc_dtls, and it may carry crop_obj and
                    // certificate_object.
                    JSONObject jObjWadiDrwLine = new JSONObject(jObjFinal.getString("fncng_obj_dvc"));
                    jObjFinal.put("wadi_drw_line_", jObjWadiDrwLine.get("wadi_drw_line_"));
                    try {
                        if (jObjWadiDrwLine.has("crop_obj")) {
                            // Reparsing the object from its string gives an independent copy. The
                            // crop and certificate blocks each have their own catch, so a bad list
                            // leaves the current empty one in place.
                            jsonCrop = new JSONObject("" + jObjWadiDrwLine.getJSONObject("crop_obj"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (jObjWadiDrwLine.has("certificate_object")) {
                            jsonOutlot = new JSONObject("" + jObjWadiDrwLine.getJSONObject("certificate_object"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Both loc and loc_line must be present to replace jObjLocation and
                        // jArryLocation. This happens before addGoogleMap, so the map draws the
                        // stored fence.
                        JSONObject jObjWadi = new JSONObject(jObjWadiDrwLine.get("wadi_drw_line_").toString());
                        if (jObjWadi.has("loc") && jObjWadi.has("loc_line")) {
                            jObjLocation = new JSONObject((jObjWadi).getString("loc"));
                            jArryLocation = new JSONArray((jObjWadi).getString("loc_line"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A missing wd_loc_dtls or lat_dms key throws here, and the outer catch then
                    // leaves the latitude and longitude views unset.
                    JSONObject jObjWadiLoc = new JSONObject(jObjWadiDrwLine.getString("wd_loc_dtls"));
                    String wdlt_deg = jObjWadiLoc.getString("lat_dms");
                    String wdln_deg = jObjWadiLoc.getString("lon_dms");
                    double wadi_lat = Double.parseDouble(jObjWadiLoc.getString("lat"));
                    double wadi_lon = Double.parseDouble(jObjWadiLoc.getString("lon"));

                    // The same keys are written as by the GPS branch of onActivityResult, so a
                    // restored record and a freshly picked point look alike in jObjFinal.
                    loc_frm_lat.setText("" + wadi_lat);
                    loc_frm_long.setText("" + wadi_lon);
                    jObjFinal.put("wdlt_deg", wdlt_deg);
                    jObjFinal.put("wdln_deg", wdln_deg);
                    jObjFinal.put("wdlt", wadi_lat);
                    jObjFinal.put("wdln", wadi_lon);
                    jObjFinal.put("wd_loc_dtls", jObjWadiLoc);
                    jObjFinal.put("lat_spilt", jObjWadiLoc.getString("deg_obj_lat"));
                    jObjFinal.put("lot_spit", jObjWadiLoc.getString("deg_obj_lon"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Builds both lists from whatever jsonOutlot and jsonCrop hold now: empty for a new form,
        // restored entries in view mode.
        loadOutlot(false);
        loadAddedCrop(false);
        // Runs after jObjLocation and jArryLocation are restored. The map callback draws from them
        // once the map is ready.
        addGoogleMap();
        registerReceiver(brUpdate, new IntentFilter(brLoadLand));
    }

    /**
     * Rebuilds the certificate list from jsonOutlot on every call. Each row shows the type, number
     * and issue date. Tapping a row reopens the dialog with that entry's full map, including its
     * ts, so the save replaces it.
     */
    private void loadOutlot(boolean isSort) {
        String items[] = {"certificate_typ", "certificate_no", "issue_dt",};
        int ids[] = {R.id.certificate_typ, R.id.certificate_no, R.id.issue_dt};
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        Iterator<String> keys = jsonOutlot.keys();

        while (keys.hasNext()) {
            try {
                String key = keys.next();
                JSONObject json = jsonOutlot.getJSONObject(key);
                // An entry that is not a JSONObject throws here and is left out of the list.
                HashMap<String, Object> map = new HashMap<String, Object>(Util.jObj2Map(json));
                data.add(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SimpleAdapter adapter = new SimpleAdapter(AddMemberLandActivity.this, data, R.layout.row_outlot_item_cert, items, ids);
        ListView lvData = (ListView) findViewById(R.id.lvlt_amn);
        lvData.setAdapter(adapter);
        lvData.setOnItemClickListener(new OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> myAdapter, View myView, int position, long mylng) {

                // The adapter item is the map built above, carrying every stored field of the
                // entry, not only the three shown.
                HashMap<Object, Object> map = (HashMap<Object, Object>) ((SimpleAdapter) myAdapter.getAdapter()).getItem(position);
                dialogAddLicense(map);
            }
        });
    }

    /**
     * Works like loadOutlot, but over jsonCrop. Rows show crop type, name and production, and a
     * tap reopens dialogAddCrop with the row's map.
     */
    private void loadAddedCrop(boolean isSort) {
        String items[] = {"crp_type", "crp_nm", "crp_prdctn",};
        int ids[] = {R.id.crp_type, R.id.crp_nm, R.id.crp_prdctn};
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        Iterator<String> keys = jsonCrop.keys();

        while (keys.hasNext()) {
            try {
                String key = keys.next();
                JSONObject json = jsonCrop.getJSONObject(key);
                HashMap<String, Object> map = new HashMap<String, Object>(Util.jObj2Map(json));
                data.add(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SimpleAdapter adapter = new SimpleAdapter(AddMemberLandActivity.this, data, R.layout.row_outlot_crop_cert, items, ids);
        ListView lvData = (ListView) findViewById(R.id.added_crop_row);
        lvData.setAdapter(adapter);
        lvData.setOnItemClickListener(new OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> myAdapter, View myView, int position, long mylng) {

                HashMap<Object, Object> map = (HashMap<Object, Object>) ((SimpleAdapter) myAdapter.getAdapter()).getItem(position);
                dialogAddCrop(map);
            }
        });
    }

    /**
     * Asks for the map asynchronously, so googleMap is set only inside the callback. Each callback
     * clears the map, installs the drag and tap listeners, and draws one marker per jObjLocation
     * entry and one line per loc_line pair.
     */
    private void addGoogleMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                // Clearing removes markers and lines from any earlier draw, so after a new fence
                // comes back only the new one shows. markersAll and markersTmp are not cleared;
                // their entries are replaced by title.
                googleMap.clear();
                boolean hasLocPerm = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Skips only the my-location setting when both fine and coarse location are
                    // denied. The listeners, markers and lines below are set up either way.
                    if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        hasLocPerm = false;
                    }
                }
                // With a location permission, the my-location layer is switched off. Without one,
                // the call is skipped, since setMyLocationEnabled requires one of these
                // permissions.
                if (hasLocPerm) {
                    googleMap.setMyLocationEnabled(false);
                }
                // Dragging moves a marker only on the map. jObjLocation and jObjFinal keep the old
                // coordinates, so what is sent is unchanged.
                googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

                    @Override
                    public void onMarkerDragStart(Marker marker) {

                        fromPosition = marker.getPosition();

                    }

                    @Override
                    public void onMarkerDragEnd(Marker marker) {

                        // The drag end, combined with the start position, gives showDistance its
                        // two points.
                        toPosition = marker.getPosition();
                        markersTmp.put(marker.getTitle(), marker);
                        showDistance();

                    }

                    @Override
                    public void onMarkerDrag(Marker marker) {
                    }

                });
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                // Each key of jObjLocation is a marker title with lat and lon. The same titles
                // appear as frmpoint and topoint in loc_line, so lines can find their markers in
                // markersTmp.
                for (Iterator<String> i = jObjLocation.keys(); i.hasNext(); ) {
                    String key = i.next();
                    JSONObject jobjTmp = null;
                    try {
                        jobjTmp = jObjLocation.getJSONObject(key);
                        Marker marker = addMarker(new LatLng(jobjTmp.getDouble("lat"), jobjTmp.getDouble("lon")), key);
                        markersAll.put(key, marker);
                        markersTmp.put(key, marker);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Each loc_line element is a JSON string holding a frmpoint and topoint pair.
                // Elements that fail to parse are skipped before the lines are drawn.
                mapOrigArryLinePoints = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jArryLocation.length(); i++) {
                    JSONObject objTmp = null;
                    try {
                        objTmp = new JSONObject(jArryLocation.getString(i));
                        mapOrigArryLinePoints.add(Util.toMap(objTmp));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                drawLineWithColor(mapOrigArryLinePoints);
                // Taps chain markers into pairs. The first tap only remembers the marker. Each tap
                // on a different marker adds a pair from the previous marker to this one and moves
                // the previous marker on. For example, tapping A, B, C adds A→B and B→C, and
                // tapping B twice adds nothing.
                googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        IconGenerator iconFactory = new IconGenerator(AddMemberLandActivity.this);
                        iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(marker.getTitle())));
                        // Every tapped marker is recorded once under its title. The map is created
                        // on the first tap.
                        if (deleteMarkerMap == null) {
                            deleteMarkerMap = new HashMap<String, Marker>();
                        }
                        if (deleteMarkerMap != null) {
                            if (!deleteMarkerMap.containsKey(marker.getTitle())) {
                                deleteMarkerMap.put(marker.getTitle(), marker);
                            }
                        }
                        HashMap<String, String> mapPnt = new HashMap<String, String>();

                        if (lastPointMarker == null) {
                            iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(marker.getTitle())));
                            lastPointMarker = marker;
                        } else {
                            if (lastPointMarker != marker) {
                                iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(marker.getTitle())));
                                try {
                                    mapPnt.put("frmpoint", lastPointMarker.getTitle());
                                    mapPnt.put("topoint", marker.getTitle());
                                    mapTempArryLinePoints.add(mapPnt);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            lastPointMarker = marker;
                        }
                        // Returning true consumes the tap, so the map does not open an info window
                        // or move the camera to the marker.
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Runs the same marker and line steps as the map callback, but without clearing the map and at
     * once. googleMap must already be set, which the caller checks.
     */
    private void drawMaponLoad() {
        for (Iterator<String> i = jObjLocation.keys(); i.hasNext(); ) {
            String key = i.next();
            JSONObject jobjTmp = null;
            try {
                jobjTmp = jObjLocation.getJSONObject(key);
                Marker marker = addMarker(new LatLng(jobjTmp.getDouble("lat"), jobjTmp.getDouble("lon")), key);
                markersAll.put(key, marker);
                markersTmp.put(key, marker);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mapOrigArryLinePoints = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < jArryLocation.length(); i++) {
            JSONObject objTmp = null;

            try {
                objTmp = new JSONObject(jArryLocation.getString(i));
                mapOrigArryLinePoints.add(Util.toMap(objTmp));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        drawLineWithColor(mapOrigArryLinePoints);
    }

    /**
     * Filters local records of type land_type_dvc with status ACT, takes distinct key1 values, and
     * hands them to Util.setDropDown for the land type spinner. loadSoil and loadWater below
     * follow the same pattern for soil_type_dvc and water_res_dvc.
     */
    private void loadLand() {
        JSONObject jobBjLoc = new JSONObject();
        try {

            jobBjLoc.put("type", "land_type_dvc");
            jobBjLoc.put("status", "ACT");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jArryQuery = db.getNOSQLDataDynDistinctQry("key1", "key1", jobBjLoc);
        Util.setDropDown(jArryQuery, type_land, ctx);
    }

    private void loadSoil() {

        JSONObject jobBjLoc = new JSONObject();
        try {

            jobBjLoc.put("type", "soil_type_dvc");
            jobBjLoc.put("status", "ACT");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jArryQuery = db.getNOSQLDataDynDistinctQry("key1", "key1", jobBjLoc);
        Util.setDropDown(jArryQuery, soil, ctx);
    }

    private void loadWater() {
        JSONObject jobBjLoc = new JSONObject();
        try {

            jobBjLoc.put("type", "water_res_dvc");
            jobBjLoc.put("status", "ACT");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jArryQuery = db.getNOSQLDataDynDistinctQry("key1", "key1", jobBjLoc);
        Util.setDropDown(jArryQuery, wtr_res, ctx);

    }

    /**
     * ctx is set first because the load methods and the map callback's permission check use it.
     * The remaining lines bind the form views and attach the button listeners.
     */
    private void loadWidgets() {
        ctx = getApplicationContext();
        // The keyboard starts hidden, even though the form opens with editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        form = (LinearLayout) findViewById(R.id.form);
        loc = (EditText) findViewById(R.id.loc);
        area = (EditText) findViewById(R.id.acre);
        survey_no = (EditText) findViewById(R.id.survey_no);
        type_land = (Spinner) findViewById(R.id.lnd_typ);
        soil = (Spinner) findViewById(R.id.sol_typ);
        wtr_res = (Spinner) findViewById(R.id.wtr_src);
        ownrship = (Spinner) findViewById(R.id.ownrship);
        irrgtn_methd = (Spinner) findViewById(R.id.irrgtn_methd);
        irrgtn_type = (Spinner) findViewById(R.id.irrgtn_type);
        loc_frm_lat = (TextView) findViewById(R.id.loc_frm_lat);
        loc_frm_long = (TextView) findViewById(R.id.loc_frm_long);
        btn_exit = (AppCompatButton) findViewById(R.id.btn_exit);
        ly_prog = findViewById(R.id.ly_prog);
        btnSend = findViewById(R.id.btn_send);
        add_licence = findViewById(R.id.add_licence);
        add_licence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialogAddLicense(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        add_crop_with_land = findViewById(R.id.add_crop_with_land);
        add_crop_with_land.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialogAddCrop(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Opens the GPS picker with type 1 and request code 1. onActivityResult picks out the
        // answer by its result code 1, not by request code.
        findViewById(R.id.gt_loc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openMapActivity = new Intent(ctx, GPSLocationActivity.class);
                openMapActivity.putExtra("type", 1);
                startActivityForResult(openMapActivity, 1);
            }
        });
        // The draw screen gets type 22 only in edit mode, and gets any existing fence as a string
        // so it can start from it. Its answer comes back with result code 22.
        findViewById(R.id.add_mrk_crnr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openMapActivity = new Intent(ctx, IFpoDrawOnMapActivityDisplay.class);
                if (!isView) {
                    openMapActivity.putExtra("type", 22);
                }
                if (jObjFinal.has("wadi_drw_line_")) {
                    try {
                        openMapActivity.putExtra("wadi_drw_line_", jObjFinal.getJSONObject("wadi_drw_line_").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                startActivityForResult(openMapActivity, 22);
            }
        });
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddMemberLandActivity.this.onBackPressed();
            }
        });
        // sendData's return value is not used. An exception while sending is printed, and the form
        // stays open.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * jObjLocation maps marker titles to lat and lon, and jArryLocation holds the line pairs. Both
     * start empty, so a new form's map shows nothing until a fence comes back.
     */
    private JSONObject jObjLocation = new JSONObject();
    private JSONArray jArryLocation = new JSONArray();

    /**
     * Certificate dialog. A null argument adds a new entry, and a row map edits that entry. Its
     * views are kept in activity fields because the date listener and onActivityResult write into
     * them after this method returns.
     */
    private void dialogAddLicense(HashMap<Object, Object> sent) {


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.certificate_adding_layout);
        // The dialog takes 90% of the screen width. For example, 1080 px gives (int) 972.0 = 972
        // px.
        int width = getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (width * 0.90), LayoutParams.WRAP_CONTENT);
        final LinearLayout form = (LinearLayout) dialog.findViewById(R.id.form);
        dialog.show();
        certificate_typ = (TextView) dialog.findViewById(R.id.certificate_typ);
        certificate_no = (EditText) dialog.findViewById(R.id.certificate_no);
        descp = (EditText) dialog.findViewById(R.id.descp);
        issue_dt = (TextView) dialog.findViewById(R.id.issue_dt);
        validity_dt = (TextView) dialog.findViewById(R.id.validity_dt);
        certificate_typ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(AddMemberLandActivity.this, CertifcateTypeListActivity.class);
                startActivityForResult(intent, ITEM_REQUEST_CODE);
            }
        });
        issue_dt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // act_dt 1 routes the chosen date to issue_dt. The picker is seeded with today;
                // onDateSet removes the cached dialog, so each open rebuilds it from these values.
                act_dt = 1;
                Calendar cal = Calendar.getInstance();
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);
                showDialog(DATE_DIALOG_ID);
            }
        });
        validity_dt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                act_dt = 2;
                Calendar cal = Calendar.getInstance();
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);
                showDialog(DATE_DIALOG_ID);
            }
        });
        // A new certificate gets a fresh key. When editing, the stored ts below replaces it, so
        // the save overwrites that entry.
        ts = new Date().getTime();
        if (sent != null) {
            JSONObject jObjAmn = new JSONObject(sent);
            try {
                isSelected = jObjAmn.getBoolean("isSelected");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The dialog fields are filled from the stored entry. A missing ts key throws here and
            // leaves the fresh ts, so that save would add a new entry instead.
            Util.setallValueDialog2Fields(jObjAmn, act, dialog, true, db);
            try {
                ts = jObjAmn.getLong("ts");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppCompatButton cancel = (AppCompatButton) dialog.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes closes both the alert and the form. No closes only the alert, because its
                // parameter shadows the outer dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(AddMemberLandActivity.this);
                builder.setMessage("Do You Want to Close Form?").setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog1, int id) {
                        dialog.dismiss();
                        dialog1.dismiss();

                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });
        AppCompatButton btn = (AppCompatButton) dialog.findViewById(R.id.btn_save);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // The placeholder texts mark empty picks. Checks run in order (type, issue
                    // date, validity date), and the first failure stops the save with the form
                    // open.
                    if (certificate_typ.getText().toString().equalsIgnoreCase("Select Certificate")) {
                        certificate_typ.setError("Select Certificate");
                        Util.shakeAnim(form);
                        Util.focusAnimView(certificate_typ);
                        return;
                    } else if (issue_dt.getText().toString().equalsIgnoreCase("Select Date")) {
                        issue_dt.setError("Select Issue Date");
                        Util.shakeAnim(form);
                        Util.focusAnimView(issue_dt);
                        return;
                    } else if (validity_dt.getText().toString().equalsIgnoreCase("Select Date")) {
                        validity_dt.setError("Select Validity");
                        Util.shakeAnim(form);
                        Util.focusAnimView(validity_dt);
                        return;
                    }

                    JSONObject jObjOutlot = new JSONObject();

                    // Another entry (a different key) with the same certificate number, ignoring
                    // case, blocks the save. Its OK button also closes the form. For example,
                    // "ab12" stored under 1000 blocks "AB12" for a new ts 2000, but re-saving
                    // entry 1000 passes, since its own key is skipped.
                    for (Iterator<String> i = jsonOutlot.keys(); i.hasNext(); ) {
                        try {
                            String key = i.next();
                            JSONObject res = jsonOutlot.getJSONObject(key);
                            if (!key.equals("" + ts) && res.getString("certificate_no").equalsIgnoreCase(certificate_no.getText().toString())) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AddMemberLandActivity.this);
                                builder.setTitle("Alert!!");
                                builder.setMessage("Please select a different Item").setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog1, int id) {
                                        dialog1.cancel();
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // When editing, the stored object itself is reused. Keys from earlier saves
                    // that this form does not set survive, and anything put here changes
                    // jsonOutlot directly.
                    if (jsonOutlot.has("" + ts)) {

                        jObjOutlot = jsonOutlot.getJSONObject("" + ts);
                    }
                    Util.getallText2JSONDailogUpdateDD(jObjOutlot, form, act, false, db, dialog);
                    // These locals shadow the fields. membr_id is stored as a string here, while
                    // sendData puts the int.
                    String membr_id = String.valueOf(AddMemberLandActivity.this.membr_id);
                    String nm = AddMemberLandActivity.this.nm;
                    String certific_typ_id = Util.parseString(jObItem, "certific_typ_id");
                    jObjOutlot.put("ts", ts);
                    jObjOutlot.put("certific_typ_id", certific_typ_id);
                    jObjOutlot.put("issue_dt", issue_dt.getText().toString());
                    // Date texts come from onDateSet as year-month-day, with a 1-based month and
                    // no zero padding. Both are also stored as timestamps for later comparison.
                    long issued_dt_ts = Util.convertDt2TsYYYYmmDD(issue_dt.getText().toString());
                    long validity_dt_ts = Util.convertDt2TsYYYYmmDD(validity_dt.getText().toString());
                    jObjOutlot.put("issued_dt_ts", issued_dt_ts);
                    jObjOutlot.put("validity_dt", validity_dt.getText().toString());
                    jObjOutlot.put("validity_dt_ts", validity_dt_ts);
                    jObjOutlot.put("certificate_typ", certificate_typ.getText().toString());
                    jObjOutlot.put("certificate_no", certificate_no.getText().toString());
                    jObjOutlot.put("descp", descp.getText().toString());
                    jObjOutlot.put("certific_typ_id", Util.parseString(jObItem, "certific_typ_id"));
                    jObjOutlot.put("isSelected", true);
                    jObjOutlot.put("membr_id", membr_id);
                    jObjOutlot.put("nm", nm);
                    Util.setAllTs(jObjOutlot, ts);
                    // tenant_no is added only when the application's tenant setting is "on",
                    // ignoring case.
                    if (cloziApp.getTanent().equalsIgnoreCase("on")) {
                        jObjOutlot.put("tenant_no", db.getValue4Key("tenant_no"));
                    }
                    // Storing under the ts key adds a new entry or replaces the edited one. The
                    // list is then rebuilt so the row shows at once.
                    jsonOutlot.put("" + ts, jObjOutlot);
                    loadOutlot(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog closes even when an exception occurs above. A new entry is then not
                // stored, but an edited one keeps any values already put into it.
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the crop dialog. Null adds a new crop, and a row map reopens that crop. It keeps its
     * views in activity fields for the date listener and onActivityResult, and shares ts and
     * isSelected with the certificate dialog; each open resets both.
     */
    private void dialogAddCrop(HashMap<Object, Object> sent) {


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_crop_layout);
        int width = getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (width * 0.90), LayoutParams.WRAP_CONTENT);
        final LinearLayout form = (LinearLayout) dialog.findViewById(R.id.form);
        dialog.show();
        // The crop views are kept in activity fields so the date listener and the crop picker
        // result can write into them.
        crp_type = dialog.findViewById(R.id.crp_type);
        crp_nm = dialog.findViewById(R.id.crp_nm);
        crp_sesn = dialog.findViewById(R.id.crp_sesn);
        crp_purps = dialog.findViewById(R.id.crp_purps);
        crp_prdctn = dialog.findViewById(R.id.crp_prdctn);
        crp_sowng_area = dialog.findViewById(R.id.crp_sowng_area);
        crp_expctd_yld = dialog.findViewById(R.id.crp_expctd_yld);
        crp_varty = dialog.findViewById(R.id.crp_varty);
        unit_type = dialog.findViewById(R.id.unit_type);
        // Hides this dialog's own progress view. The activity-level ly_prog that syncAllSalessync
        // and sendData pass stays on the main screen's view.
        LinearLayout ly_prog = dialog.findViewById(R.id.ly_prog);
        ly_prog.setVisibility(View.GONE);
        // act_dt 3 routes the picked date to the sowing date view.
        sow_dt = dialog.findViewById(R.id.crp_srng_dt);
        sow_dt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act_dt = 3;
                Calendar cal = Calendar.getInstance();
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);
                showDialog(DATE_DIALOG_ID);
            }
        });
        harv_dt = dialog.findViewById(R.id.crp_hrvst_dt);
        harv_dt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act_dt = 4;
                Calendar cal = Calendar.getInstance();
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);
                // DATE_DIALOG_ID_4 equals DATE_DIALOG_ID_2, so onCreateDialog's second case builds
                // this picker, and act_dt 4 routes the result to the harvest date view.
                showDialog(DATE_DIALOG_ID_4);
            }
        });
        ts = new Date().getTime();
        // A new crop starts with isSelected false, so picking a type opens the crop name picker.
        isSelected = false;

        JSONObject jObjCrp = new JSONObject();

        try {
            jObjCrp.put("type", "item_master_g2h");
            jObjCrp.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Categories are the distinct key3 values of active item_master_g2h records, kept in
        // jArryData so the listener can map a spinner position to its category.
        jArryData = db.getNOSQLDataDynDistinctQry("key3", "key1", jObjCrp);
        Util.setDropDown(jArryData, crp_type, ctx);
        crp_type.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
                // Position 0 is Select and is ignored. Position n picks jArryData[n - 1]; for
                // example, position 2 gives index 1. The picker's result arrives under
                // CROP_REQUEST_CODE and fills crp_nm.
                if (pos != 0 && (!isSelected)) {
                    try {
                        itemCatg = jArryData.getString(pos - 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(act, GetMasterItemsListAdapter.class);
                    intent.putExtra("category", itemCatg);
                    startActivityForResult(intent, CROP_REQUEST_CODE);
                }
            }

            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        crp_nm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the name needs a category other than Select. It reuses itemCatg from the
                // last type selection rather than reading the spinner again.
                if (crp_type.getSelectedItemPosition() == 0 && crp_type.getSelectedItem().toString().equalsIgnoreCase("Select")) {
                    Toast.makeText(AddMemberLandActivity.this, "Please Select Category", Toast.LENGTH_SHORT).show();
                } else {
                    if (crp_type.getSelectedItemPosition() != 0) {
                        Intent intent = new Intent(act, GetMasterItemsListAdapter.class);
                        intent.putExtra("category", itemCatg);
                        startActivityForResult(intent, CROP_REQUEST_CODE);
                    } else {
                        Toast.makeText(AddMemberLandActivity.this, "Please Select Category", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Reopening a crop sets isSelected true for the rest of this dialog, so changing the type
        // then does not open the picker; tapping the name still does.
        if (sent != null) {
            JSONObject jObjAmn = new JSONObject(sent);

            // A reopened crop keeps its name: restoring its type must not open the picker.
            isSelected = true;
            String crpType = Util.parseString(jObjAmn, "crp_type");
            Util.setallValueDialog2Fields(jObjAmn, act, dialog, true, db);
            try {
                ts = jObjAmn.getLong("ts");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The stored type text is looked up in the spinner's adapter, and the spinner is set
            // to that position.
            ArrayAdapter myAdap = (ArrayAdapter) crp_type.getAdapter();

            if (crpType.trim().length() > 0) {
                int spinnerPosition = myAdap.getPosition(crpType);
                crp_type.setAdapter(myAdap);
                crp_type.setSelection(spinnerPosition);
            }


        }
        AppCompatButton cancel = (AppCompatButton) dialog.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddMemberLandActivity.this);
                builder.setMessage("Do You Want to Close Form?").setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog1, int id) {
                        dialog.dismiss();
                        dialog1.dismiss();

                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });
        AppCompatButton btn = (AppCompatButton) dialog.findViewById(R.id.btn_save);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Checks run in order: the five spinners, the two dates, then sowing area and
                    // expected yield. The first failure shows a red toast, marks the field red
                    // where it can, and keeps the form open.
                    if (crp_type.getSelectedItem().toString().equalsIgnoreCase("Select")) {
                        Util.customToastshow(act, "Select Crop Type", Color.RED, 0);
                        return;
                    } else if (crp_nm.getText().toString().equalsIgnoreCase("Select")) {
                        Util.customToastshow(act, "Select Crop Name", Color.RED, 0);
                        return;
                    } else if (crp_sesn.getSelectedItem().toString().equalsIgnoreCase("Select")) {
                        Util.customToastshow(act, "Select Crop Season", Color.RED, 0);
                        return;
                    } else if (crp_purps.getSelectedItem().toString().equalsIgnoreCase("Select")) {
                        Util.customToastshow(act, "Select Crop Purpose", Color.RED, 0);
                        return;
                    } else if (crp_prdctn.getSelectedItem().toString().equalsIgnoreCase("Select")) {
                        Util.customToastshow(act, "Select Crop Production", Color.RED, 0);
                        return;
                    } else if (unit_type.getSelectedItem().toString().equalsIgnoreCase("Select")) {
                        Util.customToastshow(act, "Select Unit Type", Color.RED, 0);
                        return;
                    } else if (Util.getString(sow_dt).equalsIgnoreCase("Select Date")) {
                        Util.customToastshow(act, "Select Sowing date", Color.RED, 0);
                        sow_dt.setTextColor(Color.RED);
                        return;
                    } else if (Util.getString(harv_dt).equalsIgnoreCase("Select Date")) {
                        Util.customToastshow(act, "Select Expected Harvesting date", Color.RED, 0);
                        harv_dt.setTextColor(Color.RED);
                        return;
                    } else if (crp_sowng_area.getText().toString().length() < 1) {
                        Util.customToastshow(act, "Select Sowing Area", Color.RED, 0);
                        crp_sowng_area.setTextColor(Color.RED);
                        return;
                    } else if (crp_expctd_yld.getText().toString().length() < 1) {
                        Util.customToastshow(act, "Expected Yield", Color.RED, 0);
                        crp_expctd_yld.setTextColor(Color.RED);
                        return;
                    }

                    // Another crop with the same name, ignoring case, blocks the save in the same
                    // way as duplicate certificate numbers, including closing the form on OK.
                    for (Iterator<String> i = jsonCrop.keys(); i.hasNext(); ) {
                        try {
                            String key = i.next();
                            JSONObject res = jsonCrop.getJSONObject(key);
                            if (!key.equals("" + ts) && res.getString("crp_nm").equalsIgnoreCase(crp_nm.getText().toString())) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AddMemberLandActivity.this);
                                builder.setTitle("Alert!!");
                                builder.setMessage("Please select a different Item").setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog1, int id) {
                                        dialog1.cancel();
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    JSONObject jObjCrops = new JSONObject();
                    // When editing, the stored crop object is reused. Keys from earlier saves
                    // survive, and values put here change jsonCrop directly.
                    if (jsonCrop.has("" + ts)) {

                        jObjCrops = jsonCrop.getJSONObject("" + ts);
                    }
                    Util.getallText2JSONDailogUpdateDD(jObjCrops, form, act, false, db, dialog);
                    jObjCrops.put("ts", ts);
                    String crop_typ = crp_type.getSelectedItem().toString();
                    String crop_sesn = crp_sesn.getSelectedItem().toString();
                    String crop_purpss = crp_purps.getSelectedItem().toString();
                    String crop_prdx = crp_prdctn.getSelectedItem().toString();
                    String unit_typ = unit_type.getSelectedItem().toString();
                    String crp_sowng_ara = crp_sowng_area.getText().toString().trim();
                    String crp_expctd_yldx = crp_expctd_yld.getText().toString().trim();
                    String crp_variety = crp_varty.getText().toString().trim();
                    jObjCrops.put("crp_type", crop_typ);
                    jObjCrops.put("crp_nm", crp_nm.getText().toString());
                    jObjCrops.put("crp_sesn", crop_sesn);
                    jObjCrops.put("crp_purps", crop_purpss);
                    jObjCrops.put("crp_prdctn", crop_prdx);
                    jObjCrops.put("crp_sowng_area", crp_sowng_ara);
                    jObjCrops.put("crp_expctd_yld", crp_expctd_yldx);
                    jObjCrops.put("crp_varty", crp_variety);
                    jObjCrops.put("unit_type", unit_typ);
                    // The dates are stored both as typed text, through the form reader, and as
                    // timestamps from the year-month-day text.
                    jObjCrops.put("sow_dt_ts", Util.convertDt2TsYYYYmmDD(sow_dt.getText().toString()));
                    jObjCrops.put("harv_dt_ts", Util.convertDt2TsYYYYmmDD(harv_dt.getText().toString()));
                    String membr_id = String.valueOf(AddMemberLandActivity.this.membr_id);
                    String nm = AddMemberLandActivity.this.nm;
                    jObjCrops.put("membr_id", membr_id);
                    jObjCrops.put("nm", nm);
                    Util.setAllTs(jObjCrops, ts);
                    if (cloziApp.getTanent().equalsIgnoreCase("on")) {
                        jObjCrops.put("tenant_no", db.getValue4Key("tenant_no"));
                    }
                    // Stored under its ts, the crop is added or replaces itself, and the crop list
                    // is rebuilt.
                    jsonCrop.put("" + ts, jObjCrops);
                    loadAddedCrop(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * showDialog calls this only when no dialog is cached for the id. Both cases build a picker
     * from the year, month and day set just before; any other id gets null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                mDatePicker = new DatePickerDialog(this, myDateSetListener, year, month, day);
                return mDatePicker;
            case DATE_DIALOG_ID_2:
                mDatePicker = new DatePickerDialog(this, myDateSetListener, year, month, day);
                return mDatePicker;
        }
        return null;
    }

    OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // The picker's month is 0-based, so 1 is added for display. For example, month 0 and day 5
        // give text ending "-1-5". The values are also kept in the fields.
        public void onDateSet(DatePicker view, int year, int month, int day) {
            AddMemberLandActivity.this.year = year;
            AddMemberLandActivity.this.month = month;
            AddMemberLandActivity.this.day = day;
            // Each act_dt value fills one view, shows it in blue, and so replaces the placeholder
            // text that the save checks look for.
            if (act_dt == 1) {
                issue_dt.setText(AddMemberLandActivity.this.year + "-" + (AddMemberLandActivity.this.month + 1) + "-"
                        + AddMemberLandActivity.this.day);
                issue_dt.setTextColor(Color.BLUE);
            }
            if (act_dt == 2) {
                validity_dt.setText(AddMemberLandActivity.this.year + "-" + (AddMemberLandActivity.this.month + 1) + "-"
                        + AddMemberLandActivity.this.day);
                validity_dt.setTextColor(Color.BLUE);
            }
            if (act_dt == 3) {
                sow_dt.setText(AddMemberLandActivity.this.year + "-" + (AddMemberLandActivity.this.month + 1) + "-"
                        + AddMemberLandActivity.this.day);
                sow_dt.setTextColor(Color.BLUE);
            }
            if (act_dt == 4) {
                harv_dt.setText(AddMemberLandActivity.this.year + "-" + (AddMemberLandActivity.this.month + 1) + "-"
                        + AddMemberLandActivity.this.day);
                harv_dt.setTextColor(Color.BLUE);
            }
            // removeDialog drops the cached picker for id 1, so the next
            // showDialog(DATE_DIALOG_ID) rebuilds it from the year, month and day just reset to
            // today. The picker shown under id 2 is dropped the same way.
            AddMemberLandActivity.this.act.removeDialog(DATE_DIALOG_ID);
            AddMemberLandActivity.this.act.removeDialog(DATE_DIALOG_ID_2);
        }
    };

    /**
     * Adds a menu item shown as "Get Data", always in the action bar, whose id R.id.sync triggers
     * syncAllSalessync.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem layoutItem = menu.add(0, R.id.sync, 0, "Sync");
        layoutItem.setTitle("Get Data");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            layoutItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    /**
     * Home goes through the close confirmation. The super call runs for every item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if (item.getItemId() == R.id.sync) {
            syncAllSalessync();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set from the cust_obj extra when a CUSTOMER_REQUEST_CODE result comes back.
     */
    JSONObject jObCust = new JSONObject();
    BroadcastReceiver brLoadCt = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
        }
    };
    BroadcastReceiver brLoadIt = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
        }
    };
    JSONArray jArrayBnk = new JSONArray();

    /**
     * Requests four master lists: items, land types, soil types and water sources. All four use
     * the same filter, with membr_id and kin_no as tenant_no, and null where syncAllSalessync
     * passes ly_prog.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject jobjusr_dtls = new JSONObject();
        JSONObject jObjAcc = new JSONObject();
        try {
            jObjAcc.put("membr_id", membr_id);
            jObjAcc.put("tenant_no", kin_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Util util = new Util();
        util.callComplexServiceReturnIntigration(act, null, null,
                "dnode_get_master_item_data_desk_for_device", null, null, jObjAcc, jobjusr_dtls,
                cloziApp, true, webAddr, wurl);
        Util util1 = new Util();
        util1.callComplexServiceReturnIntigration(act, null, null,
                "dnode_get_master_land_type_data_dvc", null, null, jObjAcc, jobjusr_dtls,
                cloziApp, true, webAddr, wurl);
        Util util2 = new Util();
        util2.callComplexServiceReturnIntigration(act, null, null,
                "dnode_get_master_soil_type_data_dvc", null, null, jObjAcc, jobjusr_dtls,
                cloziApp, true, webAddr, wurl);
        Util util3 = new Util();
        util3.callComplexServiceReturnIntigration(act, null, null,
                "dnode_get_master_water_res_data_dvc", null, null, jObjAcc, jobjusr_dtls,
                cloziApp, true, webAddr, wurl);

    }

    /**
     * Sends the same four requests as syncAllSalesDatawithoutsync, but with ly_prog. It then
     * requests crop-land data with brLoadLand, so brUpdate refills the spinners, and certificate
     * data. The last two use an empty filter and false for the flag.
     */
    public void syncAllSalessync() {
        JSONObject jobjusr_dtls = new JSONObject();
        JSONObject jObjAcc = new JSONObject();
        try {
            jObjAcc.put("membr_id", membr_id);
            jObjAcc.put("tenant_no", kin_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Util util = new Util();
        util.callComplexServiceReturnIntigration(act, ly_prog, null,
                "dnode_get_master_item_data_desk_for_device", null, null, jObjAcc, jobjusr_dtls,
                cloziApp, true, webAddr, wurl);
        Util util1 = new Util();
        util1.callComplexServiceReturnIntigration(act, ly_prog, null,
                "dnode_get_master_land_type_data_dvc", null, null, jObjAcc, jobjusr_dtls,
                cloziApp, true, webAddr, wurl);
        Util util2 = new Util();
        util2.callComplexServiceReturnIntigration(act, ly_prog, null,
                "dnode_get_master_soil_type_data_dvc", null, null, jObjAcc, jobjusr_dtls,
                cloziApp, true, webAddr, wurl);
        Util util3 = new Util();
        util3.callComplexServiceReturnIntigration(act, ly_prog, null,
                "dnode_get_master_water_res_data_dvc", null, null, jObjAcc, jobjusr_dtls,
                cloziApp, true, webAddr, wurl);

        JSONObject jobBjCrpLand = new JSONObject();
        Util util4 = new Util();
        util4.callComplexServiceReturnIntigration(act, ly_prog, null,
                "get_master_crop_land_type_all_for_device", brLoadLand, null, jobBjCrpLand, null,
                cloziApp, false, webAddr, wurl);
        new Util().callComplexServiceReturnIntigration(act, ly_prog, null, "dnode_get_certificate_data_for_device_withId", null, null,
                jobBjCrpLand, null, cloziApp, false, webAddr, wurl);

    }

    /**
     * Runs each time the screen returns to the front, including after the GPS, draw and picker
     * screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        syncAllSalesDatawithoutsync();
    }

    /**
     * Always returns false. The outcome arrives later, as a broadcast on cmplx_list_service
     * handled by ReceivefromComplexService.
     */
    private boolean sendData() {
        boolean isValidate = checkValidation(true);
        if (!isValidate) {
            return false;
        }
        JSONObject jObjSend = new JSONObject();
        // Form values are read first. The explicit puts below then overwrite keys such as lnd_typ
        // with the spinners' shown texts.
        Util.getallText2JSONUpdateDD(jObjSend, form, act, false, db);
        Log.e("sendObj", jObjSend + "");
        try {
            jObjSend.put("membr_id", membr_id);
            jObjSend.put("nm", nm);
            jObjSend.put("membrObj", jobjCust);
            jObjSend.put("tenant_no", kin_no);
            jObjSend.put("data_tag", "lands");
            jObjSend.put("status", "Pending");
            jObjSend.put("lnd_typ", type_land.getSelectedItem().toString());
            jObjSend.put("sol_typ", soil.getSelectedItem().toString());
            jObjSend.put("wtr_src", wtr_res.getSelectedItem().toString());
            jObjSend.put("irrgtn_type", irrgtn_type.getSelectedItem().toString());
            jObjSend.put("irrgtn_methd", irrgtn_methd.getSelectedItem().toString());
            jObjSend.put("ownrship", ownrship.getSelectedItem().toString());
            // Both lists are sent as JSON strings rather than nested objects. The view-mode
            // restore in onCreate parses crop_obj and certificate_object back from the stored
            // record.
            jObjSend.put("certificate_object", "" + jsonOutlot);
            jObjSend.put("crop_obj", "" + jsonCrop);

            // jObjFinal goes under both wadi_drw_line and fncng_obj_dvc. The raw draw result,
            // jObjLocAction, goes under wadi_drw_line_.
            jObjSend.put("wadi_drw_line", jObjFinal);
            jObjSend.put("wadi_drw_line_", jObjLocAction);
            jObjSend.put("fncng_obj_dvc", jObjFinal);
            // One timestamp feeds ts and the create, update and server-update fields, so all of
            // them match in a new record.
            long ts = new Date().getTime();
            jObjSend.put("ts", ts);
            jObjSend.put("empid", Util.getEmpDtls(db, "empid"));
            jObjSend.put("user", Util.getEmpDtls(db, "name"));
            jObjSend.put("ts_dt", Util.ConvertToDateHr(ts));

            jObjSend.put("crt_ts", ts);
            jObjSend.put("crt_dt", Util.ConvertToDateHr(ts));
            jObjSend.put("updt_ts", ts);
            jObjSend.put("updt_dt", Util.ConvertToDateHr(ts));
            jObjSend.put("srv_updt_ts", ts);
            jObjSend.put("srv_updt_dt", Util.ConvertToDateHr(ts));
            new Util().callComplexServiceReturnIntigration(act, ly_prog, null, "crete_member_details_from_g2h", cmplx_list_service, null, jObjSend, null,
                    cloziApp, true, webAddr, wurl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks run in order, and the first failure returns false with a message. A spinner fails
     * only when it is at position 0 and shows "select", ignoring case. The fence check comes last.
     */
    private boolean checkValidation(boolean isSubmit) {
        if (type_land.getSelectedItemPosition() == 0 && type_land.getSelectedItem().toString().equalsIgnoreCase("select")) {
            Util.customToastshow(act, "Select Land type", Color.RED, 0);
            Util.shakeAnim(form);
            Util.focusAnimView(type_land);
            return false;
        } else if (soil.getSelectedItemPosition() == 0 && soil.getSelectedItem().toString().equalsIgnoreCase("select")) {
            Util.customToastshow(act, "Select Soil type", Color.RED, 0);
            Util.shakeAnim(form);
            Util.focusAnimView(soil);
            return false;
        } else if (wtr_res.getSelectedItemPosition() == 0 && wtr_res.getSelectedItem().toString().equalsIgnoreCase("select")) {
            Util.customToastshow(act, "Select Source of Water", Color.RED, 0);
            Util.shakeAnim(form);
            Util.focusAnimView(wtr_res);
            return false;
        } else if (irrgtn_type.getSelectedItemPosition() == 0 && irrgtn_type.getSelectedItem().toString().equalsIgnoreCase("select")) {
            Util.customToastshow(act, "Select Irrigation Type", Color.RED, 0);
            Util.shakeAnim(form);
            Util.focusAnimView(irrgtn_type);
            return false;
        } else if (irrgtn_methd.getSelectedItemPosition() == 0 && irrgtn_methd.getSelectedItem().toString().equalsIgnoreCase("select")) {
            Util.customToastshow(act, "Select Method of Irrigation", Color.RED, 0);
            Util.shakeAnim(form);
            Util.focusAnimView(irrgtn_methd);
            return false;
        } else if (ownrship.getSelectedItemPosition() == 0 && ownrship.getSelectedItem().toString().equalsIgnoreCase("select")) {
            Util.customToastshow(act, "Select Ownership", Color.RED, 0);
            Util.shakeAnim(form);
            Util.focusAnimView(ownrship);
            return false;
        } else if (area.getText().toString().length() < 1) {
            Util.customToastshow(act, "Enter Area", Color.RED, 0);
            Util.shakeAnim(form);
            Util.focusAnimView(area);
            return false;
        } else if (Double.parseDouble(area.getText().toString()) <= 0) {
            Toast.makeText(ctx, "Enter Correct Area", Toast.LENGTH_SHORT).show();
            Util.shakeAnim(form);
            return false;
        } else if (loc.getText().toString().length() < 1) {
            Util.customToastshow(act, "Enter Location", Color.RED, 0);
            Util.shakeAnim(form);
            Util.focusAnimView(loc);
            return false;
        } else if (!jObjFinal.has("wadi_drw_line_")) {
            Toast.makeText(ctx, "No fencing found", Toast.LENGTH_SHORT).show();
            Util.shakeAnim(form);
            return false;
        }

        return true;
    }

    /**
     * Back never closes the screen directly. Only Yes in this alert calls finish.
     */
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do You Want to Close Form?").setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * jObjLoc holds the last GPS result and jObjLocAction the last fence from the draw screen.
     */
    JSONObject jObjLoc = new JSONObject();
    JSONObject jObjLocAction = new JSONObject();

    /**
     * Results are picked out first by result code (1 for GPS, 22 for the fence), then by request
     * code for the customer, certificate type and crop pickers. These branches call
     * data.getExtras() without a null check, so they expect an intent with extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if ((data.getExtras().toString() != null || data.getExtras().toString() != "")) {
                if (data.getExtras().containsKey("loc_msg")) {
                    try {
                        // The GPS result carries decimal lat and lon, DMS strings and split degree
                        // values. All of them go into jObjFinal under the keys that onCreate's
                        // restore also writes.
                        jObjLoc = new JSONObject(data.getStringExtra("loc_msg"));
                        String deg_lat = Util.parseString(jObjLoc, "lat_dms");
                        String deg_lon = Util.parseString(jObjLoc, "lon_dms");
                        double lat = Util.parseDouble(jObjLoc, "lat");
                        double lon = Util.parseDouble(jObjLoc, "lon");
                        loc_frm_lat.setText("" + lat);
                        loc_frm_long.setText("" + lon);
                        jObjFinal.put("wdlt_deg", deg_lat);
                        jObjFinal.put("wdln_deg", deg_lon);
                        jObjFinal.put("wdlt", lat);
                        jObjFinal.put("wdln", lon);
                        jObjFinal.put("wd_loc_dtls", jObjLoc);
                        jObjFinal.put("lat_spilt", Util.parseString(jObjLoc, "deg_obj_lat"));
                        jObjFinal.put("lot_spit", Util.parseString(jObjLoc, "deg_obj_lon"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (resultCode == 22) {
            if ((data.getExtras().toString() != null || data.getExtras().toString() != "")) {
                if (data.getExtras().containsKey("wadi_drw_line_")) {
                    try {
                        // Storing the fence in jObjFinal satisfies checkValidation's fence check,
                        // and jObjLocAction is what sendData sends under wadi_drw_line_.
                        jObjLocAction = new JSONObject(data.getStringExtra("wadi_drw_line_"));
                        jObjFinal.put("wadi_drw_line_", jObjLocAction);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // The same extra is parsed again for loc and loc_line. Without both, jObjLocation
                // and jArryLocation keep their earlier values, and the redraw below shows the old
                // fence.
                if (data.hasExtra("wadi_drw_line_")) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String result = bundle.getString("wadi_drw_line_");
                        try {
                            JSONObject jObjPuriData = new JSONObject(result);
                            if (jObjPuriData.has("loc") && jObjPuriData.has("loc_line")) {
                                jObjLocation = new JSONObject(jObjPuriData.getString("loc"));
                                jArryLocation = new JSONArray(jObjPuriData.getString("loc_line"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both calls redraw from the jObjLocation and jArryLocation just replaced above.
            // addGoogleMap clears the map and redraws once the map callback fires. drawMaponLoad
            // draws at once on the current googleMap, when the map is ready.
            addGoogleMap();
            // Without this check, drawMaponLoad would draw on a null googleMap before the first
            // map callback.
            if (googleMap != null) drawMaponLoad();
        }

        // For getting the customer obj
        if (requestCode == CUSTOMER_REQUEST_CODE) {
            // Only an OK result with a cust_obj extra replaces jObCust.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if ((data.getExtras().toString() != null || data.getExtras().toString() != "")) {
                        if (data.getExtras().containsKey("cust_obj")) {
                            jObCust = new JSONObject(data.getStringExtra("cust_obj"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        /**
         * For getting the Item obj
         */
        if (requestCode == ITEM_REQUEST_CODE) {
            // certificate_typ points to the view of the certificate dialog opened last, so the
            // chosen type's name shows there, and jObItem supplies its id on save.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if ((Objects.requireNonNull(data.getExtras()).toString() != null || data.getExtras().toString() != "")) {
                        if (data.getExtras().containsKey("certificate_object")) {
                            jObItem = new JSONObject(data.getStringExtra("certificate_object"));
                            certificate_typ.setText(jObItem.getString("certificate_typ"));
                            JSONObject jObjQheckRate = new JSONObject();
                            final Calendar cal = Calendar.getInstance();
                            long firstTime;
                            try {
                                cal.setTime(new Date());
                                cal.set(Calendar.HOUR_OF_DAY, 0);
                                cal.set(Calendar.MINUTE, 0);
                                cal.set(Calendar.SECOND, 0);
                                cal.set(Calendar.MILLISECOND, 0);
                                firstTime = cal.getTime().getTime();
                                // Setting the Query and qry string
                                jObjQheckRate.put("key", "qry_ts");
                                jObjQheckRate.put("operator", ">");
                                cal.set(Calendar.HOUR_OF_DAY, 23);
                                cal.set(Calendar.MINUTE, 59);
                                cal.set(Calendar.SECOND, 59);
                                cal.set(Calendar.MILLISECOND, 999);
                                jObjQheckRate.put("val", cal.getTime().getTime());
                                firstTime = cal.getTime().getTime();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsort = new JSONArray();
                            jsort.put(jObjQheckRate);
                            ArrayList<String> fields = new ArrayList<String>();
                            ArrayList<String> typ = new ArrayList<String>();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        JSONObject jObjCropDetails = new JSONObject();
        // crp_nm points to the view of the crop dialog opened last, and it gets the chosen item's
        // item_nm, which the crop save checks and stores.
        if (requestCode == CROP_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if ((Objects.requireNonNull(data.getExtras()).toString() != null || data.getExtras().toString() != "")) {
                        if (data.getExtras().containsKey("itm_obj")) {
                            jObjCropDetails = new JSONObject(data.getStringExtra("itm_obj"));
                            crp_nm.setText(jObjCropDetails.getString("item_nm"));
                            JSONObject jObjQheckRate = new JSONObject();
                            final Calendar cal = Calendar.getInstance();
                            long firstTime;
                            try {
                                cal.setTime(new Date());
                                cal.set(Calendar.HOUR_OF_DAY, 0);
                                cal.set(Calendar.MINUTE, 0);
                                cal.set(Calendar.SECOND, 0);
                                cal.set(Calendar.MILLISECOND, 0);
                                firstTime = cal.getTime().getTime();
                                // Setting the Query and qry string
                                jObjQheckRate.put("key", "qry_ts");
                                jObjQheckRate.put("operator", ">");
                                cal.set(Calendar.HOUR_OF_DAY, 23);
                                cal.set(Calendar.MINUTE, 59);
                                cal.set(Calendar.SECOND, 59);
                                cal.set(Calendar.MILLISECOND, 999);
                                jObjQheckRate.put("val", cal.getTime().getTime());
                                firstTime = cal.getTime().getTime();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsort = new JSONArray();
                            jsort.put(jObjQheckRate);
                            ArrayList<String> fields = new ArrayList<String>();
                            ArrayList<String> typ = new ArrayList<String>();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate are removed here.
        unregisterReceiver(ReceivefromComplexService);
        unregisterReceiver(brUpdate);
    }

    private void showDistance() {
        // The distance is in meters, on a sphere. For example, moving a marker from (0, 0) to (0,
        // 0.001) gives about 6371009 × 0.00001745 ≈ 111 m.
        double distance = SphericalUtil.computeDistanceBetween(fromPosition, toPosition);
        Toast.makeText(getApplicationContext(),
                "The Marker Moved  " + Util.formatNumber(distance) + ".", Toast.LENGTH_LONG).show();
    }

    /**
     * Tapped pairs go in mapTempArryLinePoints and loaded loc_line pairs in mapOrigArryLinePoints.
     * allKeyLine maps marker pairs to drawn polylines.
     */
    private ArrayList<HashMap<String, String>> mapTempArryLinePoints = new ArrayList<>();
    private ArrayList<HashMap<String, String>> mapOrigArryLinePoints = new ArrayList<>();
    private HashMap<KeyLineClass, Polyline> allKeyLine = new HashMap<KeyLineClass, Polyline>();
    /**
     * Markers are keyed by title. Each map draw replaces the entry for the same title.
     */
    private HashMap<String, Marker> markersAll = new HashMap<>();
    private HashMap<String, Marker> markersTmp = new HashMap<>();
    /**
     * lastPointMarker is the previous tap used to form the next pair. deleteMarkerMap collects
     * tapped markers by title and is created on first use.
     */
    private Marker lastPointMarker = null;
    private HashMap<String, Marker> deleteMarkerMap = null;

    /**
     * Each pair's frmpoint and topoint titles are looked up in markersTmp. Every title must have a
     * marker there, since getPosition is called on the result. One red line of width 4 is drawn
     * per pair, and both ends get the red label icon.
     */
    public void drawLineWithColor(ArrayList<HashMap<String, String>> linmap) {
        allKeyLine = new HashMap<KeyLineClass, Polyline>();
        KeyLineClass klCls;
        HashMap<String, String> mapTmpPoint = new HashMap<String, String>();
        for (int i = 0; i < linmap.size(); i++) {
            HashMap<String, String> mapPoints = linmap.get(i);
            klCls = new KeyLineClass(markersTmp.get(mapPoints.get("frmpoint")), markersTmp.get(mapPoints.get("topoint")), "RED");
            allKeyLine.put(klCls, null);
        }
        HashMap<KeyLineClass, Polyline> tmpKey = new HashMap<>();
        for (Iterator<KeyLineClass> inter = allKeyLine.keySet().iterator(); inter.hasNext(); ) {
            KeyLineClass key = inter.next();
            Marker frmMarker = key.getFrmMarker();
            Marker toMarker = key.getToMarker();
            Polyline polyline = googleMap.addPolyline(new PolylineOptions()
                    .add(frmMarker.getPosition(), toMarker.getPosition())
                    .width(4)
                    .color(Color.RED));
            tmpKey.put(key, polyline);
            setColor(frmMarker);
            setColor(toMarker);


        }
        allKeyLine = tmpKey;
        // The tapped pairs are reset after every draw.
        mapTempArryLinePoints = new ArrayList<HashMap<String, String>>();
    }

    /**
     * Gives the marker a red label icon showing its title, which also undoes the orange style set
     * on tap. A failure is printed and ignored.
     */
    private void setColor(Marker frmMarker) {
        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setStyle(IconGenerator.STYLE_RED);
        try {
            frmMarker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(frmMarker.getTitle())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The marker shows a red label with its title, can be dragged, and is anchored where the icon
     * generator says its point is. Every call animates the camera to this marker at zoom 19 and
     * bearing 90 over 1500 ms, so a loop ends aimed at the last marker added.
     */
    public Marker addMarker(LatLng position, String title) {
        Marker res = null;
        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setStyle(IconGenerator.STYLE_RED);
        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(title)))
                .position(position)
                .draggable(true)
                .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
        res = googleMap.addMarker(markerOptions);
        res.setTitle(title);
        CameraPosition camera = CameraPosition.builder()
                .target(position)
                .zoom(19)
                .bearing(90)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera), 1500, null);
        return res;
    }

    public void loadingUrlData() {
        try {
            JSONArray jArryTmpQry = new JSONArray();
            try {
                JSONObject qryObj = new JSONObject();
                qryObj.put("type", "all_fpo_urls_data");
                qryObj.put("key1", ifpo_tenant_id);
                qryObj.put("key2", ifpo_teneant_no);
                qryObj.put("status", "ACT");
                JSONArray jArryUrls = db.getNOSQLDataDynQry("key2", qryObj, null, null);
                // Only the first matching row is used. An empty result throws at getJSONObject(0),
                // the catch runs, and webAddr and wurl keep their earlier values.
                JSONObject dataFpoUrlsDvc = jArryUrls.getJSONObject(0);
                if (dataFpoUrlsDvc.length() > 0) {
                    webAddr = Util.parseString(dataFpoUrlsDvc, "url");
                    wurl = Util.parseString(dataFpoUrlsDvc, "wurl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The map uses the anonymous listener from addGoogleMap instead. Returning false here would
     * leave the default marker behavior on.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Refills the land, soil and water spinners from the local db after the crop-land request in
     * syncAllSalessync broadcasts brLoadLand.
     */
    BroadcastReceiver brUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            loadLand();
            loadSoil();
            loadWater();
        }
    };
    /**
     * Set by loadingUrlData and passed to every service call in this class.
     */
    String webAddr = "", wurl = "";

    /**
     * The response extra is a JSON string. A success key shows its text and closes the screen. An
     * error key shows its text and keeps the form open for another try. Other or unparsable
     * responses are ignored.
     */
    private final BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String rs = intent.getStringExtra("response");
                if (rs != null) {
                    JSONObject resObject = new JSONObject(rs);
                    if (resObject.has("success")) {
                        Toast.makeText(context, resObject.getString("success"), Toast.LENGTH_LONG).show();
                        finish();
                    } else if (resObject.has("error")) {
                        Toast.makeText(context, resObject.getString("error"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

}
