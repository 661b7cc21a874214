/*
 * Lets the user place numbered markers on a Google map, join pairs of them with red lines, delete
 * selected markers or lines, and return the drawing as JSON to the calling activity. onCreate
 * wires the buttons and parses any earlier drawing from the intent into jObjLocation and
 * jArryLocation, then getMapAsync leads to onMapReady, which rebuilds the markers and lines and
 * installs the marker click listener. The handlers share state: markersTmp (title to marker), the
 * stored and pending line lists, the deleteMarkerMap selection and the lastPointMarker chain
 * anchor. Button handlers and location callbacks use googleMap directly, so they rely on
 * onMapReady having already run.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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
 * Screen for drawing and editing a set of numbered points and the lines between them, acting as
 * the map-ready and marker-drag callback itself.
 */
public class IFpoDrawOnMapActivityDisplay extends AppCompatActivity implements GoogleMap.OnMarkerClickListener,GoogleMap.OnMarkerDragListener, OnMapReadyCallback {
    private MainApplication mainApp;
    private DBUtilities db;
   
    /**
     * Markers clicked since the last clear, delete or back, keyed by title; null means nothing is
     * selected, which btn_clear and btn_back test for.
     */
    private HashMap<String,Marker> deleteMarkerMap  = null;
   
    /**
     * Filled only in onMapReady from the saved drawing; the editing code reads and writes
     * markersTmp instead.
     */
    private HashMap<String,Marker> markersAll = new HashMap<String, Marker>();
    /**
     * Live set of markers keyed by their number-string title; saving, line drawing, renumbering
     * and new-marker numbering all read this map.
     */
    private HashMap<String,Marker> markersTmp = new HashMap<String, Marker>();
    
    private GoogleMap googleMap ;
   
    /**
     * Point coordinates as {"key": {"lon": x, "lat": y}}, parsed from the intent in onCreate and
     * rebuilt on save.
     */
    private JSONObject jObjLocation = new JSONObject();
    /**
     * Line entries as JSON objects with "frmpoint" and "topoint" marker titles, parsed from the
     * intent and rebuilt on save.
     */
    private JSONArray jArryLocation = new JSONArray();
    /**
     * Start of the current click chain: the next click on a different marker queues a line from
     * this marker to that one.
     */
    private Marker lastPointMarker;

    // lines selected but not yet drawn
    private ArrayList<HashMap<String, String>> mapTempArryLinePoints = new ArrayList<HashMap<String, String>>();
    // all lines of the map
    private ArrayList<HashMap<String, String>> mapOrigArryLinePoints = new ArrayList<HashMap<String, String>>();
    /**
     * After drawLineWithColor, holds only the line keys that got a polyline, each mapped to that
     * polyline.
     */
    private HashMap<KeyLineClass,Polyline> allKeyLine = new HashMap<KeyLineClass,Polyline>();
   
