/*
 * Binds each row as the parent does and then swaps in this section's two actions. More opens the
 * full grid of own sales posts. A tapped cell becomes the current sale item on the application
 * object, and the intent that starts the sales details screen carries nothing.
 */
package com.miravio.ifpomarket.catalog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.ifpoext.IFPOSalesDetailsActivity;
import com.miravio.ifpomarket.util.DBUtilities;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The "My Sales Post" section of iFPODashBoardActivity: the newest own sales posts. Same rows as
 * MySmallAllSaleItemDataAdapter; a grid tap opens the post (IFPOSalesDetailsActivity) and More opens
 * all own sales posts (IFPOMySalesPostCatalogGridActivity).
 */
public class MySmallSaleItemDataAdapter extends MySmallAllSaleItemDataAdapter {

    public MySmallSaleItemDataAdapter(Context context, DBUtilities db, RecyclerView rcv, ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> dataList) {
        super(context, db, rcv, dataList);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {
        // Must run before the setters below, which overwrite any listeners the parent set on
        // btnMore and the grid.
        super.onBindViewHolder(itemRowHolder, i);
        itemRowHolder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.startActivity(new Intent(act, IFPOMySalesPostCatalogGridActivity.class));
            }
        });
        itemRowHolder.gridv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The grid's adapter is cast to CustomCatlogMainGridAdapter, whose getItem gives
                // the tapped post as a map of strings.
                HashMap<String, String> post = ((CustomCatlogMainGridAdapter) adapterView.getAdapter()).getItem(position);
                mainApp.setjOBJSaleItem(new JSONObject(post));
                act.startActivity(new Intent(act, IFPOSalesDetailsActivity.class));
            }
        });
    }
}
