/*
 * Shows and edits one customer's profile: name, email, mobile, district, address, a photo and a
 * draggable map marker. onCreate reads the customer JSON from the intent extra "json", starts a
 * background data sync, fills the form from that JSON and loads the photo from locally stored user
 * records, while the map is set up asynchronously. Two broadcast receivers link the screen to its
 * remote calls: the sync reply on item_list_service reloads the photo, and the profile-save reply
 * on cmplx_list_service stores the returned customer and closes the screen. sendData gathers the
 * form fields and the current marker position into one request. The marker field is written by the
 * initial placement, the geocode button and the drag listener and read by sendData, so whichever
 * wrote it last decides the coordinates sent.
 */
package com.miravio.ifpomarket.ifpoext.userprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.maps.android.ui.IconGenerator;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.CapturedImageViewActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.FilePath;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements OnMarkerClickListener, but addGoogleMap gives the map an anonymous
 * listener, so taps on markers are handled there and not by onMarkerClick at the end of the class.
 */
public class FPOProfileActivity extends AppCompatActivity implements GoogleMap.OnMarkerClickListener {
    Context ctx;
    private Activity act;
    private MainApplication mainApp;
    private DBUtilities db;
    private Toolbar app_bar;
    private GoogleMap googleMap;
    TextView tv_attch, tv_file_nm,user_district;
    private Bitmap bitmap;
    private File mediaStorageDir;
    /**
     * Customer record passed in by the caller, used to prefill the form, place the first marker
     * and supply _seq_no for the save request.
     */
    JSONObject joBJCustomer;
    private String _cust_seq_no, _seq_fmt_id;
    ImageView imageView;
    TextView user_email,cust_district;
    TextInputEditText cust_email,cust_address;
    TextView user_mobile;
    TextInputEditText cust_mobile;
    LinearLayoutCompat ly_prog;
    TextView cust_name,user_address;
    Button update_profile;
    /**
     * Broadcast action that carries the reply to the profile save started in sendData.
     */
    String cmplx_list_service = "ifpo.send.profile";
    JSONObject jObjItem = null;
    /**
     * Broadcast action that carries the reply to the data sync started in syncUserData.
     */
    String item_list_service = "ifpo.item.list";
    TextView back_button;
    ImageView cust_image;
    /**
     * Marker whose position sendData sends; it stays null if the customer has no saved lat/lon and
     * no geocode or drag has happened.
     */
    Marker marker = null;
    AppCompatButton btn_geo ;
    /**
     * Request code for the file chooser; the camera screen uses 999.
     */
    int FilePick = 123;
    /**
     * Pending attachment: byteArray holds the file bytes, f_name the base name without extension,
     * f_type the extension, and type is "image" or "doc" depending on the dialog choice.
     */
    byte[] byteArray = null;
    String f_name = null, f_type = null, type = null;
    private RelativeLayout reltv = null;
    private static final String TAG = "IFPOAddBroadcaActivity";
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f_p_o_profile);

        ctx = this;
        act = this;
        mainApp = (MainApplication) getApplication();
        db = mainApp.getDB();
        addGoogleMap();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        IntentFilter iintentFilter = new IntentFilter();
        iintentFilter.addAction(item_list_service);
        // The sync's reply reloads the photo from the stored user records.
        ContextCompat.registerReceiver(this, ReceivefromService, iintentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(cmplx_list_service);
        // The receivers are removed in onDestroy.
        ContextCompat.registerReceiver(this, ReceivefromComplexService, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // If the extra is not valid JSON, the error is only printed and joBJCustomer and
        // _cust_seq_no stay as they were, null on a fresh activity.
        try {
            joBJCustomer = new JSONObject(getIntent().getStringExtra("json"));
            _cust_seq_no = joBJCustomer.getString("_cust_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The sync reply arrives later by broadcast, so loadUserData below draws only on what is
        // already stored.
        syncUserData();
        // Must run before loadUserData and the setText calls below, which use the views it binds.
        loadWidget();

        loadUserData();

        cust_name.setText(Util.parseString(joBJCustomer, "cust_name"));
        cust_email.setText(Util.parseString(joBJCustomer, "email_id"));
        cust_mobile.setText(Util.parseString(joBJCustomer, "mob_no"));
        cust_district.setText(Util.parseString(joBJCustomer, "dis"));
        cust_address.setText(Util.parseString(joBJCustomer, "address"));

        // Geocodes the typed address and adds a marker there; it does nothing until onMapReady has
        // set googleMap, because addMarker draws on it. Older markers stay on the map, but marker
        // now points at the new one.
        findViewById(R.id.btn_geo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleMap == null) {
                    return;
                }
                try {
                    JSONObject jgeo = Util.getLocationFromAddress(cust_address.getText().toString(), ctx);
                    if (jgeo == null) {
                        Toast.makeText(ctx, "Unable to find Geo Tag Try Different Address", Toast.LENGTH_LONG).show();
                    } else {
                        marker = addMarker(new LatLng(jgeo.getDouble("lat"), jgeo.getDouble("lon")), "Location");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the stored "all_user_data" records with status ACT for this customer and shows the
     * photo from the last match, preferring a file already in app storage over a download.
     */
    private void loadUserData() {
        try {
            JSONObject jo_param = new JSONObject();
            jo_param.put("type", "all_user_data");
            jo_param.put("status", "ACT");
            jo_param.put("key1", _cust_seq_no);

            // Exact match: getNOSQLDataDynQry matches by LIKE, so user 1 would also match 11, 21, ...
            JSONArray ja_ui = DBUtilities.getNOSQLDataDynQryWthTSjArry("key1", jo_param, null);
            JSONObject jo_ui = new JSONObject();
            // keeps the last matching record
            for (int i = 0; i < ja_ui.length(); i++) {
                jo_ui = ja_ui.getJSONObject(i);
            }
            try {
                // The photo is drawn only when file_name is set; url_thumb_fname is tried first,
                // then thumb_fname. If file_name is set but both are empty, the image is left
                // unchanged.
                if (jo_ui.has("file_name") && !jo_ui.getString("file_name").isEmpty()) {
                    if (jo_ui.has("url_thumb_fname") && !jo_ui.getString("url_thumb_fname").isEmpty()) {
                        String curl = jo_ui.getString("url_thumb_fname");
                        // The local copy is looked up by the last path segment only, e.g.
                        // ".../img/p1.jpg" gives files/p1.jpg.
                        String n = curl.substring(curl.lastIndexOf("/") + 1);
                        mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), n);
                        // Without a local copy, the placeholder is shown first and Glide replaces
                        // it when the download finishes, caching on disk.
                        if (!mediaStorageDir.exists()) {
                            cust_image.setImageResource(R.drawable.ic_ifpo_nw);
                            Glide.with(ctx).load(curl).diskCacheStrategy(DiskCacheStrategy.ALL).into(cust_image);
                        } else {
                            cust_image.setImageURI(Uri.fromFile(mediaStorageDir));
                        }
                    } else if (jo_ui.has("thumb_fname") && !jo_ui.getString("thumb_fname").isEmpty()) {
                        String n = jo_ui.getString("thumb_fname");
                        n = n.substring(n.lastIndexOf("/") + 1);

                        mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), n);
                        if (!mediaStorageDir.exists()) {
                            cust_image.setImageResource(R.drawable.ic_ifpo_nw);
                            // Here the URL is the stored "url" setting followed by the full
                            // thumb_fname, while the local check above used only its last segment:
                            // "u/7/p.jpg" checks files/p.jpg but downloads url + "u/7/p.jpg".
                            String nw_n = jo_ui.getString("thumb_fname");
                            String curl = DBUtilities.getValue4Key("url");
                            curl = curl + nw_n;
                            Glide.with(ctx).load(curl).diskCacheStrategy(DiskCacheStrategy.ALL).into(cust_image);
                        } else {
                            cust_image.setImageURI(Uri.fromFile(mediaStorageDir));
                        }
                    }
                } else {
                    // Also reached when no record matched, because jo_ui is then the empty object
                    // created above.
                    cust_image.setImageResource(R.drawable.ic_ifpo_nw);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Shows how many records matched as a toast, so 0 means the placeholder path was
            // taken.
            Toast.makeText(act, String.valueOf(ja_ui.length()), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests all customer data for this device, excluding the app's own sequence number; the
     * reply is broadcast on item_list_service, which ReceivefromService turns into a loadUserData
     * call.
     */
    public void syncUserData() {
        JSONObject jObjin = new JSONObject();
        try {
            jObjin.put("exempt_seq_no", mainApp.getSeqNo());
            jObjin.put("type", "customer");
            new Util().callComplexServiceReturn(act, ly_prog, null, "get_all_cust_vendor_data_for_dvc", item_list_service, null, jObjin, null, mainApp, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same geocode-and-mark step as the btn_geo handler, but without its map check, so it needs
     * onMapReady to have run first.
     */
    public void updateLoc() {
        try {
            JSONObject jgeo = Util.getLocationFromAddress(cust_address.getText().toString(), ctx);
            if (jgeo == null) {
                Toast.makeText(ctx, "Unable to find Geo Tag Try Different Address", Toast.LENGTH_LONG).show();
            } else {
                marker = addMarker(new LatLng(jgeo.getDouble("lat"), jgeo.getDouble("lon")), "Location");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadWidget() {
        cust_name = (TextView) findViewById(R.id.cust_name);
        user_email = (TextView) findViewById(R.id.user_email);
        user_mobile = (TextView) findViewById(R.id.user_mobile);
        user_district = (TextView) findViewById(R.id.user_district);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);
        update_profile = (Button) findViewById(R.id.update_profile);
        cust_email = (TextInputEditText) findViewById(R.id.cust_email);
        cust_mobile = (TextInputEditText) findViewById(R.id.cust_mobile);
        cust_district = (TextView) findViewById(R.id.cust_district);
        cust_address= (TextInputEditText) findViewById(R.id.cust_address);
        cust_image = (ImageView) findViewById(R.id.cust_image);
        back_button = (TextView) findViewById(R.id.back_button);

        // Only this handler is set on update_profile, and it closes the screen.
        update_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
back_button.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        onBackPressed();
    }
});
    }

    /**
     * The map arrives through a callback, so googleMap stays null until onMapReady runs; code that
     * draws on it must check for null or run after that.
     */
    private void addGoogleMap() {
        if (googleMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mapsout) {
                    googleMap = mapsout;
                    // Removes any markers left on the map before the customer's marker is placed.
                    googleMap.clear(); //clear old markers
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                        @Override
                        public void onMarkerDragStart(Marker marker) {

                        }

                        @Override
                        public void onMarkerDrag(Marker marker) {

                        }

                        // Dragging the marker makes the dropped position the one sendData sends.
                        @Override
                        public void onMarkerDragEnd(Marker _marker) {
                            marker = _marker;
                        }
                    });
                    // Places the customer's saved location; if lat or lon is missing, the
                    // exception is printed and marker stays null.
                    try {
                        marker = addMarker(new LatLng(joBJCustomer.getDouble("lat"), joBJCustomer.getDouble("lon")), "Location");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Redraws a tapped marker as an orange bubble with its title; returning true
                    // consumes the tap, so the map's default tap behaviour does not run.
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(final Marker markerOut) {
                            IconGenerator iconFactory = new IconGenerator(FPOProfileActivity.this);
                            iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                            markerOut.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(markerOut.getTitle())));

                            new HashMap<>();
                            iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                            markerOut.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(markerOut.getTitle())));
                            return true;
                        }
                    });
                }
            });
        }
    }

    /**
     * Lets the user take a photo or pick a file; both choices clear any pending attachment first.
     * Choices are matched by their label text, so changing a label in items means changing the
     * matching comparison too.
     */
    private void dialogAddImages() {

        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Documents");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    f_name = null;
                    f_type = null;
                    byteArray = null;
                    type = "image";
                    checkImage();
                } else if (items[item].equals("Choose from Library")) {
                    f_name = null;
                    f_type = null;
                    byteArray = null;
                    type = "doc";
                    galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Opens the in-app camera screen with request code 999 and asks for a colour picture named
     * "User_Profile_Pic".
     */
    private void checkImage() {
        Intent intent = new Intent(this, CapturedImageViewActivity.class);
        intent.putExtra("pic_name", "User_Profile_Pic");
        intent.putExtra("isColor", true);
        startActivityForResult(intent, 999);
    }

    /**
     * Accepts any MIME type and only openable content; if no app can handle the request, a toast
     * is shown.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FilePick);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns a chosen file into the pending attachment; each rejection shows a toast and leaves the
     * fields as the dialog left them.
     */
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_black);
            String path = FilePath.getRealPath(this, data.getData());
            Log.i("TAG", "Selected File Path:" + path);
            if (path == null || path.equals("")) {
                Toast.makeText(this, "Cannot find the file.Please select the file again.", Toast.LENGTH_SHORT).show();
                return;
            } else {
                File file = new File(path);
                // Integer division in KB: 1,049,599 bytes gives 1024 and is accepted, while
                // 1,049,600 bytes gives 1025 and is rejected.
                long fileSizeInKB = file.length() / 1024;
                if (fileSizeInKB > 1024) {
                    Toast.makeText(this, "File Size Cant be More then 1 MB.Please select the file again.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    byteArray = Util.fileToByteArry(file);
                    if (byteArray == null) {
                        Toast.makeText(this, "Cannot find the file.Please select the file again.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String fileName = file.getName();
                    f_name = file.getName();
                    // For "/x/report.pdf", f_name becomes "report" and f_type "pdf".
                    f_name = f_name.substring(0, f_name.lastIndexOf("."));
                    f_type = path.substring(path.lastIndexOf(".") + 1);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    /**
     * Adds a draggable red bubble labelled with code at latlng and animates the camera there at
     * zoom 19 with bearing 90 over 1500 ms. It does not remove earlier markers; callers store the
     * returned marker.
     */
    public Marker addMarker(LatLng latlng, String code) {


        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setStyle(IconGenerator.STYLE_RED);

        MarkerOptions markerOptions = new MarkerOptions().
                icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(code))).
                position(latlng).
                draggable(true).
                anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

        Marker marker = googleMap.addMarker(markerOptions);
        marker.setTitle(code);
        CameraPosition cp = CameraPosition.builder().target(latlng).zoom(19).bearing(90).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 1500, null);

        return marker;
    }


    /**
     * Reply to syncUserData: reloads the photo from the records the sync stored, ignoring the
     * intent's contents.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadUserData();
        }
    };

    /**
     * Reply to sendData: "response" must hold JSON whose "allentity" is a JSON string with
     * "success" and "cus". On success the new customer is stored as the "cust_obj" setting, the
     * app's cached customer is reset and the screen closes.
     */
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String stringrecieved = intent.getStringExtra("response");
                if (stringrecieved != null) {
                    JSONObject jo = new JSONObject(stringrecieved);
                    if (jo.has("allentity")) {
                        jo = new JSONObject(jo.getString("allentity"));
                        if (jo.has("success")) {
                            // If "cus" is missing, getString throws before anything is stored, and
                            // the catch below shows no message.
                            db.insertSettingNameValue("cust_obj", "" + jo.getString("cus"));
                            mainApp.resetJoBJCustomer();
                            Toast.makeText(context, jo.getString("success"), Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                    }
                }
                // Reached when the response, "allentity" or "success" is missing.
                Toast.makeText(context, "Please Try Again", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                // Malformed JSON ends up here and is only printed, without a toast.
                e.printStackTrace();
            }

        }
    };
    /**
     * Builds the edit_profile request from the current field values, tenant, timestamp and the
     * customer's _seq_no, adding lat and lon only when a marker exists.
     */
    public void sendData() {
        JSONObject jObjectForServer = new JSONObject();
        try {
            jObjectForServer.put("email_id", cust_email.getText().toString());
            jObjectForServer.put("cust_name", cust_name.getText().toString());
            jObjectForServer.put("mob_no", cust_mobile.getText().toString());
            jObjectForServer.put("dist", cust_district.getText().toString());
            jObjectForServer.put("address", cust_address.getText().toString());
            jObjectForServer.put("tenant", getBaseContext().getResources().getString(R.string.tenant));
            // Milliseconds since the epoch at the moment of sending.
            jObjectForServer.put("ts", (new Date()).getTime());
            jObjectForServer.put("_seq_no", Util.parseString(joBJCustomer, "_seq_no"));
            jObjectForServer.put("typ", "edit_profile");
            if (marker != null) {
                LatLng p = marker.getPosition();
                jObjectForServer.put("lat", p.latitude);
                jObjectForServer.put("lon", p.longitude);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent even if building the payload failed partway.
        try {
            // The reply is broadcast on cmplx_list_service and handled by
            // ReceivefromComplexService.
            new Util().callDirectComplexService(act, ly_prog, reltv, "edit_user_profile_data", cmplx_list_service, null, null, null, mainApp, jObjectForServer);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen the same way as the back button.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered in onCreate; if the first unregister throws, the second
        // is skipped and the error is only printed.
        try {
            unregisterReceiver(ReceivefromComplexService);
            unregisterReceiver(ReceivefromService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Not registered with the map, so map taps do not reach this method.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
