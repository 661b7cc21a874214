/*
 * Reuses the parent's category row and overrides only the grid tap, which stores the item through
 * setjOBJAllSelectItem and opens the sellers list; it then resizes the grid.
 */
package com.miravio.ifpomarket.catalog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The items of one category that have sales posts (CatlogItemCategoryWiseActivity). Same rows as
 * CatagoryItemDataAdapter; a grid tap opens the sellers of that item.
 */
public class SalesItemCategoryWiseDataAdapter extends CatagoryItemDataAdapter {

    public SalesItemCategoryWiseDataAdapter(Context context, DBUtilities dbUtilities, RecyclerView rcv, ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> dataList) {
        super(context, dbUtilities, rcv, dataList);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, final int position) {
        // The parent binds the row first, and the listener set next replaces any grid listener it
        // set.
        super.onBindViewHolder(itemRowHolder, position);
        itemRowHolder.gridv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                HashMap<String, String> item = ((CustomCatlogMainGridAdapter) parent.getAdapter()).getItem(i);
                // No extra goes with the intent; the item travels only through the application
                // object.
                mainApp.setjOBJAllSelectItem(new JSONObject(item));
                act.startActivity(new Intent(act, IFPOAllSaleItemWiseListActivity.class));
            }
        });
        // Called last, once the grid holds this row's items and its listener, with the argument 3
        // passed to Util.setGridViewHeight.
        Util.setGridViewHeight(itemRowHolder.gridv_list, 3);
    }
}
