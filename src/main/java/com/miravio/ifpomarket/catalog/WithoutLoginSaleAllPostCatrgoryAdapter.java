/*
 * Binds a list of category sections into a RecyclerView, where each section is a map from a
 * category title to that category's item rows. Each row shows the title, a grid of the section's
 * items and a More button. Tapping a grid item stores it as a JSON object on MainApplication and
 * then starts WithoutLoginAllSaleswiseItemListActivity. More passes the title as the cat_nm extra
 * to WithoutLoginSalesCategoryWiseListActivity. The constructor casts the context to Activity, so
 * it must be given an Activity.
 */
package com.miravio.ifpomarket.catalog;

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
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.viewmoreitems.WithoutLoginSalesCategoryWiseListActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class WithoutLoginSaleAllPostCatrgoryAdapter extends RecyclerView.Adapter<WithoutLoginSaleAllPostCatrgoryAdapter.ItemRowHolder> {
    /**
     * Both fields point at the same list object; binding and counting read only dataList.
     */
    private ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> dataList, itemList;
    private Context mContext;
    private DBUtilities mDb;
    private RecyclerView mRecyclerView;
    MainApplication mainApp;
    Activity act;

    public WithoutLoginSaleAllPostCatrgoryAdapter(Context context, DBUtilities db, RecyclerView rv, ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> dataList) {
        this.dataList = dataList;
        this.itemList = dataList;
        this.mContext = context;
        this.mDb = db;
        this.mRecyclerView = rv;
        // Throws ClassCastException if the context is not an Activity, for example an application
        // context.
        this.act = (Activity) this.mContext;
        this.mainApp = (MainApplication) context.getApplicationContext();
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the inflater does not apply the root layout params declared in the
        // row XML.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_all, null);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {
        // The section title is the first key of the map's key set, so each section map should hold
        // exactly one key. With more keys, HashMap iteration order decides which one is used; with
        // none, index 0 throws.
        final String itemTitle = Objects.requireNonNull(dataList.get(i).keySet().toArray())[0].toString();
        final ArrayList<HashMap<String, String>> singleSectionItems = dataList.get(i).get(itemTitle);

        itemRowHolder.itemTitle.setText(itemTitle);

        CustomCatlogMainGridAdapter itemListDataAdapter = new CustomCatlogMainGridAdapter(mContext, R.layout.row_itm_grid_catalog, singleSectionItems, null);
        itemRowHolder.gridv_list.setAdapter(itemListDataAdapter);
        itemListDataAdapter.notifyDataSetChanged();
        // Runs after the adapter is attached, so the helper works with this section's items. A
        // GridView nested in a RecyclerView row does not size itself to its content on its own.
        Util.setGridViewHeight(itemRowHolder.gridv_list, 3);
        // A tapped item opens the guest list of its sale posts, which reads the item from
        // MainApplication (as MySmallAllSaleItemDataAdapter hands it on); More opens the category.
        itemRowHolder.gridv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // pos indexes singleSectionItems in the same order the grid adapter was given it;
                // the row map is copied into a new JSONObject.
                mainApp.setjOBJAllSelectItem(new JSONObject(singleSectionItems.get(pos)));
                mContext.startActivity(new Intent(act, WithoutLoginAllSaleswiseItemListActivity.class));
            }
        });
        itemRowHolder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WithoutLoginSalesCategoryWiseListActivity.class);
                // The map key shown as the title is passed on as the cat_nm extra.
                intent.putExtra("cat_nm", itemTitle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != dataList ? dataList.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so the RecyclerView never reuses one position's
        // holder for another position.
        return position;
    }

    /**
     * Holds the row's title view, the nested grid found by catl_lst, and the More text view.
     */
    static class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView itemTitle;
        GridView gridv_list;
        TextView btnMore;

        ItemRowHolder(View view) {
            super(view);
            this.itemTitle = view.findViewById(R.id.itemTitle);
            this.gridv_list = view.findViewById(R.id.catl_lst);
            this.btnMore = view.findViewById(R.id.btnMore);
        }

    }

}
