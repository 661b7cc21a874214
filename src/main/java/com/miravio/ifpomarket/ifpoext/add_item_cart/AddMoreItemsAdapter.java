/*
 * Lists catalog items in a RecyclerView so the user can add more of them to a cart, marking each
 * row as orderable or already added. Rows are bound from the ItemObject entries in employees,
 * which is the list currently shown. items keeps the unfiltered list that getFilter searches by
 * item name. The two start as the same list, and publishResults swaps employees for the list of
 * matches. Each bind compares the row's _seq_no with the cart array from mainApp to choose between
 * the order and added buttons. Tapping order sends a local broadcast carrying the item's JSON with
 * a price and a quantity of 1.
 */
package com.miravio.ifpomarket.ifpoext.add_item_cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.message.ItemObject;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoreItemsAdapter extends RecyclerView.Adapter<AddMoreItemsAdapter.MultiViewHolder>{
    private Activity act;
    private Context context;
    private MainApplication mainApp;
    private DBUtilities mDb;
    private ArrayList<ItemObject> employees;

    /**
     * Unfiltered source for getFilter; it is the same list object as employees until a non-empty
     * query replaces employees with a new list.
     */
    ArrayList<ItemObject> items = new ArrayList<>();
    /**
     * Points both lists at one list, which drops any filter in effect, and redraws every row.
     */
    public void setEmployees(ArrayList<ItemObject> employees) {
        this.employees = employees;
        this.items = employees;
        notifyDataSetChanged();
    }

    public AddMoreItemsAdapter(ArrayList<ItemObject> employees, Activity act, DBUtilities mDb, MainApplication mainApp){
        this.context = act;
        this.act = act;
        this.mDb = mDb;
        this.mainApp = mainApp;
        this.employees = employees;
        this.items = employees;
    }

    @Override
    public MultiViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_row_add_cart, viewGroup, false);
        return new MultiViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MultiViewHolder holder, int position) {
        try {
            // A JSONException here is only logged, so the row can stay partly bound.
            holder.bind(employees.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return employees.size();
    }
    public ArrayList<ItemObject> getAll() {
        return employees;
    }

    /**
     * Scans employees, so under an active filter only checked rows that match the query are
     * returned, in the order they are shown.
     */
    public ArrayList<ItemObject> getSelected() {
        ArrayList<ItemObject> selectedItems = new ArrayList<>();
        for (int i = 0; i < employees.size(); i++) {
            if (employees.get(i).isChecked()) {
                selectedItems.add(employees.get(i));
            }
        }
        return selectedItems;
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matches are taken from the full items list, so each query starts afresh.
                String charString = charSequence.toString();
                ArrayList<ItemObject> result;
                // An empty query hands back items itself, so employees and items become one list
                // again after publishing.
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    ArrayList<ItemObject> filteredList = new ArrayList<>();
                    for (ItemObject row : items) {

                        // match on item name, case-insensitive
                        if (row.getItemName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Android runs this on the main thread after performFiltering has finished on a
                // worker thread, so employees is only swapped here.
                employees = (ArrayList<ItemObject>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so RecyclerView pools holders per position and reuses
     * a holder only for the row at that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds one row's views; jOBJData keeps the JSON of the last bound item, and the click
     * listeners read that field when the click happens.
     */
    class MultiViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView msg_content;
        private RelativeLayout ly_item;
        private ImageView imageView;
        File mediaStorageDir;
        JSONObject jOBJData;
        TextView order_item,items_price,order_item_added;
        private Context context;
        MultiViewHolder(View itemView) {
            super(itemView);
            ly_item = (RelativeLayout) itemView.findViewById(R.id.ly_item);
            name = (TextView) itemView.findViewById(R.id.name);
            msg_content = (TextView) itemView.findViewById(R.id.msg_content);
            imageView = itemView.findViewById(R.id.image);
            order_item = itemView.findViewById(R.id.order_item);
            items_price = itemView.findViewById(R.id.items_price);
            order_item_added = itemView.findViewById(R.id.order_item_added);
            context = act;
        }

        void bind(ItemObject obj) throws JSONException {
            // The check icon goes into the same ImageView the item picture uses below, so a
            // picture set later in bind replaces it; with file_name present but med_fname empty,
            // the icon remains.
            if(obj.isChecked()){
                imageView.setImageResource(R.drawable.ic_v_check_black);
            } else {
                imageView.setImageDrawable(null);
            }
            jOBJData = obj.getItemObj();
            String strItemNo = Util.parseString(jOBJData, "_seq_no");
            // Both buttons are reset before the cart scan because a holder can be rebound; any
            // failure while reading the cart leaves the order button showing.
            order_item.setVisibility(View.VISIBLE);
            order_item_added.setVisibility(View.GONE);
            try{
                JSONArray jsonArray = mainApp.getjArryCartItem();
                if(jsonArray.length()>0){
                    for(int i=0;i<jsonArray.length();i++){
                        String item_no_already_added_to_cart =  jsonArray.getJSONObject(i).getString("_seq_no");
                        // Matching ignores case and the loop has no break, so a match anywhere in
                        // the cart marks the row as already added.
                        if(strItemNo.equalsIgnoreCase(item_no_already_added_to_cart)){
                            order_item.setVisibility(View.GONE);
                            order_item_added.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            name.setText(Util.parseString(jOBJData, "item_nm")+" , "+Util.parseString(jOBJData, "cat_nm"));
            items_price.setText(Util.parseString(jOBJData, "final_price")+" / "+jOBJData.optString("item_msr_unit"));
            if (!(jOBJData.has("file_name")) || jOBJData.getString("file_name").isEmpty()) {
                imageView.setImageResource(R.drawable.ic_launcher_paddy_gtoh);
            } else if(jOBJData.has("med_fname") && !jOBJData.getString("med_fname").isEmpty()) {
                String location = jOBJData.getString("med_fname");
                // Keeps the part after the last slash as the local file name, e.g.
                // "media/item/rice.jpg" gives "rice.jpg"; with no slash, lastIndexOf gives -1 and
                // the whole string is used.
                String nm = location.substring(location.lastIndexOf("/")+1);

                mediaStorageDir = new File(act.getApplicationContext().getFilesDir(),nm);
                // With no local copy, a placeholder background is set and Glide loads the stored
                // url value followed by location, with disk caching of both source and result.
                if (!mediaStorageDir.exists()) {
                    imageView.setBackgroundResource(R.drawable.ic_v_no_image);
                    String url = DBUtilities.getValue4Key("url") + location;
                    Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

                } else {
                    imageView.setImageURI(Uri.fromFile(mediaStorageDir));
                }
            }
            order_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        String price = Util.parseString(jOBJData, "final_price");
                        // Writes the price and a quantity of 1 into jOBJData itself before sending
                        // it as a string; the row keeps its order button until it is rebound.
                        jOBJData.put("item_prc", price);
                        jOBJData.put("item_qty", 1);

                        Intent intent = new Intent("item_added_add_more_adapter");
                        intent.putExtra("added",""+jOBJData);
                        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Pressing the added button only shows a notice over the activity's content view;
            // nothing in the cart changes.
            order_item_added.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Snackbar snackbar = Snackbar.make(act.findViewById(android.R.id.content), "Item Already Added", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
