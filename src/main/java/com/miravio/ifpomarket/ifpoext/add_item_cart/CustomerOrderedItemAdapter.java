/*
 * Binds stored order records, a JSONArray of order objects, into RecyclerView rows. Each row shows
 * the seller, the first ordered item, the amount, date, order id, one status label and a
 * thumbnail. The adapter keeps two references: items, the full list given to the constructor, and
 * jArry, the list on display. jArry starts as the same array and is replaced by each filter pass.
 * getItemCount, getList, getItemAt and binding all read jArry, so positions everywhere refer to
 * the filtered rows, while an empty query restores items.
 */
package com.miravio.ifpomarket.ifpoext.add_item_cart;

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

public class CustomerOrderedItemAdapter extends RecyclerView.Adapter<CustomerOrderedItemAdapter.MyViewHolder> {
    /**
     * Rows currently on display. Only the constructor and publishResults assign it.
     */
    private JSONArray jArry;
    private DBUtilities mDb;
    private Context ctx;
    private Activity act;
    private MainApplication mainApp;
    private String broadcastStr;
     /**
      * The full list, never reassigned after construction. Each filter pass therefore starts from
      * all rows, not from the previous result.
      */
     JSONArray items;


    public CustomerOrderedItemAdapter(JSONArray jArry, DBUtilities mDb,
                                      MainApplication mainApp, String broadcastStr, Activity act) {
        this.jArry = jArry;
        this.items=jArry;
        this.mDb = mDb;
        this.act = act;
        // ctx and act are the same Activity: ctx is used for Glide and act for the files
        // directory.
        this.ctx = act;
        this.mainApp = mainApp;
        this.broadcastStr = broadcastStr;

    }

