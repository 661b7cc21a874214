/*
 * Adds the per-row actions to a category row bound by the parent. The row's title text doubles as
 * the category name passed to the category screen. A tapped grid item is stored through
 * setjOBJAllSelectItem, a slot apart from the one the own-post adapters fill, before the item-wise
 * seller list opens.
 */
package com.miravio.ifpomarket.catalog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.util.DBUtilities;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One row per category of all sales posts (the sales twin of PurchasePostAllCatagoryItemDataAdapter).
 * Same rows as MySalePostAllCatagoryItemDataAdapter; a grid tap opens the sellers of that item, and
 * More opens the category's own screen with "cat_nm".
 */
public class SalePostAllCatagoryItemDataAdapter extends MySalePostAllCatagoryItemDataAdapter {

    public SalePostAllCatagoryItemDataAdapter(Context context, DBUtilities db, RecyclerView rcv, ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> dataList) {
        super(context, db, rcv, dataList);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {
        super.onBindViewHolder(itemRowHolder, i);
        // Read only after super.onBindViewHolder has set the title. It is kept in a final local so
        // each click uses the category of the row as bound now, and a later rebind sets a fresh
        // listener with its new title.
        final String sectionName = itemRowHolder.itemTitle.getText().toString();
        itemRowHolder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(act, CatlogItemCategoryWiseActivity.class);
                intent.putExtra("cat_nm", sectionName);
                act.startActivity(intent);
            }
        });
        itemRowHolder.gridv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                HashMap<String, String> item = ((CustomCatlogMainGridAdapter) adapterView.getAdapter()).getItem(position);
                mainApp.setjOBJAllSelectItem(new JSONObject(item));
                act.startActivity(new Intent(act, IFPOAllSaleItemWiseListActivity.class));
            }
        });
    }
}
