/*
 * Adapts a list of category sections for a RecyclerView. Each dataList entry is a one-key map from
 * a category name to its items, and each row shows the name above a grid filled by
 * CustomCatlogMainGridAdapter. Tapping a grid cell copies that item into a JSONObject and stores
 * it in MainApplication's sale item slot. It then starts IFPOPurchaseDetailsActivity without
 * extras, so the selection reaches that screen only through the shared slot.
 */
package com.miravio.ifpomarket.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOPurchaseDetailsActivity;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class MyPurchasePostAllCatagoryItemDataAdapter extends RecyclerView.Adapter<MyPurchasePostAllCatagoryItemDataAdapter.ItemRowHolder> {

    private ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> dataList;
    private Context mContext;
    private DBUtilities mDb;
    private RecyclerView mRecyclerView;
    MainApplication mainApp;
    Activity act;
    /**
     * The context must be an Activity whose application is MainApplication; otherwise the casts
     * throw ClassCastException during construction.
     */
    public MyPurchasePostAllCatagoryItemDataAdapter(Context context, DBUtilities db, RecyclerView rcv, ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> dataList) {
        this.dataList = dataList;
        this.mContext = context;
        this.mDb = db;
        this.mRecyclerView = rcv;
        act=(Activity)this.mContext;
        this.mainApp= (MainApplication)this.mContext.getApplicationContext();
    }
    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_all, null);
        return new ItemRowHolder(v);
    }
    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {

        // Only the first key is read. A row whose map is empty throws
        // ArrayIndexOutOfBoundsException, and with several keys the chosen one follows HashMap
        // iteration.
        final String sectionName = Objects.requireNonNull(dataList.get(i).keySet().toArray())[0].toString();
        final ArrayList<HashMap<String, String>> itemst = dataList.get(i).get(sectionName);

        itemRowHolder.itemTitle.setText(sectionName);
        // A fresh grid adapter is built on each bind, so a rebound row shows the items of its
        // current position.
        CustomCatlogMainGridAdapter itemListDataAdapter = new CustomCatlogMainGridAdapter(mContext, R.layout.row_itm_grid_catalog,itemst,null);
        itemRowHolder.gridv_list.setAdapter(itemListDataAdapter);
        itemListDataAdapter.notifyDataSetChanged();

        itemRowHolder.btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MainApplication mainApp = (MainApplication) (mContext.getApplicationContext());
            }
        });

        itemRowHolder.gridv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Here i is the grid cell position, which shadows the row position of the
                // enclosing method.
                HashMap<String,String> ljitm=((CustomCatlogMainGridAdapter)adapterView.getAdapter()).getItem(i);
                JSONObject jsobj=new JSONObject(ljitm);
                mainApp.setjOBJSaleItem(jsobj);
                mContext.startActivity(new Intent(act, IFPOPurchaseDetailsActivity.class));
            }
        });
        // The grid height is set through Util on every bind, after the adapter is attached.
        Util.setGridViewHeight(itemRowHolder.gridv_list, 3);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (null != dataList ? dataList.size() : 0);
    }

    static class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView itemTitle;
        GridView gridv_list;
        Button btnMore;

        ItemRowHolder(View itemView) {
            super(itemView);
            this.itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
            this.gridv_list = (GridView) itemView.findViewById(R.id.catl_lst);
            this.btnMore = (Button) itemView.findViewById(R.id.btnMore);
        }

    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public int getItemViewType(int i) {
        return i;
    }
}
