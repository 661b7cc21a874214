/*
 * Shows a searchable list of item records, one JSON object per row, in a RecyclerView, with each
 * row showing the name, category, seller count and a thumbnail. The constructor stores one array
 * both as the full list (items) and as the shown list (jArry). getFilter narrows jArry by item
 * name and restores it from items when the query is empty. Every count, bind and lookup reads
 * jArry, so positions always refer to the current filtered view. A thumbnail comes from the app's
 * files directory when a file of the same name exists there; otherwise Glide fetches it from the
 * stored base URL.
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

public class CustomItemsSearchAdapterListVendor extends RecyclerView.Adapter<CustomItemsSearchAdapterListVendor.MyViewHolder> {

    /**
     * Rows currently shown; the filter's publishResults replaces it, so it may be a subset of
     * items.
     */
    private JSONArray jArry;
    /**
     * Full list that the filter searches; it keeps the array passed to the constructor.
     */
    JSONArray items;
    private Context context;
    private DBUtilities mDb;
    MainApplication mainApp;
    private Activity act;

    public CustomItemsSearchAdapterListVendor(JSONArray jArry, DBUtilities mDb,MainApplication mainApp, Activity act ) {
        this.jArry = jArry;
        this.items = jArry;
        this.mDb = mDb;
        this.act = act;
        // The activity serves as the context, so Glide requests made with it follow the activity's
        // lifecycle.
        this.context = act;
        this.mainApp = mainApp;

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, content, times;
        public ImageView dp;
        public TextView ifpo_list_count;
        /**
         * Local file tried for this row's thumbnail; it is set again on each bind that has a
         * thumbnail name.
         */
        File mediaStorageDir;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.msg_content);
            times = (TextView) view.findViewById(R.id.timestamp);
            ifpo_list_count = (TextView) view.findViewById(R.id.ifpo_list_count);
            dp = (ImageView) view.findViewById(R.id.image);
        }
    }

    @Override
    public CustomItemsSearchAdapterListVendor.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_list_venodr, parent, false);
        return new CustomItemsSearchAdapterListVendor.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomItemsSearchAdapterListVendor.MyViewHolder holder, int position) {
        try {


            // getString throws JSONException for a missing key, which ends the bind at that point;
            // the catch below only logs it.
            JSONObject jObj = jArry.getJSONObject(position);
            holder.name.setText(jObj.getString("item_nm"));

            Util.parseJSONObject(jObj, "dvc_dtls");


            holder.content.setText(jObj.getString("cat_nm"));
            holder.ifpo_list_count.setText("Sellers : " + jObj.getString("count"));




            // An absent or empty file_name shows the placeholder; otherwise url_thumb_fname is
            // tried before thumb_fname.
            if(!jObj.has("file_name") || jObj.getString("file_name").isEmpty()){
                holder.dp.setImageResource(R.drawable.ic_v_no_image);
            }else {
                if (jObj.has("url_thumb_fname") && !jObj.getString("url_thumb_fname").isEmpty()) {
                    String fName = jObj.getString("url_thumb_fname");
                    // Only the last path segment names the local copy, e.g. "items/12/t_pic.jpg"
                    // gives "t_pic.jpg"; with no slash lastIndexOf is -1, so the whole name is
                    // kept.
                    String onlyName = fName.substring(fName.lastIndexOf("/") + 1);
                    holder.mediaStorageDir  = new File(this.act.getApplicationContext().getFilesDir(),onlyName);

                    // The placeholder is set first so the row shows something while Glide
                    // downloads. The remote address is the stored "url" value followed by the full
                    // fName, not just its last segment, and DiskCacheStrategy.ALL keeps the result
                    // in Glide's disk cache.
                    if (!holder.mediaStorageDir.exists()) {
                        holder.dp.setImageResource(R.drawable.ic_v_no_image);
                        String URL = DBUtilities.getValue4Key("url") + fName;
                        Glide.with(context).load(URL).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.dp);
                    } else {
                        holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                    }

                }

                else if (jObj.has("thumb_fname") && !jObj.getString("thumb_fname").isEmpty()) {
                    String fName = jObj.getString("thumb_fname");
                    String onlyName = fName.substring(fName.lastIndexOf("/") + 1);
                    holder.mediaStorageDir  = new File(this.act.getApplicationContext().getFilesDir(),onlyName);

                    if (!holder.mediaStorageDir.exists()) {
                        holder.dp.setImageResource(R.drawable.ic_v_no_image);
                        String URL = DBUtilities.getValue4Key("url") + fName;
                        Glide.with(context).load(URL).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.dp);
                    } else {
                        holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                    }

                }

            }




        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes when the filter removes the rows before
        // it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Holders are pooled per view type, so with one type per position a recycled holder only
        // goes back to a row at the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return jArry.length();
    }

    public JSONArray getList() {
        return jArry;
    }

    /**
     * Converts the shown row at this position, not the full list's, with Util.toMap; getJSONObject
     * throws JSONException for a position outside jArry.
     */
    public HashMap<String, String> getItemAt(int position) throws JSONException {
        JSONObject jObj = jArry.getJSONObject(position);
        return Util.toMap(jObj);
    }

    public Filter getFilter() {
        return new Filter() {
           @Override
           protected FilterResults performFiltering(CharSequence constraint) {
               // performFiltering runs on a worker thread and only reads items while building a
               // new array; jArry is swapped later in publishResults on the UI thread.
               String charString = constraint.toString();
               JSONArray result;
               if (charString.isEmpty()) {
                   result = items;
               } else {
                   JSONArray filteredList = new JSONArray();
                   JSONObject jObj = null;
                   for (int i = 0; i < items.length(); i++) {

                       try {
                           jObj = items.getJSONObject(i);
                           // Case-insensitive substring match, e.g. "tom" keeps "Tomato" and
                           // "Green Tomatoes". A row without item_nm throws here, is logged and is
                           // left out of the result.
                           String name = jObj.getString("item_nm").toLowerCase();
                           if (name.contains(charString.toLowerCase())) {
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
           protected void publishResults(CharSequence constraint, FilterResults results) {
               // Replaces the shown list and redraws every row; items is untouched, so clearing
               // the query brings all rows back.
               jArry = (JSONArray) results.values;
               notifyDataSetChanged();
           }
       };
    }
}
