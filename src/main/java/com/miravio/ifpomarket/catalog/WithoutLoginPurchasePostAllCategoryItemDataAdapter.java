/*
 * Adapter for a vertical list of categories. Each row shows a category name, a grid of that
 * category's items built by CustomCatlogMainGridAdapter, and a more button. The more button opens
 * WithoutLoginPurchaseCategoryWiseItemListActivity with the category name as cat_nm. The rows come
 * straight from the list passed to the constructor.
 */
package com.miravio.ifpomarket.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.viewmoreitems.WithoutLoginPurchaseCategoryWiseItemListActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class WithoutLoginPurchasePostAllCategoryItemDataAdapter extends RecyclerView.Adapter<WithoutLoginPurchasePostAllCategoryItemDataAdapter.ItemRowHolder> {

    /**
     * Each element is a map expected to hold one entry: the category name mapped to that
     * category's item rows, each row a string map.
     */
    private ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> dataList;
    private Context mContext;
    private DBUtilities mDb;
    MainApplication mainApp;
    Activity act;
    private RecyclerView mRecyclerView;

    /**
     * The context must be an Activity, or the cast below throws ClassCastException.
     */
    public WithoutLoginPurchasePostAllCategoryItemDataAdapter(Context context, DBUtilities db, RecyclerView recyclerView, ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> dataList) {
        this.dataList = dataList;
        this.mContext = context;
        this.mDb = db;
        this.mRecyclerView = recyclerView;
        act = (Activity) context;
        mainApp = (MainApplication) context.getApplicationContext();
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout parameters from the XML are not
        // applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_all, null);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {

        // Takes the first key of the row's map as the category. An empty map throws
        // ArrayIndexOutOfBoundsException, and with several keys only one is shown.
        final String itemKey = Objects.requireNonNull(dataList.get(i).keySet().toArray())[0].toString();
        final ArrayList<HashMap<String, String>> val = dataList.get(i).get(itemKey);

        itemRowHolder.itemTitle.setText(itemKey);

        // A new grid adapter is built on every bind from this category's item list.
        CustomCatlogMainGridAdapter itemListDataAdapter = new CustomCatlogMainGridAdapter(mContext, R.layout.row_itm_grid_catalog, val, null);

        itemRowHolder.gridv_list.setAdapter(itemListDataAdapter);
        itemListDataAdapter.notifyDataSetChanged();

        // The listener captures itemKey, so each row opens the category it was bound with.
        itemRowHolder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext, WithoutLoginPurchaseCategoryWiseItemListActivity.class);
                mIntent.putExtra("cat_nm", itemKey);
                mContext.startActivity(mIntent);
            }
        });
        Util.setGridViewHeight(itemRowHolder.gridv_list, 3);
    }

    @Override
    public int getItemCount() {

        // A null list is treated as empty.
        return (null != dataList ? dataList.size() : 0);

    }

    @Override
    public long getItemId(int position) {

        return position;

    }

    /**
     * Every position has its own view type, so a holder is only reused for the same position and
     * is never recycled across rows.
     */
    @Override
    public int getItemViewType(int position) {

        return position;

    }


    static class ItemRowHolder extends RecyclerView.ViewHolder {

        TextView itemTitle;
        GridView gridv_list;
        TextView btnMore;

        ItemRowHolder(View view) {
            super(view);

            this.itemTitle = (TextView) view.findViewById(R.id.itemTitle);
            this.gridv_list = (GridView) view.findViewById(R.id.catl_lst);
            this.btnMore = (TextView) view.findViewById(R.id.btnMore);
        }

    }

}
