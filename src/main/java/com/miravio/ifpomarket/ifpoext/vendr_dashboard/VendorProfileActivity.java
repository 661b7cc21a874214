/*
 * Shows a vendor's profile for editing, saves changes and returns the updated record. The form is
 * filled from the customer JSON held by MainApplication, and the map gets a draggable marker from
 * the stored default address, or from a geocoded address when the geo button is tapped. A profile
 * image comes from a capture activity or a document picker and is kept as a byte array. On save
 * the form is checked, then sent as JSON with the base64 image and the marker coordinates through
 * Util.callDirectComplexService under an action string. The reply comes back as a broadcast on
 * that same action to a receiver registered in onCreate and unregistered in onDestroy.
 */
package com.miravio.ifpomarket.ifpoext.vendr_dashboard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorProfileActivity extends AppCompatActivity implements GoogleMap.OnMarkerClickListener {
    private static final String TAG = "IFPOAddBroadcaActivity";
    private static final int REQUEST_CODE = 1;
    private GoogleMap googleMap;
    private DBUtilities db = null;
    EditText cust_name, cust_mobile,cust_email,cust_district,cust_address;
    ImageView cust_image;
    /**
     * Action string used both as the receiver's IntentFilter action and as the action passed to
     * the service call, so the reply reaches ReceivefromComplexService.
     */
    String cmplx_list_service = "ifpo.send.profile";
    JSONObject jObjItem = null;
    /**
     * Marker whose position sendData sends as lat/lon. It is reassigned by the geo button, by the
     * default-address lookup and by the end of a drag. While null, no coordinates are sent.
     */
    Marker marker = null;
    private Bitmap bitmap;
    private Activity act;
    private Toolbar app_bar;
    Context ctx;
    JSONObject joBJCustomer;
    LinearLayoutCompat ly_prog;
    TextView user_mobile,user_email,user_district,user_address;
    Button update_profile ;
    TextView back_button,add_profile_image,tv_attch,tv_file_nm;
    AppCompatButton btn_geo;
    private MainApplication mainApp = null;
    /**
     * Request code for the document picker, matched in onActivityResult; the capture activity uses
     * 999.
     */
    int FilePick = 123;
    /**
     * Image state shared by the pickers and sendData. Only byteArray is sent, as cust_img. f_name,
     * f_type and type record what was picked.
     */
    byte[] byteArray = null;
    String f_name = null;
    String f_type = null;
    String type = null;
    ImageView imageView;
    private RelativeLayout reltv=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_profile);
        // Asks for fine location when it is missing; the request is asynchronous, so setup below
        // goes on without waiting for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
            } else {
                //No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
            }
        }
        // ctx and act are read later by listeners, validation toasts and the service call.
        ctx=this;
        act=this;
        mainApp = (MainApplication) this.getApplication();
        db = mainApp.getDB();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        IntentFilter filter = new IntentFilter();
        filter.addAction(cmplx_list_service);
        // Registered not-exported, so the receiver only gets broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, ReceivefromComplexService, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        joBJCustomer=mainApp.getJoBJCustomer();
        // Must run before the setText calls below, because it assigns the EditText fields they
        // use.
        loadWidget();
        // The map arrives asynchronously, so googleMap stays null until onMapReady runs.
        addGoogleMap();
        cust_name.setText(Util.parseString(joBJCustomer,"cmpny_nm"));
        cust_email.setText(Util.parseString(joBJCustomer,"email_id"));
        cust_mobile.setText(Util.parseString(joBJCustomer,"mob_no"));
        cust_district.setText(Util.parseString(joBJCustomer,"dist"));
        cust_address.setText(Util.parseString(joBJCustomer,"address"));
        findViewById(R.id.btn_geo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Geocodes the current address text. A null result means no match and only
                    // shows a toast.
                    JSONObject jLoc = Util.getLocationFromAddress(cust_address.getText().toString(), ctx);
                    if(jLoc == null){
                        Toast.makeText(ctx,"Unable to find Geo Tag Try Different Address", Toast.LENGTH_LONG).show();
                        return;
                    }
                  // marker now points at the geocoded spot, so a later save sends these
                  // coordinates. The example JSON needs numeric "lat" and "lon" keys, or a
                  // JSONException is printed.
                  marker =  addMarker(new LatLng(jLoc.getDouble("lat"), jLoc.getDouble("lon")), "Location");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Binds the form views and wires the save, add-image and back buttons. The user_* TextViews
     * are looked up but nothing here sets their text.
     */
    private void loadWidget() {
        cust_name = (EditText) findViewById(R.id.cust_name);
        user_email = (TextView) findViewById(R.id.user_email);
        user_mobile = (TextView) findViewById(R.id.user_mobile);
        add_profile_image = (TextView) findViewById(R.id.add_profile_image);
        user_district = (TextView) findViewById(R.id.user_district);
        user_address = (TextView) findViewById(R.id.user_address);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);
        update_profile = (Button) findViewById(R.id.update_profile);
        cust_email = (EditText) findViewById(R.id.cust_email);
        cust_mobile = (EditText) findViewById(R.id.cust_mobile);
        cust_district = (EditText) findViewById(R.id.cust_district);
        cust_address = (EditText) findViewById(R.id.cust_address);
        cust_image = (ImageView) findViewById(R.id.cust_image);
        back_button = (TextView) findViewById(R.id.back_button);
        update_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendData();
            }
        });
        add_profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyPermissions();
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
     * Map setup runs only once, while googleMap is still null.
     */
    private void addGoogleMap()
    {
        if (googleMap == null)
        {
            SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // Get GoogleMap from SupportMapFragment
            supportMapFragment.getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(GoogleMap mMap)
                {
                    // Keeping the map in a field lets addMarker and the geo button add markers
                    // later.
                    googleMap = mMap;
                    googleMap.clear();
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                        @Override
                        public void onMarkerDragStart(Marker marker1) {
                        }

                        @Override
                        public void onMarkerDrag(Marker marker1) {
                        }

                        @Override
                        public void onMarkerDragEnd(Marker marker1) {
                            // Keeping the dragged marker means sendData sends the point where the
                            // user dropped it.
                            marker = marker1;
                        }
                    });

                    try {
                        JSONObject query = new JSONObject();
                        query.put("type", "default_address");
                        query.put("status", "ACT");
                        // Looks up stored rows with type default_address and status ACT, sorted by
                        // key1, and uses the first one. If the list is empty or lacks lat/lon, the
                        // exception is caught and no starting marker is placed.
                        JSONArray addrList = db.getNOSQLDataDynQryWithSort("key1", query);
                        JSONObject jAddr = addrList.getJSONObject(0);
                        JSONObject qry = new JSONObject();
                        Map<String, String> lookup_val = new HashMap<String, String>();

                        marker =   addMarker(new LatLng(jAddr.getDouble("lat"), jAddr.getDouble("lon")), "Location");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Overrides the activity's own onMarkerClick for this map. A clicked marker is
                    // redrawn with an orange icon showing its title.
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker arg0) {
                            IconGenerator iconFactory = new IconGenerator(VendorProfileActivity.this);
                            iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                            arg0.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(arg0.getTitle())));
                            HashMap<String, String> lookup_val = new HashMap<String, String>();

                            iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                            arg0.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(arg0.getTitle())));
                            // Returning true consumes the click, so the Maps API skips its default
                            // camera move and info window.
                            return true;
                        }
                    });
                }
            });
        }
    }


    /**
     * Opens the image dialog only when storage read, storage write and camera are all granted;
     * otherwise it asks for all three with request code 1, and the user taps again after granting.
     */
    private void verifyPermissions() {
        Log.d(TAG, "verifyPermissions: asking user for permissions");
        String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this.getApplicationContext(),permissions[1]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this.getApplicationContext(),permissions[2]) == PackageManager.PERMISSION_GRANTED) {
            dialogAddImages();
        }else{
            ActivityCompat.requestPermissions(this, permissions, 1 );
        }
    }
    /**
     * Offers capture, file pick or cancel. Each pick option clears the previous file state first,
     * so if the new pick is abandoned, sendData sends no image.
     */
    private void dialogAddImages() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Documents");
        builder.setItems(items, new DialogInterface.OnClickListener() {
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
     * Opens the app's capture screen for result 999; onActivityResult reads the picture from its
     * "byteArray" extra.
     */
    private void checkImage() {
        Intent intent = new Intent(this, CapturedImageViewActivity.class);
        intent.putExtra("pic_name", "User_Profile_Pic");
        intent.putExtra("isColor",true);
        startActivityForResult(intent, 999);
    }
    /**
     * Accepts any MIME type from openable sources. With no app able to handle the chooser, only a
     * toast is shown.
     */
    private void galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    FilePick);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Turns a picked document into byteArray, f_name and f_type, and shows a preview. A null
     * Intent does nothing.
     */
    private void onSelectFromGalleryResult(Intent data) {


        if (data != null) {
            // Generic file icon, shown when the picked bytes are not a decodable image.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_black);
            String uriString = FilePath.getRealPath(this, data.getData());
            Log.i("TAG", "Selected File Path:" + uriString);

            // FilePath.getRealPath may fail to resolve the content URI. A null or empty path stops
            // here.
            if (uriString == null || uriString.equals("")) {
                Toast.makeText(this, "Cannot find the file.Please select the file again.", Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(uriString);
            // Integer division in KB. For example, 1,049,599 bytes gives 1024 and passes, while
            // 1,049,600 gives 1025 and is rejected.
            long kb=file.length()/1024;
            if(kb>1024)
            {
                Toast.makeText(this, "File Size Cant be More then 1 MB.Please select the file again.", Toast.LENGTH_SHORT).show();
                return;
            }
            byteArray = Util.fileToByteArry(file);
            if(byteArray == null){
                Toast.makeText(this, "Cannot find the file.Please select the file again.", Toast.LENGTH_SHORT).show();
                return;
            }
            f_name = file.getName();
            // Drops the last extension only, e.g. "photo.v2.png" becomes "photo.v2".
            if (f_name.lastIndexOf(".") != -1) {
                f_name =  f_name.substring(0, f_name.lastIndexOf("."));
            }

            // Takes the text after the last dot of the full path, e.g. "png". With no dot, the
            // index is -1 + 1 = 0, and the whole path is used.
            f_type = uriString.substring(uriString.lastIndexOf(".") + 1);
            // A null decode means a non-image document. The bytes are still kept for sending, but
            // the preview shows the icon.
            Bitmap bmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            if (bmap == null) {
                cust_image.setImageBitmap(bm);
                return;
            }
            // Scales to the view's current size, which is only known after layout.
            cust_image.setImageBitmap(Bitmap.createScaledBitmap(bmap, cust_image.getWidth(),
                    cust_image.getHeight(), false));
        }
    }
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Capture result: only used when the "byteArray" extra is present. Any failure, such as a
        // missing bundle or undecodable bytes, is caught and printed, so the previous image state
        // may partly stay.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            try {
                Bundle extras = data.getExtras();
                if (data.hasExtra("byteArray")) {
                    byteArray = extras.getByteArray("byteArray");
                    long length = extras.getLong("length");
                    f_name = "Camera Image";
                    f_type = "jpg";
                    type = "image";
                    Bitmap bmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    cust_image.setImageBitmap(Bitmap.createScaledBitmap(bmap, cust_image.getWidth(),
                            cust_image.getHeight(), false));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (requestCode == FilePick && resultCode == RESULT_OK) {
            onSelectFromGalleryResult(data);
        }else if (resultCode != RESULT_CANCELED) {

            // getting an image from gallery or camera
            if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
                bitmap = (Bitmap) data.getExtras().get("data");

                // converting bitmap to drawable
                BitmapDrawable drawable = new BitmapDrawable(bitmap);

                // setBackground exists only from API 16, so older devices use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    cust_image.setBackgroundDrawable(drawable);
                } else {
                    cust_image.setBackground(drawable);
                }

            }
        }
    }
    /**
     * Adds a red, draggable marker whose icon shows the tag text and animates the camera to it.
     * The caller stores the returned marker; earlier markers stay on the map.
     */
    public Marker addMarker(LatLng position, String tag){
        IconGenerator iconFactory = new IconGenerator(this);
        // The icon's anchor comes from the same generator, so the marker points at the position
        // rather than at the image corner.
        iconFactory.setStyle(IconGenerator.STYLE_RED);

        Marker marker = googleMap.addMarker(new MarkerOptions().
                icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(tag))).
                position(position).
                draggable(true).
                anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV()));

        // The title is set so the click listener can redraw the icon with the same text.
        marker.setTitle(tag);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(position)      // Sets the center of the map to location user
                .zoom(19)                   // Sets the zoom
                .bearing(90)                // Sets the orientation of the camera to east
                .build();                   // Creates a CameraPosition from the builder
        // 1500 ms animation to zoom 19 with bearing 90.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1500, null);

        return  marker;
    }
    /**
     * Util.isEmpty is given each field with the message for it. A false result stops validation in
     * the order email, mobile, district, address, name.
     */
    public boolean checkValidation() {

        if (!Util.isEmpty(cust_email, "Enter Email"))
            return false;
        if (!Util.isEmpty(cust_mobile, "Enter Mobile No."))
            return false;
        if (!Util.isEmpty(cust_district, "Enter District"))
            return false;
        if (!Util.isEmpty(cust_address, "Enter Address"))
            return false;
        if (!Util.isEmpty(cust_name, "Enter Name"))
            return false;

        // District also fails on the literal "Select", case-insensitive, with its own toast.
        String district = cust_district.getText().toString();
        if (!district.equalsIgnoreCase("Select") && !district.isEmpty()) {
            return true;
        }
        Toast.makeText(act, "Please Enter District ", Toast.LENGTH_SHORT).show();
        return false;
    }
    /**
     * Expects a "response" JSON string whose "allentity" value is itself a JSON string. When that
     * inner object has "success", it saves the returned "cus" value as the cust_obj setting,
     * resets the application's customer object, shows the message and closes the screen.
     */
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String resp_data = intent.getStringExtra("response");
                if (resp_data != null) {
                    JSONObject joComplex = new JSONObject(resp_data);
                    if (joComplex.has("allentity")) {
                        JSONObject jo = new JSONObject(joComplex.getString("allentity"));
                        if (jo.has("success")) {
                            db.insertSettingNameValue("cust_obj",""+jo.getString("cus"));
                            mainApp.resetJoBJCustomer();
                            Toast.makeText(context, jo.getString("success"), Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                    }
                }
                // Any reply without the expected keys gets this toast. Parse failures only print a
                // stack trace and show nothing.
                Toast.makeText(context, "Please Try Again", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Nothing is sent unless checkValidation passes.
     */
    public void sendData() {
        if (!checkValidation()) {
            return;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("email_id",cust_email.getText().toString());
            jo.put("cmpny_nm",cust_name.getText().toString());
            jo.put("mob_no",cust_mobile.getText().toString());
            jo.put("dist",cust_district.getText().toString());
            jo.put("address",cust_address.getText().toString());
            // org.json removes a key put with a null value, so without a picked file the payload
            // has no cust_img key. NO_WRAP keeps the base64 on one line.
            jo.put("cust_img",byteArray == null ? null : Base64.encodeToString(byteArray, Base64.NO_WRAP));
            // Tenant comes from a string resource, and ts is the current epoch time in
            // milliseconds.
            jo.put("tenant", getBaseContext().getResources().getString(R.string.tenant));
            jo.put("ts", new Date().getTime());
            // The sequence number comes from the profile loaded in onCreate, not from the form.
            jo.put("_seq_no", Util.parseString(joBJCustomer,"_seq_no"));
            jo.put("typ","edit_profile");
            // Coordinates are only added once a marker exists.
            if(marker != null){
                LatLng latLng = marker.getPosition();
                jo.put("lat", latLng.latitude);
                jo.put("lon", latLng.longitude);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Passes the action string, so the service's reply is broadcast back to
            // ReceivefromComplexService. ly_prog and reltv are handed over as views for the call;
            // reltv is null here.
            new Util().callDirectComplexService(act, ly_prog,reltv, "edit_vendor_profile_data", cmplx_list_service, null, null, null, mainApp, jo);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // Only defers to the default back handling, which finishes the activity.
        super.onBackPressed();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the refresh menu; only the home item is handled below.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
           // The toolbar's home item closes the screen; the event is still passed to super.
           finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy() {
        try {
            // Pairs with the registration in onCreate. Any failure to unregister is caught so
            // super.onDestroy still runs.
            this.unregisterReceiver(this.ReceivefromComplexService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
