/*
 * Binds a JSONArray of item objects to RecyclerView cards that show the item name, a price or
 * price range with its unit, and an image. jArry holds the rows shown and items the rows searched.
 * Both begin as the array given to the constructor, and the filter reassigns only jArry, which
 * getItemCount, onBindViewHolder, getList and getItemAt read. When an image file is missing from
 * app storage, the image is shown through Glide and also passed to Util.downloadImage under the
 * same file name that the existence check uses.
 */
package com.miravio.ifpomarket.ifpoext.itemcatgory;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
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

public class CustomStaggeredAdapter extends RecyclerView.Adapter<CustomStaggeredAdapter.MyViewHolder>{
    private JSONArray jArry;
    private DBUtilities mDb;
    JSONObject jsoncheck = new JSONObject();
    JSONArray jArryCateg = new JSONArray();
    double lat1=-1,long1=-1,lat2=-1,long2=-1;
    private String broadcastStr;
    private Activity act;
    private MainApplication mainApp;
    private Context ctx;
    /**
     * Unfiltered rows; the filter reads from here and never reassigns this field.
     */
    JSONArray items;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, times, content,btn_info,btn_msg,order_item,items_price,order_item_added;
        public ImageView dp;
        LinearLayout item_details;
        File mediaStorageDir;

        /**
         * Only name, content and dp are found in the layout; the other view fields stay null.
         */
        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.catl_nm);
            content = view.findViewById(R.id.items_price);
            dp = view.findViewById(R.id.catl_img);
        }
    }

    public CustomStaggeredAdapter(JSONArray rows, DBUtilities DB, MainApplication mainApplication,
                               String broadcastP2P, Activity act) {
        this.jArry = rows;
        this.items=rows;
        this.mDb = DB;
        this.act=act;
        this.ctx = act;
        this.mainApp = mainApplication;
        this.broadcastStr = broadcastP2P;
    }


    @Override
    public CustomStaggeredAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chatlist_row_cart_info_staggered, parent, false);

        return new CustomStaggeredAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomStaggeredAdapter.MyViewHolder holder, int position) {
        try {
            JSONObject jobj = jArry.getJSONObject(position);
            Util.parseString(jobj, "_seq_no");
            Util.parseString(jobj, "_seller_seq_no");
            String u_nm = Util.parseString(jobj, "item_nm");
            // Both prices are read as strings, and getString throws JSONException when a key is
            // missing, which ends the bind in the catch below.
            String min_price = jobj.getString("min_price");
            String max_price = jobj.getString("max_price");

            holder.name.setText(u_nm);
            // The comparison is on the text: min "20" and max "20" with unit "kg" show "20 / kg",
            // min "10" and max "25" show "10 - 25 / kg", and "20" against "20.0" is shown as a
            // range.
            if(max_price.equalsIgnoreCase(min_price)) {
                holder.content.setText(min_price + " / " + jobj.getString("item_msr_unit"));
            }
            else{
                String items_price = jobj.getString("min_price") + " - " + jobj.getString("max_price") + " / " + jobj.getString("item_msr_unit");
                holder.content.setText(items_price);
            }

            // The image branch needs both file_name and med_fname present and non-empty; otherwise
            // the no-image drawable is set.
            if(jobj.has("file_name") && jobj.has("med_fname")&& !jobj.getString("file_name").isEmpty()&& !jobj.getString("med_fname").isEmpty()) {
                String med_fname = jobj.getString("med_fname");
                // For "uploads/item/b.jpg" fname is "b.jpg"; a path with no slash is kept whole,
                // since lastIndexOf gives -1.
                String fname = med_fname.substring(med_fname.lastIndexOf("/") + 1);
                // Use the locally stored copy if present, otherwise load it and save a local copy
                holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), fname);
                if (!holder.mediaStorageDir.exists()) {
                    holder.dp.setImageResource(R.drawable.ic_v_no_image);
                    // The stored "url" value plus the full med_fname path.
                    String url = DBUtilities.getValue4Key("url") + med_fname;
                    Glide.with(ctx).load(url)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.dp);
                    // Glide fills the view now, while downloadImage receives the same url and the
                    // fname that the exists() check above tests.
                    new Util().downloadImage(url, null, act, fname);
                }
                else{

                    holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                }
            } else {
                holder.dp.setImageResource(R.drawable.ic_v_no_image);
            }


        } catch (JSONException e) {
            // A JSONException from any read ends this bind after logging; text set before it
            // stays.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jArry.length();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are only recycled for the same position.
        return position;
    }
    public JSONArray getList(){
        return jArry;
    }
    public HashMap<String, String> getItemAt(int pos) throws JSONException {
        // pos indexes the shown jArry, which may be the filtered list.
        return Util.toMap(jArry.getJSONObject(pos));
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray shown;
                if (charString.isEmpty()) {
                    shown = items;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < items.length(); i++) {
                        try {
                            JSONObject object = items.getJSONObject(i);
                            // Matching is case-insensitive, on cust_name and then item_nm. A
                            // missing cust_name, or a missing item_nm when cust_name did not
                            // match, throws and drops the row.
                            if(object.getString("cust_name").toLowerCase().contains(charString.toLowerCase()) ||object.getString("item_nm").toLowerCase().contains(charString.toLowerCase())){
                                filteredList.put(object);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    shown = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only jArry is replaced, so clearing the query brings back every row from items.
                jArry = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }



}