    // result code, may be overridden by the "type" intent extra
    private int type = 22;
    /**
     * True once the intent carries a saved drawing; it hides relativeLayout2 and makes back press
     * finish without the save prompt.
     */
    private boolean isView =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_wadi_geofence);
        // The selection is reset so a recreated activity starts with no markers marked for
        // deletion.
        deleteMarkerMap  = null;
        mainApp = (MainApplication) getApplication();
        db = mainApp.getDB();
        
        // Created here so onDestroy can always call removeLocationUpdates, even if no location was
        // ever requested.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// With no selection only the chain anchor below is reset; otherwise the selected
            	// markers are removed and the survivors renumbered.
            	if( deleteMarkerMap!= null) {
                    // All stored and pending lines are dropped because renumbering changes the
                    // titles their frmpoint/topoint entries refer to.
                    mapOrigArryLinePoints = new ArrayList<HashMap<String, String>>();
                    mapTempArryLinePoints = new ArrayList<HashMap<String, String>>();
                    // Survivors get new titles 1, 2, 3 in the map's iteration order, e.g. markers
                    // 1, 2, 3 with 2 selected leave two markers titled 1 and 2.
                    HashMap<String,Marker> tempDelMarkerMap = new HashMap<String, Marker>();
                     int newKey = 1;
                     for(String key : markersTmp.keySet()) {
                    	 if(!deleteMarkerMap.containsKey(key) ) {
                    		 tempDelMarkerMap.put(""+newKey, markersTmp.get(key));
                             ++newKey;
                    	 }
                     }
                     
                     markersTmp = tempDelMarkerMap;
                     deleteMarkerMap = null;
                     // Clearing the map removes every marker and polyline, so each survivor is
                     // added again below at its old position under its new title; no lines are
                     // redrawn since both line lists are now empty.
                     googleMap.clear();
                     for(String key : markersTmp.keySet()) {
                         // The returned marker replaces the removed one under the same key.
                         markersTmp.put(key, addMarker(markersTmp.get(key).getPosition(), key));

                     }
            	}
            	lastPointMarker = null;
            }
        });
        findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                
            }
        });
        findViewById(R.id.btn_satelite).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// Ends the current click chain so the next click starts a new line instead of
            	// continuing from the previous marker.
            	lastPointMarker = null;
            	// Selected markers were turned orange on click; this gives each its red icon back
            	// and drops the selection, while pending lines in mapTempArryLinePoints stay
            	// queued.
            	if(deleteMarkerMap!= null) {
                    IconGenerator factory = new IconGenerator(IFpoDrawOnMapActivityDisplay.this);
                    factory.setStyle(IconGenerator.STYLE_RED);
                    for(String key : deleteMarkerMap.keySet()) {
                        Marker mk =  deleteMarkerMap.get(key);
                        mk.setIcon(BitmapDescriptorFactory.fromBitmap(factory.makeIcon(mk.getTitle())));
                    }
            	}
            	deleteMarkerMap= null;
                
            }
        });
        // Commits the pending lines: they are appended to the stored list, the pending list is
        // emptied, and every stored line is drawn.
        findViewById(R.id.btn_draw).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                for(int i = 0 ; i<mapTempArryLinePoints.size(); ++i) {
                    HashMap<String,String> mapLinePoints = mapTempArryLinePoints.get(i);
                    mapOrigArryLinePoints.add(mapLinePoints);
                }
                lastPointMarker = null;
                mapTempArryLinePoints = new ArrayList<HashMap<String,String>>();
                drawLineWithColor(mapOrigArryLinePoints);
            }
        });
        findViewById(R.id.btn_dlt_draw).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// Keep only the lines that are not among the selected ones
            	ArrayList<HashMap<String, String>> deletedLineMap = new ArrayList<HashMap<String,String>>();
                lastPointMarker = null;
            	// A stored line is kept only when no pending entry joins the same two titles, in
            	// either direction and ignoring case; e.g. stored 1 to 2 is removed by a selection
            	// that queued 2 to 1.
            	for(int index = 0 ; index < mapOrigArryLinePoints.size(); ++index) {
            		HashMap<String,String> eachMap = mapOrigArryLinePoints.get(index);
            		boolean isFound = false;
            		for(int index2 = 0 ; index2 < mapTempArryLinePoints.size(); ++index2) {
            			HashMap<String,String> eachTempMap = mapTempArryLinePoints.get(index2);
            			
            			if((eachMap.get("frmpoint").equalsIgnoreCase(eachTempMap.get("frmpoint")) && eachMap.get("topoint").equalsIgnoreCase(eachTempMap.get("topoint"))) ||
            						(eachMap.get("frmpoint").equalsIgnoreCase(eachTempMap.get("topoint")) && eachMap.get("topoint").equalsIgnoreCase(eachTempMap.get("frmpoint")))	
            					) {
            				isFound = true;
            			}
            			
            		}
            		if(isFound == false) { // not match 
            			deletedLineMap.add(eachMap);
            		}
            	}
            	// Pending lines are dropped here, so the same selection cannot be applied twice.
            	mapOrigArryLinePoints = deletedLineMap;
            	mapTempArryLinePoints = new ArrayList<HashMap<String,String>>();
            	// Removes all polylines and markers; markers are re-added under their unchanged
            	// titles before the surviving lines are drawn between them.
            	googleMap.clear();
            	 for(String key : markersTmp.keySet()) {
                     markersTmp.put(key, addMarker(markersTmp.get(key).getPosition(), key));
                 }
            	 
            	
            	// Remove all Line and redraw with mapOrigArryLinePoints
            	drawLineWithColor(mapOrigArryLinePoints);
            	
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Serialises markersTmp positions under their titles, e.g. {"1": {"lon": 77.1,
                // "lat": 12.9}}; a failed put only skips that marker.
                jObjLocation = new JSONObject();
                JSONObject loc_desc = new JSONObject();
                for(String key : markersTmp.keySet()) {
                    Marker mk =  markersTmp.get(key);
                    JSONObject js = new JSONObject();
                    try {
                        js.put("lon", mk.getPosition().longitude);
                        js.put("lat", mk.getPosition().latitude);
                        jObjLocation.put(key, js);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                }
                // The final shape is {"loc": {...points...}, "loc_line": [{"frmpoint": "1",
                // "topoint": "2"}, ...]}, the same shape onCreate parses.
                JSONObject jObjMain = new JSONObject();
                jArryLocation  = new JSONArray();
                for(int i=0; i<mapOrigArryLinePoints.size(); ++i) {
                    HashMap<String,String> mapLoc = mapOrigArryLinePoints.get(i);
                    JSONObject jsnLoc = new JSONObject(mapLoc);
                    jArryLocation.put(jsnLoc);
                }
                try {
                    jObjMain.put("loc", jObjLocation);
                    jObjMain.put("loc_line", jArryLocation);
                }catch(JSONException e) {
                    e.printStackTrace();
                }
                
                // The JSON is passed as a string under "wadi_drw_line_" with the result code from
                // the type field.
                Intent intent = new Intent();
                intent.putExtra("wadi_drw_line_", jObjMain+"");
                setResult(type, intent);
                
                // The map view is handed to Util.takeScreenShot before the activity finishes.
                View mapview  = findViewById(R.id.map);
                Util.takeScreenShot(mapview);
                Toast.makeText(getApplicationContext(), "Map Saved", Toast.LENGTH_LONG).show();
                finish();
            }
        });
        
        findViewById(R.id.btn_loc).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getLastLocation();
            }
        });

        try {
            // A saved drawing in the intent switches the screen to view mode; the JSON is only
            // held in fields here and turned into markers later in onMapReady.
            if (getIntent().hasExtra("wadi_drw_line_")) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    isView = true;
                    String strWadiDrwLine = extras.getString("wadi_drw_line_");
                    try {
                        JSONObject jObjWadiDrwLine = new JSONObject(strWadiDrwLine);
                        // Both "loc" and "loc_line" must be present; otherwise the drawing starts
                        // empty though view mode stays on.
                        if(jObjWadiDrwLine.has("loc")&& jObjWadiDrwLine.has("loc_line")) {
                            jObjLocation = new JSONObject(jObjWadiDrwLine.getString("loc"));
                            jArryLocation = new JSONArray(jObjWadiDrwLine.getString("loc_line"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if(isView) {
                findViewById(R.id.relativeLayout2).setVisibility(View.GONE);
            }
            // A "type" extra sets the result code and shows relativeLayout2 again, even in view
            // mode, while isView still governs back press.
            if (getIntent().hasExtra("type")) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    type = extras.getInt("type");
                    findViewById(R.id.relativeLayout2).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e){
        e.printStackTrace();
           
        }
        // Must come after the intent parsing above, since onMapReady reads jObjLocation and
        // jArryLocation.
        addGoogleMap();
            
    }
    
    private void addGoogleMap() {
        // googleMap is only set in onMapReady, so the map is requested just once per activity
        // instance.
        if(googleMap == null) {
            SupportMapFragment googleMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            googleMapFragment.getMapAsync(IFpoDrawOnMapActivityDisplay.this);
        }
    }

    /**
     * Returning false lets the map apply its default marker-click handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Position at drag start and at drag end, read by showDistance to report how far a marker
     * moved.
     */
    private LatLng fromPosition;
    private LatLng toPosition;

    @Override
    public void onMarkerDrag(Marker marker) {
        
    }

    /**
     * The dragged marker is stored again under its title in markersTmp; the existing polylines are
     * not redrawn here.
     */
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
    /**
     * Great-circle distance in metres between the drag start and end positions, shown through
     * formatNumber.
     */
    private void showDistance() {
        double distance = SphericalUtil.computeDistanceBetween(fromPosition,toPosition);
        Toast.makeText(getApplicationContext(), "The Marker Moved  " + formatNumber(distance) + ".", Toast.LENGTH_LONG).show();
    }

    /**
     * Picks a unit by size and prints three decimals, e.g. 0.5 gives 500.000mm, 42 gives 42.000m,
     * 2500 gives 2.500km; exactly 1 or 1000 stays in metres.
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

    

    @Override
    public void onBackPressed() {
        // In edit mode the user is asked whether to save; in view mode the activity closes
        // normally.
        if(!isView) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do You Want Save Map?");
            builder.setCancelable(true);
            // Yes builds the same JSON as btn_save and returns it with the type result code,
            // without taking a screenshot.
            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            jObjLocation = new JSONObject();
                            JSONObject loc_desc = new JSONObject();
                            for(String key : markersTmp.keySet()) {
                                Marker mk =  markersTmp.get(key);
                                JSONObject js = new JSONObject();
                                try {
                                    js.put("lon", mk.getPosition().longitude);
                                    js.put("lat", mk.getPosition().latitude);
                                    jObjLocation.put(key, js);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                
                            }
                            JSONObject jObjMain = new JSONObject();
                            jArryLocation  = new JSONArray();
                            for(int i=0; i<mapOrigArryLinePoints.size(); ++i) {
                                HashMap<String,String> mapLoc = mapOrigArryLinePoints.get(i);
                                JSONObject jsnLoc = new JSONObject(mapLoc);
                                jArryLocation.put(jsnLoc);
                            }
                            try {
                                jObjMain.put("loc", jObjLocation);
                                jObjMain.put("loc_line", jArryLocation);
                            }catch(JSONException e) {
                                e.printStackTrace();
                            }
                            
                            Intent intent = new Intent();
                            intent.putExtra("wadi_drw_line_", jObjMain+"");
                            setResult(type, intent);
                            Toast.makeText(getApplicationContext(), "Map Saved", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                 // No closes without calling setResult here, so no drawing is returned.
                 builder.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            finish();
                        }
                    });
    
                 AlertDialog alert = builder.create();
            alert.show();
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Adds a draggable red marker showing its title as the label text, then animates the camera
     * over 2000 ms to zoom 22 with bearing 90 centred on it, so after a batch of adds the camera
     * rests on the last one.
     */
    public Marker addMarker(LatLng point, String title) {
        IconGenerator factory = new IconGenerator(IFpoDrawOnMapActivityDisplay.this);
        factory.setStyle(IconGenerator.STYLE_RED);
         Marker temp_marker = googleMap.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromBitmap(factory.makeIcon(title)))
                                .position(point)
                                .draggable(true)
                                .anchor(factory.getAnchorU(), factory.getAnchorV()));
         // The title is the marker's key: the click, drag, draw and delete code look markers up by
         // getTitle.
         temp_marker.setTitle(title);
         CameraPosition camPosition = new CameraPosition.Builder()
         .target(point)
         .zoom(22)
         .bearing(90)
         .build();
         googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPosition), 2000, null);
         

        return temp_marker;
    }
    
    /**
     * Draws one red polyline of width 4 per line entry whose two titles both exist in markersTmp;
     * entries naming a missing title are skipped.
     */
    public void drawLineWithColor(ArrayList<HashMap<String, String> > arryLinePoints) {
        allKeyLine = new HashMap<KeyLineClass,Polyline>();
        HashMap<KeyLineClass,Polyline> allPolylinesMap = new HashMap<KeyLineClass, Polyline>();
        int linePoints = arryLinePoints.size();
        for(int index =0 ; index < linePoints; ++index) {
            HashMap<String, String> eachLinePointsMap = arryLinePoints.get(index);
            // The endpoints are resolved to the current marker objects, so lines follow titles,
            // and renumbering or deletion changes which markers a saved entry joins.
            KeyLineClass keyLineClass = new KeyLineClass( markersTmp.get(eachLinePointsMap.get("frmpoint")) , markersTmp.get(eachLinePointsMap.get("topoint")) , "RED");
            allKeyLine.put(keyLineClass, null);
        }
        
        for(KeyLineClass mapKey : allKeyLine.keySet()) {
            Marker mkSrc = mapKey.getFrmMarker();
            Marker mkDes = mapKey.getToMarker();
            if(mkSrc != null && mkDes != null) {
                Polyline tempPolyline = googleMap.addPolyline(new PolylineOptions().
                        add(mkSrc.getPosition(), 
                        mkDes.getPosition()).  
                        width(4).color(Color.RED));
                allPolylinesMap.put(mapKey, tempPolyline);
                // Endpoints of a drawn line get their red icon back, undoing the orange selection
                // look.
                setColor(mkSrc);
                setColor(mkDes);
               
            }
        }
        allKeyLine = allPolylinesMap;
        // Every draw empties the pending line list, including the draw done in onMapReady.
        mapTempArryLinePoints = new ArrayList<HashMap<String,String>>();

    }
    
    /**
     * Rebuilds a red icon labelled with the marker's title; an exception while setting the icon is
     * only printed.
     */
    private void setColor(Marker mk) {
        IconGenerator factory = new IconGenerator(IFpoDrawOnMapActivityDisplay.this);
        factory.setStyle(IconGenerator.STYLE_RED);
        try {
            mk.setIcon(BitmapDescriptorFactory.fromBitmap(factory.makeIcon(mk.getTitle())));
        } catch (Exception e) {
            e.printStackTrace();
        }
       
        
    }

    /**
     * Runs once the map fragment's map is available; here the saved drawing is rebuilt and marker
     * clicks start selecting.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.clear();
        // Without fine or coarse location permission on API 23+, only the my-location layer is
        // left off. Saved markers, lines and listeners are still set up.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                 )) {
            googleMap.setMyLocationEnabled(true);
        } 
        
            // Drag events go to this activity so onMarkerDragStart and onMarkerDragEnd can track
            // moves.
            googleMap.setOnMarkerDragListener(IFpoDrawOnMapActivityDisplay.this);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            // Each saved point becomes a marker under its JSON key in both marker maps; an entry
            // missing lat or lon is skipped.
            for(Iterator<String> i = jObjLocation.keys() ; i.hasNext(); ) {
                String key = i.next();
                try {
                    JSONObject jsonObject = jObjLocation.getJSONObject(key);
                    LatLng point = new LatLng(jsonObject.getDouble("lat") ,jsonObject.getDouble("lon"));
                    Marker temp_marker = addMarker(point ,key);
                    markersAll.put(key, temp_marker);
                    markersTmp.put(key, temp_marker);
               
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }
            // Stored lines are replaced by the parsed "loc_line" entries, each converted by
            // Util.toMap, before being drawn.
            mapOrigArryLinePoints = new  ArrayList<HashMap<String, String>>();
            for(int i=0 ; i<  jArryLocation.length(); ++i) {
                try {
                    JSONObject eachLocArr = new JSONObject( jArryLocation.getString(i));
                    mapOrigArryLinePoints.add(Util.toMap(eachLocArr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
               
            }
            drawLineWithColor(mapOrigArryLinePoints);
            
         
            
            // Each click turns the marker orange, adds it to the deletion selection and, when a
            // chain is open, queues a line from the previous marker.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                
                @Override
                public boolean onMarkerClick(Marker mk) {
                    IconGenerator factory = new IconGenerator(IFpoDrawOnMapActivityDisplay.this);
                    factory.setStyle(IconGenerator.STYLE_ORANGE);
                    mk.setIcon(BitmapDescriptorFactory.fromBitmap(factory.makeIcon(mk.getTitle())));
                    // The selection map is created lazily, so null keeps meaning no selection
                    // until the first click.
                    if(deleteMarkerMap == null ) {
                        deleteMarkerMap = new HashMap<String,Marker>();
                    }
                    if( deleteMarkerMap!= null && !deleteMarkerMap.containsKey(mk.getTitle())) {
                    	 deleteMarkerMap.put(mk.getTitle(), mk);
                    }
                    HashMap<String,String> mapLinePoints = new HashMap<String,String>();
                    // Clicks on A, then B, then C queue the lines A to B and B to C; clicking the
                    // same marker twice in a row queues nothing.
                    if(lastPointMarker == null ) {
                        factory.setStyle(IconGenerator.STYLE_ORANGE);
                        mk.setIcon(BitmapDescriptorFactory.fromBitmap(factory.makeIcon(mk.getTitle())));
                        lastPointMarker = mk;
                    } else {
                        if(lastPointMarker != mk) {
                            factory.setStyle(IconGenerator.STYLE_ORANGE);
                            mk.setIcon(BitmapDescriptorFactory.fromBitmap(factory.makeIcon(mk.getTitle())));
                            try {
                                mapLinePoints.put("frmpoint", lastPointMarker.getTitle());
                                mapLinePoints.put("topoint", mk.getTitle());
                                mapTempArryLinePoints.add(mapLinePoints);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    
                    lastPointMarker = mk;
                    
                    // Returning true consumes the click, so the map shows no info window and does
                    // not move the camera.
                    return true;
                }
            });
        
    }
    
    /**
     * Also reassigned in requestNewLocationData; onDestroy unregisters mLocationCallback through
     * whichever client is current.
     */
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    int PERMISSION_ID = 44;
    
    /**
     * Needs both coarse and fine location granted, unlike onMapReady, which enables the
     * my-location layer when either is granted.
     */
    private boolean checkPermissions() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
          return true;
        }
        return false;
      }
      
      private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ID
        );
      }
      
      /**
       * True when either the GPS or the network provider is on.
       */
      private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return  locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ID) {
            // getLastLocation is only called again once both permissions are held, so it does not
            // ask again.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && checkPermissions()) {
                getLastLocation();
              }
        }
      }
    
    /**
     * Adds a marker for the fresh location under the next number, e.g. with three markers it
     * becomes "4".
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
          Location mLastLocation = locationResult.getLastLocation();
          String newKey = ""+ (markersTmp.size()+1);
          Marker marker = addMarker(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()) , newKey);
          markersTmp.put(newKey, marker);
        }
      };
    
    /**
     * Requests a single high-accuracy fix delivered on the calling thread's looper; setInterval
     * takes milliseconds, so 5 means about as soon as possible.
     */
    @SuppressLint("MissingPermission")
    private void requestNewLocationData(){
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);
        
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                Looper.myLooper()
        );
        
      }
    
    
    /**
     * Unregisters the one-shot callback so a fix arriving after destruction does not add a marker.
     */
    @Override
    protected void onDestroy() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        super.onDestroy();
    }

    /**
     * Adds a marker at the device's location: without permissions it asks for them, with location
     * services off it opens the settings screen, otherwise it uses the last known fix.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
       if (checkPermissions()) {
          if (isLocationEnabled()) {
    
            mFusedLocationClient.getLastLocation().addOnCompleteListener(
                    new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                          // Without a cached last location a fresh single update is requested, and
                          // mLocationCallback places the marker when it arrives.
                          Location location = task.getResult();
                          if (location == null  ) {
                              requestNewLocationData();
                          } else {
                              // New markers are numbered size plus one, matching the numbering
                              // btn_clear produces.
                              String newKey = ""+ (markersTmp.size()+1);
                              Marker marker = addMarker(new LatLng(location.getLatitude(), location.getLongitude()) , newKey);
                              markersTmp.put(newKey, marker);
                          }
                        }
                    }
            );
          } else {
            // Sends the user to the system location settings; the marker is not added until the
            // button is pressed again.
            Toast.makeText(this, "Please turn on your location...", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
          }
        } else {
          // Requesting the permission
          requestPermissions();
        }
      }
    
}
