/*
 * Shows a member's profile screen with personal and share details, a profile photo and an EAN-13
 * barcode, plus tiles that open the member's land, crop, livestock and bank-account lists. On
 * creation it reads the cached customer JSON for the member id and tenant number, loads the server
 * base URLs and the financial years from the local NoSQL store, and fires a service call whose
 * reply comes back as a broadcast. ReceivefromMemberDtls parses that reply and passes its parts to
 * loadMemberDetails, loadmemberImage and GenerateBarcode. It also caches the details in the
 * application object, so the next launch can show them before a reply arrives. loadingUrlData has
 * to run before the service calls, since webAddr and wurl are passed to them and webAddr is
 * prefixed to image paths.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.MemberBankAccListActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.MemberCropListActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.MemberLandListActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.MemberLiveStockListActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FPOMemberDetailsActivity extends AppCompatActivity {

    /**
     * Application object holding the shared DB, the cached customer JSON and the last member
     * details received.
     */
    private MainApplication mainApp;
    DBUtilities db;
    Spinner financial_year;
    ConstraintLayout crt_lands,crt_crops,crt_live_stocks,crt_bnk;
    ImageView profile_image, barcode_disp,drw;
    TextView barcode_nm, barcode_id;
    private Context ctx;
    Activity act;
    File mediaStorageDir;
    /**
     * Customer record taken from the application; it supplies kin_no, the tenant fields and
     * membr_id.
     */
    JSONObject jobjCust = new JSONObject();
    /**
     * Tenant number, sent as tenant_no in the request built by syncAllSalesDatawithoutsync.
     */
    String  kin_no = "";
    /**
     * Tenant id and number from the customer record, set only when both keys exist.
     */
    String ifpo_tenant_id = "";
    String ifpo_teneant_no = "";
    /**
     * Broadcast action for the profile reply; the same string is both passed to the service call
     * and registered for ReceivefromMemberDtls, so the two uses must stay equal.
     */
    String  item_get_member_profile_service = "ifpo.load.member.data.profile";
    /**
     * Action registered for ReceivefromMemberImage.
     */
    String  item_get_member_profile_image_service = "ifpo.load.member.data.profile.image";

    /**
     * Request code sent with the location permission request.
     */
    int PERMISSION_ID = 44;

    /**
     * Base server URL read from the local store; image paths are appended to it, and it stays ""
     * until loadingUrlData finds a row.
     */
    String webAddr="";
    String wurl="";

    /**
     * Active financial-year rows read by loadYear.
     */
    JSONArray jArryFinance=new JSONArray ();
    /**
     * Member id from the customer record; it stays 0 when either tenant key is missing, and 0 is
     * then sent as membr_id.
     */
    int membr_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fpomember_details);
        mainApp = (MainApplication) getApplication();
        db=mainApp.getDB();
        Util.setLanguageForm(mainApp,db,mainApp.getApplicationContext());
        ctx=this;
        act=this;
        jobjCust=mainApp.getJoBJCustomer();
        financial_year = findViewById(R.id.financial_year);
        crt_lands = findViewById(R.id.crt_lands);
        crt_crops = findViewById(R.id.crt_crops);
        crt_live_stocks = findViewById(R.id.crt_live_stocks);
        crt_bnk = findViewById(R.id.crt_bnk);
        profile_image = findViewById(R.id.profile_image);
        barcode_nm = findViewById(R.id.barcode_nm);
        barcode_id = findViewById(R.id.barcode_id);
        barcode_disp = findViewById(R.id.barcode_disp);
        drw = findViewById(R.id.drw);
        // If both location permissions are held but no location provider is on, the user is sent
        // to system settings; otherwise the permissions are requested. The screen keeps loading in
        // either case.
        if (checkPermissions()) {
            if (!isLocationEnabled()) {
                Toast.makeText(this, "Please turn on your location...", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        } else {
            requestPermissions();
        }
        loadYear();
        kin_no = Util.parseString(jobjCust, "kin_no");
        // All three values are read only when both tenant keys exist, so a record with just one of
        // them leaves all three at their defaults.
        if (jobjCust.has("ifpo_tenant_id")&&jobjCust.has("ifpo_teneant_no")){
            ifpo_tenant_id= Util.parseString(jobjCust, "ifpo_tenant_id");
            ifpo_teneant_no= Util.parseString(jobjCust, "ifpo_teneant_no");
            membr_id = Util.parseInt(jobjCust, "membr_id");
        }

        IntentFilter brf = new IntentFilter();
        brf.addAction(item_get_member_profile_service);
        // Receivers are registered before the service call so that a quick reply is not missed;
        // RECEIVER_NOT_EXPORTED limits them to broadcasts from this app.
        ContextCompat.registerReceiver(this, ReceivefromMemberDtls, brf, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter brf1 = new IntentFilter();
        brf1.addAction(item_get_member_profile_image_service);
        ContextCompat.registerReceiver(this, ReceivefromMemberImage, brf1, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The URLs are loaded first because the sync passes webAddr and wurl on to the service.
        loadingUrlData();
        syncAllSalesDatawithoutsync();
        // Shows the details cached from an earlier reply right away; a later broadcast reply
        // overwrites them.
        JSONObject jobj = mainApp.getMemberDetails();
        if(jobj!=null&&jobj.length()>0){
            loadMemberDetails(jobj);
        }

        drw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });
        // Each of the four tiles opens its list screen with no extras, so those screens must find
        // the member on their own.
        crt_lands.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(FPOMemberDetailsActivity.this, MemberLandListActivity.class);
                startActivity(ii);

            }
        });
        crt_crops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent ii = new Intent(FPOMemberDetailsActivity.this, MemberCropListActivity.class);
                startActivity(ii);

            }
        });
        crt_live_stocks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent ii = new Intent(FPOMemberDetailsActivity.this, MemberLiveStockListActivity.class);
                startActivity(ii);

            }
        });
        crt_bnk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent ii = new Intent(FPOMemberDetailsActivity.this, MemberBankAccListActivity.class);
                startActivity(ii);

            }
        });




    }

    /**
     * Copies url and wurl from the first active "all_fpo_urls_data" row matched on key2 into
     * webAddr and wurl. When no row comes back, getJSONObject(0) throws and the catch leaves both
     * fields as they were, so on a first run they stay "".
     */
    public void  loadingUrlData(){

        try{

            JSONArray jarr = new JSONArray();
            try {

                JSONObject req = new JSONObject();
                req.put("type", "all_fpo_urls_data");
                req.put("status", "ACT");
                jarr = db.getNOSQLDataDynQry("key2", req, null, null);
                JSONObject jobj = jarr.getJSONObject(0);
                // An empty first row also leaves both fields unchanged.
                if (jobj.length() > 0) {
                    webAddr = Util.parseString(jobj, "url");
                    wurl = Util.parseString(jobj, "wurl");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one request from membr_id and kin_no (as tenant_no) and sends it to two device
     * services along with the current webAddr and wurl. onCreate and then onResume both call this,
     * so opening the screen sends each request twice.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject jreq = new JSONObject();
        JSONObject jreqPlnd = new JSONObject();
        try {


            jreq.put("membr_id", membr_id);
            jreq.put("tenant_no", kin_no);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jreqPlndLst = new JSONObject();
        String lastTs = DBUtilities.getValue4Key("dnode_get_master_member_holder_data_for_device_last_sync_ts");
        if (lastTs != null) {
            try {
                jreqPlndLst.put("last_ts", Long.parseLong(lastTs));
                jreqPlndLst.put("tenant_no", kin_no);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The reply to this call is broadcast under item_get_member_profile_service, which
        // ReceivefromMemberDtls listens for. The financial-year call below passes no action, so
        // no receiver in this screen gets its reply.
        new Util().callComplexServiceReturnIntigration(FPOMemberDetailsActivity.this, null, null, "dnode_get_master_member_holder_data_for_device", item_get_member_profile_service, null, jreq, jreqPlnd, mainApp, true,webAddr,wurl);

        new Util().callComplexServiceReturnIntigration(FPOMemberDetailsActivity.this, null, null, "dnode_get_master_financial_year_data_for_device_g2h", null, null, jreq, jreqPlnd, mainApp, true,webAddr,wurl);



    }
    /**
     * Fills the financial-year spinner from active "financial_year_g2h" rows matched on key1 and
     * selects the last entry. Rows without financial_year are skipped, so the list can be shorter
     * than the row count.
     */
    private  void loadYear(){
        JSONObject req = new JSONObject();
        try {
            req.put("type","financial_year_g2h");
            req.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jArryFinance = db.getNOSQLDataDynQry("key1", req, null,null);
        JSONArray jdis = new JSONArray();
        ArrayList fin_year = new ArrayList();
        for (int i=0;i<jArryFinance.length();i++) {
            try {
                JSONObject jobjfin = jArryFinance.getJSONObject(i);
                if(jobjfin.has("financial_year")) {
                    fin_year.add(Util.parseString(jobjfin, "financial_year"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {

            jdis = new JSONArray(fin_year);
            Util.setDropDown(jdis, financial_year, getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<String> yearList = new ArrayList<String>();
        for(int i = 0;i<jdis.length();i++) {
            try {
                yearList.add(jdis.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This adapter replaces whatever adapter setDropDown installed, so the spinner ends up
        // showing yearList in simple_list_item_1 rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(),
                android.R.layout.simple_list_item_1, yearList);
        financial_year.setAdapter(adapter);
        // Selects the last year in list order; with three years this is index 2.
        financial_year.setSelection(jdis.length()-1);
    }
    @Override
    public void onResume() {
        super.onResume();
        syncAllSalesDatawithoutsync();
        loadingUrlData();
        loadYear();
    }
    private final BroadcastReceiver ReceivefromMemberDtls = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The reply is a JSON string in the "response" extra. arr, arr_img and arr_barcode are
            // each handled on their own, using only their first element, so one reply can update
            // any mix of details, photo and barcode.
            try {
                String responseBody = intent.getStringExtra("response");
                JSONObject json = null;

                if (responseBody != null) {
                    json = new JSONObject(responseBody);

                    if (json.has("arr")) {
                        JSONArray jarr = Util.parseJSONArray(json,"arr");
                        JSONObject jitm = Util.parseJSONObject(jarr,0);
                        if (jitm.length() > 0) {
                            // Caching here is what lets onCreate show these details on the next
                            // launch before a new reply arrives.
                            mainApp.setMemberDetails(jitm);
                            loadMemberDetails(jitm);
                        }

                    }

                    if (json.has("arr_img")) {
                        JSONArray jarr = Util.parseJSONArray(json,"arr_img");
                        JSONObject jitm = Util.parseJSONObject(jarr,0);
                        if (jitm.length() > 0) {
                            loadmemberImage(jitm);
                        }

                    }
                    if (json.has("arr_barcode")) {
                        JSONArray jarr = Util.parseJSONArray(json,"arr_barcode");
                        JSONObject jitm = Util.parseJSONObject(jarr,0);
                        if (jitm.length() > 0) {
                            GenerateBarcode(jitm);
                        }

                    }


                }
            } catch (Exception e) {
                // A reply that fails to parse is logged and dropped; any parts already applied
                // before the failure stay on screen.
                e.printStackTrace();
            }
        }
    };

    private final BroadcastReceiver ReceivefromMemberImage = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies on the image action carry an image record under arr, the same kind of record
            // that arr_img carries in the profile reply.
            try {
                String responseBody = intent.getStringExtra("response");
                JSONObject json = null;

                if (responseBody != null) {
                    json = new JSONObject(responseBody);

                    if (json.has("arr")) {
                        JSONArray jarr = Util.parseJSONArray(json,"arr");
                        JSONObject jitm = Util.parseJSONObject(jarr,0);
                        if (jitm.length() > 0) {
                            loadmemberImage(jitm);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private void loadmemberImage(JSONObject jreq) {
        try{
            // Both file_name and med_fname must be non-empty, but only med_fname is used to find
            // the photo.
            if(jreq.has("file_name")&&!jreq.getString("file_name").isEmpty()&& jreq.has("med_fname")&&!jreq.getString("med_fname").isEmpty()){
                String filePath=jreq.getString("med_fname");
                // Only the last path segment is used to look up a local copy, so "media/p/abc.jpg"
                // is looked for as abc.jpg in the app's files directory.
                String filename=filePath.substring(filePath.lastIndexOf("/")+1);
                mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), filename);
                // Use the locally stored copy if present, otherwise fetch from the server
                if(!mediaStorageDir.exists()){
                    // The URL is webAddr joined directly to the path, with no separator added, so
                    // a slash must come from one of the two.
                    String url = webAddr+filePath;
                    Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(profile_image);
                } else {
                    profile_image.setImageURI(Uri.fromFile(mediaStorageDir));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies from reaching views of a destroyed activity; any failure
        // here is logged instead of thrown.
        try {
            unregisterReceiver(ReceivefromMemberDtls);
            unregisterReceiver(ReceivefromMemberImage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Binds the member record's short keys to the profile views, looking the views up again on
     * every call.
     */
    private void loadMemberDetails(JSONObject jobj){
        TextView pan,nm,member_no,frm_cat,frm_typ,sh_no,sh_unt,fmy_no,cntct_no,income,addr,adhr_no,addr_loc;
        LinearLayout ly_shrdtls;

        pan=findViewById(R.id.pan);
        nm=findViewById(R.id.member_name);
        member_no=findViewById(R.id.mbr_no);
        frm_cat=findViewById(R.id.frmr_cat);
        frm_typ=findViewById(R.id.frmr_typ);
        sh_no=findViewById(R.id.shr_no);
        sh_unt=findViewById(R.id.shr_unt);
        fmy_no=findViewById(R.id.fmy_no);
        cntct_no=findViewById(R.id.member_phone);
        income=findViewById(R.id.income);
        addr=findViewById(R.id.address);
        adhr_no=findViewById(R.id.adhaar_no);
        addr_loc=findViewById(R.id.addr_loc);
        ly_shrdtls=findViewById(R.id.ly_shrdtls);
            if(jobj!=null) {
                addr.setText(Util.parseString(jobj,"mem_adr"));
                nm.setText(Util.parseString(jobj,"nm"));
                cntct_no.setText(Util.parseString(jobj,"cn"));
                adhr_no.setText(Util.parseString(jobj,"adhr"));
                // Village, ds and state are joined with slashes, so values A, B and C show as "A /
                // B / C".
                addr_loc.setText(String.format("%s / %s / %s", Util.parseString(jobj, "vil"), Util.parseString(jobj, "ds"), Util.parseString(jobj, "state")));
                pan.setText(Util.parseString(jobj,"pan"));
                member_no.setText(Util.parseString(jobj,"memb_seq_no"));
                frm_cat.setText(Util.parseString(jobj,"frmr_cat"));
                frm_typ.setText(Util.parseString(jobj,"frmr_typ"));
                // The share section is shown only when is_shareholder equals yes in any case; any
                // other value hides it and leaves the share fields untouched.
                if(Util.parseString(jobj,"is_shareholder").equalsIgnoreCase("yes"))
                {
                    ly_shrdtls.setVisibility(View.VISIBLE);
                    sh_no.setText(Util.parseString(jobj,"shr_no"));
                    sh_unt.setText(Util.parseString(jobj,"shr_unt"));
                } else {
                    ly_shrdtls.setVisibility(View.GONE);
                }
                // Units are appended as text, so a family count of 4 shows as "4 Members" and an
                // income of 12000 as "12000 Rs.".
                fmy_no.setText(Util.parseString(jobj,"fmy_no")+" Members");
                income.setText(Util.parseString(jobj,"income")+" Rs.");
            }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts as back, and the event is still passed to the superclass.
        if (item.getItemId()==android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Draws barcode_id as a 500 by 150 pixel EAN-13 image and also shows the id as text. Encoding
     * throws for an id that EAN-13 cannot represent, such as one containing letters.
     */
    public void GenerateBarcode(JSONObject jobj){
        barcode_id.setText(Util.parseString(jobj,"barcode_id"));
        BitMatrix bitMatrix = null;

        String barcodeId = Util.parseString(jobj,"barcode_id");
        try {
            bitMatrix = new MultiFormatWriter().encode(barcodeId, BarcodeFormat.EAN_13, 500,150);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Render the encoded EAN-13 matrix into a black/white bitmap
        Bitmap bmp = Bitmap.createBitmap(500,150, Bitmap.Config.ARGB_8888);
        // Each matrix cell becomes one pixel; the matrix was requested at the bitmap's exact size,
        // so the indexes line up.
        for (int i = 0; i < 500; i++) {
            for (int j = 0; j < 150; j++) {
                bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
            }
        }
        if(bmp!= null){
            barcode_disp.setImageBitmap(bmp);
        }
    }

    /**
     * Asks for coarse and fine location together under PERMISSION_ID.
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_ID
        );
    }

    /**
     * True only when both location permissions are granted; if either is missing, onCreate asks
     * for both again.
     */
    private boolean checkPermissions() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Location counts as on when either the GPS or the network provider is enabled.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

}
