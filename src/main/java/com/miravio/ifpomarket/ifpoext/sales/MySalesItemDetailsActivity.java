/*
 * Shows one sales post held by the application object, lists the purchase records stored against
 * it by other customers, and lets the user edit, delete or share the post or send a message about
 * a listed record. onCreate reads the post and the current customer from MainApplication, binds
 * the views, fills the list from the local store and registers four receivers, each on an action
 * string that is also passed to a Util service call or to the list adapter. Server replies arrive
 * as broadcasts: a list reply reloads from the store, a delete reply closes the screen on success,
 * the popup action opens the message panel, and a message reply hides that panel again. All four
 * receivers are unregistered in onDestroy.
 */
package com.miravio.ifpomarket.ifpoext.sales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.CustomProcpectsClientListAdapter;
import com.miravio.ifpomarket.ifpoext.IFPostEditProduceSalesDemo;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySalesItemDetailsActivity extends AppCompatActivity {
	TextInputEditText msg_body ;
	TextView btn_cncl;
	TextView emptyView;
	AppCompatButton btn_ok;
	Activity act;
	DBUtilities db;
	TextView item_nm;
	TextView item_price;
	TextView qty;
	TextView desc;
	TextView variety;
	TextView frmng_typ;
	RadioGroup rg_msgfor;
	ImageView edit,delete,share;

	private Toolbar app_bar;
	private RecyclerView upcm_apnt;
	MainApplication mainApp;
	private LinearLayoutCompat ly_prog = null;
	private RelativeLayout reltv = null;
	LinearLayout ly_pwd;
	/**
	 * These strings are both the actions the receivers listen on and the reply actions handed to
	 * the service calls. The list action is the same text MySalesItemsListActivity uses, so a list
	 * reply reaches every registered screen that listens on it.
	 */
	String item_list_service = "ifpo.item.list";
	String item_delete_service = "ifpo.item.delete";
	String item_msg_service = "ifpo.item.messge";
	String item_popup_service = "ifpo.popup.messge";
	/**
	 * Set by the list screen through setjOBJSaleItem before this screen starts; _item_seq_no and
	 * _cust_seq_no are read from it and from the customer object once, then used as query keys by
	 * loadSalesData.
	 */
	JSONObject jObjItem = null;
	String _item_seq_no,_cust_seq_no;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_sales_item_details);
		emptyView = (TextView) findViewById(R.id.empty_view);
		act = this;

		mainApp = (MainApplication) getApplicationContext();
		jObjItem = mainApp.getjOBJSaleItem();
		// With no selected post the screen closes at once. The return skips all view and receiver
		// setup, so the unregister calls in onDestroy fail on the first receiver, and that failure
		// is only logged.
		if(jObjItem == null){
			Toast.makeText(act, "Select Item Again" , Toast.LENGTH_LONG).show();
			finish();
			return;
		}else
		try {
			// A missing key only logs and leaves _item_seq_no null. JSONObject.put with a null
			// value drops the key, so loadSalesData then queries without key4.
			_item_seq_no = jObjItem.getString("_item_seq_no");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		db = mainApp.getDB();
		// The customer object is not null-checked; its "_seq_no" is the value loadSalesData
		// excludes through its key3 "!=" condition.
		JSONObject jObj = mainApp.getJoBJCustomer();
		try {
			_cust_seq_no = jObj.getString("_seq_no");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		app_bar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(app_bar);


		upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
		ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);
		ly_pwd = (LinearLayout) findViewById(R.id.ly_pwd);
		msg_body = (TextInputEditText) findViewById(R.id.msg_body);
		btn_cncl = (TextView) findViewById(R.id.btn_cncl);
		btn_ok = (AppCompatButton) findViewById(R.id.btn_ok);

		item_nm =  (TextView) findViewById(R.id.item_nm);
		item_price = (TextView) findViewById(R.id.item_price);
		qty = (TextView) findViewById(R.id.qty);
		desc = (TextView) findViewById(R.id.desc) ;
		variety =  (TextView) findViewById(R.id.variety);
		frmng_typ = (TextView) findViewById(R.id.frmng_typ);
		rg_msgfor = (RadioGroup) findViewById(R.id.rg_msgfor);

		edit = (ImageView) findViewById(R.id.edit);
		delete = (ImageView) findViewById(R.id.delete);
		share = (ImageView) findViewById(R.id.share);

		// Shows cached rows before any server reply. onResume runs loadSalesData again right after
		// onCreate, so the list is built twice on first open.
		loadSalesData();

		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The editor is opened and this screen finished, so pressing back in the editor
				// does not return here.
				startActivity(new Intent(MySalesItemDetailsActivity.this,IFPostEditProduceSalesDemo.class));
				finish();
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
	  	  builder.setMessage("Do You Want to Delete Post?");
	   	  builder.setCancelable(true);
	   	  builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	   	  @Override
	   	  public void onClick(DialogInterface dialog, int id) {
	   	  dialog.cancel();
				  JSONObject jsn = new JSONObject();
				  // Deletion is keyed on the post's "_seq_no", not on "_item_seq_no", and tagged
				  // with type "sales". The result comes back on item_delete_service to
				  // ReceivefromServiceDelete.
				  Long _seq_no = Util.parseLong(jObjItem, "_seq_no");
				  try {
					  jsn.put("_seq_no", _seq_no);
					  jsn.put("typ", "sales");
					  new Util().callDirectComplexService(act, ly_prog, reltv,
								"delete_fpo_produce_post_dtls", item_delete_service, null, null, null, mainApp, jsn);
				  } catch (JSONException e) {
					  e.printStackTrace();
				  }
	   	  }
	   	  });
	   	  builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	   	  @Override
	   	  public void onClick(DialogInterface dialog, int id) {
	   	  dialog.cancel();
			  }
	   	  });
	   	  AlertDialog alert = builder.create();
	   	  alert.show();
			}
		});

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// Builds a plain-text summary of the post from its fields and offers it to other
				// apps through ACTION_SEND; "cat_nm" is inserted both after the mobile number and
				// after the item name.
				String body = "Sales:\n"+"FPO/Company Name : "+Util.parseString(jObjItem,"cust_name")+"\nMobile : "+Util.parseString(jObjItem,"mob_no");
				sendIntent.putExtra(Intent.EXTRA_TEXT, body +" , "+Util.parseString(jObjItem,"cat_nm")+"\nItem Name : "+Util.parseString(jObjItem, "item_nm")+" , "+
						Util.parseString(jObjItem, "cat_nm")+ "\nPrice :   " +Util.parseString(jObjItem,"item_price")+" Rs. \n"+"Quantity : "+
						Util.parseString(jObjItem, "qty")+" "+Util.parseString(jObjItem,"item_msr_unit")+"\nDetails : "+Util.parseString(jObjItem,"descp")+"\nAddress : "+
						Util.parseString(jObjItem,"address")+" , "+Util.parseString(jObjItem,"dis")+" , "+Util.parseString(jObjItem,"state")+"\nContact : "+
						Util.parseString(jObjItem,"mob_no")+"\nPowered By : i-FPO Market [ produce-market.example ].");
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			}
		});

		IntentFilter ift2 = new IntentFilter();
		ift2.addAction(item_list_service);
		// RECEIVER_NOT_EXPORTED lets only broadcasts from inside this app reach these receivers.
		ContextCompat.registerReceiver(this, ReceivefromService, ift2, ContextCompat.RECEIVER_NOT_EXPORTED);

		IntentFilter ift4 = new IntentFilter();
		ift4.addAction(item_delete_service);
		ContextCompat.registerReceiver(this, ReceivefromServiceDelete, ift4, ContextCompat.RECEIVER_NOT_EXPORTED);

		IntentFilter ift5 = new IntentFilter();
		ift5.addAction(item_popup_service);
		ContextCompat.registerReceiver(this, ReceivefromOpenMsgPopup, ift5, ContextCompat.RECEIVER_NOT_EXPORTED);

		IntentFilter ift6 = new IntentFilter();
		ift6.addAction(item_msg_service);
		ContextCompat.registerReceiver(this, ReceivefromServiceMsg, ift6, ContextCompat.RECEIVER_NOT_EXPORTED);

		// showDetails fills the header from the same post. syncSalesDataProgress then requests
		// fresh purchase data without a progress view (null ly_prog), and its reply triggers
		// ReceivefromService.
		showDetails();
		syncSalesDataProgress();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.refresh, menu);
		return true;
	}
	@Override
	protected void onDestroy() {
		try {
			// All four calls share one try, so if the first throws, the remaining receivers are
			// not unregistered; the exception is only logged.
			unregisterReceiver(ReceivefromService);
			unregisterReceiver(ReceivefromServiceDelete);
			unregisterReceiver(ReceivefromOpenMsgPopup);
			unregisterReceiver(ReceivefromServiceMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// There is no break, so home falls through to the sync check, which does nothing
			// because the id differs.
			case android.R.id.home:
				finish();
		}
		// Unlike the call made from onCreate, this sync passes ly_prog so progress is shown.
		if(item.getItemId() == R.id.sync){
			syncSalesData();
		}
		return super.onOptionsItemSelected(item);
	}
	/************ Response from Server************/
	private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent input) {
			try{
				// The broadcast's payload is not read; the list is rebuilt from the local store.
				loadSalesData();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	private BroadcastReceiver ReceivefromServiceDelete = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent input) {
			try{
				// Success needs response, then "allentity" (read as a string and parsed again),
				// then "success". Example: {"allentity":"{\"success\":\"Deleted\"}"} toasts
				// "Deleted" and finishes. A null response, any other shape or a parse error falls
				// through to the failure toast.
				String jsonStr = input.getStringExtra("response");
				if(jsonStr != null)
				{
					JSONObject json = new JSONObject(jsonStr);
					if (json.has("allentity")) {
						JSONObject jObjServer = new JSONObject(json.getString("allentity"));
						if(jObjServer.has("success")){
							Toast.makeText(act, jObjServer.getString("success"), Toast.LENGTH_LONG).show();
							ly_pwd.setVisibility(View.GONE);
							finish();
							return;
						}
					}
				}

			}catch (Exception e){
				e.printStackTrace();
			}
			Toast.makeText(act, "Unable to Delete Please Try Again" , Toast.LENGTH_LONG).show();
		}
	};

	private BroadcastReceiver ReceivefromOpenMsgPopup = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent input) {
			try{
				String jsonStr = input.getStringExtra("response");
				if(jsonStr != null)
				{
					JSONObject json = new JSONObject(jsonStr);
					// The whole parsed response becomes the record the message is about:
					// loadMsgPopup reads its "_cust_seq_no" and sends it back in item_arry.
					loadMsgPopup(json);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * Same success test as delete, but the screen stays open. Only the popup is hidden, and
	 * msg_body is cleared.
	 */
	private BroadcastReceiver ReceivefromServiceMsg = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent input) {
			try{
				String jsonStr = input.getStringExtra("response");
				if(jsonStr != null)
				{
					JSONObject json = new JSONObject(jsonStr);
					if (json.has("allentity")) {
						JSONObject jObjServer = new JSONObject(json.getString("allentity"));
						if(jObjServer.has("success")){
							Toast.makeText(act, jObjServer.getString("success"), Toast.LENGTH_LONG).show();
							ly_pwd.setVisibility(View.GONE);
							msg_body.setText("");
							return;
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			Toast.makeText(act, "Unable to Send Please Try Again" , Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Queries the store for active "all_purchase_data" rows whose key4 equals this post's sequence
	 * number, adding key3 != current customer so the customer's own rows are left out. Each result
	 * is reparsed from its string form and flattened to a string map for the adapter. A new
	 * adapter and layout manager are set on every call, so scroll position is reset; any exception
	 * only logs and leaves the previous list shown.
	 */
	private void loadSalesData(){
		try{
			JSONObject jsnQry = new JSONObject();
			jsnQry.put("type", "all_purchase_data");
			jsnQry.put("key4",_item_seq_no);
			jsnQry.put("status","ACT");

			JSONArray jsnArry = new JSONArray();
			JSONObject js = new JSONObject();
			js.put("key", "key3");
			js.put("operator", "!=");
			js.put("val", _cust_seq_no);
			jsnArry.put(js);
			JSONArray jAryRslt =  DBUtilities.getNOSQLDataDynQryWthTSjArry("key5", jsnQry, jsnArry);
			List<HashMap<String, String>> data = new ArrayList<>();

			for (int k = 0; k < jAryRslt.length(); k++) {
				JSONObject job = new JSONObject("" + jAryRslt.get(k));
				HashMap<String, String> mapCust = Util.toMap(job);
				data.add(mapCust);
			}
			// emptyView is hidden when rows are found and shown again when a reload returns none.
			if(data.size()>0)
				emptyView.setVisibility(View.GONE);
			else
				emptyView.setVisibility(View.VISIBLE);

			// The adapter receives item_popup_service, the action ReceivefromOpenMsgPopup listens
			// on.
			CustomProcpectsClientListAdapter adapter = new CustomProcpectsClientListAdapter(data, item_popup_service,act,mainApp);
			RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act);
			upcm_apnt.setLayoutManager(mLayoutManager);
			upcm_apnt.setItemAnimator(new DefaultItemAnimator());
			upcm_apnt.setAdapter(adapter);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Requests "get_all_purchase_data_for_dvc" with an empty body and ly_prog as the progress
	 * view; the reply arrives on item_list_service.
	 */
	public void syncSalesData(){
		Util util = new Util();
		util.callComplexServiceReturn(act, ly_prog, reltv, "get_all_purchase_data_for_dvc", item_list_service, null, new JSONObject(), null, mainApp,false);
	}
	/**
	 * Same request as syncSalesData, but with no progress view.
	 */
	public void syncSalesDataProgress(){
		Util util = new Util();
		util.callComplexServiceReturn(act, null, reltv, "get_all_purchase_data_for_dvc", item_list_service, null, new JSONObject(), null, mainApp,false);
	}
	/**
	 * Reads the post again from MainApplication. getString throws on the first missing key, so
	 * every label after it keeps its layout text.
	 */
	public void showDetails() {
		JSONObject jObjItem = mainApp.getjOBJSaleItem();
		if(jObjItem == null){
			Toast.makeText(act, "Select Item Again" , Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		try{
			item_nm.setText("   "+jObjItem.getString("item_nm")+" , "+jObjItem.getString("cat_nm"));
			item_price.setText("   "+jObjItem.getString("item_price")+" / "+jObjItem.getString("item_msr_unit"));
			qty.setText("   "+jObjItem.getString("qty")+"  "+jObjItem.getString("item_msr_unit"));
			desc.setText("   "+jObjItem.getString("descp"));

		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * Each call rebinds both buttons, so OK always sends about the latest jObj. A blank or
	 * whitespace-only message or no radio choice stops before any request. to_id comes from the
	 * record's "_cust_seq_no"; from_id comes from the stored "cust_obj" and is left out when that
	 * value is absent. The reply is handled by ReceivefromServiceMsg.
	 */
	private void loadMsgPopup(final JSONObject jObj){
		ly_pwd.setVisibility(View.VISIBLE);
		btn_cncl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ly_pwd.setVisibility(View.GONE);
				msg_body.setText("");
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = msg_body.getText().toString();
				if(msg.trim().isEmpty()){
					msg_body.setError("Enter Message");
					return;
				}
				String tag = Util.getRadioString(rg_msgfor,act);
				if(tag.isEmpty()){
					Toast.makeText(act,"Select Message for" , Toast.LENGTH_LONG).show();
					return;
				}
				JSONObject jsnQry = new JSONObject();
				long _cust_seq_no = Util.parseLong(jObj, "_cust_seq_no");
				try {
					jsnQry.put("to_id", _cust_seq_no);
					String cust_obj = db.getValue4Key("cust_obj");
					if(cust_obj != null){
						JSONObject jObjFmrBsnss = new JSONObject(cust_obj);
						jsnQry.put("from_id", Util.parseLong(jObjFmrBsnss,"_seq_no"));
					}
					JSONArray jary =  new JSONArray();
					jary.put(jObj);
					jsnQry.put("item_arry", jary);
					jsnQry.put("msg_body", msg);
					jsnQry.put("tag", tag);
					new Util().callDirectComplexService(act, ly_prog, reltv,
							"insert_message_data", item_msg_service, null, null, null, mainApp, jsnQry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the list from the store on every return to the foreground, picking up rows
		// stored while the screen was hidden.
		loadSalesData();
	}
}
