/*
 * Shows a list of customer delivery addresses held in a JSONArray, one row per address, and lets
 * the user edit or delete each one. Binding copies fields of each JSON object into the row's
 * TextViews. The edit action stores the object on the shared MainApplication and then starts the
 * update activity. The delete action sends a local broadcast carrying the address's _seq_no. A
 * Filter narrows the displayed array by case-insensitive substring match, while the array passed
 * to the constructor is kept for later searches.
 */
package com.miravio.ifpomarket.ifpoext.customer_address.adpater;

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
import com.miravio.ifpomarket.ifpoext.customer_address.CustomerAddressUpdateActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAddressSelectionAdapter extends RecyclerView.Adapter<CustomerAddressSelectionAdapter.MyViewHolder> {

    /**
     * Array currently displayed. publishResults replaces it when filtering, so positions in
     * onBindViewHolder, getItemAt and getItemCount refer to the filtered view.
     */
    private JSONArray jArry;
    private DBUtilities mDb;

    private Activity act;
    private Context ctx;
    private MainApplication mainApp;
    /**
     * Shared by the whole adapter: each MyViewHolder constructor overwrites it, so it holds the
     * group of the most recently created row.
     */
    private RadioGroup addrs_group;
    private RadioGroup lastCheckedRadioGroup;
    private String broadcastStr;
    /**
     * Full list as given to the constructor. Filtering always searches this array, so a narrower
     * query typed after a wider one still sees every address.
     */
    JSONArray items;

    /**
     * Looks up the row's child views once so binding doesn't repeat findViewById; onBindViewHolder
     * reads only some of these fields.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView  btn_msg, btn_info, order_item,
                times, content, name, status;
        public ImageView dp, edit, delete_address;
        public TextView item_qty_add, item_qty_buy, item_qty_decrease,
                delete_item, item_price;
        TextView order_date_time, order_status_recieved, order_status_dispatched, order_status_delivered, order_status_notDelievred,
                order_status_pending, total_amount, order_id, cust_name, pay_mode;
        LinearLayout edit_layout, delete_layout, address_list;
        RecyclerView items_list;
        File mediaStorageDir;

        public MyViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.name);
            content =  view.findViewById(R.id.msg_content);
            times =  view.findViewById(R.id.timestamp);
            dp =  view.findViewById(R.id.image);
            edit =  view.findViewById(R.id.edit);
            edit_layout =  view.findViewById(R.id.edit_layout);
            addrs_group = (RadioGroup) view.findViewById(R.id.addrs_grp);
            address_list = (LinearLayout) view.findViewById(R.id.address_list);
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
            total_amount = (TextView) view.findViewById(R.id.total_amount);
            order_id = (TextView) view.findViewById(R.id.order_id);
            pay_mode = (TextView) view.findViewById(R.id.pay_mode);
            delete_address = (ImageView) view.findViewById(R.id.delete_address);
            delete_layout = (LinearLayout) view.findViewById(R.id.delete_layout);

        }
    }

    /**
     * jArry and items start as the same array reference, so until a filter runs the shown and
     * searched lists are identical. The Activity serves as both act and ctx.
     */
    public CustomerAddressSelectionAdapter(JSONArray jArry, DBUtilities mDb, MainApplication mainApp, String broadcastStr, Activity act) {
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
                .inflate(R.layout.my_ordere_list_layout_address, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {
            // If this entry is not a JSONObject the exception is caught below and nothing is set,
            // so a recycled holder keeps the text and listeners of the row it last showed.
            final JSONObject jObj = jArry.getJSONObject(position);

            String recieverName= Util.parseString(jObj, "receiver_name");
            String mobileNumber= Util.parseString(jObj, "receiver_mob_no");
            String city= Util.parseString(jObj, "city");
            String address = Util.parseString(jObj, "flat_house_no")+ " , " +
                    Util.parseString(jObj, "locality") + " , "+
                    Util.parseString(jObj, "landmark");
            String pincode= Util.parseString(jObj, "pincode");
            String state= Util.parseString(jObj, "state");

            holder.cust_name.setText(recieverName);
            holder.order_date_time.setText(mobileNumber);
            holder.order_status_pending.setText(city);
            holder.name.setText(address);
            holder.total_amount.setText(pincode);
            holder.pay_mode.setText(state);

            // Edit: open the update screen for this address
            holder.edit_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen address must be stored on the application object before the
                    // activity starts, because the intent itself carries no data.
                    mainApp.setjOBJSaleItem(jObj);

                    Intent mainIntent = new Intent(act, CustomerAddressUpdateActivity.class);
                    ctx.startActivity(mainIntent);
                }
            });

            // Delete: broadcast the sequence number of the address to remove

            holder.delete_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payload is a JSON string such as {"_seq_no":42}, delivered only to
                    // receivers in this process registered for "address_deletion". The row is not
                    // removed here; the list changes only when new data is supplied to the
                    // adapter.
                    Intent intent = new Intent("address_deletion");
                    JSONObject jobj = new JSONObject();
                    long seq_no = Util.parseLong(jObj, "_seq_no");
                    try {
                        jobj.put("_seq_no", seq_no);
                        intent.putExtra("deleted", ""+jobj);
                        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the displayed, possibly filtered, array rather than items.
        return jArry.length();
    }

    public JSONArray getList(){
        return jArry;
    }

    /**
     * Position indexes the displayed array, so after filtering it matches what the user sees, not
     * the full list.
     */
    public HashMap<String, String> getItemAt(int position) throws JSONException {
        JSONObject jObj = jArry.getJSONObject(position);
        return Util.toMap(jObj);
    }

    /**
     * A new Filter is built on each call; all of them share jArry and items.
     */
    public Filter getFilter () {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                JSONArray result;

                // An empty query restores the full list.
                if (charString.isEmpty()) {

                    result = items;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i =0; i<items.length(); i++){

                        try {

                            JSONObject jObj = items.getJSONObject(i);

                            // Case-insensitive, so "pun" matches a city of "Pune". getString
                            // throws if a key is missing; the catch then skips only that object.
                            // Because || short-circuits, an entry missing a later key still
                            // matches if an earlier key in the order _seq_fmt_id, receiver_name,
                            // receiver_mob_no, city already matched.
                            if (jObj.getString("_seq_fmt_id").toLowerCase().contains(charString.toLowerCase()) ||

                                   jObj.getString("receiver_name").toLowerCase().contains(charString.toLowerCase()) ||

                                    jObj.getString("receiver_mob_no").toLowerCase().contains(charString.toLowerCase()) ||

                                    jObj.getString("city").toLowerCase().contains(charString.toLowerCase())) {


                                filteredList.put(jObj);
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
                // Replaces the displayed array and redraws every row; no per-item change events
                // are sent.
                jArry = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a pooled holder is reused only for the same
        // position, and onCreateViewHolder receives the position as viewType.
        return position;
    }

    @Override
    public long getItemId(int i) {
        // The id equals the position, so it changes for a given address when filtering shifts
        // rows.
        return i;
    }

}
