/*
 * Lets the user record a produce purchase: pick a category and an item in separate picker
 * activities, choose unit, farming type and variety from spinners filled from the local store,
 * type a quantity and description, and send it to a remote save service. syncMasterData asks five
 * master-data services for changes since stored timestamps, passing item_list_service as the reply
 * action. The receiver for that action rebuilds the spinners through setDropdown. sendData
 * validates the form and builds one JSON payload from the form, the picked item record, the
 * matching item master row and the stored customer object. The save reply comes back on
 * cmplx_list_service. Both receivers are registered in onCreate and unregistered in onDestroy, and
 * jObItem, jObCat and itemCatg carry picker results across to sendData.
 */
package com.miravio.ifpomarket.ifpoext;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOPostEditProduceSales extends AppCompatActivity {

  /**
   * Holds this activity so the anonymous listeners and the Util calls can reach it.
   */
  Activity act;
  TextView cat_nm, item_nm;
  Spinner item_msr_unit, frmng_typ, variety;
  AppCompatButton btn_send, btn_exit;
  EditText qty, desc;
  /**
   * These codes tell the two picker results apart in onActivityResult, so they must stay distinct.
   */
  int CAT_REQUEST_CODE = 310, ITEM_REQUEST_CODE = 321;
  MainApplication mainApp;
  DBUtilities db;
  private androidx.appcompat.widget.Toolbar app_bar;
  private LinearLayoutCompat ly_prog = null;
  private RelativeLayout reltv = null;
  /**
   * Broadcast actions: syncMasterData passes item_list_service as the reply action of each
   * master-data call, and sendData passes cmplx_list_service for the save call; each receiver
   * below is registered for one of them.
   */
  String item_list_service = "ifpo.item.list";
  String cmplx_list_service = "ifpo.send.purchase";
  /**
   * Rebuilds the spinners from the local store on every master-data broadcast instead of parsing
   * the broadcast payload.
   */
  private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
    @Override
    public void onReceive(Context c, Intent i) {
      try {
        setDropdown();
        String jsonarray_str = i.getStringExtra("data");
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  };

  /**
   * Handles the save reply. "allentity" with "success" shows the message and closes the screen,
   * and with "error" shows the message and keeps the form open. A null response or missing keys
   * falls through to the generic retry toast, while malformed JSON goes to the catch and shows
   * nothing.
   */
  private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
    @Override
    public void onReceive(Context c, Intent i) {
      try {
        String response = i.getStringExtra("response");
        if (response != null) {
          JSONObject result = new JSONObject(response);
          if (result.has("allentity")) {
            JSONObject complexsuccess =
                new JSONObject(result.getString("allentity"));
            if (complexsuccess.has("success")) {
              Toast.makeText(c, complexsuccess.getString("success"),
                             Toast.LENGTH_LONG).show();
              finish();
              // Returning here skips the generic retry toast after success.
              return;
            } else if (complexsuccess.has("error")) {
              Toast.makeText(c, complexsuccess.getString("error"),
                             Toast.LENGTH_LONG).show();
              return;
            }
          }
        }
        Toast.makeText(c, "Please Try Again", Toast.LENGTH_LONG).show();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  };

  /**
   * jObItem is the record returned by the item picker and jObCat the one from the category picker;
   * both start empty. itemCatg is the last chosen category name, used to filter the item picker
   * and to detect a category change.
   */
  JSONObject jObItem = new JSONObject(), jObCat = new JSONObject();
  String itemCatg;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ifpo_produce_purchase);
    act = this;
    cat_nm = findViewById(R.id.cat_nm);
    app_bar = findViewById(R.id.app_bar);
    setSupportActionBar(app_bar);
    item_nm = findViewById(R.id.item_nm);
    item_msr_unit = findViewById(R.id.item_msr_unit);
    frmng_typ = findViewById(R.id.frmng_typ);
    variety = findViewById(R.id.variety);
    ly_prog = findViewById(R.id.ly_prog);
    qty = findViewById(R.id.qty);
    desc = findViewById(R.id.desc);
    // The cast requires the manifest to use MainApplication as the application class.
    mainApp = (MainApplication)getApplicationContext();
    db = mainApp.getDB();
    IntentFilter iff = new IntentFilter();
    iff.addAction(item_list_service);
    registerReceiver(ReceivefromService, iff);
    // A separate filter per receiver means each one hears only its own action.
    iff = new IntentFilter();
    iff.addAction(cmplx_list_service);
    registerReceiver(ReceivefromComplexService, iff);
    btn_exit = findViewById(R.id.btn_exit);
    btn_exit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    btn_send = findViewById(R.id.btn_send);
    btn_send.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendData();
      }
    });
    JSONObject jObCatag = new JSONObject();
    try {
      jObCatag.put("type", "catagory_master");
      jObCatag.put("status", "ACT");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Counts active categories in the local store; with none, master data is fetched before the
    // first fill. setDropdown still runs at once, so the spinners can stay empty until a broadcast
    // arrives, and onResume calls syncMasterData again right after onCreate.
    JSONArray catList =
        db.getNOSQLDataDynDistinctQry("key1", "key1", jObCatag);
    if (catList.length() == 0) {
      syncMasterData();
    }
    setDropdown();
    cat_nm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent catListIntent = new Intent(IFPOPostEditProduceSales.this,
                                          GetMasterCategoryListAdapter.class);
        startActivityForResult(catListIntent, CAT_REQUEST_CODE);
      }
    });
    item_nm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent itemLstIntent =
            new Intent(act, GetMasterItemsListAdapter.class);
        // itemCatg is null until a category has been chosen.
        itemLstIntent.putExtra("category", itemCatg);
        startActivityForResult(itemLstIntent, ITEM_REQUEST_CODE);
      }
    });
  }

  /**
   * Builds one request per master list with last_ts set to -1 when no timestamp is stored for that
   * list, or else the stored string parsed as a long, e.g. "42" becomes 42. A non-numeric stored
   * value throws NumberFormatException, which the JSONException catches here do not handle.
   */
  public void syncMasterData() {
    JSONObject js_catlst = new JSONObject();
    JSONObject js_itmlst = new JSONObject();
    JSONObject js_unitlst = new JSONObject();
    JSONObject js_frmnglst = new JSONObject();
    JSONObject js_varietylst = new JSONObject();
    String cat_ts =
        DBUtilities.getValue4Key("get_catagory_for_dvc_last_sync_ts");
    String item_ts =
        DBUtilities.getValue4Key("get_item_for_dvc_last_sync_ts");
    String unit_ts =
        DBUtilities.getValue4Key("get_unit_for_dvc_last_sync_ts");
    String frmng_ts =
        DBUtilities.getValue4Key("get_farm_typ_for_dvc_last_sync_ts");
    String variety_ts =
        DBUtilities.getValue4Key("get_variety_for_dvc_last_sync_ts");

    try {
      // The -1 default is written first and overwritten only when a timestamp exists.
      js_unitlst.put("last_ts", -1);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (unit_ts != null) {
      try {
        js_unitlst.put("last_ts", Long.parseLong(unit_ts));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    try {
      js_frmnglst.put("last_ts", -1);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (frmng_ts != null) {
      try {
        js_frmnglst.put("last_ts", Long.parseLong(frmng_ts));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    try {
      js_varietylst.put("last_ts", -1);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (variety_ts != null) {
      try {
        js_varietylst.put("last_ts", Long.parseLong(variety_ts));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    try {
      js_catlst.put("last_ts", -1);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (cat_ts != null) {
      try {
        js_catlst.put("last_ts", Long.parseLong(cat_ts));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    try {
      js_itmlst.put("last_ts", -1);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (item_ts != null) {
      try {
        js_itmlst.put("last_ts", Long.parseLong(item_ts));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // All five calls share the reply action item_list_service, so each reply triggers
    // ReceivefromService independently of the others.
    new Util().callComplexServiceReturn(
        act, ly_prog, reltv, "get_catagory_for_dvc", item_list_service, null,
        js_catlst, null, mainApp, false);
    new Util().callComplexServiceReturn(
        act, ly_prog, reltv, "get_unit_for_dvc", item_list_service, null,
        js_unitlst, null, mainApp, false);
    new Util().callComplexServiceReturn(
        act, ly_prog, reltv, "get_farm_typ_for_dvc", item_list_service, null,
        js_frmnglst, null, mainApp, false);
    new Util().callComplexServiceReturn(
        act, ly_prog, reltv, "get_variety_for_dvc", item_list_service, null,
        js_varietylst, null, mainApp, false);
    new Util().callComplexServiceReturn(
        act, ly_prog, reltv, "get_item_for_dvc", item_list_service, null,
        js_itmlst, null, mainApp, false);
  }

  /**
   * For each master type, fetches the distinct key1 values of active records and loads them into
   * the matching spinner.
   */
  public void setDropdown() {
    JSONObject jCatag = new JSONObject();
    try {
      jCatag.put("type", "catagory_master");
      jCatag.put("status", "ACT");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    JSONArray jCatagAr =
        db.getNOSQLDataDynDistinctQry("key1", "key1", jCatag);
    JSONObject jUnit = new JSONObject();
    try {
      jUnit.put("type", "unit_master");
      jUnit.put("status", "ACT");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    JSONArray jUnitAr =
        db.getNOSQLDataDynDistinctQry("key1", "key1", jUnit);
    // The spinner entries come straight from the distinct key1 list for that type.
    Util.setDropDown(jUnitAr, item_msr_unit, this);
    JSONObject jFrm = new JSONObject();
    try {
      jFrm.put("type", "frmng_typ_master");
      jFrm.put("status", "ACT");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    JSONArray jFrmAr =
        db.getNOSQLDataDynDistinctQry("key1", "key1", jFrm);
    Util.setDropDown(jFrmAr, frmng_typ, this);
    JSONObject jVariety = new JSONObject();
    try {
      jVariety.put("type", "variety_master");
      jVariety.put("status", "ACT");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    JSONArray jVarietyAr =
        db.getNOSQLDataDynDistinctQry("key1", "key1", jVariety);
    Util.setDropDown(jVarietyAr, variety, this);
  }
  public void sendData() {
    // Nothing is built or sent when validation fails.
    if (!checkValidation())
      return;
    JSONObject finalData = new JSONObject();

    try {
      finalData.put("cat_nm", cat_nm.getText().toString());
      finalData.put("item_nm", item_nm.getText().toString());
      finalData.put("item_msr_unit",
                    item_msr_unit.getSelectedItem().toString());
      // The item sequence and file fields come from jObItem, which is an empty object when no item
      // has been picked.
      finalData.put("_item_seq_no", Util.parseLong(jObItem, "_seq_no"));
      finalData.put("_item_seq_fmt_id",
                    Util.parseString(jObItem, "_seq_fmt_id"));
      finalData.put("file_name", Util.parseString(jObItem, "file_name"));
      finalData.put("med_fname", Util.parseString(jObItem, "med_fname"));
      finalData.put("thumb_fname", Util.parseString(jObItem, "thumb_fname"));
      finalData.put("raw_fname", Util.parseString(jObItem, "raw_fname"));

      // The "Select" placeholder, matched case-insensitively, is sent as an empty string, so an
      // unchosen farming type or variety goes out as "".
      String frmng = frmng_typ.getSelectedItem().toString();
      String frmingval = "";
      if(frmng.equalsIgnoreCase("Select")){
        frmingval = "";
      }else{
        frmingval = frmng;
      }
      String var = variety.getSelectedItem().toString();
      String varietyval = "";
      if(var.equalsIgnoreCase("Select")){
        varietyval = "";
      }else{
        varietyval = var;
      }

      finalData.put("frmng_typ", frmingval);
      finalData.put("variety", varietyval);
      finalData.put("qty", qty.getText().toString());
      finalData.put("desc", desc.getText().toString());
      finalData.put("tenant", getBaseContext().getResources().getString(R.string.tenant));
      // Submission time in milliseconds since the epoch.
      finalData.put("ts", new Date().getTime());

      // Image file names from the matching item master record
      try {
        // Looks up the active item master row by category as key1 and item as key2. When one is
        // found, its four file names replace those copied from jObItem above; otherwise the
        // jObItem values stay. Errors here are caught locally, so the payload is still sent.
        JSONObject jObMast = new JSONObject();
        jObMast.put("type", "item_master");
        jObMast.put("key1", cat_nm.getText().toString());
        jObMast.put("key2", item_nm.getText().toString());
        jObMast.put("status", "ACT");
        JSONArray jMast = db.getNOSQLDataDynQry(
            "key2", jObMast, null, null);
        if (jMast.length() > 0) {
          JSONObject jObMast1 = new JSONObject(jMast.getString(0));
          finalData.put("file_name",
                        Util.parseString(jObMast1, "file_name"));
          finalData.put("raw_fname",
                        Util.parseString(jObMast1, "raw_fname"));
          finalData.put("thumb_fname",
                        Util.parseString(jObMast1, "thumb_fname"));
          finalData.put("med_fname",
                        Util.parseString(jObMast1, "med_fname"));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // For Customer Information
      String lg_obj = DBUtilities.getValue4Key("cust_obj");
      // Without a stored customer object, no customer or location fields are added.
      JSONObject lg_obj_json = new JSONObject();
      if (lg_obj != null) {
        try {
          lg_obj_json = new JSONObject(lg_obj);
          // mob_no is written twice. The value from dvc_dtls at the later line replaces the
          // top-level one whenever both parse and it is not blank.
          finalData.put("mob_no", Util.parseString(lg_obj_json, "mob_no"));
          // State, district, address, name and coordinates come from the nested dvc_dtls object,
          // while the customer sequence fields come from the top level.
          JSONObject jObDvc = Util.parseJSONObject(lg_obj_json, "dvc_dtls");
          finalData.put("state", Util.parseString(jObDvc, "state"));
          finalData.put("dis", Util.parseString(jObDvc, "dist"));
          String dvc_mob_no = Util.parseString(jObDvc, "mob_no");
          if (dvc_mob_no != null && !dvc_mob_no.trim().isEmpty()) {
            finalData.put("mob_no", dvc_mob_no);
          }
          finalData.put("address", Util.parseString(jObDvc, "address"));
          finalData.put("cust_name", Util.parseString(jObDvc, "cust_name"));
          finalData.put("lat", Util.parseDouble(jObDvc, "lat"));
          finalData.put("lon", Util.parseDouble(jObDvc, "lon"));

          finalData.put("_cust_seq_fmt_id", Util.parseString(lg_obj_json, "_seq_fmt_id"));
          finalData.put("_cust_seq_no", Util.parseLong(lg_obj_json, "_seq_no"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

    } catch (JSONException e) {
      // Execution continues after this catch, so a partly filled payload is still sent.
      e.printStackTrace();
    }

    // Seeds the url and tenant settings from string resources when they are missing or blank,
    // before the service call runs.
    if (DBUtilities.getValue4Key("url") == null ||
        DBUtilities.getValue4Key("url").trim().isEmpty()) {
      String url = getBaseContext().getResources().getString(R.string.url);
      db.insertSettingNameValue("url", url);
    }
    if (DBUtilities.getValue4Key("tenant") == null ||
        DBUtilities.getValue4Key("tenant").trim().isEmpty()) {
      String tenant =
          getBaseContext().getResources().getString(R.string.tenant);
      db.insertSettingNameValue("tenant", tenant);
    }
    try {
      // The reply arrives on cmplx_list_service and is handled by ReceivefromComplexService.
      new Util().callDirectComplexService(act, ly_prog, reltv,
                                          "ifpo_save_purchase_produce_items_data",
                                          cmplx_list_service, null, null,
                                          null, mainApp, finalData);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Checks run in order and stop at the first failure, so quantity errors show first. Util.isNull
   * and Util.isEmpty signal failure by returning false, while Util.isNotSelected signals it by
   * returning true. Description, farming type and variety are not checked.
   */
  public boolean checkValidation() {
    if (Util.getDouble(qty.getText().toString()) == 0) {
      qty.setError("Please Enter valid Quantity");
      return false;
    }
    if (!Util.isNull(cat_nm, "Please select Category")) {
      return false;
    }
    if (!Util.isNull(item_nm, "Please select Item")) {
      return false;
    }
    if (Util.isNotSelected(item_msr_unit, "Select Unit", this, null)) {
      return false;
    }
    if (!Util.isEmpty(qty, "Enter Quantity")) {
      return false;
    }

    return true;
  }
  @Override
  protected void onDestroy() {
    // If the first unregister throws, the second is skipped and the exception is only logged.
    try {
      unregisterReceiver(ReceivefromService);
      unregisterReceiver(ReceivefromComplexService);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.refresh, menu);
    return true;
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home closes the screen and the sync item reruns syncMasterData; both still fall through to
    // the superclass handler.
    int id = item.getItemId();
    if (id == android.R.id.home) {
      finish();
    }
    if (id == R.id.sync) {
      syncMasterData();
    }

    return super.onOptionsItemSelected(item);
  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode,
                                  Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only successful picker results are used; cancelled pickers leave the current selection as it
    // was.
    if (resultCode == RESULT_OK) {
      if (requestCode == ITEM_REQUEST_CODE) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          // Proceeds when the item picker's extras contain itm_obj, whose JSON replaces jObItem
          // and supplies the shown item name.
          if ((Objects.requireNonNull(data.getExtras()).toString() != null ||
               data.getExtras().toString() != "") &&
              data.getExtras().containsKey("itm_obj")) {
            try {
              jObItem = new JSONObject(data.getStringExtra("itm_obj"));
              item_nm.setText(jObItem.getString("item_nm"));
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      } else if (requestCode == CAT_REQUEST_CODE) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          if ((Objects.requireNonNull(data.getExtras()).toString() != null ||
               data.getExtras().toString() != "") &&
              data.getExtras().containsKey("cat_obj")) {
            try {
              jObCat = new JSONObject(data.getStringExtra("cat_obj"));
              cat_nm.setText(jObCat.getString("cat_nm"));
              // A change of category, e.g. from "Fruits" to "Vegetables", clears the picked item
              // and its record. Picking the same category again keeps them.
              if (!jObCat.getString("cat_nm").equals(itemCatg)) {
                jObItem = new JSONObject();
                item_nm.setText("");
              }
              itemCatg = jObCat.getString("cat_nm");
              // Open the item picker for the chosen category right away
              Intent itemLstIntent =
                  new Intent(act, GetMasterItemsListAdapter.class);
              try {
                itemLstIntent.putExtra("category", jObCat.getString("cat_nm"));
                startActivityForResult(itemLstIntent, ITEM_REQUEST_CODE);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    }
  }


  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every return to the foreground, including after each picker closes, so each return
    // sends the five master-data requests again.
    syncMasterData();
  }
}
