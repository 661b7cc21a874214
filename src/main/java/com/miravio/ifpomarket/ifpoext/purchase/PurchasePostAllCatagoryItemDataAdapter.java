/*
 * Shows one row per category section, each with a title, a grid of that section's items and a
 * "more" button. Each entry in the list is a map whose single key is the section name and whose
 * value is that section's items. Each bind builds a fresh grid adapter. A tap on a grid cell
 * copies the item's fields into a JSONObject, stores it on MainApplication and then opens the
 * item-wise purchase list. The "more" button opens the category-wise list with the section name as
 * the "cat_nm" extra.
 */
package com.miravio.ifpomarket.ifpoext.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.CustomCatlogMainGridAdapter;
import com.miravio.ifpomarket.catalog.IFPOAllPurchaseItemWiseListActivity;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.viewmoreitems.CategoryWisePurchaseItemListActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class PurchasePostAllCatagoryItemDataAdapter extends RecyclerView.Adapter<PurchasePostAllCatagoryItemDataAdapter.ItemRowHolder> {
	/**
	 * One map per row, keyed by the section name, whose value is the list of that section's item
	 * field maps.
	 */
	private ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> dataList;
	private Context mContext;
	MainApplication mainApp;
	private DBUtilities mDb;
	private RecyclerView mRecyclerView;
	Activity act;
	
	public PurchasePostAllCatagoryItemDataAdapter(Context mContext, DBUtilities mDb, RecyclerView rvRecyclerView, ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> dataList) {
		this.dataList = dataList;
		this.mContext = mContext;
		this.mDb = mDb;
		mRecyclerView = rvRecyclerView;
		// The cast requires an Activity context; any other Context throws ClassCastException here.
		act = (Activity) mContext;
		mainApp = (MainApplication) mContext.getApplicationContext();
	}
	
	@Override
	public PurchasePostAllCatagoryItemDataAdapter.ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_all, null);
		return new ItemRowHolder(v);
	}
	
	@Override
	public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {
		
		// The row's first key is used as the section name, so each map should hold exactly one
		// key; an empty map makes the [0] index throw.
		String sectionName = Objects.requireNonNull(dataList.get(i).keySet().toArray())[0].toString();
		
		ArrayList<HashMap<String, String>> singleSectionItems = dataList.get(i).get(sectionName);
		
		itemRowHolder.itemTitle.setText(sectionName);
		
		// A new grid adapter is built on every bind, so a rebound row shows only the items of its
		// current section.
		CustomCatlogMainGridAdapter itemListDataAdapter = new CustomCatlogMainGridAdapter(mContext, R.layout.row_itm_grid_catalog, singleSectionItems, null);
		itemRowHolder.gridv_list.setAdapter(itemListDataAdapter);
		itemListDataAdapter.notifyDataSetChanged();
		
		itemRowHolder.btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(mContext, CategoryWisePurchaseItemListActivity.class);
				// The section name goes to the category list as "cat_nm".
				intent.putExtra("cat_nm", sectionName);
				mContext.startActivity(intent);
			}
		});
		itemRowHolder.gridv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {

				// The adapter is read back from the clicked grid itself, so the item always comes
				// from this row's current section.
				CustomCatlogMainGridAdapter mAdapter = (CustomCatlogMainGridAdapter) parent.getAdapter();

				HashMap<String, String> item = mAdapter.getItem(position);
				// Each String key/value pair of the item becomes a JSON field, e.g. {name=Rice}
				// becomes {"name":"Rice"}.
				JSONObject jOBJ = new JSONObject(item);
				
				// The item is handed over through MainApplication rather than through an Intent
				// extra.
				mainApp.setjOBJAllSelectItem(jOBJ);
				Intent intent = new Intent(act, IFPOAllPurchaseItemWiseListActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		Util.setGridViewHeight(itemRowHolder.gridv_list,3);
	}
	
	@Override
	public int getItemCount() {
		// A null list shows zero rows instead of failing.
		return (null != dataList ? dataList.size() : 0);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Returning the position gives every row its own view type, so RecyclerView never reuses
		// one row's holder for another position.
		return position;
	}
	
	/**
	 * Holds the title, the "more" button and the grid found in list_item_all.
	 */
	static class ItemRowHolder extends RecyclerView.ViewHolder {
		protected TextView itemTitle, btnMore;
		protected GridView gridv_list;
		
		ItemRowHolder(View view) {
			super(view);
			
			this.itemTitle = view.findViewById(R.id.itemTitle);
			this.gridv_list = view.findViewById(R.id.catl_lst);
			this.btnMore = view.findViewById(R.id.btnMore);

		}
	}
	
}
