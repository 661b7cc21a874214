/*
 * Binds a list of sections to RecyclerView rows. Each list element is a map holding one section
 * name mapped to that section's item maps. Each bound row shows the name as its title and fills
 * its GridView with a new CustomCatlogMainGridAdapter over the section's items, which draws one
 * catalog card per item. The adapter keeps the caller's list reference and reads it on every bind
 * and count.
 */
package com.miravio.ifpomarket.catalog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class CatagoryItemDataAdapter extends RecyclerView.Adapter<CatagoryItemDataAdapter.ItemRowHolder>   {

    /**
     * Each element is expected to hold exactly one key, the section name, because onBindViewHolder
     * reads only the first key it finds.
     */
    private ArrayList<HashMap<String,ArrayList<HashMap<String, String>>>> dataList;
    Activity act;
    MainApplication mainApp;
private DBUtilities mDb;
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * The context must be an Activity whose application object is MainApplication. Otherwise the
     * casts below throw ClassCastException.
     */
    public CatagoryItemDataAdapter(Context context,DBUtilities dbUtilities, RecyclerView rcv, ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> dataList) {
        this.dataList = dataList;
        this.mContext = context;
        this.mDb = dbUtilities;
        mRecyclerView = rcv;
        act = (Activity) mContext;
        mainApp = (MainApplication) mContext.getApplicationContext();
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, null);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, final int position) {

        // The section name is the first key of this row's map. A map with several keys shows only
        // one of them, in HashMap iteration order, and an empty map throws
        // ArrayIndexOutOfBoundsException.
        final String sectionName = Objects.requireNonNull(dataList.get(position).keySet().toArray())[0].toString();
         final ArrayList<HashMap<String,String>> singleSectionItems = dataList.get(position).get(sectionName);
        itemRowHolder.itemTitle.setText(sectionName);
        // A fresh grid adapter is built on every bind, so a rebound row drops the previous
        // section's items. The grid adapter only stores the null fileTyp.
        CustomCatlogMainGridAdapter gridAdapter = new CustomCatlogMainGridAdapter(mContext, R.layout.row_itm_grid_catalog, singleSectionItems,null);
        itemRowHolder.gridv_list.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
        itemRowHolder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication
                    mainApp = (MainApplication) mContext.getApplicationContext();
            }
        });

        itemRowHolder.gridv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomCatlogMainGridAdapter adapter = (CustomCatlogMainGridAdapter) parent.getAdapter();


            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        return (null != dataList ?  dataList.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only reused for
        // the same position.
        return position;
    }
    static class ItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView itemTitle;
        protected GridView gridv_list;
        protected Button btnMore;


        public ItemRowHolder(View view) {
            super(view);


            this.itemTitle = (TextView) view.findViewById(R.id.itemTitle);
            this.gridv_list = (GridView) view.findViewById(R.id.catl_lst);
            this.btnMore = (Button) view.findViewById(R.id.btnMore);

        }




    }
}