    /**
     * Holds the views of one row of my_ordere_list_layout, plus mediaStorageDir, the local
     * thumbnail file last checked for this row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name, content, status, times,item_qty_add,item_qty_buy,item_qty_decrease,
                delete_item,item_price,btn_msg,btn_info;
        public ImageView dp;
        File mediaStorageDir;
        RecyclerView items_list;
        TextView order_date_time,order_status_recieved,order_status_dispatched,order_status_delivered,
                order_status_notDelievred,order_status_pending,total_amount,order_id,pay_mode,item_name,item_qty;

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

            items_list = view.findViewById(R.id.items_list);
            order_date_time=(TextView)view.findViewById(R.id.order_date_time);
            order_status_recieved=(TextView)view.findViewById(R.id.order_status_recieved);
            order_status_dispatched=(TextView)view.findViewById(R.id.order_status_dispatched);
            order_status_delivered=(TextView)view.findViewById(R.id.order_status_delivered);
            order_status_notDelievred=(TextView)view.findViewById(R.id.order_status_notDelievred);
            order_status_pending=(TextView)view.findViewById(R.id.order_status_pending);
            total_amount=(TextView)view.findViewById(R.id.total_amount);
            order_id=(TextView)view.findViewById(R.id.order_id);
            pay_mode=(TextView)view.findViewById(R.id.pay_mode);
            item_name=(TextView)view.findViewById(R.id.item_name);
            item_qty=(TextView)view.findViewById(R.id.itm_qty);
        }
    }


    /**
     * viewType is ignored, so every row uses the same layout.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_ordere_list_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // Any JSONException from here on stops binding. Later views then keep whatever this
            // holder last displayed.
            JSONObject obj = jArry.getJSONObject(position);

            // Only the first entry of "ordered_item" fills item_name and item_qty. Further items
            // in the order are not shown in the row.
            JSONArray itemsArry=Util.parseJSONArray(obj,"ordered_item");
            JSONObject item = Util.parseJSONObject(itemsArry, 0);

            if (obj.has("ordered_amt")) {
                // Rounded to a whole number but printed as a double, e.g. 249.5 becomes 250 and is
                // shown as "250.0". Without "ordered_amt" the view is cleared.
                Double d= (double) Math.round(Util.parseDouble(obj, "ordered_amt"));
                holder.total_amount.setText(String.valueOf(d));
            } else {
                holder.total_amount.setText("");
            }
            holder.pay_mode.setText(Util.parseString(obj, "pay_mode"));
            // Values go through Util.parseString, with "Seller : " and "Qty : " prefixed and a
            // leading space before the item name.
            holder.name.setText("Seller : "+Util.parseString(obj, "seller_name"));
            holder.item_name.setText(" "+Util.parseString(item, "item_nm"));
            holder.item_qty.setText("Qty : "+Util.parseString(item, "item_qty"));


            holder.order_date_time.setText(Util.parseString(obj, "order_date"));
            holder.order_id.setText(Util.parseString(obj, "_seq_fmt_id"));

            // Each known status shows exactly one of the five labels: "Confirmed" shows
            // order_status_recieved and "Cancelled" shows order_status_notDelievred. Matching
            // ignores case. Any other status hides all five labels.
            holder.order_status_delivered.setVisibility(View.GONE);
            holder.order_status_recieved.setVisibility(View.GONE);
            holder.order_status_dispatched.setVisibility(View.GONE);
            holder.order_status_notDelievred.setVisibility(View.GONE);
            holder.order_status_pending.setVisibility(View.GONE);
            // "order_sta" is read again for each of the five comparisons below. They are separate
            // ifs on one value compared to five different words, so at most one branch runs.
            if(Util.parseString(obj, "order_sta").equalsIgnoreCase("Pending"))
            {
                if(holder.order_status_delivered.getVisibility() == View.VISIBLE)
                    holder.order_status_delivered.setVisibility(View.GONE);
                if(holder.order_status_recieved.getVisibility() == View.VISIBLE)
                    holder.order_status_recieved.setVisibility(View.GONE);
                if(holder.order_status_dispatched.getVisibility() == View.VISIBLE)
                    holder.order_status_dispatched.setVisibility(View.GONE);
                if(holder.order_status_notDelievred.getVisibility() == View.VISIBLE)
                    holder.order_status_notDelievred.setVisibility(View.GONE);
                if(holder.order_status_pending.getVisibility() == View.GONE)
                    holder.order_status_pending.setVisibility(View.VISIBLE);
            }
            if(Util.parseString(obj, "order_sta").equalsIgnoreCase("Confirmed"))
            {
                if(holder.order_status_delivered.getVisibility() == View.VISIBLE)
                    holder.order_status_delivered.setVisibility(View.GONE);
                if(holder.order_status_notDelievred.getVisibility() == View.VISIBLE)
                    holder.order_status_notDelievred.setVisibility(View.GONE);
                if(holder.order_status_recieved.getVisibility() == View.GONE)
                    holder.order_status_recieved.setVisibility(View.VISIBLE);
                if(holder.order_status_dispatched.getVisibility() == View.VISIBLE)
                    holder.order_status_dispatched.setVisibility(View.GONE);
                if(holder.order_status_pending.getVisibility() == View.VISIBLE)
                    holder.order_status_pending.setVisibility(View.GONE);
            }
            if(Util.parseString(obj, "order_sta").equalsIgnoreCase("Dispatched"))
            {
                if(holder.order_status_delivered.getVisibility() == View.VISIBLE)
                    holder.order_status_delivered.setVisibility(View.GONE);
                if(holder.order_status_notDelievred.getVisibility() == View.VISIBLE)
                    holder.order_status_notDelievred.setVisibility(View.GONE);
                if(holder.order_status_recieved.getVisibility() == View.VISIBLE)
                    holder.order_status_recieved.setVisibility(View.GONE);
                if(holder.order_status_dispatched.getVisibility() == View.GONE)
                    holder.order_status_dispatched.setVisibility(View.VISIBLE);
                if(holder.order_status_pending.getVisibility() == View.VISIBLE)
                    holder.order_status_pending.setVisibility(View.GONE);
            }
            if(Util.parseString(obj, "order_sta").equalsIgnoreCase("Delivered"))
            {
                if(holder.order_status_delivered.getVisibility() == View.GONE)
                    holder.order_status_delivered.setVisibility(View.VISIBLE);
                if(holder.order_status_notDelievred.getVisibility() == View.VISIBLE)
                    holder.order_status_notDelievred.setVisibility(View.GONE);
                if(holder.order_status_recieved.getVisibility() == View.VISIBLE)
                    holder.order_status_recieved.setVisibility(View.GONE);
                if(holder.order_status_dispatched.getVisibility() == View.VISIBLE)
                    holder.order_status_dispatched.setVisibility(View.GONE);
                if(holder.order_status_pending.getVisibility() == View.VISIBLE)
                    holder.order_status_pending.setVisibility(View.GONE);
            }
            if(Util.parseString(obj, "order_sta").equalsIgnoreCase("Cancelled"))
            {
                if(holder.order_status_delivered.getVisibility() == View.VISIBLE)
                    holder.order_status_delivered.setVisibility(View.GONE);
                if(holder.order_status_notDelievred.getVisibility() == View.GONE)
                    holder.order_status_notDelievred.setVisibility(View.VISIBLE);
                if(holder.order_status_pending.getVisibility() == View.VISIBLE)
                    holder.order_status_pending.setVisibility(View.GONE);
                if(holder.order_status_recieved.getVisibility() == View.VISIBLE)
                    holder.order_status_recieved.setVisibility(View.GONE);
                if(holder.order_status_dispatched.getVisibility() == View.VISIBLE)
                    holder.order_status_dispatched.setVisibility(View.GONE);
            }



       // An image is loaded only when "file_name" is non-empty. "url_thumb_fname" takes priority
       // over "thumb_fname". A copy in the app's files directory, found by the last path segment,
       // is used before the server URL. If neither thumb key is set, the default picture is
       // shown.
       if (obj.has("file_name") && !obj.getString(
                "file_name").isEmpty()) {
            if (obj.has("url_thumb_fname") && !obj.getString(
                    "url_thumb_fname").isEmpty()) {
                //load thumb from server url
                String url_thumb_fname = obj.getString(
                        "url_thumb_fname");
                //create dp file name from url
                String fName = url_thumb_fname.substring(
                        url_thumb_fname.lastIndexOf("/") + 1);
                //create file and set it to holder
                holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(),
                        fName);
                // fName is the text after the last "/": "uploads/thumb/a1.jpg" gives "a1.jpg", and
                // with no "/" lastIndexOf gives -1, so the whole string is kept. The server
                // address is the stored "url" value followed directly by the thumb path, with no
                // separator added.
                if(!holder.mediaStorageDir.exists()) {
                    //load from server
                    String url_thumb_path = DBUtilities.getValue4Key("url") +
                            url_thumb_fname;

                    // The default picture is set first, so it stays visible until Glide finishes.
                    // The thumb_fname branch below sets no such placeholder.
                    holder.dp.setImageResource(R.drawable.atmanirbhar_kisan);

                    // DiskCacheStrategy.ALL keeps both the original and the resized image in
                    // Glide's own disk cache.
                    Glide.with(ctx).load(url_thumb_path).diskCacheStrategy(DiskCacheStrategy.ALL).
                            into(holder.dp);
                }else{
                    // A file already in the files directory is shown straight from its URI,
                    // without Glide.
                    holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                }
            }else if (obj.has("thumb_fname") && !obj.getString(
                    "thumb_fname").isEmpty()) { //load thumb by its file name
                String thumb_fname = obj.getString(
                        "thumb_fname");
                // Same name rule as above: only the last path segment is looked up locally, while
                // the full thumb_fname is appended to the "url" value for the download.
                String fName = thumb_fname.substring(thumb_fname.
                        lastIndexOf("/") + 1);
                holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(),
                        fName);
                if(!holder.mediaStorageDir.exists()) {
                    //load from server
                    String url_fname = DBUtilities.getValue4Key("url") + thumb_fname;

                    Glide.with(ctx).load(url_fname).diskCacheStrategy(DiskCacheStrategy.ALL).
                            into(holder.dp);
                }else{
                    holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                }

            }else{
                holder.dp.setImageResource(R.drawable.atmanirbhar_kisan);
            }

        }else{
               //load default picture here
               holder.dp.setImageResource(R.drawable.atmanirbhar_kisan);
           }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // Counts the displayed, possibly filtered rows, not the full list.
        return jArry.length();
    }

    public JSONArray getList() {
        // Returns the displayed array itself, so an index from a tap matches the row as drawn.
        return jArry;
    }

    /**
     * Converts the displayed row at pos with Util.toMap. A pos outside the displayed rows makes
     * getJSONObject throw JSONException.
     */
    public HashMap<String, String> getItemAt(int pos) throws JSONException {

        JSONObject obj = jArry.getJSONObject(pos);
        return Util.toMap(obj);
    }

