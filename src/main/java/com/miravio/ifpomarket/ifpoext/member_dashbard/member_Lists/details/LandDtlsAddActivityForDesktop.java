/*
 * Shows one land record in a form with its fencing drawn on a map. onCreate binds the widgets and
 * fills the land, soil and water dropdowns from local database queries. If the application holds a
 * stock map, it copies that record into jObjFinal and unpacks the nested "fncng_obj_dvc" JSON into
 * fencing points, crops, certificates and location. The two list views and the map are built only
 * after that, because loadOutlot, loadAddedCrop and addGoogleMap read the fields that step fills.
 * Results from other screens update the location (result code 1) or replace the fencing and redraw
 * the map (result code 22), and a "load.land" broadcast refills the dropdowns.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.KeyLineClass;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form state in jObjFinal and the map state in the marker maps, the segment lists and
 * allKeyLine below. Marker clicks are handled by the listener set inside addGoogleMap.
 */
public class LandDtlsAddActivityForDesktop extends AppCompatActivity implements GoogleMap.OnMarkerClickListener {

    private AppCompatButton btnSend, btn_exit;
    private Context ctx;
    private LinearLayout form;
    Toolbar app_bar;
    /**
     * Picks which date a chosen date is for; when it is 6, onCreateDialog sets no minimum or
     * maximum date on either date dialog.
     */
    private int act_dt;
    private static final int DATE_DIALOG_ID = 1;
    private static final int DATE_DIALOG_ID_2 = 2;
    /**
     * day, month and year hold the last date picked and seed the next date dialog; month is
     * zero-based, as DatePicker reports it.
     */
    private int day;
    private int month, year;
    private long msgsnd_ID;
    private EditText loc, area;
    private String trans_id;
    private MainApplication cloziApp;
    private DBUtilities db;
    private Spinner state, type_land, soil, wtr_res, ownrship, dist, irrgtn_methd, irrgtn_type;
    private Activity act;
    private HashMap mapInbox;
    private LinearLayout ly_prog;
    private TextView loc_frm_lat, loc_frm_long;
    private JSONObject jObjMembr, jObjFinal;
    private JSONObject lndObj;
    private JSONObject jsonOutlot;
    private JSONObject certifcateobj;
    private LinearLayout add_land;
    private DatePickerDialog mDatePicker;
    /**
     * Stays -1 until a certificate row carrying a "ts" value is opened in dialogAddLicense.
     */
    private long ts = -1l;
    /**
     * True when a stock map was supplied, which also lets back finish without the confirmation
     * dialog.
     */
    private boolean isView;
    /**
     * Broadcast action that brUpdate listens for; the receiver is registered in onCreate.
     */
    private String brLoadLand = "load.land";
    private GoogleMap googleMap;
    /**
     * Segments made by clicking markers, each a map with "frmpoint" and "topoint" marker titles;
     * drawLineWithColor empties it after every draw.
     */
    private ArrayList<HashMap<String, String>> mapTempArryLinePoints = new ArrayList<>();
    /**
     * Segments read from jArryLocation, in the same frmpoint/topoint form, rebuilt on every map
     * redraw.
     */
    private ArrayList<HashMap<String, String>> mapOrigArryLinePoints = new ArrayList<>();
    /**
     * Markers clicked on the map, keyed by title and created on the first click; a title already
     * present keeps its first marker.
     */
    private HashMap<String, Marker> deleteMarkerMap;

