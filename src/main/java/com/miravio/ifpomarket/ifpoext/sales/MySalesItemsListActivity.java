/*
 * Lists the current customer's own active sales posts from the local store, with a search box that
 * filters the list, and opens the details screen for a tapped post. onCreate reads the customer's
 * sequence number from MainApplication and uses it as key3 in the store query. Each onResume sends
 * a silent server request on the "ifpo.item.list" action, and the receiver rebuilds the list from
 * the store when the reply is broadcast. The tapped record reaches MySalesItemDetailsActivity
 * through MainApplication, not through the Intent.
 */
package com.miravio.ifpomarket.ifpoext.sales;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.itemsadapter.CustomItemsSearchResultAdapter;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySalesItemsListActivity extends AppCompatActivity {

	CustomItemsSearchResultAdapter mAdapter;
	Activity act;
	DBUtilities db;
	SearchView searchView;
	HashMap<String, String> mapCust = null;
	private Toolbar app_bar;
	TextView emptyView;
	private RecyclerView upcm_apnt;
	private LinearLayoutCompat ly_prog = null;
	/**
	 * Same action text as the details screen's list action, so a reply to either screen's request
	 * reloads this list too while its receiver is registered.
	 */
	String item_sale_list_service = "ifpo.item.list";
	MainApplication mainApp;
	String _cust_seq_no = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ifpo_my_sales_list);

		act = this;
		mainApp = (MainApplication) getApplicationContext();
		db = mainApp.getDB();
		JSONObject jObj = mainApp.getJoBJCustomer();
		try {
			// The customer object is not null-checked. A missing "_seq_no" leaves _cust_seq_no
			// null, and put then drops key3 from the query.
			_cust_seq_no = jObj.getString("_seq_no");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		emptyView = (TextView) findViewById(R.id.empty_view);
		app_bar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(app_bar);
		upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
		ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);

		IntentFilter ift2 = new IntentFilter();
		ift2.addAction(item_sale_list_service);
		ContextCompat.registerReceiver(this, ReceivefromService, ift2, ContextCompat.RECEIVER_NOT_EXPORTED);

		// Shows cached rows before the server replies. The touch listener is added to the
		// RecyclerView once and stays in place when loadMySalesData swaps in a new adapter.
		loadMySalesData();
		listLisner();
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(ReceivefromService);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				// There is no break, so home falls through to the sync check, which does nothing
				// because the id differs.
				finish();
		}
		if(item.getItemId() == R.id.mnu_sync){
			syncSalesData();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.item_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.mnu_srch);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
		searchView.setQueryHint("Search Here");
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setMaxWidth(Integer.MAX_VALUE);

		// listening to search query text change
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// filter recycler view when query submitted
				mAdapter.getFilter().filter(query);
				return false;
			}
			@Override
			public boolean onQueryTextChange(String query) {
				// filter recycler view when text is changed
				mAdapter.getFilter().filter(query);
				return false;
			}
		});
		return true;
	}
	/************ Response from Server************/
	private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent input) {
			// loadMySalesData catches its own exceptions, so a failed reload only logs.
			loadMySalesData();
		}
	};

	public void syncSalesData(){
		try{
			JSONObject jsn = new JSONObject();
			Util util = new Util();
			// Shows ly_prog while the request runs; syncSalesDataProgress sends the same request
			// without a progress view.
			util.callComplexServiceReturn(act, ly_prog, null, "get_all_sale_data_for_dvc", item_sale_list_service, null,jsn, null, mainApp,false);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	public void syncSalesDataProgress(){
		try{	JSONObject jsn = new JSONObject();
			Util util = new Util();
			util.callComplexServiceReturn(act, null, null, "get_all_sale_data_for_dvc", item_sale_list_service, null,jsn, null, mainApp,false);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so every opening and every return sends one silent
		// request.
		syncSalesDataProgress();
	}
	/**
	 * Queries the store for active "all_sales_data" rows whose key3 is the current customer,
	 * sorted by the store call on "key5". The adapter receives the JSONArray itself, so the
	 * positions in getList index into that array; the empty view shows only when it has no rows.
	 */
	private void loadMySalesData(){
		try{
			JSONObject jsn = new JSONObject();
			jsn.put("type", "all_sales_data");

			jsn.put("key3", _cust_seq_no);
			jsn.put("status", "ACT");
			ArrayList<Map<String, String>> mapData = new ArrayList<Map<String, String>>();
			 JSONArray jAryRst = db.getNOSQLDataDynQryWithSort("key5", jsn);
			HashMap<String, String> mapCust = new HashMap<>();
			for (int k=0; k < jAryRst.length(); k++) {
				JSONObject job = new JSONObject(jAryRst.getString(k));
				mapCust = Util.toMap(job);
				mapData.add(mapCust);
			}
			if(jAryRst.length() > 0)
				emptyView.setVisibility(View.GONE);
			else
				emptyView.setVisibility(View.VISIBLE);

			mAdapter = new CustomItemsSearchResultAdapter(jAryRst,db,mainApp,act);
			RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act,LinearLayoutManager.VERTICAL,false);
			upcm_apnt.setLayoutManager(mLayoutManager);
			upcm_apnt.setAdapter(mAdapter);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	private void listLisner(){
		upcm_apnt.addOnItemTouchListener(new RecyclerTouchListener(MySalesItemsListActivity.this, upcm_apnt, new ClickListener() {
			@Override
			public void onClick(View view, final int position) {

				// The adapter is read back from the RecyclerView at tap time. The record at that
				// position is stored in MainApplication, where the details screen reads it in
				// onCreate and in showDetails.
				mAdapter = (CustomItemsSearchResultAdapter) upcm_apnt.getAdapter();
				try{
					final JSONObject jsnObj = mAdapter.getList().getJSONObject(position);
					mainApp.setjOBJSaleItem(jsnObj);
					startActivity(new Intent(MySalesItemsListActivity.this,MySalesItemDetailsActivity.class));

				}catch (JSONException e){
					e.printStackTrace();
				}
			}
			@Override
			public void onLongClick(View view, int position) {
			}
		}));
	}
}
