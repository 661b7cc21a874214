/*
 * Binds the line items of a vendor order, held as JSON objects in a JSONArray, into RecyclerView
 * rows with name, price, an editable quantity, a price-times-quantity-per-unit line and a medium
 * image. Unlike the received-orders list there is no filter, so the array passed in stays the one
 * shown. Images are read from the app's files directory when a copy is there, and otherwise
 * Util.downloadImage is handed the reference and the local file name.
 */
package com.miravio.ifpomarket.ifpoext.vendr_dashboard;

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

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorOrderedItemListAdapter extends RecyclerView.Adapter<VendorOrderedItemListAdapter.MyViewHolder> {
    /**
     * Holds the same array as jArry; nothing here replaces either one.
     */
    JSONArray items;
    double itm_prc=0.0;
    double base_price=0.0;
    private Context ctx;
    private DBUtilities mDb;
    private MainApplication mainApp;
    private JSONArray jArry;
    private String broadcastStr;
    private String  ordr_sta;
    private Activity act;

    /**
     * Finds each child view of ordered_item_list_vendor once per row; the quantity is an EditText
     * so it can be edited in place.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, content, times ,item_qty_decrease, item_qty_add,delete_item,item_price,status,order_item,btn_msg,btn_info;
        EditText item_qty_buy;
        public ImageView dp;
        RecyclerView items_list;
        TextView order_date_time,order_status_delivered,order_status_notDelievred,order_status_pending,total_amount,order_id,pay_mode,msg_qty;
        LinearLayout add_dec_qty;
        File mediaStorageDir;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.msg_content);
            times = (TextView) view.findViewById(R.id.timestamp);
            dp = (ImageView) view.findViewById(R.id.image);
            msg_qty = view.findViewById(R.id.msg_qty);
            item_qty_add = (TextView) view.findViewById(R.id.item_qty_add);
            item_qty_buy = view.findViewById(R.id.item_qty_buy);
            item_qty_decrease = (TextView) view.findViewById(R.id.item_qty_decrease);
            delete_item = (TextView) view.findViewById(R.id.delete_item);
            item_price = (TextView) view.findViewById(R.id.item_price);
            status = (TextView) view.findViewById(R.id.status);
            items_list = (RecyclerView) view.findViewById(R.id.items_list);
            order_date_time = view.findViewById(R.id.order_date_time);
            order_status_delivered = view.findViewById(R.id.order_status_delivered);
            order_status_notDelievred = view.findViewById(R.id.order_status_notDelievred);
            order_status_pending = view.findViewById(R.id.order_status_pending);
            total_amount = view.findViewById(R.id.total_amount);
            order_id = view.findViewById(R.id.order_id);
            pay_mode = view.findViewById(R.id.pay_mode);
            add_dec_qty = view.findViewById(R.id.add_dec_qty);

        }
    }
    /**
     * act is kept as both the Activity used for the files directory and the Context.
     */
    public VendorOrderedItemListAdapter(JSONArray jArry, DBUtilities mDb, MainApplication mainApp, String broadcastStr,Activity act) {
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
                .inflate(R.layout.ordered_item_list_vendor, parent, false);

        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {
            JSONObject c = jArry.getJSONObject(position);
            holder.name.setText(Util.parseString(c, "item_nm"));
            // The price view reads item_prc while the line below reads item_price, so each shows
            // its own key.
            holder.item_price.setText(Util.parseString(c, "item_prc"));
            holder.item_qty_buy.setText(Util.parseString(c, "item_qty"));
            // Builds e.g. "50 * 2 / kg" from item_price, item_qty and item_msr_unit.
            holder.content.setText(Util.parseString(c, "item_price")+" * "+Util.parseString(c, "item_qty") + " / " +


                    Util.parseString(c, "item_msr_unit"));
            // Only med_fname is used; when file_name is set but med_fname is empty, the ImageView
            // stays as an earlier bind left it.
            if (c.has("file_name") && !c.getString("file_name").isEmpty()) {
                if (c.has("med_fname") && !c.getString("med_fname").isEmpty()) {
                    String imgn = c.getString("med_fname");
                    // The local name is the last path segment of med_fname, or the whole value
                    // when it has no slash.
                    String filename =imgn.substring(imgn.lastIndexOf("/") + 1);
                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), filename);

                    // With no local copy, a placeholder background is shown while
                    // Util.downloadImage is given the reference, target view, activity and local
                    // file name.
                    if(!holder.mediaStorageDir.exists()){
                        holder.dp.setBackgroundResource(R.drawable.ic_v_no_image);
                        new Util().downloadImage(imgn, holder.dp, act,filename);
                    }else {
                        holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                    }
                }
            }
            else
                holder.dp.setBackgroundResource(R.drawable.ic_v_no_image);

        }catch(JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getItemCount() {
        // Row count is the length of the array passed to the constructor.
        return jArry.length();
    }
    public JSONArray getList() {
        return jArry;
    }
    public HashMap<String, String> getItemAt(int pos) throws JSONException {
        // pos must be below getItemCount; the row is turned into a map by Util.toMap.
        return Util.toMap(jArry.getJSONObject(pos));
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a holder is reused only for
        // the same position.
        return position;
    }
}
