/*
 * Binds a JSONArray of order status entries to rows that show the status, update date, remarks and
 * a status note, plus one of five status icons. jArry is the array currently displayed, while
 * items keeps the array given to the constructor and is what the filter searches. Filter results
 * replace jArry and an empty query restores items, so repeated searches always start from the full
 * set.
 */
package com.miravio.ifpomarket.ifpoext.order_page;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomOrderedItemStatusAdapter extends RecyclerView.Adapter<CustomOrderedItemStatusAdapter.MyViewHolder> {

    private JSONArray jArry;
    private DBUtilities mDb;
    private Activity act;
    private Context ctx;
    private MainApplication mainApp;
    private String broadcastStr;
    /**
     * Replaced in the constructor, so at first it points to the same array as jArry.
     */
    JSONArray items = new JSONArray();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView ordr_plcd, ordr_plcd_decp, ordr_plcd_rem, ordr_plcd_status;
        ImageView order_status_pending,order_status_recieved,order_status_dispatched,order_status_delivered,order_status_canceled;

        public MyViewHolder(View view) {
            super(view);
            ordr_plcd = view.findViewById(R.id.ordr_plcd);
            ordr_plcd_decp = view.findViewById(R.id.ordr_plcd_decp);
            ordr_plcd_rem = view.findViewById(R.id.ordr_plcd_rem);
            ordr_plcd_status = view.findViewById(R.id.ordr_plcd_status);
            order_status_delivered = view.findViewById(R.id.order_status_delivered);
            order_status_dispatched = view.findViewById(R.id.order_status_dispatched);
            order_status_recieved = view.findViewById(R.id.order_status_recieved);
            order_status_pending = view.findViewById(R.id.order_status_pending);
            order_status_canceled = view.findViewById(R.id.order_status_canceled);
        }
    }


    public CustomOrderedItemStatusAdapter(JSONArray jArry, DBUtilities db, MainApplication mainApp, String broadcastStr, Activity act) {
        this.jArry = jArry;
        this.items = jArry;
        this.mDb = db;
        this.act = act;
        // The activity is also used as the context.
        this.ctx = act;
        this.mainApp = mainApp;
        this.broadcastStr = broadcastStr;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_status_recycler_view, parent, false);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            final JSONObject selectedItem = this.jArry.getJSONObject(position);
            holder.ordr_plcd.setText(Util.parseString(selectedItem, "order_sta"));
            holder.ordr_plcd_decp.setText(Util.parseString(selectedItem, "srv_updt_dt"));
            holder.ordr_plcd_rem.setText(Util.parseString(selectedItem, "rmks"));
            // A cancellation key shows only the cancel icon; the order_sta checks below can still
            // override this.
            if (selectedItem.has("order_cancelled")) {
                holder.ordr_plcd_status.setText(Util.parseString(selectedItem, "order_cancelled"));
                holder.order_status_canceled.setVisibility(View.VISIBLE);
                holder.order_status_pending.setVisibility(View.GONE);
                holder.order_status_recieved.setVisibility(View.GONE);
                holder.order_status_dispatched.setVisibility(View.GONE);
                holder.order_status_delivered.setVisibility(View.GONE);
            } else if(selectedItem.has("order_updated")){
                holder.ordr_plcd_status.setText(Util.parseString(selectedItem, "order_updated"));
            }
            // Sets the status note: the cancellation text takes precedence over the update text,
            // and if neither key exists the note is cleared.
            if (selectedItem.has("order_cancelled")) {
                holder.ordr_plcd_status.setText(Util.parseString(selectedItem, "order_cancelled"));
                holder.order_status_canceled.setVisibility(View.VISIBLE);
                holder.order_status_pending.setVisibility(View.GONE);
                holder.order_status_recieved.setVisibility(View.GONE);
                holder.order_status_dispatched.setVisibility(View.GONE);
                holder.order_status_delivered.setVisibility(View.GONE);
            } else if(selectedItem.has("order_updated")){
                holder.ordr_plcd_status.setText(Util.parseString(selectedItem, "order_updated"));
            } else {
                holder.ordr_plcd_status.setText("");
            }

            // Each matching status shows its own icon and hides the other four. Because these
            // checks run after the cancellation block, a recognised order_sta decides the icon
            // even when order_cancelled is set; "Confirmed" maps to the received icon, and case is
            // ignored.
            String ordr_sta = Util.parseString(selectedItem, "order_sta");
            if(ordr_sta.equalsIgnoreCase("Pending")){
                holder.order_status_pending.setVisibility(View.VISIBLE);
                holder.order_status_recieved.setVisibility(View.GONE);
                holder.order_status_dispatched.setVisibility(View.GONE);
                holder.order_status_delivered.setVisibility(View.GONE);
                holder.order_status_canceled.setVisibility(View.GONE);
            }
            if(ordr_sta.equalsIgnoreCase("Confirmed")){
                holder.order_status_pending.setVisibility(View.GONE);
                holder.order_status_recieved.setVisibility(View.VISIBLE);
                holder.order_status_dispatched.setVisibility(View.GONE);
                holder.order_status_delivered.setVisibility(View.GONE);
                holder.order_status_canceled.setVisibility(View.GONE);
            }
            if(ordr_sta.equalsIgnoreCase("Dispatched")){
                holder.order_status_pending.setVisibility(View.GONE);
                holder.order_status_recieved.setVisibility(View.GONE);
                holder.order_status_dispatched.setVisibility(View.VISIBLE);
                holder.order_status_delivered.setVisibility(View.GONE);
                holder.order_status_canceled.setVisibility(View.GONE);
            }
            if(ordr_sta.equalsIgnoreCase("Delivered")){
                holder.order_status_pending.setVisibility(View.GONE);
                holder.order_status_recieved.setVisibility(View.GONE);
                holder.order_status_dispatched.setVisibility(View.GONE);
                holder.order_status_delivered.setVisibility(View.VISIBLE);
                holder.order_status_canceled.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return jArry.length();
    }

    public JSONArray getList() {
        return this.jArry;
    }

    /**
     * Reads from jArry, so positions refer to the currently filtered list. It throws JSONException
     * for a non-object element.
     */
    public HashMap<String, String> getItemAt(int pos) throws JSONException {
        JSONObject jObj = jArry.getJSONObject(pos);
        return Util.toMap(jObj);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Using the position as the view type means a holder is only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Creates a new filter on each call. Android's Filter runs performFiltering off the main
     * thread and publishResults on it. A query such as "ab" matches an item whose "_seq_fmt_id" is
     * "ORD-AB12", since both sides are lowercased. Items without that key throw and are skipped.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                JSONArray result;
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < items.length(); i++) {
                        try {
                            JSONObject item = items.getJSONObject(i);
                            if (item.getString("_seq_fmt_id").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(item);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
                // Only the displayed array changes; items stays the full set for the next query.
                jArry = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


}
