/*
 * Shows a list of customer delivery addresses, held as a JSONArray, in a RecyclerView, one address
 * object per row. Each bound row gets three tap targets: the edit area hands the address to
 * MainApplication and opens CustomerAddressUpdateActivity, the row body sends the whole address as
 * JSON in an in-process "custom-message" broadcast, and the delete area sends only its "_seq_no"
 * in a system "address_delete" broadcast. getFilter narrows the displayed array by a
 * case-insensitive text match, while items keeps the list from construction so an empty query
 * restores it.
 */
package com.miravio.ifpomarket.ifpoext.customer_address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAddressAdapter extends RecyclerView.Adapter<CustomerAddressAdapter.MyViewHolder> {
    private String broadcastStr;
    private Activity act;
    /**
     * The array currently displayed; the filter replaces it, and every bind, count and lookup
     * reads from it.
     */
    private JSONArray jArry;
    private DBUtilities mDb;
    private Context ctx;
    private MainApplication mainApp;
    /**
     * Each MyViewHolder constructor overwrites this, so it ends up holding the group from the most
     * recently created row.
     */
    private RadioGroup addrs_group=null;
    private RadioGroup lastCheckedRadioGroup=null;

    /**
     * Looks up the row's child views once per inflated row so binding does no view searches; the
     * address data goes into fields named for orders (cust_name gets receiver_name,
     * order_date_time gets receiver_mob_no, and so on).
     */
    public class MyViewHolder  extends RecyclerView.ViewHolder {
        public TextView delete_item,name, content;
        public TextView times;
        public ImageView dp, edit;
        LinearLayout edit_layout;
        LinearLayout address_list;
        File mediaStorageDir;
        public TextView item_qty_add,item_qty_buy,item_qty_decrease,item_price,order_item,status,btn_msg,btn_info;
        TextView cust_name, order_date_time,order_status_recieved,order_status_dispatched,order_status_delivered,
                order_status_notDelievred,order_status_pending,total_amount,order_id,pay_mode;
        RecyclerView items_list;
        LinearLayout delete_layout;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.msg_content);
            times = (TextView) view.findViewById(R.id.timestamp);
            dp = (ImageView) view.findViewById(R.id.image);
            edit = (ImageView) view.findViewById(R.id.edit);
            edit_layout=(LinearLayout)view.findViewById(R.id.edit_layout);
            addrs_group=(RadioGroup)view.findViewById(R.id.addrs_grp);
            address_list=(LinearLayout)view.findViewById(R.id.address_list);
            item_qty_add = (TextView) view.findViewById(R.id.item_qty_add);
            item_qty_buy = (TextView) view.findViewById(R.id.item_qty_buy);
            item_qty_decrease = (TextView) view.findViewById(R.id.item_qty_decrease);
            delete_item = (TextView) view.findViewById(R.id.delete_item);
            item_price = (TextView) view.findViewById(R.id.item_price);
            status = (TextView) view.findViewById(R.id.status);
            cust_name = (TextView) view.findViewById(R.id.cust_name);
            items_list = (RecyclerView) view.findViewById(R.id.items_list);
            order_date_time = (TextView) view.findViewById(R.id.order_date_time);
            order_status_recieved = (TextView) view.findViewById(R.id.order_status_recieved);
            order_status_dispatched = (TextView) view.findViewById(R.id.order_status_dispatched);
            order_status_delivered = (TextView) view.findViewById(R.id.order_status_delivered);
            order_status_notDelievred = (TextView) view.findViewById(R.id.order_status_notDelievred);
            order_status_pending = (TextView) view.findViewById(R.id.order_status_pending);
            total_amount= (TextView) view.findViewById(R.id.total_amount);
            order_id= (TextView) view.findViewById(R.id.order_id);
            pay_mode= (TextView) view.findViewById(R.id.pay_mode);
            delete_layout=(LinearLayout)view.findViewById(R.id.delete_layout);
        }
    }

    JSONArray items;
    /**
     * jArry and items start as the same array; only publishResults reassigns jArry, so items keeps
     * the unfiltered list.
     */
    public CustomerAddressAdapter(JSONArray jArry, DBUtilities mDb, MainApplication mainApp,String broadcastStr,Activity act) {
        this.jArry = jArry;
        this.items = jArry;
        this.mDb = mDb;
        this.act = act;
        this.ctx = act;
        this.mainApp=mainApp;
        this.broadcastStr=broadcastStr;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's params be resolved.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_ordere_list_layout_address, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // A JSONException here, e.g. for a position past the array's end, is only printed, so
            // the holder keeps whatever text and listeners a previous bind gave it.
            final JSONObject jObj = jArry.getJSONObject(position);
            holder.cust_name.setText(Util.parseString(jObj,"receiver_name"));
            holder.order_date_time.setText(Util.parseString(jObj,"receiver_mob_no"));
            holder.order_status_pending.setText(Util.parseString(jObj,"city"));
            // The three parts are joined with " , ", so flat "12", locality "Park St" and landmark
            // "Near Mall" give "12 , Park St , Near Mall".
            holder.name.setText(Util.parseString(jObj,"flat_house_no")+" , "+Util.parseString(jObj,"locality")+" , "+Util.parseString(jObj,"landmark"));
            holder.total_amount.setText(Util.parseString(jObj,"pincode"));
            holder.pay_mode.setText(Util.parseString(jObj,"state"));

            // New listeners are set on every bind and capture this bind's jObj, so a reused holder
            // acts on the address it currently shows.
            holder.edit_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent carries no extras, so the address reaches the update screen only
                    // through mainApp.
                    mainApp.setjOBJSaleItem(jObj);
                    Intent intent=new Intent(act, CustomerAddressUpdateActivity.class);
                    ctx.startActivity(intent);
                }
            });

            holder.address_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // LocalBroadcastManager delivers only to receivers registered with it in
                        // this process; jObj + "" turns the object into its JSON text.
                        Intent intent = new Intent("custom-message");
                        intent.putExtra("added_address", jObj + "");
                        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            holder.delete_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the sequence number is sent, wrapped in a new object, so a receiver
                    // identifies the address by "_seq_no" alone.
                    JSONObject deleted = new JSONObject();
                    long _seq_no = Util.parseLong(jObj, "_seq_no");
                    try {
                        deleted.put("_seq_no", _seq_no);
                        Intent intent = new Intent();
                        intent.putExtra("deleted", deleted+"");
                        intent.setAction("address_delete");
                        // Unlike the row tap, this goes through the Context as a system broadcast,
                        // so a receiver for "address_delete" must be registered on a Context, not
                        // on LocalBroadcastManager.
                        act.sendBroadcast(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });


        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered array, so the row count shrinks and grows with the filter.
        return jArry.length();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an address gets a different id whenever filtering moves it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }

    /**
     * Returns the displayed array, which is the filtered one after a search.
     */
    public JSONArray getList() {
        return jArry;
    }
     /**
      * Converts the object at pos in the displayed array with Util.toMap; a bad index throws
      * JSONException to the caller.
      */
     public HashMap<String,String> getItemAt(int pos) throws JSONException {
            return Util.toMap(jArry.getJSONObject(pos));

    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query returns items, the list held since construction, which undoes any
                // earlier narrowing.
                String charString = charSequence.toString();
                JSONArray result;
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    JSONArray filteredList = new JSONArray();
                    JSONObject jObj = null;
                    for(int i=0;i< items.length();i++){
                        try {
                            jObj = items.getJSONObject(i);
                            // The checks stop at the first match, and getString throws on a
                            // missing key, so an object without "_seq_fmt_id" is dropped even when
                            // its city would match; query "pune" keeps an entry whose city is
                            // "Pune".
                            if(jObj.getString("_seq_fmt_id").toLowerCase().contains(charString.toLowerCase())
                                    || jObj.getString("receiver_name").toLowerCase().contains(charString.toLowerCase())
                                    || jObj.getString("receiver_mob_no").toLowerCase().contains(charString.toLowerCase())
                                    || jObj.getString("city").toLowerCase().contains(charString.toLowerCase())
                            ){
                                filteredList.put(jObj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    result = filteredList;
                }

                // Filter runs performFiltering off the main thread, and the result is handed over
                // only through this FilterResults.
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the main thread, so swapping jArry and redrawing every
                // row here is in step with the list.
                jArry = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
