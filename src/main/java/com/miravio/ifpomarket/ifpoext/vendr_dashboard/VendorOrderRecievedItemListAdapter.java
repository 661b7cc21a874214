/*
 * Binds a vendor's received orders, held as JSON objects in a JSONArray, into RecyclerView rows
 * showing buyer, amount, payment mode, date, order id, one status badge and a thumbnail. The
 * constructor stores one array as both the full list (items) and the shown list (jArry). getFilter
 * narrows the shown list by order id, and onBindViewHolder, getItemCount and getItemAt all read
 * that shown list. Thumbnails come from the app's files directory when a copy is there; otherwise
 * Glide loads them.
 */
package com.miravio.ifpomarket.ifpoext.vendr_dashboard;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorOrderRecievedItemListAdapter extends RecyclerView.Adapter<VendorOrderRecievedItemListAdapter.MyViewHolder> {
    /**
     * Full unfiltered list; the filter always searches this one, so earlier queries never narrow
     * later ones.
     */
    JSONArray items;
    private Context ctx;
    private DBUtilities mDb;
    private MainApplication mainApp;
    /**
     * List currently on screen; publishResults replaces it, and every index-based method reads it.
     */
    private JSONArray jArry;
    private String broadcastStr;
    private Activity act;
    /**
     * Finds each child view of my_ordere_list_layout once per inflated row, so binding does no
     * view lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, content, times ,item_qty_decrease,item_qty_buy, item_qty_add,delete_item,item_price,status,order_item,btn_msg,btn_info;
        public ImageView dp;
        RecyclerView items_list;
        TextView order_date_time,order_status_delivered,order_status_recieved,order_status_dispatched,order_status_notDelievred,order_status_pending,total_amount,order_id,pay_mode;
        /**
         * Local file that was checked for this row's thumbnail on the last bind.
         */
        File mediaStorageDir;
        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.msg_content);
            times = (TextView) view.findViewById(R.id.timestamp);
            dp = (ImageView) view.findViewById(R.id.image);
            item_qty_add = (TextView) view.findViewById(R.id.item_qty_add);
            item_qty_buy = (TextView) view.findViewById(R.id.item_qty_buy);
            item_qty_decrease = (TextView) view.findViewById(R.id.item_qty_decrease);
            delete_item = (TextView) view.findViewById(R.id.delete_item);
            item_price = (TextView) view.findViewById(R.id.item_price);
            status = (TextView) view.findViewById(R.id.status);
            items_list = (RecyclerView) view.findViewById(R.id.items_list);
            order_date_time = view.findViewById(R.id.order_date_time);
            order_status_delivered = view.findViewById(R.id.order_status_delivered);
            order_status_recieved = view.findViewById(R.id.order_status_recieved);
            order_status_dispatched = view.findViewById(R.id.order_status_dispatched);
            order_status_notDelievred = view.findViewById(R.id.order_status_notDelievred);
            order_status_pending = view.findViewById(R.id.order_status_pending);
            total_amount = view.findViewById(R.id.total_amount);
            order_id = view.findViewById(R.id.order_id);
            pay_mode = view.findViewById(R.id.pay_mode);



        }
    }
    /**
     * Both lists start as the same array, so until a filter publishes results the full list is
     * shown; act serves as both the Activity and the Context.
     */
    public VendorOrderRecievedItemListAdapter(JSONArray jArry, DBUtilities mDb, MainApplication mainApp, String broadcastStr,Activity act) {
        this.jArry = jArry;
        this.items = jArry;
        this.mDb = mDb;
        this.act = act;
        this.ctx = act;
        this.mainApp = mainApp;
        this.broadcastStr = broadcastStr;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_ordere_list_layout, parent, false);

        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // A JSONException is only printed, so a failing row keeps whatever was set before the
        // throw.
        try {
            JSONObject c = jArry.getJSONObject(position);
            holder.total_amount.setText(Util.parseString(c, "ordered_amt"));
            holder.pay_mode.setText(Util.parseString(c, "pay_mode"));
            holder.name.setText("Buyer : " + Util.parseString(c, "customer_name"));
            holder.order_date_time.setText(Util.parseString(c, "order_date"));
            holder.order_id.setText(Util.parseString(c, "_seq_fmt_id"));
            // Each known status string, compared without case, shows exactly one of the five
            // badges and hides the rest, e.g. "dispatched" shows only order_status_dispatched; a
            // status outside these five leaves the badges as an earlier bind left them.
            if (Util.parseString(c, "order_sta").equalsIgnoreCase("Pending")) {
                if (holder.order_status_delivered.getVisibility() == View.VISIBLE)
                    holder.order_status_delivered.setVisibility(View.GONE);
                if(holder.order_status_recieved.getVisibility()==View.VISIBLE)
                    holder.order_status_recieved.setVisibility(View.GONE);
                if(holder.order_status_dispatched.getVisibility()==View.VISIBLE)
                    holder.order_status_dispatched.setVisibility(View.GONE);
                if(holder.order_status_notDelievred.getVisibility()==View.VISIBLE)
                    holder.order_status_notDelievred.setVisibility(View.GONE);

                if (holder.order_status_pending.getVisibility() == View.GONE) {
                    holder.order_status_pending.setVisibility(View.VISIBLE);

                }
            }
            // A confirmed order is shown with the order_status_recieved badge.
            if (Util.parseString(c, "order_sta").equalsIgnoreCase("Confirmed")) {
                if (holder.order_status_delivered.getVisibility() == View.VISIBLE)
                    holder.order_status_delivered.setVisibility(View.GONE);

                if(holder.order_status_notDelievred.getVisibility()==View.VISIBLE)
                    holder.order_status_notDelievred.setVisibility(View.GONE);

                if (holder.order_status_recieved.getVisibility() == View.GONE) {
                    holder.order_status_recieved.setVisibility(View.VISIBLE);
                }
                if (holder.order_status_dispatched.getVisibility() == View.VISIBLE) {
                    holder.order_status_dispatched.setVisibility(View.GONE);
                }

                if (holder.order_status_pending.getVisibility() == View.VISIBLE) {
                    holder.order_status_pending.setVisibility(View.GONE);
                }
            }
            if (Util.parseString(c, "order_sta").equalsIgnoreCase("Dispatched")) {
                if (holder.order_status_delivered.getVisibility() == View.VISIBLE)
                    holder.order_status_delivered.setVisibility(View.GONE);

                if(holder.order_status_notDelievred.getVisibility()==View.VISIBLE)
                    holder.order_status_notDelievred.setVisibility(View.GONE);
                if(holder.order_status_recieved.getVisibility()==View.VISIBLE) {
                    holder.order_status_recieved.setVisibility(View.GONE);
                }
                if (holder.order_status_dispatched.getVisibility() == View.GONE) {
                    holder.order_status_dispatched.setVisibility(View.VISIBLE);
                }
                if (holder.order_status_pending.getVisibility() == View.VISIBLE) {
                    holder.order_status_pending.setVisibility(View.GONE);
                }
            }
            if (Util.parseString(c, "order_sta").equalsIgnoreCase("Delivered")) {
                if (holder.order_status_delivered.getVisibility() == View.GONE)
                    holder.order_status_delivered.setVisibility(View.VISIBLE);
                if(holder.order_status_notDelievred.getVisibility()==View.VISIBLE)
                    holder.order_status_notDelievred.setVisibility(View.GONE);

                if(holder.order_status_recieved.getVisibility()==View.VISIBLE)
                    holder.order_status_recieved.setVisibility(View.GONE);

                if(holder.order_status_dispatched.getVisibility()==View.VISIBLE)
                    holder.order_status_dispatched.setVisibility(View.GONE);

                if (holder.order_status_pending.getVisibility() == View.VISIBLE) {
                    holder.order_status_pending.setVisibility(View.GONE);
                }

            }
            // A cancelled order is shown with the order_status_notDelievred badge.
            if (Util.parseString(c, "order_sta").equalsIgnoreCase("Cancelled")) {
                if(holder.order_status_delivered.getVisibility()==View.VISIBLE)
                    holder.order_status_delivered.setVisibility(View.GONE);

                if (holder.order_status_notDelievred.getVisibility() == View.GONE)
                    holder.order_status_notDelievred.setVisibility(View.VISIBLE);

                if (holder.order_status_pending.getVisibility() == View.VISIBLE) {
                    holder.order_status_pending.setVisibility(View.GONE);
                }
                if(holder.order_status_recieved.getVisibility()==View.VISIBLE)
                    holder.order_status_recieved.setVisibility(View.GONE);

                if(holder.order_status_dispatched.getVisibility()==View.VISIBLE)
                    holder.order_status_dispatched.setVisibility(View.GONE);

            }
            // A thumbnail is tried only when file_name is non-empty; url_thumb_fname is used ahead
            // of thumb_fname.
            if (c.has("file_name") && !c.getString("file_name").isEmpty()){
                if (c.has("url_thumb_fname") && !c.getString("url_thumb_fname").isEmpty()){
                    String imgn = c.getString("url_thumb_fname");
                    // The local name is the last path segment, e.g. "img/t/a.jpg" gives "a.jpg";
                    // with no slash, lastIndexOf returns -1 and the whole string is used.
                    String filename =imgn.substring(imgn.lastIndexOf("/") + 1);
                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), filename);
                    // With no local copy, a placeholder background is set and Glide loads the
                    // value as given, caching both source and resized images on disk.
                    if(!holder.mediaStorageDir.exists()){
                        holder.dp.setBackgroundResource(R.drawable.ic_v_new_client_black);
                        Glide.with(ctx).load(imgn)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.dp);
                    }else {
                        holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                    }
                }else if(c.has("thumb_fname") && !c.getString("thumb_fname").isEmpty()) {
                    String imgn = c.getString("thumb_fname");
                    String filename =imgn.substring(imgn.lastIndexOf("/") + 1);
                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), filename);
                    if(!holder.mediaStorageDir.exists()){
                        // This value is joined onto the base stored under the "url" key before it
                        // is loaded.
                        String imagnm=DBUtilities.getValue4Key("url")+imgn;
                        Glide.with(ctx).load(imagnm)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.dp);
                    }else{
                        holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                    }

                }
            } else {
                // Clearing the Glide target cancels any pending load into this view so a late
                // result cannot replace the placeholder.
                Glide.with(ctx).clear(holder.dp);
                holder.dp.setImageDrawable(null);
                holder.dp.setBackgroundResource(R.drawable.ic_v_new_client_black);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    @Override
    public int getItemCount() {
        // Counts the shown list, so it shrinks while a filter is active.
        return jArry.length();
    }
    public JSONArray getList() {
        return jArry;
    }
    /**
     * pos indexes the shown list and must be below getItemCount; the row is turned into a map by
     * Util.toMap.
     */
    public HashMap<String, String> getItemAt(int pos) throws JSONException {
        return Util.toMap(jArry.getJSONObject(pos));
    }
    public Filter getFilter() {
        // performFiltering runs on a worker thread and only reads items; publishResults runs on
        // the main thread and is the only place jArry is replaced, followed by a full redraw.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                jArry = (JSONArray) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();  // the text we want to search
                Filter.FilterResults results = new Filter.FilterResults();        // results we are going to send back
                JSONArray shown;
                // An empty query shows the full list again.
                if (charString.isEmpty())
                    shown = items;
                else {
                    JSONArray filtered = new JSONArray();
                    for ( int i = 0; i < items.length(); i++ ) {
                        try {
                            JSONObject jo = items.getJSONObject(i);
                            // Keeps orders whose _seq_fmt_id contains the query ignoring case,
                            // e.g. "ab" keeps "ORD-AB12"; a row without that key throws and is
                            // skipped.
                            if ( jo.getString("_seq_fmt_id").toLowerCase().contains(charString.toLowerCase()) ) {
                                filtered.put(jo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    shown = filtered;
                }
                results.values = shown;
                return results;
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it moves to another order whenever filtering changes
        // which row sits at an index.
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView reuses a
        // holder only for the same position.
        return position;
    }
}