    /**
     * Stores the picked date, then removes the managed date dialog so the next showDialog runs
     * onCreateDialog again and seeds it with the new date.
     */
    DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            LandDtlsAddActivityForDesktop.this.year = year;
            month = monthOfYear;
            day = dayOfMonth;
            switch (act_dt) {
                case 1:
                case 6:

                    break;
            }
            act.removeDialog(DATE_DIALOG_ID);
        }
    };

    /**
     * Starts with empty JSON objects so that loadOutlot, loadAddedCrop and the first map draw have
     * something to iterate over when no record is loaded.
     */
    public LandDtlsAddActivityForDesktop() {
        lndObj = new JSONObject();
        jObjFinal = new JSONObject();
        add_land = null;
        ly_prog = null;
        isView = false;
        jsonOutlot = new JSONObject();
        certifcateobj = new JSONObject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_land_dtls_add_for_desktop);

        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        cloziApp = (MainApplication) getApplication();
        db = cloziApp.getDB();

        // Must run before the load methods, because they use ctx and the spinners that loadwidgets
        // binds.
        loadwidgets();

        // act has to be set before setallValue2Fields below and before any toast or dialog that
        // receives it.
        act = this;

        loadLand();
        loadSoil();
        loadWater();

        // The record to show; when it is null the form stays editable and jObjFinal stays empty.
        HashMap<String, String> view = cloziApp.getStockMap();

        if (view != null) {
            isView = true;
            try {
                JSONObject jObjView = new JSONObject(view);
                Util.setallValue2Fields(jObjView, act, false, db);
                // The acre value is written straight into the area field, which is then locked
                // against editing.
                area.setText(Util.getjObjFieldStr(jObjView, "acre"));
                area.setEnabled(false);
                // Copies every top-level key into jObjFinal one at a time, so a key whose value
                // cannot be read is skipped and the rest are still copied.
                Iterator it = jObjView.keys();
                while (it.hasNext()) {
                    String key = null;
                    try {
                        key = (String) it.next();
                        Object obtemp = jObjView.get(key);
                        jObjFinal.put(key, obtemp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                if (!jObjFinal.has("wadi_drw_line_") || jObjFinal.has("fncng_obj_dvc")) {
                    // The nested record arrives as a JSON string. Parsing it gives the fencing,
                    // crop, certificate and location parts. If getString finds no such key it
                    // throws, and the outer catch skips the rest of this block.
                    JSONObject obj1 = new JSONObject(jObjFinal.getString("fncng_obj_dvc"));
                    jObjFinal.put("wadi_drw_line_", obj1.get("wadi_drw_line_"));

                    try {
                        // Copied by a string round trip into jsonOutlot, which loadAddedCrop lists
                        // as crops.
                        if (obj1.has("crop_obj"))
                            jsonOutlot = new JSONObject("" + obj1.getJSONObject("crop_obj"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Copied into certifcateobj, which loadOutlot lists as certificates.
                        if (obj1.has("certificate_object"))
                            certifcateobj = new JSONObject("" + obj1.getJSONObject("certificate_object"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // The fencing holds "loc", an object of points keyed by marker title with
                        // lat and lon each, and "loc_line", an array of segments. Both must be
                        // present, otherwise the map keeps the previous, initially empty, values.
                        JSONObject newwadi = new JSONObject(obj1.get("wadi_drw_line_").toString());
                        if (newwadi.has("loc") && newwadi.has("loc_line")) {
                            jObjLocation = new JSONObject(newwadi.getString("loc"));
                            jArryLocation = new JSONArray(newwadi.getString("loc_line"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Writes the same seven location keys into jObjFinal that onActivityResult
                    // writes for result code 1. A missing key throws here, and the puts already
                    // made stay in place.
                    JSONObject objfarmerloc = new JSONObject(obj1.getString("wd_loc_dtls"));
                    String lat_spilt = objfarmerloc.getString("lat_dms");
                    String lot_spit = objfarmerloc.getString("lon_dms");
                    double wdfrm_lat = Double.parseDouble(objfarmerloc.getString("lat"));
                    double wdfrm_lon = Double.parseDouble(objfarmerloc.getString("lon"));
                    loc_frm_lat.setText("" + wdfrm_lat);
                    loc_frm_long.setText("" + wdfrm_lon);
                    jObjFinal.put("wdlt_deg", lat_spilt);
                    jObjFinal.put("wdln_deg", lot_spit);
                    jObjFinal.put("wdlt", wdfrm_lat);
                    jObjFinal.put("wdln", wdfrm_lon);
                    jObjFinal.put("wd_loc_dtls", objfarmerloc);
                    jObjFinal.put("lat_spilt", objfarmerloc.getString("deg_obj_lat"));
                    jObjFinal.put("lot_spit", objfarmerloc.getString("deg_obj_lon"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Called after unpacking so the lists show the record's certificates and crops. With no
        // record they are given empty adapters.
        loadOutlot(false);
        loadAddedCrop(false);

        // Drawn last because the map callback reads jObjLocation and jArryLocation, which the
        // unpacking above sets.
        addGoogleMap();

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(brUpdate, new IntentFilter(brLoadLand));
    }

    private void loadLand() {
        JSONObject jObjQry = new JSONObject();
        try {
            jObjQry.put("type", "land_type_dvc");
            jObjQry.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reads the distinct key1 values of rows with type land_type_dvc and status ACT, and
        // places them in the land type spinner.
        JSONArray arryList = db.getNOSQLDataDynDistinctQry("key1", "key1", jObjQry);
        Util.setDropDown(arryList, type_land, ctx);
    }

    private void loadSoil() {

        JSONObject jObjQry = new JSONObject();
        try {
            jObjQry.put("type", "soil_type_dvc");
            jObjQry.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same query shape as loadLand, for soil_type_dvc, feeding the soil spinner.
        JSONArray arryList = db.getNOSQLDataDynDistinctQry("key1", "key1", jObjQry);
        Util.setDropDown(arryList, soil, ctx);
    }

    private void loadWater() {
        JSONObject jObjQry = new JSONObject();
        try {
            jObjQry.put("type", "water_res_dvc");
            jObjQry.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same query shape as loadLand, for water_res_dvc, feeding the water source spinner.
        JSONArray arryList = db.getNOSQLDataDynDistinctQry("key1", "key1", jObjQry);
        Util.setDropDown(arryList, wtr_res, ctx);


    }

    private void loadwidgets() {
        // The application context is used for toasts, permission checks and dropdown adapters, so
        // it outlives this activity's dialogs.
        ctx = getApplicationContext();

        // Keeps the soft keyboard closed when the screen opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        form = (LinearLayout) findViewById(R.id.form);

        loc = (EditText) findViewById(R.id.loc);
        area = (EditText) findViewById(R.id.acre);

        type_land = (Spinner) findViewById(R.id.lnd_typ);
        soil = (Spinner) findViewById(R.id.sol_typ);
        wtr_res = (Spinner) findViewById(R.id.wtr_src);
        ownrship = (Spinner) findViewById(R.id.ownrship);
        irrgtn_methd = (Spinner) findViewById(R.id.irrgtn_methd);
        irrgtn_type = (Spinner) findViewById(R.id.irrgtn_type);
        loc_frm_lat = (TextView) findViewById(R.id.loc_frm_lat);
        loc_frm_long = (TextView) findViewById(R.id.loc_frm_long);

        btn_exit = (AppCompatButton) findViewById(R.id.btn_exit);

        ly_prog = (LinearLayout) findViewById(R.id.ly_prog);

        btnSend = (AppCompatButton) findViewById(R.id.btn_send);

        // Exit closes the screen at once, without the confirmation that back shows in edit mode.
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }


    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Dialog 1 allows only dates up to now, unless act_dt is 6.
            case DATE_DIALOG_ID:

                mDatePicker = new DatePickerDialog(this, myDateSetListener,
                        year, month, day);

                if (act_dt != 6)
                    mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis()); // restricting
                return mDatePicker;

            // Dialog 2 allows only dates from now on, unless act_dt is 6. Both dialogs start at
            // the stored year, month and day.
            case DATE_DIALOG_ID_2:
                mDatePicker = new DatePickerDialog(this, myDateSetListener,
                        year, month, day);
                if (act_dt != 6) {

                    mDatePicker.getDatePicker()
                            .setMinDate(System.currentTimeMillis());
                    // restricting the past to present date
                }

                return mDatePicker;
        }
        return null;

    }


    @Override
    public void onBackPressed() {
        // In edit mode, back asks before closing so the entered values are not lost by accident.
        // In view mode it closes directly.
        if (!isView) {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setMessage("Do You Want to Close Form?");
            alertbox.setCancelable(true);
            alertbox.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.cancel();

                            finish();
                        }
                    });
            alertbox.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.cancel();

                        }
                    });
            AlertDialog al = alertbox.create();
            al.show();

        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Stops at the first failing check, shows a toast and returns false. The checks run in this
     * order: fencing present, land type, soil, water source, irrigation type, irrigation method,
     * ownership.
     */
    private boolean checkValidation() {
        boolean ret = true;

        if (!jObjFinal.has("wadi_drw_line_")) {
            ret = false;
            Toast.makeText(ctx, "No fencing found", Toast.LENGTH_SHORT).show();
            return false;
        }


        // A spinner fails only when position 0 is selected and its text equals "select" in any
        // case. A first item with other text passes.
        if (type_land.getSelectedItemPosition() == 0 && type_land.getSelectedItem().toString().equalsIgnoreCase("select")) {
            Util.customToastshow(act, "Select Land type", Color.RED, 0);
            ret = false;
            return false;

        }

        if (soil.getSelectedItemPosition() == 0 && soil.getSelectedItem().toString().equalsIgnoreCase("select")) {
            Util.customToastshow(act, "Select Soil type", Color.RED, 0);
            ret = false;
            return false;

        }


        if (wtr_res.getSelectedItemPosition() == 0 && wtr_res.getSelectedItem().toString().equalsIgnoreCase("select")) {
            Util.customToastshow(act, "Select Source of Water", Color.RED, 0);
            ret = false;
            return false;

        }


        if (irrgtn_type.getSelectedItemPosition() == 0 && irrgtn_type.getSelectedItem().toString().equalsIgnoreCase("select")) {
            Util.customToastshow(act, "Select Irrigation Type", Color.RED, 0);
            ret = false;
            return false;

        }


        if (irrgtn_methd.getSelectedItemPosition() == 0 && irrgtn_methd.getSelectedItem().toString().equalsIgnoreCase("select")) {
            Util.customToastshow(act, "Select Method of Irrigation", Color.RED, 0);
            ret = false;
            return false;

        }


        if (ownrship.getSelectedItemPosition() == 0 && ownrship.getSelectedItem().toString().equalsIgnoreCase("select")) {
            Util.customToastshow(act, "Select Ownership", Color.RED, 0);
            ret = false;
            return false;

        }
        return ret;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (data.getExtras().toString() != null || data.getExtras().toString() != "") {
                if (data.getExtras().containsKey("loc_msg")) {
                    try {
                        // "loc_msg" is a JSON string holding lat and lon as numeric strings, their
                        // DMS forms, and the degree objects for each axis.
                        JSONObject object = new JSONObject(data.getStringExtra("loc_msg"));
                        String lat_spilt = object.getString("lat_dms");
                        String lot_spit = object.getString("lon_dms");
                        double wdfrm_lat = Double.parseDouble(object.getString("lat"));
                        double wdfrm_lon = Double.parseDouble(object.getString("lon"));
                        loc_frm_lat.setText("" + wdfrm_lat);
                        loc_frm_long.setText("" + wdfrm_lon);

                        // The same seven keys that onCreate writes from wd_loc_dtls, so both paths
                        // leave jObjFinal in one shape.
                        jObjFinal.put("wdlt_deg", lat_spilt);
                        jObjFinal.put("wdln_deg", lot_spit);
                        jObjFinal.put("wdlt", wdfrm_lat);
                        jObjFinal.put("wdln", wdfrm_lon);
                        jObjFinal.put("wd_loc_dtls", object);
                        jObjFinal.put("lat_spilt", object.getString("deg_obj_lat"));
                        jObjFinal.put("lot_spit", object.getString("deg_obj_lon"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (resultCode == 22) {

            if (data.getExtras().toString() != null || data.getExtras().toString() != "") {
                if (data.getExtras().containsKey("wadi_drw_line_")) {
                    try {
                        // The fencing replaces any earlier fencing in jObjFinal, which is what the
                        // first check in checkValidation looks for.
                        JSONObject newwadi = new JSONObject(data.getStringExtra("wadi_drw_line_"));
                        jObjFinal.put("wadi_drw_line_", newwadi);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // The same extra is parsed again to refresh the points and segments. This happens
                // only when both "loc" and "loc_line" are present, otherwise the old fencing stays
                // on the map.
                if (data.hasExtra("wadi_drw_line_")) {
                    Bundle extra = data.getExtras();
                    if (extra != null) {
                        String response = extra.getString("wadi_drw_line_");
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.has("loc") && object.has("loc_line")) {
                                jObjLocation = new JSONObject(object.getString("loc"));
                                jArryLocation = new JSONArray(object.getString("loc_line"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Redraws from the refreshed fields. The map callback clears the earlier markers and
            // lines first.
            addGoogleMap();

        }
    }

    /**
     * Each call clears the map and redraws it from jObjLocation and jArryLocation. Callers must
     * set those two fields before calling. Without fine or coarse location permission only the
     * my-location setting is skipped; the rest is still drawn.
     */
    private void addGoogleMap() {
        // R.id.map must be a SupportMapFragment in the layout. The callback runs later on the main
        // thread, so it reads the fencing fields as they are at that time.
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap1) {
                googleMap = googleMap1;
                // Clearing removes the drawn markers and polylines. Marker map entries with the
                // same title are replaced by the puts below.
                googleMap.clear();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(false);
                }
                // A drag records its start and end positions and then toasts the straight-line
                // distance moved. markersTmp takes the marker at its new position.
                googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        toPosition = marker.getPosition();
                        markersTmp.put(marker.getTitle(), marker);
                        showDistance();
                    }

                    @Override
                    public void onMarkerDragStart(Marker marker) {
                        fromPosition = marker.getPosition();
                    }

                    @Override
                    public void onMarkerDrag(Marker marker) {
                    }
                });

                UiSettings uiSettings = googleMap.getUiSettings();
                uiSettings.setZoomControlsEnabled(true);

                // Each key of jObjLocation is a marker title with lat and lon. A point that cannot
                // be read is skipped and the others are still drawn.
                Iterator<String> keys = jObjLocation.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        JSONObject object = jObjLocation.getJSONObject(key);
                        LatLng point = new LatLng(object.getDouble("lat"), object.getDouble("lon"));
                        Marker mark = addMarker(point, key);

                        markersAll.put(key, mark);
                        markersTmp.put(key, mark);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // Each array element is parsed from its string form into a frmpoint/topoint map,
                // then all are drawn as red lines between the markers just added.
                mapOrigArryLinePoints = new ArrayList<>();
                for (int i = 0; i < jArryLocation.length(); i++) {
                    try {
                        JSONObject object = new JSONObject(jArryLocation.getString(i));
                        mapOrigArryLinePoints.add(Util.toMap(object));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                drawLineWithColor(mapOrigArryLinePoints);

                // Returning true consumes the click, so the map does not open an info window or
                // move the camera on its own.
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override

                    public boolean onMarkerClick(Marker marker) {

                        IconGenerator iconFactory = new IconGenerator(LandDtlsAddActivityForDesktop.this);
                        iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(marker.getTitle())));
                        if (deleteMarkerMap == null)
                            deleteMarkerMap = new HashMap<>();
                        if (deleteMarkerMap != null) {
                            if (!deleteMarkerMap.containsKey(marker.getTitle())) {
                                deleteMarkerMap.put(marker.getTitle(), marker);
                            }
                        }


                        // Consecutive clicks on different markers record a line segment between them
                        HashMap<String, String> linePiontMap = new HashMap<>();
                        // Each click on a different marker records a segment from the previous
                        // one. Example: clicking A, then B, then B again, then C adds A to B and
                        // then B to C; the repeated B adds nothing.
                        if (lastPointMarker == null) {
                            iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(marker.getTitle())));
                            lastPointMarker = marker;
                        } else {
                            if (lastPointMarker != marker) {
                                iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(marker.getTitle())));
                                try {
                                    linePiontMap.put("frmpoint", lastPointMarker.getTitle());
                                    linePiontMap.put("topoint", marker.getTitle());

                                    mapTempArryLinePoints.add(linePiontMap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        lastPointMarker = marker;


                        return true;
                    }
                });

            }

        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map apply its default click behavior.
        return false;
    }

    /**
     * Set by the drag listener at the start and end of a drag; showDistance needs both.
     */
    private LatLng fromPosition, toPosition;

    private void showDistance() {
        // SphericalUtil gives the great-circle distance in metres.
        double distance = SphericalUtil.computeDistanceBetween(
                this.fromPosition, this.toPosition);
        Toast.makeText(getApplicationContext(),
                "The Marker Moved  " + formatNumber(distance) + ".",
                Toast.LENGTH_LONG).show();
    }

    /**
     * Example: 0.25 m becomes "0.250mm" after multiplying by 1000, and 2500 m becomes "2.500km".
     * Exactly 1 m and 1000 m stay in metres, as "1.000m" and "1000.000m".
     */
    private String formatNumber(double distance) {
        String unit = "m";
        if (distance < 1) {
            distance *= 1000;
            unit = "mm";
        } else if (distance > 1000) {
            distance /= 1000;
            unit = "km";
        }

        return String.format("%4.3f%s", distance, unit);
    }


    /**
     * Every marker drawn, keyed by its title.
     */
    private HashMap<String, Marker> markersAll = new HashMap<>();

    /**
     * Draws a red, draggable label showing the title. It needs googleMap, which is set only in the
     * map callback. Each call animates the camera to this point at zoom 19 and bearing 90 over
     * 1500 ms, so after the loop the camera ends on the last point added.
     */
    public Marker addMarker(LatLng latLng, String title) {
        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setStyle(IconGenerator.STYLE_RED);
        MarkerOptions markerOptions = new MarkerOptions().
                icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(title))).
                position(latLng).
                draggable(true).
                anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

        Marker mark = googleMap.addMarker(markerOptions);
        mark.setTitle(title);

        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(19).bearing(90).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1500, null);
        return mark;

    }

    public void drawLineWithColor(ArrayList<HashMap<String, String>> lstAllPoints) {

        // Each segment becomes a KeyLineClass key pairing the markers whose titles match in
        // markersTmp. These keys are collected first and drawn in a second pass.
        allKeyLine = new HashMap<>();
        HashMap<String, Marker> assMarks = new HashMap<>();
        for (int i = 0; i < lstAllPoints.size(); i++) {
            HashMap<String, String> pointMap = lstAllPoints.get(i);
            KeyLineClass key = new KeyLineClass(markersTmp.get(pointMap.get("frmpoint")), markersTmp.get(pointMap.get("topoint")), "RED");
            allKeyLine.put(key, null);
        }

        HashMap<KeyLineClass, Polyline> temp = new HashMap<>();
        Iterator<KeyLineClass> iterator = allKeyLine.keySet().iterator();
        while (iterator.hasNext()) {
            KeyLineClass k = iterator.next();

            Marker frmMarker = k.getFrmMarker();
            Marker toMarker = k.getToMarker();


            // Draws a 4-pixel red line between the markers' current positions and resets both
            // markers to the red style. A marker set orange by a click turns red again when a line
            // touches it.
            Polyline polyline = googleMap.addPolyline(new PolylineOptions().add(frmMarker.getPosition(),
                    toMarker.getPosition())
                    .width(4)
                    .color(Color.RED));
            temp.put(k, polyline);
            setColor(frmMarker);
            setColor(toMarker);

        }
        // Replaces the key map with one holding the drawn polylines, and empties the click
        // segments so that they start fresh.
        allKeyLine = temp;
        mapTempArryLinePoints = new ArrayList<>();
    }

    /**
     * Fencing points keyed by marker title, and the segments joining them. These are set from the
     * record in onCreate or from result code 22.
     */
    private JSONObject jObjLocation = new JSONObject();
    private JSONArray jArryLocation = new JSONArray();

    /**
     * Latest marker for each title, updated after each drag; drawLineWithColor finds segment
     * endpoints here.
     */
    private HashMap<String, Marker> markersTmp = new HashMap<>();


    /**
     * Each drawn segment mapped to its polyline.
     */
    private HashMap<KeyLineClass, Polyline> allKeyLine = new HashMap<>();

    /**
     * The last marker clicked, which becomes the start point of the next segment.
     */
    private Marker lastPointMarker = null;
    /**
     * Gives the marker the red style again, relabelled with its title. A failure is printed and
     * otherwise ignored.
     */
    private void setColor(Marker marker) {
        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setStyle(IconGenerator.STYLE_RED);

        try {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(marker.getTitle())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Refills the three dropdowns when the "load.land" broadcast arrives.
     */
    BroadcastReceiver brUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            loadLand();
            loadSoil();
            loadWater();

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering is ignored so that closing the screen goes on.
            unregisterReceiver(brUpdate);
        } catch (Exception e) {
        }
    }

    /**
     * Lists one row for each certificate in certifcateobj, flattened by jObj2Map. The adapter
     * binds the keys certificate_typ, certificate_no and issue_dt to the row views in matching
     * order. A click opens that row's map in dialogAddLicense, and an entry that is not a JSON
     * object is skipped.
     */
    private void loadOutlot(boolean isSend) {
        int[] layoutItems = new int[]{R.id.certificate_typ, R.id.certificate_no,
                R.id.issue_dt,};
        String[] keyitems = new String[]{"certificate_typ", "certificate_no", "issue_dt"};
        ArrayList<HashMap<String, String>> arrList = new ArrayList<HashMap<String, String>>();
        Iterator<String> iterator = certifcateobj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                arrList.add(jObj2Map(certifcateobj.getJSONObject(key)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SimpleAdapter adapter = new SimpleAdapter(this, arrList, R.layout.row_outlot_item_cert, keyitems, layoutItems);
        ListView pop_list_ammn = (ListView) findViewById(R.id.lvlt_amn);
        pop_list_ammn.setAdapter(adapter);
        pop_list_ammn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> objOutlot =
                        (HashMap<String, String>) ((SimpleAdapter) parent.getAdapter()).getItem(position);
                dialogAddLicense(objOutlot);
            }
        });
    }

    /**
     * Lists one row for each crop in jsonOutlot, binding crp_type, crp_nm and crp_prdctn to the
     * row views in the same way. A click opens the row in dialogAddCrop.
     */
    private void loadAddedCrop(boolean isSend) {
        int[] layoutItems = new int[]{R.id.crp_type, R.id.crp_nm,
                R.id.crp_prdctn};
        String[] keyitems = new String[]{"crp_type", "crp_nm", "crp_prdctn"
        };
        ArrayList<HashMap<String, String>> arrList = new ArrayList<HashMap<String, String>>();
        Iterator<String> iterator = jsonOutlot.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                HashMap<String, String> mapOutlot = jObj2Map(jsonOutlot.getJSONObject(key));
                arrList.add(mapOutlot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SimpleAdapter adapter = new SimpleAdapter(this, arrList, R.layout.row_outlot_crop_cert, keyitems, layoutItems);
        ListView pop_list_ammn = (ListView) findViewById(R.id.added_crop_row);
        pop_list_ammn.setAdapter(adapter);
        pop_list_ammn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> objOutlot = (HashMap<String, String>) ((SimpleAdapter) parent.getAdapter()).getItem(position);
                dialogAddCrop(objOutlot);
            }
        });
    }

    private void dialogAddCrop(HashMap<String, String> objOutlot) {

        Dialog dialog_ammenity = new Dialog(this);
        dialog_ammenity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_ammenity.setContentView(R.layout.dialog_add_crop_layout);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // The dialog takes 90% of the screen width, for example 972 of 1080 pixels, and its height
        // follows the content.
        dialog_ammenity.getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout form = (LinearLayout) dialog_ammenity.findViewById(R.id.form);
        AppCompatButton btncancel = (AppCompatButton) dialog_ammenity.findViewById(R.id.btn_cancel);
        AppCompatButton btnSave = (AppCompatButton) dialog_ammenity.findViewById(R.id.btn_save);
        // With Save hidden, the dialog only shows the crop. Its fields are filled after show()
        // from the clicked row's values.
        btnSave.setVisibility(View.GONE);
        dialog_ammenity.show();
        if (objOutlot != null) {
            JSONObject jobj = new JSONObject(objOutlot);
            Util.setallValueDialog2Fields(jobj, act, dialog_ammenity, false, db);
        }
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_ammenity.dismiss();
            }
        });
    }

    private void dialogAddLicense(HashMap<String, String> objOutlot) {

        Dialog dialog_ammenity = new Dialog(this);
        dialog_ammenity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_ammenity.setContentView(R.layout.certificate_adding_layout);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // Same sizing as the crop dialog: 90% of the screen width, with height from the content.
        dialog_ammenity.getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout form = (LinearLayout) dialog_ammenity.findViewById(R.id.form);
        AppCompatButton btnSave = (AppCompatButton) dialog_ammenity.findViewById(R.id.btn_save);
        AppCompatButton btncancel = (AppCompatButton) dialog_ammenity.findViewById(R.id.btn_cancel);
        dialog_ammenity.show();
        btnSave.setVisibility(View.GONE);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_ammenity.dismiss();
            }
        });
        if (objOutlot != null) {
            JSONObject jobj = new JSONObject(objOutlot);
            Util.setallValueDialog2Fields(jobj, act, dialog_ammenity, false, db);
            try {
                // jObj2Map stored every value as a string, and getLong parses a numeric string. A
                // missing or non-numeric "ts" is printed and ts keeps its earlier value.
                ts = jobj.getLong("ts");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Fills the activity's own fields from jsonOutlot after the dialog has been set up.
        Util.setallValue2Fields(jsonOutlot, this, false, db);

    }

    /**
     * Flattens one level of a JSONObject into strings. Non-string values, nested objects included,
     * become their string form. This is the form SimpleAdapter and the dialogs read.
     */
    public static HashMap<String, String> jObj2Map(JSONObject objct) throws JSONException {
        HashMap<String, String> lstData = new HashMap<String, String>();
        Iterator<String> iterator = objct.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            lstData.put(key, objct.getString(key));
        }
        return lstData;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button goes through onBackPressed, so it shows the same confirmation in
                // edit mode. The event is still passed to the superclass.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
