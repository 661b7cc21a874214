/*
 * Shows the items of one catalog category that have sales posts, each with its post count, in a
 * RecyclerView. onCreate reads the category name from the launching intent, registers a receiver
 * for the item_list_service action and builds the list from the local NoSQL store. onResume then
 * asks a remote service for all sales through Util.callComplexServiceReturn, passing that same
 * action name. When a broadcast with that action arrives, the receiver rebuilds the list from the
 * store, and the sync menu entry repeats the remote request.
 */
package com.miravio.ifpomarket.catalog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@SuppressLint({ "ShowToast", "InflateParams", "LongLogTag" })
public class CatlogItemCategoryWiseActivity extends AppCompatActivity {


	DBUtilities db;
	Activity act;

	private Toolbar app_bar;
	MainApplication mainApp;

	private SalesItemCategoryWiseDataAdapter mAdapter;
private RecyclerView upcm_apnt;
	private LinearLayoutCompat ly_prog = null;
	private RelativeLayout reltv = null;
	private SearchView searchView;
	// Holds the category name from the "cat_nm" extra and stays null when the extra is absent.
	String cat_nm;


	// This action is both registered for in onCreate and handed to the remote call in
	// syncSalesData, which links the service reply to ReceivefromService.
	String item_list_service = "ifpo.item.list";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.ifpo_grid_my_sales_list);
		act = this;
		app_bar = (Toolbar) findViewById(R.id.app_bar);


		setSupportActionBar(app_bar);


		Bundle extras = getIntent().getExtras();

		if(extras != null){
			if (extras.containsKey("cat_nm")) {
				cat_nm = extras.getString("cat_nm");
			}
		}


		mainApp = (MainApplication) this.getApplicationContext();
		db = mainApp.getDB();

app_bar = (Toolbar) findViewById(R.id.app_bar);
((AppCompatActivity) act).setSupportActionBar(app_bar);

upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
ly_prog= (LinearLayoutCompat) findViewById(R.id.ly_small_prog);


		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(item_list_service);

		// The receiver is registered here and unregistered in onDestroy. onCreate runs before
		// onResume, so the receiver already exists when the first sync starts.
		this.registerReceiver(this.ReceivefromService, intentFilter);

		listLisner();
		loadAllSalesDataCatItem();

	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.item_menu, menu);
		MenuItem item = menu.findItem(R.id.mnu_srch);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		final SearchManager searchManager =
			(SearchManager) this.getSystemService(Context.SEARCH_SERVICE);

		searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
		searchView.setSearchableInfo(
			searchManager.getSearchableInfo(getComponentName()));
		searchView.setMaxWidth(Integer.MAX_VALUE);

		// listening to search query text change
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Both callbacks return false, which leaves SearchView to its default handling;
				// the list itself is never filtered here.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				return false;
			}
		});
		return true;
	}

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. Catching it keeps super.onDestroy() from being skipped.
			unregisterReceiver(ReceivefromService);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}




	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// ----------- setting home button action ---------------
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		// Both branches fall through to super.onOptionsItemSelected, so the value returned is the
		// superclass's answer.
		if (item.getItemId() == R.id.sync) {
			syncSalesData();
		}
		return super.onOptionsItemSelected(item);

	}



	private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				loadAllSalesDataCatItem();


			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};



	// Builds the list in three query stages. First it fetches the distinct key2 codes of active
	// item_master records in this category. Then it counts the active sales_all_data records for
	// each code. Finally, for each code with a positive count, it fetches that item_master record
	// and tags it with the count.
	@SuppressLint("NewApi")
	private void loadAllSalesDataCatItem(){
		try{

			HashMap<String,ArrayList<HashMap<String, String>>> catageoryWiseLst = new HashMap<String,ArrayList<HashMap<String, String>>>();
			ArrayList<HashMap<String, String>> salesLst = new ArrayList<HashMap<String, String>>();

			JSONObject jsqry = new JSONObject();
			JSONArray dist_itemcd;
			JSONObject jobj;
			String item_cd = "";

			jsqry.put("type", "item_master");
			jsqry.put("key1", cat_nm);
			jsqry.put("status", "ACT");
			dist_itemcd = db.getNOSQLDataDynDistinctQry("key2", "key2", jsqry);
			for(int i=0; i<dist_itemcd.length(); i++){
				jsqry = new JSONObject();

				jsqry.put("type", "sales_all_data");
				jsqry.put("key1",cat_nm);

				item_cd = dist_itemcd.getString(i);

				jsqry.put("key2", item_cd);
				jsqry.put("status", "ACT");
				long count= db.getNOSQLDataDynQryCount("key5", jsqry);
				// For example, with codes A1 and A2, where A1 has 3 active sales records and A2
				// has none, only A1's item record is added, carrying count 3.
				if(count>0){
					jsqry = new JSONObject();
					jsqry.put("type", "item_master");
					jsqry.put("key1", cat_nm);
					jsqry.put("key2", item_cd);
					jsqry.put("status", "ACT");

					JSONArray item_data = db.getNOSQLDataDynQry("key2", jsqry, null, null);

					if (item_data.length() > 0) {
						// When several item_master records share the code, only the first one
						// returned is used.
						jobj = new JSONObject(item_data.getString(0));
						jobj.put("count", count);

						salesLst.add(Util.toMap(jobj));
					}

				}
			}
			// The map always has the single key cat_nm, so the row list built below holds one
			// section row.
			catageoryWiseLst.put(cat_nm, salesLst);
			ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> categoryWiseLisView = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();

			for (String key : catageoryWiseLst.keySet()) {

				HashMap<String, ArrayList<HashMap<String, String>>> keyVlueMp = new HashMap<String, ArrayList<HashMap<String, String>>>();
				keyVlueMp.put(key, catageoryWiseLst.get(key));
				categoryWiseLisView.add(keyVlueMp);
			}






			upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
			// Each reload builds and sets a new adapter, replacing the earlier rows instead of
			// updating them.
			SalesItemCategoryWiseDataAdapter itemListDataAdapter = new SalesItemCategoryWiseDataAdapter(act,db,upcm_apnt, categoryWiseLisView) {
			};

			upcm_apnt.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));
			upcm_apnt.setAdapter(itemListDataAdapter);



		}catch (Exception e){
			// A JSON or query failure before setAdapter leaves the previously shown list in place.
			e.printStackTrace();
		}

	}
	// Requests all sales posts (sales_all_data), sending the "_seq_no" of the stored cust_obj. Without
	// stored customer data the screen closes.
	public void syncSalesData() {





		JSONObject json_obj = new JSONObject();
		String cust_obj = DBUtilities.getValue4Key("cust_obj");
		json_obj = new JSONObject();
		if (cust_obj != null) {
			// If the stored text is not valid JSON, the exception is only logged and the request
			// still goes out without _cust_seq_no.
			try {
				json_obj.put("_cust_seq_no", Util.parseLong(new JSONObject(cust_obj),
					"_seq_no"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Util mUtil = new Util();
			// Requests "get_all_sale_for_dvc" with item_list_service as the reply action, so the
			// result reaches ReceivefromService, which reloads the list.
			mUtil.callComplexServiceReturn(act, ly_prog, reltv,
				"get_all_sale_for_dvc", item_list_service,
				null, json_obj, null, mainApp, false);



		} else {

			Toast.makeText(act, "Customer Details not Found", Toast.LENGTH_LONG).show();
			finish();

		}





	}



@Override
protected void onResume() {
	super.onResume();
	// Sets the application's sale item to null before re-syncing, so every return to this screen
	// starts a new request.
	mainApp.setjOBJSaleItem(null);
	syncSalesData();
}

	private void listLisner() {

	}



}
