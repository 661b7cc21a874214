/*
 * Shows the items in a cart as RecyclerView rows bound straight from a JSONArray, with name,
 * category, quantity, prices, discount, seller details and a picture. The add and decrease buttons
 * update the count shown in the row. They then send the row position, _seq_no and new count
 * through Util.callDirectComplexService under g2h_order_calculation with broadcastStr. jObj itself
 * is left unchanged, so a rebind shows item_qty from the JSON again. Delete sends a custom-message
 * local broadcast, and tapping the picture opens ItemInfoActivity. jArry is the array shown and
 * items the unfiltered one; getFilter matches on cust_name and swaps jArry in publishResults.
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
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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

public class AddedItemToCartAdapter extends RecyclerView.Adapter<AddedItemToCartAdapter.MyViewHolder>{

    /**
     * Array the rows are bound from; getFilter may replace it with a filtered array while items
     * keeps the original.
     */
    private JSONArray jArry;
    JSONArray items;
    double itm_prc = 0d;
    double mrp_prc = 0d;
    double off_prc = 0d;
    double base_price = 0d;
    double base_mrp_price = 0d;
    double base_off_price = 0d;

    String cmplx_Cart_Calculation = "G2H.get.ordercalculation";
    private DBUtilities mDb;
    private Context ctx;
    private Activity act;
    private String broadcastStr;
    private MainApplication mainApp;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView order_item,name, content, times,save_item,item_qty_add,item_qty_buy,item_qty_decrease,delete_item,item_price,item_msr_unit,mrp_price,mrp_msr_unit,offer_price,btn_msg,btn_info;
        TextView fpo_nm,fpo_location,cust_fpo_location;
        public ImageView dp;
        File mediaStorageDir;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.msg_content);
            times = (TextView) view.findViewById(R.id.timestamp);
            dp = (ImageView) view.findViewById(R.id.image);
            save_item = view.findViewById(R.id.save_item);
            item_qty_add = view.findViewById(R.id.item_qty_add);
            item_qty_buy = view.findViewById(R.id.item_qty_buy);
            item_qty_decrease = view.findViewById(R.id.item_qty_decrease);
            delete_item = view.findViewById(R.id.delete_item);
            item_price = view.findViewById(R.id.item_price);
            item_msr_unit = view.findViewById(R.id.item_msr_unit);
            mrp_price = view.findViewById(R.id.mrp_price);
            mrp_msr_unit = view.findViewById(R.id.mrp_msr_unit);
            offer_price = view.findViewById(R.id.offer_price);
            fpo_nm = view.findViewById(R.id.fpo_nm);
            fpo_location = view.findViewById(R.id.fpo_location);
            cust_fpo_location = view.findViewById(R.id.cust_fpo_location);

        }
    }

    /**
     * jArry and items start as the same array; broadcastStr is handed to every recalculation
     * request the rows send.
     */
    public AddedItemToCartAdapter(JSONArray jArry,
                                  DBUtilities mDb, MainApplication mainApp,
                                  String broadcastStr,Activity act) {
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
                .inflate(R.layout.item_addedto_cart, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        try {
            final JSONObject jObj = jArry.getJSONObject(position);
            holder.name.setText(Util.parseString(jObj, "item_nm"));
            holder.content.setText(Util.parseString(jObj, "cat_nm"));
            // item_qty must be a plain integer string such as "3", because Integer.parseInt reads
            // this text back below and in each quantity click.
            holder.item_qty_buy.setText(Util.parseString(jObj, "item_qty"));


            holder.item_msr_unit.setText(Util.parseString(jObj, "item_msr_unit"));
            holder.mrp_msr_unit.setText(Util.parseString(jObj, "item_msr_unit"));

            // mrp becomes a rounded price string that is compared with final_price below. It is
            // the member rate with GST when sale_unit_rate_with_gst is present, and final_price
            // itself otherwise.
            String mrp = "";
            if(jObj.has("sale_unit_rate_with_gst")){
                holder.mrp_price.setText("\u20B9"+Util.parseString(jObj, "sale_unit_rate_with_gst"));
                double fpo = Util.parseDouble(jObj, "sale_unit_rate_mem_withgst");
                mrp = String.valueOf(Math.round(fpo));
            }else{
                holder.mrp_price.setText("\u20B9"+Util.parseString(jObj, "final_price"));
                double fpo = Util.parseDouble(jObj, "final_price");
                mrp = String.valueOf(Math.round(fpo));
            }
            if(jObj.has("disc_amt")){
                holder.offer_price.setText("\u20B9"+Util.parseString(jObj, "disc_amt")+" OFF");
            }else{
                holder.offer_price.setText("0");
            }
            holder.fpo_nm.setText(Util.parseString(jObj, "cust_name"));
            holder.fpo_location.setText(Util.parseString(jObj, "address"));
            holder.cust_fpo_location.setText(Util.parseString(jObj, "dis"));
            // Worked case: final_price "120", sale_unit_rate_with_gst "150" and member rate
            // "119.6" give mrp "120". The price differs from "119.6", so item_price shows ₹120.
            // Because the price also equals mrp, the MRP and offer views are hidden. A final_price
            // of "120.0" would not equal "120", so they would stay visible. Without final_price,
            // visibilities are left as they were.
            if(jObj.has("final_price")){
                String price = Util.parseString(jObj, "final_price");
                // Comparisons are on strings ignoring case, not on numbers; a zero, empty or
                // member-rate final_price shows the rounded member rate and hides MRP and offer.
                if(price.equalsIgnoreCase("0")||price.isEmpty()||price.equalsIgnoreCase(Util.parseString(jObj, "sale_unit_rate_mem_withgst"))){
                    double p = Util.parseDouble(jObj, "sale_unit_rate_mem_withgst");
                    holder.item_price.setText("\u20B9"+String.valueOf(Math.round(p)));
                    holder.mrp_price.setVisibility(View.GONE);
                    holder.offer_price.setVisibility(View.GONE);
                }else{
                    double fpo = Util.parseDouble(jObj, "final_price");
                    holder.item_price.setText("\u20B9"+String.valueOf(Math.round(fpo)));
                    if(price.equalsIgnoreCase(mrp)){
                        holder.mrp_price.setVisibility(View.GONE);
                        holder.offer_price.setVisibility(View.GONE);
                    }else{
                        holder.mrp_price.setVisibility(View.VISIBLE);
                        holder.offer_price.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The count is display only here; it changes through the add and decrease buttons.
            holder.item_qty_buy.setEnabled(false);


            // At a count of 1 the delete button takes the place of decrease, so decrease never
            // brings the count below 1 and removal goes through delete.
            if(Integer.parseInt(holder.item_qty_buy.getText().toString())>1){
                holder.delete_item.setVisibility(View.GONE);
                holder.item_qty_decrease.setVisibility(View.VISIBLE);
            }else{
                holder.delete_item.setVisibility(View.VISIBLE);
                holder.item_qty_decrease.setVisibility(View.GONE);
            }
            if (!(jObj.has("file_name")) || jObj.getString("file_name").isEmpty()) {
                // Without file_name the default picture is set as the background, not as the
                // image.
                holder.dp.setBackgroundResource(R.drawable.atmanirbhar_kisan);
            } else if(jObj.has("med_fname") && !jObj.getString("med_fname").isEmpty()) {
                String location = jObj.getString("med_fname");
                // File name after the last slash, looked up in the app files directory before any
                // download.
                String nm = location.substring(location.lastIndexOf("/")+1);

                holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(),nm);
                // When the file is not on disk, Glide loads the stored url value followed by
                // location, with disk caching.
                if (!holder.mediaStorageDir.exists()) {
                    String url = DBUtilities.getValue4Key("url") + location;
                    Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.dp);

                } else {
                    holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                }
            }

            holder.item_qty_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The count is read from the row text rather than from jObj, so repeated
                        // clicks build on the last value shown.
                        int item_qty_ = Integer.parseInt(holder.item_qty_buy.getText().toString());

                        {
                            // Example: from 1, decrease replaces delete and the count becomes 2,
                            // which is sent as qty 2; a count of 0 is neither changed nor sent.
                            if(item_qty_ >=1){
                                holder.delete_item.setVisibility(View.GONE);
                                holder.item_qty_decrease.setVisibility(View.VISIBLE);
                            }
                            if(item_qty_ >0){
                                item_qty_ = item_qty_ +1;
                                holder.item_qty_buy.setText(String.valueOf(item_qty_));

                                JSONObject data = new JSONObject();
                                String _seq_no_ = Util.parseString(jObj, "_seq_no");
                                // position is the index in the current jArry, which under a filter
                                // differs from the index in items.
                                data.put("position",position);
                                data.put("_seq_no",_seq_no_);
                                data.put("qty",item_qty_);
                                new Util().callDirectComplexService(act,null,null,"g2h_order_calculation",broadcastStr,null,null,null,mainApp,data);

                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            holder.item_qty_decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        int item_qty_ = Integer.parseInt(holder.item_qty_buy.getText().toString());
                        {
                            // Example: from 2, delete comes back and the count becomes 1, which is
                            // sent as qty 1; at 1 nothing changes, since delete handles removal.
                            if(item_qty_ ==2){
                                holder.delete_item.setVisibility(View.VISIBLE);
                                holder.item_qty_decrease.setVisibility(View.GONE);
                            }
                            if(item_qty_ >1){
                                item_qty_ = item_qty_ -1;
                                holder.item_qty_buy.setText(String.valueOf(item_qty_));

                                JSONObject data = new JSONObject();
                                String _seq_no_ = Util.parseString(jObj, "_seq_no");
                                data.put("position",position);
                                data.put("_seq_no",_seq_no_);
                                data.put("qty",item_qty_);
                                new Util().callDirectComplexService(act,null,null,"g2h_order_calculation",broadcastStr,null,null,null,mainApp,data);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Resends the shown count unchanged when it is above 1. The local itm_prc, mrp_prc and
            // off_prc shadow the fields of the same names, and any parse failure is caught and
            // only logged.
            holder.item_qty_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){

                    try{
                        int item_qty_ = Integer.parseInt(holder.item_qty_buy.getText().toString());

                        double itm_prc = Double.parseDouble(holder.item_price.getText().toString());
                        double mrp_prc = Double.parseDouble(holder.mrp_price.getText().toString());
                        double off_prc = Double.parseDouble(holder.offer_price.getText().toString());

                        base_price = Util.parseDouble(jObj, "final_price");
                        base_mrp_price = Util.parseDouble(jObj, "sale_unit_rate_with_gst");
                        base_off_price = Util.parseDouble(jObj, "disc_amt");
                        if (item_qty_ >1){
                            holder.item_qty_buy.setText(String.valueOf(item_qty_));


                            JSONObject data = new JSONObject();
                            String _seq_no_ = Util.parseString(jObj, "_seq_no");
                            data.put("position",position);
                            data.put("_seq_no",_seq_no_);
                            data.put("qty",item_qty_);
                            new Util().callDirectComplexService(act,null,null,"g2h_order_calculation",broadcastStr,null,null,null,mainApp,data);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            holder.delete_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Sends the whole item JSON and the bound position as strings on the
                        // custom-message action; this adapter does not remove the row itself.
                        Intent intent = new Intent("custom-message");
                        intent.putExtra("deleted_itm_obj",""+jObj.toString());
                        intent.putExtra("position",""+String.valueOf(position));
                        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            holder.dp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // is_member is passed as the string "false", not as a boolean extra.
                    Intent next = new Intent(act, ItemInfoActivity.class);
                    next.putExtra("json", jObj.toString());
                    next.putExtra("is_member", "false");
                    act.startActivity(next);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        // Counts the current jArry, so under a filter only matching rows are shown.
        return jArry.length();
    }
    public JSONArray getList() {
        return jArry;
    }

    /**
     * Converts the object at a position in the current jArry with Util.toMap; JSONException is
     * thrown when that index holds no object.
     */
    public HashMap<String, String> getItemAt(int position) throws JSONException {
        return Util.toMap(jArry.getJSONObject(position));
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray result;
                if (charString.isEmpty()) {
                    // An empty query returns items itself, which restores the original array on
                    // publishing.
                    result = items;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < items.length(); i++) {
                        try {
                            // A row lacking cust_name throws at getString and is skipped by the
                            // catch, while the remaining rows are still checked.
                            JSONObject row = items.getJSONObject(i);
                            // match on customer name, case-insensitive
                            if (row.getString("cust_name").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(row);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // jArry itself is assigned only on the main thread in publishResults.
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                jArry = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are pooled per position and one is reused
        // only for the same row.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
}