    /**
     * A new Filter on each call. performFiltering runs off the UI thread and only builds the
     * result; publishResults sets jArry on the UI thread and redraws.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray result;
                // An empty query yields items itself, so the display goes back to the full list.
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    JSONArray filteredList = new JSONArray();

                    //search supported for order id and seller name
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject obj = null;
                        try {
                            obj = items.getJSONObject(i);

                            // A row missing "_seq_fmt_id" or "seller_name" makes getString throw.
                            // The exception is printed and that row is left out of the result.
                            String order_id_str = (obj.getString("_seq_fmt_id")).toLowerCase();
                            String seller_name_str = obj.getString("seller_name").toLowerCase();

                            //user entered text is converted to lower case to match the fields
                            charString = charString.toLowerCase();

                            // Both sides are lower-cased, so matching ignores case: the query
                            // "Ram" becomes "ram" and matches seller "Ramesh" or any order id
                            // containing "ram".
                            if (order_id_str.contains(charString) ||
                                    seller_name_str.contains(charString)) {
                                filteredList.put(obj);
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
                // Only jArry is replaced, and items keeps the full list for the next query.
                jArry = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };


    }

    /**
     * Ids are row positions, so the same order gets a different id when a filter removes the rows
     * before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so RecyclerView keeps a separate pool per position. A
     * holder is reused only for the same position, and a new position inflates a fresh row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


}
