/*
 * Binds the items of one order into rows showing name, quantity, unit rate times quantity with the
 * measuring unit, a rounded line total and a picture. Rows come directly from the JSONArray given
 * to the constructor, and in the shown code nothing replaces that array or sets click listeners.
 * The picture comes from the app's files directory when present, otherwise from the server through
 * Glide, with a drawable fallback.
 */
package com.miravio.ifpomarket.ifpoext.add_item_cart;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class CustomMyOrderedItemListAdapter extends RecyclerView.Adapter<com.miravio.ifpomarket.ifpoext.add_item_cart.CustomMyOrderedItemListAdapter.MyViewHolder> {

    private JSONArray jArry;
    private DBUtilities mDb;
    private Activity act;
    private Context ctx;

    private MainApplication mainApp;
    private String broadcastStr, ordr_sta;
    JSONArray items;
    double itm_prc = 0.0, base_price = 0.0;

    public CustomMyOrderedItemListAdapter(JSONArray jArry, DBUtilities mDb, MainApplication mainApp, String broadcastStr, Activity act, String ordr_sta) {
        this.jArry = jArry;
        this.items = jArry;
        this.mDb = mDb;
        this.act = act;
        this.ctx = act;
        this.mainApp = mainApp;
        this.broadcastStr = broadcastStr;
        this.ordr_sta = ordr_sta;
    }

    @Override
    public com.miravio.ifpomarket.ifpoext.add_item_cart.CustomMyOrderedItemListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ordered_item_list, parent, false);
        return new com.miravio.ifpomarket.ifpoext.add_item_cart.CustomMyOrderedItemListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // One try covers the bind, so a JSONException from getJSONObject or a getString stops
            // the remaining steps for this row and is only logged.
            final JSONObject itemObj = jArry.getJSONObject(position);
            holder.name.setText(Util.parseString(itemObj, "item_nm"));
            holder.item_qty_buy.setText(Util.parseString(itemObj, "item_qty"));
            String per_final_price = Util.parseString(itemObj, "per_final_price");
            // An empty or "0" per_final_price falls back to the GST-inclusive sale rate, giving
            // text such as "45 * 2 / kg"; a value like "0.0" is not treated as zero.
            if (per_final_price.isEmpty() || per_final_price.equals("0")) {
                holder.content.setText(Util.parseString(itemObj, "per_sale_unit_rate_with_gst") + " * " + Util.parseString(itemObj, "item_qty") + " / " + Util.parseString(itemObj, "item_msr_unit"));
            } else {
                holder.content.setText(per_final_price + " * " + Util.parseString(itemObj, "item_qty") + " / " + Util.parseString(itemObj, "item_msr_unit"));

            }

            // Math.round gives a long that is turned back into a double, so 123.5 shows as
            // "₹124.0", with the trailing ".0" from the double's text form.
            Double item_price = Double.valueOf(Util.parseDouble(itemObj, "final_price"));
            Double roundedTotal = (double) Math.round(item_price.doubleValue());
            holder.item_price.setText("₹" + roundedTotal);

            // Images show only when both file_name and med_fname are non-empty; with file_name set
            // but med_fname empty, the ImageView is left as it was.
            if (itemObj.has("file_name") && !itemObj.getString("file_name").isEmpty()) {
                if (itemObj.has("med_fname") && !itemObj.getString("med_fname").isEmpty()) {
                    String path = itemObj.getString("med_fname");
                    // The local name is the text after the last "/", so "media/a.jpg" looks for
                    // "a.jpg" in the files directory.
                    String file_name = path.substring(path.lastIndexOf("/") + 1);

                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), file_name);
                    if (!holder.mediaStorageDir.exists()) {
                        // The no-image drawable is set as background, so it shows behind the
                        // picture until Glide finishes or if loading fails.
                        holder.dp.setBackgroundResource(R.drawable.ic_v_no_image);
                        // The download URL is the stored "url" value followed by the relative
                        // med_fname path.
                        String imgurl = DBUtilities.getValue4Key("url") + path;
                        Glide.with(ctx).load(imgurl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.dp);
                    } else {
                        holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                    }
                }
            } else {
                // Without a file_name the fallback is set as the image itself rather than the
                // background, unlike the missing-file case.
                holder.dp.setImageResource(R.drawable.atmanirbhar_kisan);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the constructor's array, since this adapter never swaps it.
        return jArry.length();
    }

    public JSONArray getList() {
        return jArry;
    }

    /**
     * Converts the row at this position to a string map through Util.toMap.
     */
    public HashMap<String, String> getItemAt(int position) throws JSONException {
        return Util.toMap(jArry.getJSONObject(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so holders are pooled per
        // position; onCreateViewHolder ignores the type.
        return position;
    }

    /**
     * onBindViewHolder writes only name, content, item_qty_buy, item_price, dp and
     * mediaStorageDir; the other views found here keep what the layout sets.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, content, times, item_qty_add, item_qty_decrease, btn_msg, btn_info, order_item;
        public TextView item_price, delete_item;
        EditText item_qty_buy;
        public TextView status;
        TextView order_status_delivered, order_status_notDelievred, order_status_pending;
        public ImageView dp;
        File mediaStorageDir;
        TextView msg_qty, order_id, total_amount, order_date_time, pay_mode;
        RecyclerView items_list;
        LinearLayout add_dec_qty;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.msg_content);
            times = (TextView) view.findViewById(R.id.timestamp);
            dp = (ImageView) view.findViewById(R.id.image);
            msg_qty = (TextView) view.findViewById(R.id.msg_qty);
            item_qty_add = (TextView) view.findViewById(R.id.item_qty_add);
            item_qty_buy = (EditText) view.findViewById(R.id.item_qty_buy);
            item_qty_decrease = (TextView) view.findViewById(R.id.item_qty_decrease);
            delete_item = (TextView) view.findViewById(R.id.delete_item);
            item_price = (TextView) view.findViewById(R.id.item_price);
            status = (TextView) view.findViewById(R.id.status);
            items_list = (RecyclerView) view.findViewById(R.id.items_list);
            order_date_time = (TextView) view.findViewById(R.id.order_date_time);
            order_status_delivered = (TextView) view.findViewById(R.id.order_status_delivered);
            order_status_notDelievred = (TextView) view.findViewById(R.id.order_status_notDelievred);
            order_status_pending = (TextView) view.findViewById(R.id.order_status_pending);
            total_amount = (TextView) view.findViewById(R.id.total_amount);
            order_id = (TextView) view.findViewById(R.id.order_id);
            pay_mode = (TextView) view.findViewById(R.id.pay_mode);
            add_dec_qty = (LinearLayout) view.findViewById(R.id.add_dec_qty);
        }
    }
}
