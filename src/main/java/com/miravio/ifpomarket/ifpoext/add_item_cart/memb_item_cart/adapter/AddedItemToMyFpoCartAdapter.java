/*
 * Shows cart entries from a JSONArray as item_addedto_cart rows with the name, category, quantity,
 * rounded rupee prices and an image, and lets the user change the quantity or remove the entry.
 * Quantity buttons change only the text on screen and then send the row's position, _seq_no and
 * new qty through Util.callDirectComplexService as "g2h_order_calculation_myfpo", passing
 * broadcastStr. Delete asks for confirmation and then sends a local "custom-message-myfpo"
 * broadcast carrying the item JSON and its position, for whatever receiver is registered. Tapping
 * the image opens ItemInfoActivity for the item as a member. getFilter narrows the list by
 * cust_name, starting from the constructor's array.
 */
package com.miravio.ifpomarket.ifpoext.add_item_cart.memb_item_cart.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.ItemInfoActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddedItemToMyFpoCartAdapter extends RecyclerView.Adapter<AddedItemToMyFpoCartAdapter.MyViewHolder> {

    /**
     * The list on screen. publishResults replaces it, while items keeps the constructor's array.
     */
    private JSONArray jArry;
    private DBUtilities mDb;
    private Activity act;
    private Context ctx;
    private String broadcastStr;

    private MainApplication mainApp;

    JSONArray items;
    double itm_prc=0.0;
    double mrp_prc=0.0;
    double off_prc=0.0;
    double base_price=0.0;
    double base_mrp_price=0.0;
    double base_off_price=0.0;


    public AddedItemToMyFpoCartAdapter(JSONArray jArry, DBUtilities mDb, MainApplication mainApp, String broadcastStr, Activity act) {
        this.jArry = jArry;
        this.items = jArry;
        this.mDb = mDb;
        this.act = act;
        this.ctx=act;
        this.mainApp=mainApp;
        this.broadcastStr=broadcastStr;

    }


    /**
     * Holds a row's views, looked up once per inflated row. mediaStorageDir is set during bind to
     * the local copy of the image.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, content, times, save_item,delete_item,item_qty_add,item_qty_buy,item_qty_decrease, item_msr_unit, item_price, mrp_msr_unit, mrp_price, offer_price,btn_info,order_item,btn_msg;
        public ImageView dp;
        File mediaStorageDir;
        LinearLayout mrp_ly;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.msg_content);
            times = (TextView) view.findViewById(R.id.timestamp);
            dp = (ImageView) view.findViewById(R.id.image);
            save_item= (TextView) view.findViewById(R.id.save_item);
            item_qty_add= (TextView) view.findViewById(R.id.item_qty_add);
            item_qty_buy= (TextView) view.findViewById(R.id.item_qty_buy);
            item_qty_decrease= (TextView) view.findViewById(R.id.item_qty_decrease);
            item_price = (TextView) view.findViewById(R.id.item_price);
            item_msr_unit = (TextView) view.findViewById(R.id.item_msr_unit);
            mrp_price = (TextView) view.findViewById(R.id.mrp_price);
            mrp_msr_unit = (TextView) view.findViewById(R.id.mrp_msr_unit);
            offer_price = (TextView) view.findViewById(R.id.offer_price);
            mrp_ly = (LinearLayout) view.findViewById(R.id.mrp_ly);
            delete_item= (TextView) view.findViewById(R.id.delete_item);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_addedto_cart, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            final JSONObject jObj = jArry.getJSONObject(position);
            // For item_nm "Rice" and unit "kg" this shows "Rice ,1 kg".
            holder.name.setText(Util.parseString(jObj, "item_nm")+" ,1 "+Util.parseString(jObj, "item_msr_unit"));
            holder.content.setText(Util.parseString(jObj, "cat_nm"));
            // This text is what the quantity handlers below read and change. A later rebind resets
            // it from item_qty in the JSON.
            holder.item_qty_buy.setText(Util.parseString(jObj, "item_qty"));
            holder.item_msr_unit.setText(Util.parseString(jObj, "item_msr_unit"));
            holder.mrp_msr_unit.setText(Util.parseString(jObj, "item_msr_unit"));
            String mrp;
            // The crossed-out price is sale_unit_rate_mem_withgst, or final_price when that key is
            // absent. It is rounded to a whole rupee, so 49.5 shows as "50". mrp keeps this rounded
            // text for the comparison below.
            if (jObj.has("sale_unit_rate_mem_withgst")) {
                mrp=(String.valueOf(Math.round(Util.parseDouble(jObj, "sale_unit_rate_mem_withgst"))));
                holder.mrp_price.setText("₹"+mrp);
            } else {
                mrp=(String.valueOf(Math.round(Util.parseDouble(jObj, "final_price"))));
                holder.mrp_price.setText("₹"+mrp);
            }

            // disc_amt is rounded and shown as, for example, "₹12 OFF". When it is absent, the
            // text is just "0".
            if (jObj.has("disc_amt")) {
                String off_prc=(String.valueOf(Math.round(Util.parseDouble(jObj, "disc_amt"))));
                holder.offer_price.setText("₹" + off_prc+" OFF");
            }else {
                holder.offer_price.setText( "0");
            }

            // The sale price is final_price when that is nonzero, non-empty and not the same text
            // as sale_unit_rate_mem_withgst. For example, 95 against 100 shows ₹95 with ₹100
            // crossed out. When final_price is absent, none of these views change, so a reused row
            // keeps its earlier price and visibility.
            if (jObj.has("final_price")) {
                String fp = Util.parseString(jObj, "final_price");
                if (!fp.equalsIgnoreCase("0") && !fp.isEmpty() && !fp.equalsIgnoreCase(Util.parseString(jObj, "sale_unit_rate_mem_withgst"))) {
                    String ttl_price=(String.valueOf(Math.round(Util.parseDouble(jObj, "final_price"))));
                    holder.item_price.setText("₹"+ttl_price);

                    // This compares the raw final_price text with the rounded mrp. "120" against
                    // "120" hides the MRP and offer, but "120.0" against "120" keeps them visible.
                    if(fp.equalsIgnoreCase(mrp)){
                        holder.mrp_price.setVisibility(View.GONE);
                        holder.offer_price.setVisibility(View.GONE);
                    }else {
                        holder.mrp_price.setVisibility(View.VISIBLE);
                        holder.offer_price.setVisibility(View.VISIBLE);
                    }
                }else {
                    // final_price is 0, empty, or equal to the member rate, so the member rate is
                    // the price and the crossed-out price and offer are hidden.
                    String ttl_price=(String.valueOf(Math.round(Util.parseDouble(jObj, "sale_unit_rate_mem_withgst"))));
                    holder.item_price.setText("₹"+ttl_price);
                    holder.mrp_price.setVisibility(View.GONE);
                    holder.offer_price.setVisibility(View.GONE);
                }
            }

            holder.item_qty_buy.setEnabled(false);

            // item_qty must be an integer string. Text such as "2.0" or an empty value makes
            // parseInt throw NumberFormatException, which the JSONException catch does not handle.
            // A quantity above 1 shows the decrease button; otherwise delete takes its place.
            if (Integer.parseInt(holder.item_qty_buy.getText().toString())>1){
                holder.delete_item.setVisibility(View.GONE);
                holder.item_qty_decrease.setVisibility(View.VISIBLE);
            }
            else {
                holder.delete_item.setVisibility(View.VISIBLE);
                holder.item_qty_decrease.setVisibility(View.GONE);
            }

            // An image is loaded only when both file_name and med_fname are non-empty. If
            // file_name is set but med_fname is empty, dp is left unchanged.
            if (jObj.has("file_name") && !jObj.getString("file_name").isEmpty()) {
                if(jObj.has("med_fname") && !jObj.getString("med_fname").isEmpty()) {
                    String med_fname = jObj.getString("med_fname");
                    // Keeps the text after the last "/", so "media/a/b.jpg" looks for "b.jpg" in
                    // the app's files directory.
                    String file_name = med_fname.substring(med_fname.lastIndexOf("/") + 1);

                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), file_name);

                    if (!holder.mediaStorageDir.exists()) {
                        // No local copy, so Glide loads the "url" value joined to med_fname and
                        // caches both source and decoded image on disk.
                        String img_url = DBUtilities.getValue4Key("url") + med_fname;
                        Glide.with(ctx)
                                .load(img_url)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.dp);

                    }else {
                        holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                    }
                }
            } else {
                holder.dp.setBackgroundResource(R.drawable.atmanirbhar_kisan);
            }
            // Increments the shown quantity, for example 3 to 4, and sends the new value. At 0
            // nothing happens. After any increment the quantity is at least 2, so decrease
            // replaces delete.
            holder.item_qty_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int mf_qty= Integer.parseInt(holder.item_qty_buy.getText().toString());
                        if (mf_qty>0){
                            holder.delete_item.setVisibility(View.GONE);
                            holder.item_qty_decrease.setVisibility(View.VISIBLE);
                        }
                        if (mf_qty> 0) {
                            mf_qty=mf_qty+1;
                            holder.item_qty_buy.setText(String.valueOf(mf_qty));
                            JSONObject jobj_s = new JSONObject();
                            String seq_no = Util.parseString(jObj, "_seq_no");
                            // position is the one captured when this row was bound.
                            jobj_s.put("position", position);
                            jobj_s.put("_seq_no", seq_no);
                            jobj_s.put("qty", mf_qty);
                            new Util().callDirectComplexService(act,null, null, "g2h_order_calculation_myfpo",broadcastStr,null, null, null, mainApp,jobj_s);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // At 2 or less the row switches to delete before decrementing, so 2 becomes 1 and
            // shows delete. At 1 nothing is decremented or sent.
            holder.item_qty_decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int mf_qty= Integer.parseInt(holder.item_qty_buy.getText().toString());
                        if (mf_qty<=2){
                            holder.delete_item.setVisibility(View.VISIBLE);
                            holder.item_qty_decrease.setVisibility(View.GONE);
                        }
                        if (mf_qty> 1) {

                            mf_qty=mf_qty-1;
                            holder.item_qty_buy.setText(String.valueOf(mf_qty));
                            JSONObject jobj_s = new JSONObject();
                            String seq_no = Util.parseString(jObj, "_seq_no");
                            jobj_s.put("position", position);
                            jobj_s.put("_seq_no", seq_no);
                            jobj_s.put("qty", mf_qty);
                            new Util().callDirectComplexService(act,null, null, "g2h_order_calculation_myfpo",broadcastStr,null, null, null, mainApp,jobj_s);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Sends the shown quantity unchanged, with the same fields the plus and minus buttons
            // send.
            holder.item_qty_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        int mf_qty= Integer.parseInt(holder.item_qty_buy.getText().toString());
                        JSONObject jobj_s = new JSONObject();
                        String seq_no = Util.parseString(jObj, "_seq_no");
                        jobj_s.put("position", position);
                        jobj_s.put("_seq_no", seq_no);
                        jobj_s.put("qty", mf_qty);
                        new Util().callDirectComplexService(act,null, null, "g2h_order_calculation_myfpo",broadcastStr,null, null, null, mainApp,jobj_s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Asks for confirmation. Only Yes sends the broadcast; No and cancelling just close
            // the dialog.
            holder.delete_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(act);
                        builder.setMessage("You Want To detete "+Util.parseString(jObj, "item_nm")+" this item from Cart");
                        builder.setCancelable(true);

                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent intent = new Intent("custom-message-myfpo");
                                // Both extras are strings: the whole row JSON, and the bind-time
                                // position as text.
                                intent.putExtra("deleted_itm_obj", ""+String.valueOf(jObj));
                                intent.putExtra("position", String.valueOf(position));
                                LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        android.app.AlertDialog alert11 = builder.create();
                        alert11.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.dp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row JSON and is_member "true" to the item details screen.
                    Intent in=new Intent(act, ItemInfoActivity.class);
                    in.putExtra("json", jObj.toString());
                    in.putExtra("is_member", "true");
                    act.startActivity(in);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts jArry, so the count follows the current filter.
        return jArry.length();
    }

    /**
     * IDs are positions, so an item's ID changes when filtering moves it.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are reused only for the same position.
        return position;
    }

    public JSONArray getList() {
        return jArry;
    }

    /**
     * Reads jArry, so position refers to the filtered list.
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
                    // An empty query gives back the full list.
                    result = items;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i=0; i<items.length(); i++) {
                        try {
                            JSONObject jo = items.getJSONObject(i);
                            // Only cust_name is matched, case-insensitively. An entry without it
                            // throws, and the catch drops only that entry.
                            if (jo.getString("cust_name").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(jo);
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
                // Only jArry changes. items stays whole for the next query.
                jArry = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
