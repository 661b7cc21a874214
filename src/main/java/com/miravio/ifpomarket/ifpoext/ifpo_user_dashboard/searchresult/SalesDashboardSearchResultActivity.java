/*
 * Shows the locally stored sale items that match a search query, lets the user add an item to the
 * cart, and lets the user send a message about an item. onCreate reads the query and an optional
 * "_tag" from the launching intent, fills the list through loadMySalesData, and registers one
 * receiver per service action. The item adapter reports an added item through a local broadcast,
 * and ReceivefromItemAdded sends it to the add_multi_cart service. That service's reply reaches
 * ReceivefromPlacedOrder, and an "error" reply can lead to a second request whose reply reaches
 * ReceivefromServiceReset. jsonItemData carries the last added item between these two steps.
 */
package com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.CustomItemMsgInfoCartAdapter;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesDashboardSearchResultActivity extends AppCompatActivity {
	/**
	 * Activity reference used as the Context for toasts, dialogs, adapters and every Util service
	 * call, including from inside anonymous listeners.
	 */
	Activity act;
	private Toolbar app_bar;
	private RecyclerView upcm_apnt;
	String _cust_seq_no;
	TextView emptyView;
	MainApplication mainApp;
	DBUtilities db;
	SearchView searchView;
	CustomItemMsgInfoCartAdapter mAdapter;
	/**
	 * Each action string below is registered in onCreate as the filter of the receiver that
	 * handles replies for the matching Util call.
	 */
	String item_list_service="ifpo.item.list.new";
	String item_msg_service="ifpo.item.messge.new";
	String item_popup_service="ifpo.popup.messge";
	/**
	 * Passed to the adapter and registered with LocalBroadcastManager rather than the context, so
	 * the two must use the same manager.
	 */
	String item_add_list="ifpo.item.add_SalesDashboardSearchResultActivity.new";
	String cmplx_plc_ordr_service="ifpo.item.add_SalesDashboardSearchResultActivity.cart.new";
	/**
	 * Progress view handed to service calls; syncSalesDataProgress passes null instead, so its
	 * refresh runs without this indicator.
	 */
	private LinearLayoutCompat ly_prog=null;
	/**
	 * Container of the message form that loadMsgPopup shows and that the cancel button or a
	 * successful send hides again.
	 */
	LinearLayout	ly_pwd;
	RadioGroup rg_msgfor;
	TextInputEditText msg_body;
	TextView btn_cncl;
	AppCompatButton btn_ok;
	private TextView textCartItemCount;
	String item_sale_list_service="ifpo.item.list";
	/**
	 * Query from the intent's "search" extra; it is used for the first list load, the toolbar
	 * subtitle and the search hint.
	 */
	String quesry="";
	String cmplx_plc_ordr_reset="ifpo.send.placedOrderReset.SalesDashboardSearchResultActivity.new";
	/**
	 * Stays "cust" unless the intent carries "_tag"; only "memb" changes the query type in
	 * loadMySalesData.
	 */
	String _tag="cust";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_dashboard_search_result);
		act = this;
		mainApp=(MainApplication)getApplicationContext();
		db = mainApp.getDB();
		// The customer object must be non-null here; a missing "_seq_no" raises JSONException,
		// which is only logged and leaves _cust_seq_no null.
		JSONObject jOBj=mainApp.getJoBJCustomer();
		try {
			_cust_seq_no=jOBj.getString("_seq_no");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		app_bar=(Toolbar)findViewById(R.id.app_bar);
		setSupportActionBar(app_bar);
		emptyView=(TextView)findViewById(R.id.empty_view);
		upcm_apnt=(RecyclerView)findViewById(R.id.upcm_apnts);
		ly_prog=(LinearLayoutCompat)findViewById(R.id.ly_small_prog);
		//reciive query
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras with a "search" entry; with no extras, bundle is null and
		// this line throws.
		quesry=bundle.getString("search");

		// hasExtra guards the override, so an intent without "_tag" keeps the default "cust".
		if (getIntent().hasExtra("_tag")) {
			_tag = bundle.getString("_tag");
		}

//set rec items
		loadMySalesData(quesry);
		app_bar.setSubtitle(quesry);
		app_bar.setSubtitleTextColor(getResources().getColor(R.color.white));

		ly_pwd=(LinearLayout)findViewById(R.id.ly_pwd);
		rg_msgfor=(RadioGroup)findViewById(R.id.rg_msgfor);
		msg_body=(TextInputEditText)findViewById(R.id.msg_body);
		btn_cncl=(TextView)findViewById(R.id.btn_cncl);
		btn_ok=(AppCompatButton)findViewById(R.id.btn_ok);


		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(item_list_service);
		// RECEIVER_NOT_EXPORTED limits these receivers to broadcasts sent from inside the app.
		ContextCompat.registerReceiver(this, ReceivefromService, filter1, ContextCompat.RECEIVER_NOT_EXPORTED);

		IntentFilter filter1x = new IntentFilter();
		filter1x.addAction(item_msg_service);
		ContextCompat.registerReceiver(this, ReceivefromServiceMsg, filter1x, ContextCompat.RECEIVER_NOT_EXPORTED);


		IntentFilter filter1xx = new IntentFilter();
		filter1xx.addAction(item_popup_service);
		ContextCompat.registerReceiver(this, ReceivefromOpenMsgPopup, filter1xx, ContextCompat.RECEIVER_NOT_EXPORTED);

		// The adapter is given item_add_list and the add event comes through
		// LocalBroadcastManager, so this receiver must be registered and unregistered through that
		// manager, not the context.
		LocalBroadcastManager.getInstance(this).registerReceiver(ReceivefromItemAdded, new IntentFilter(item_add_list));

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(cmplx_plc_ordr_service);
		ContextCompat.registerReceiver(this, ReceivefromPlacedOrder, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);


		IntentFilter filter3 = new IntentFilter();
		filter3.addAction(cmplx_plc_ordr_reset);
		ContextCompat.registerReceiver(this, ReceivefromServiceReset, filter3, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		
	}


	/**
	 * Shows the message form for one item; the listeners are set again on every call, so the OK
	 * button always sends about the most recent item passed in.
	 */
	private void loadMsgPopup(JSONObject jOBj) {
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
				String body=msg_body.getText().toString();
				// A blank or whitespace-only body marks the field with an error and sends nothing.
				if(body.trim().isEmpty()){
					msg_body.setError("Enter Message");
					return;
				}
				// An empty string means no recipient option is selected in the radio group, so the
				// send stops here.
				String tag=Util.getRadioString(rg_msgfor,act);
				if(tag.isEmpty()){
					Toast.makeText(act,"Select Message for",Toast.LENGTH_LONG).show();
					return;
				}
				JSONObject job=new JSONObject();
				// The message goes to the item's seller, taken from "_seller_seq_no" of the item
				// object.
				long sell_id=Util.parseLong(jOBj,"_seller_seq_no");
				try {
					job.put("to_id",sell_id);
					// "from_id" is added only when a stored "cust_obj" exists; without it the
					// request is sent with no sender id.
					String cust =DBUtilities.getValue4Key("cust_obj");
					if(cust!=null){
						JSONObject custObj=new JSONObject(cust);
						long cust_id= Util.parseLong(custObj,"_seq_no");
						job.put("from_id",cust_id);
					}
					// The single item is wrapped in an array under "item_arry".
					JSONArray jArry=new JSONArray();
					jArry.put(jOBj);
					job.put("item_arry",jArry);
					job.put("msg_body",body);
					job.put("tag",tag);
					// The reply is handled by ReceivefromServiceMsg, which is registered for
					// item_msg_service.
					new Util().callDirectComplexService(act, ly_prog, null, "insert_message_data", item_msg_service, null,
							null, null, mainApp, job);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// All six receivers are removed in one try; if one call throws, the ones after it are
		// skipped and the exception is only logged.
		try{
			unregisterReceiver(ReceivefromService);
			unregisterReceiver(ReceivefromPlacedOrder);
			unregisterReceiver(ReceivefromServiceReset);
			unregisterReceiver(ReceivefromServiceMsg);
			unregisterReceiver(ReceivefromOpenMsgPopup);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(ReceivefromItemAdded);
		}catch (Exception ex){
			ex.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();
		// The checks are separate ifs and each one still falls through to the superclass call at
		// the end.
		if(id== android.R.id.home) {
			finish();
		}
		if (id == R.id.mnu_sync){
			syncSalesData();
		}
		if (id == R.id.cart_item){
			Intent intent = new Intent(getApplicationContext(), AddItemCartToOrderActivity.class);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.item_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.mnu_srch);
		// On API 11 and newer the search action is always shown in the toolbar instead of the
		// overflow menu.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
//reciive query
		Bundle bundle = getIntent().getExtras();
		searchView.setQuery(bundle.getString("search"),true);
		// The hint is wrapped in a font tag so that Html.fromHtml renders it in white over the
		// toolbar.
		String hints="<font color = #ffffff>"+quesry+"</font>";
		searchView.setQueryHint(Html.fromHtml(hints));
		EditText searchEditText =(EditText) searchView.findViewById(R.id.search_src_text);
		searchEditText.setTextColor(getResources().getColor(R.color.white));
//search view
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setMaxWidth(Integer.MAX_VALUE);

		// Both submit and each text change re-run the local query and replace the adapter;
		// returning false leaves the SearchView's default handling in place.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				loadMySalesData(query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				loadMySalesData(s);
				return false;
			}
		});
//add cart item
		try {
			final MenuItem menuItem = menu.findItem(R.id.cart_item);
			// The cart item gets a custom badge view, so a tap on it is forwarded to
			// onOptionsItemSelected, which then opens the cart screen.
			MenuItemCompat.setActionView(menuItem, R.layout.badge_item_layout);
			View view = menuItem.getActionView();
			textCartItemCount =(TextView)view.findViewById(R.id.cart_badge);
			Util.setupBadge(textCartItemCount,db,mainApp);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onOptionsItemSelected(menuItem);
				}
			});
		}catch (Exception ex){
			// Any failure while building the badge is only logged, and the menu is still returned.
			ex.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Requests all sale data for the device from the item_sale_list_service action, showing
	 * ly_prog while the call runs.
	 */
	public void syncSalesData() {
		JSONObject jobj = new JSONObject();
		try {
			new Util().callComplexServiceReturn(act, ly_prog, null, "get_all_sale_data_for_dvc", item_sale_list_service, null,
					jobj, null, mainApp,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same request as syncSalesData but with no progress view, for background refreshes.
	 */
	public void syncSalesDataProgress() {
		JSONObject jobj = new JSONObject();
		try {
			new Util().callComplexServiceReturn(act, null, null, "get_all_sale_data_for_dvc", item_sale_list_service, null,
					jobj, null, mainApp,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge count is refreshed each time the screen comes back, for example after
		// returning from the cart screen.
		Util.setupBadge(textCartItemCount,db,mainApp);
		syncSalesDataProgress();
		// The stored item selection is cleared between the two refresh requests.
		mainApp.setjOBJAllSelectItem(null);
		syncSalesDataProgress();
	}


	private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {


		}
	};

	/**
	 * Handles the reply to a sent message. Only an "allentity" object containing "success" shows
	 * that text, hides and clears the form, hides the keyboard and returns. A null response, a
	 * missing key or a parse error falls through to the failure toast.
	 */
	private BroadcastReceiver ReceivefromServiceMsg = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try{
			String message=intent.getStringExtra("response");
				if(message!=null){
					JSONObject allObj = new JSONObject(message);
					if (allObj.has("allentity")) {

						JSONObject allRowsObj = new JSONObject(allObj.getString("allentity"));
						if(allRowsObj.has("success")){
							Toast.makeText(act, allRowsObj.getString("success"), Toast.LENGTH_LONG).show();
							ly_pwd.setVisibility(View.GONE);
							msg_body.setText("");
							InputMethodManager imm = (InputMethodManager)act.getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(msg_body.getWindowToken(), 0);
							return;
						}
					}
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
Toast.makeText(act,"Unable to Send Please Try Again", Toast.LENGTH_LONG).show();
		}
	};


	/**
	 * Opens the message form for the item JSON carried in "response"; a null response or bad JSON
	 * does nothing beyond logging.
	 */
	private BroadcastReceiver ReceivefromOpenMsgPopup = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try{
				String message=intent.getStringExtra("response");
				if(message!=null){
					JSONObject job = new JSONObject(message);
				loadMsgPopup(job);
				}}catch (Exception ex){
					ex.printStackTrace();
				}
		}
	};



	/**
	 * Last item sent to add_multi_cart, kept so the discard dialog can show its "cust_name" and
	 * resend it on the reset action.
	 */
	JSONObject jsonItemData=new JSONObject();

	/**
	 * Receives the item the adapter added, as a JSON string in "added". The item's own "_seq_no"
	 * becomes "sales_seq_no", and the customer's "_seq_no" and "_seq_fmt_id" are attached. For
	 * example, an item with "_seq_no" 42 is sent with sales_seq_no 42.
	 */
	private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {

			try {
				JSONObject cust =mainApp.getJoBJCustomer();

				String _seq_no=Util.parseString(cust,"_seq_no");
				String _seq_fmt_id=Util.parseString(cust,"_seq_fmt_id");
				JSONObject addeditem=new JSONObject();
				String item =i.getStringExtra("added");
				if(item!=null){
					addeditem =new JSONObject(item);
					int sales_seq_no=Util.parseInt(addeditem,"_seq_no");
					addeditem.put("customer_seq_no",_seq_no);
					addeditem.put("sales_seq_no",sales_seq_no);
					addeditem.put("customer_seq_fmt_id",_seq_fmt_id);
					jsonItemData=addeditem;
					try {
						new Util().callDirectComplexService(act,null,null,
								"add_multi_cart",cmplx_plc_ordr_service,null,null,
								null,mainApp,addeditem);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Handles the add_multi_cart reply. "success" shows a toast. A non-empty "data" array replaces
	 * the app's cart array and refreshes the adapter. When "data" is absent but "error" is
	 * present, a dialog names the other seller ("fpo_nm") and asks whether to switch.
	 */
	private final BroadcastReceiver ReceivefromPlacedOrder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			JSONObject allObj=new JSONObject();
			try {
				String message=i.getStringExtra("response");
				if(message!=null) {
					allObj=new JSONObject(message);
					if (allObj.has("allentity")) {

						JSONObject allRowsObj = new JSONObject(allObj.getString("allentity"));
						if (allRowsObj.has("success")) {
							Toast.makeText(act, allRowsObj.getString("success"), Toast.LENGTH_LONG).show();

						}
						if (allRowsObj.has("data")) {
							JSONArray	jsonArrChk = Util.parseJSONArray(allRowsObj, "data");
							if (jsonArrChk.length() > 0) {

								mainApp.setjArryCartItem(jsonArrChk);
								// mAdapter is the adapter most recently built by loadMySalesData,
								// so a reply is expected only after the list has loaded.
								mAdapter.notifyDataSetChanged();
								Snackbar.make(findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_SHORT).show();
							}
						}else {
							if (allRowsObj.has("error")) {
								String error = Util.parseString(allRowsObj, "error");
								String fpo_nm = Util.parseString(allRowsObj, "fpo_nm");

								AlertDialog.Builder builder = new AlertDialog.Builder(SalesDashboardSearchResultActivity.this);
								builder.setMessage("Your cart contain products from " + fpo_nm + "\n\n" + "Do you want to discard them and add \n products from "
										+ Util.parseString(jsonItemData,"cust_name") + "?");

								builder.setCancelable(true);

								builder.setPositiveButton(
										"Yes", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();

												try {
													// On "Yes" the same item is sent again with
													// "clear_cart" set, now on the reset action, so its
													// reply goes to ReceivefromServiceReset.
													jsonItemData.put("clear_cart", "No");

       											new Util().callDirectComplexService(act,null,null,
														"add_multi_cart",cmplx_plc_ordr_reset,null,null,
														null,mainApp,jsonItemData);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});

								builder.setNegativeButton(
										"No", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});

								AlertDialog alert11 = builder.create();
								alert11.show();

							}
						}

					}

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};


	/**
	 * Handles the reply to the resend. "success" returns right after its toast, before "data" is
	 * checked. A "data" key returns even when its array is empty. Every other outcome, including a
	 * null response or a parse error, ends with the failure toast.
	 */
	private BroadcastReceiver ReceivefromServiceReset = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try{
				String message=intent.getStringExtra("response");
				if(message!=null){
					JSONObject allObj = new JSONObject(message);
					if (allObj.has("allentity")) {

						JSONObject allRowsObj = new JSONObject(allObj.getString("allentity"));
						if(allRowsObj.has("success")){
							Toast.makeText(act, allRowsObj.getString("success"), Toast.LENGTH_LONG).show();
							return;
						}
						if (allRowsObj.has("data")) {
							JSONArray	jsonArrChk = Util.parseJSONArray(allRowsObj, "data");
							if (jsonArrChk.length() > 0) {

								mainApp.setjArryCartItem(jsonArrChk);
								mAdapter.notifyDataSetChanged();
								Snackbar.make(findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_SHORT).show();
							}
							return;
						}
					}
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			Toast.makeText(act,"Unable to Send Please Try Again", Toast.LENGTH_LONG).show();
		}
	};


	/**
	 * Rebuilds the list for a query against the local store through key5 with status "ACT". The
	 * two branches differ only in the "type" value: "myfpo" for the "memb" tag and
	 * "all_sales_data" otherwise. Each call builds a new adapter and layout manager, and the empty
	 * view shows when no rows match.
	 */
	private void loadMySalesData(String query) {
		try {
			JSONObject jo = new JSONObject();
			JSONArray ar = new JSONArray();
			try {
				if (!_tag.equalsIgnoreCase("memb")) {
					jo.put("type", "all_sales_data");
					jo.put("data_obj", query);
					jo.put("status", "ACT");

					JSONArray array;
					// The result must be non-null, because length() is called on it at once; any
					// exception is caught and logged by the outer try.
					array = db.getNOSQLDataDynQry("key5", jo, null, null);
					if (array.length() > 0) {
						emptyView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}
					// The adapter receives item_add_list, which is how an add from a row reaches
					// ReceivefromItemAdded.
					mAdapter = new CustomItemMsgInfoCartAdapter(array,db,mainApp,item_add_list,act);
					upcm_apnt.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));
					upcm_apnt.setAdapter(mAdapter);
				} else {
					jo.put("type", "myfpo");
					jo.put("data_obj", query);
					jo.put("status", "ACT");

					JSONArray array;
					array = db.getNOSQLDataDynQry("key5", jo, null, null);
					if (array.length() > 0) {
						emptyView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}
					mAdapter = new CustomItemMsgInfoCartAdapter(array,db,mainApp,item_add_list,act);
					upcm_apnt.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));
					upcm_apnt.setAdapter(mAdapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
