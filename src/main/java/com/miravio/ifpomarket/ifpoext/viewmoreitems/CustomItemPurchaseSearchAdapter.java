/*
 * A RecyclerView adapter over a JSONArray of item rows. It keeps the unfiltered array and the
 * displayed array, which start out as the same instance. The Filter replaces only the displayed
 * array. Binding writes the item name, category and seller count, and loads a thumbnail from
 * app-private storage or, if the file is missing, downloads it with Glide from the stored base
 * "url" plus the row's path. getItemCount, getList and getItemAt all read the displayed array, so
 * positions match what is on screen.
 */
package com.miravio.ifpomarket.ifpoext.viewmoreitems;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomItemPurchaseSearchAdapter extends RecyclerView.Adapter<CustomItemPurchaseSearchAdapter.MyViewHolder> {

    /**
     * Displayed rows; the filter replaces this reference and never touches jArry.
     */
    JSONArray mArrayList;
    MainApplication mainApp;


    private Context context;
    private DBUtilities mDb;
    /**
     * Unfiltered rows, never reassigned, so an empty query can restore the full list.
     */
    private JSONArray jArry;
    private Activity act;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, content, times, ifpo_list_count;
        public ImageView dp;
        /**
         * Local thumbnail file resolved during the last bind of this holder.
         */
        File mediaStorageDir;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            content = view.findViewById(R.id.msg_content);
            times = view.findViewById(R.id.timestamp);
            ifpo_list_count = view.findViewById(R.id.ifpo_list_count);
            dp = view.findViewById(R.id.image);
        }
    }


    public CustomItemPurchaseSearchAdapter(JSONArray list_items, DBUtilities mDb, MainApplication mainApp, Activity act) {
        this.mArrayList = list_items;
        // Both fields hold the same JSONArray instance until the first filter result arrives.
        this.jArry=list_items;
        this.mDb=mDb;
        this.act=act;
        this.context=act;
        this.mainApp=mainApp;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        try {
            // Read from the displayed list, so filtered positions bind the right row.
            JSONObject element = getItemAt(position);
            holder.name.setText(element.getString("item_nm"));
            Util.parseJSONObject(element, "dvc_dtls");
            holder.content.setText(element.getString("cat_nm"));
            // getString also turns a numeric count into text; for example a count of 3 shows
            // "Sellers : 3".
            holder.ifpo_list_count.setText("Sellers : "+element.getString("count"));

            // A thumbnail is tried only when "file_name" is present and non-empty.
            // "url_thumb_fname" is preferred, then "thumb_fname"; otherwise the placeholder is
            // used.
            if (element.has("file_name")) {
                if (!element.getString("file_name").isEmpty()) {
                    if(element.has("url_thumb_fname") && !element.getString("url_thumb_fname").isEmpty()){
                            String str = element.getString("url_thumb_fname");
                            // Keeps the text after the last slash, so "th/a.jpg" becomes "a.jpg".
                            // With no slash, lastIndexOf gives -1 and the whole string is kept.
                            String tmpExtractImgnm = str.substring(str.lastIndexOf("/") + 1);
                            holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir() ,  tmpExtractImgnm);
                            // When the file is missing locally, the placeholder shows until Glide
                            // finishes loading the remote copy. DiskCacheStrategy.ALL keeps both
                            // the source and the resized image in Glide's disk cache.
                            if (!holder.mediaStorageDir.exists()) {

                                holder.dp.setImageResource(R.drawable.ic_v_no_image);
                                String url=DBUtilities.getValue4Key("url") + element.getString("url_thumb_fname");
                                Glide.with(context).load(url)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.dp);
                            }else{
                                holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));

                            }

                    }
                    else if (element.has("thumb_fname")) {
                        if (!element.getString("thumb_fname").isEmpty()) {
                        String str = element.getString("thumb_fname");
                        String tmpExtractImgnm = str.substring(str.lastIndexOf("/") + 1);
                        holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir() ,  tmpExtractImgnm);
                        if (!holder.mediaStorageDir.exists()) {

                            holder.dp.setImageResource(R.drawable.ic_v_no_image);
                            String url=DBUtilities.getValue4Key("url") + element.getString("thumb_fname");
                            Glide.with(context).load(url)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.dp);
                        }else{
                            holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));

                        }

                    }
                    }
                }else{
                    holder.dp.setImageResource(R.drawable.ic_v_no_image);
                }
            }else {
                holder.dp.setImageResource(R.drawable.ic_v_no_image);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Follows the displayed list, so it shrinks as the filter narrows it.
        return mArrayList.length();
    }

    public JSONArray getList() {
        return mArrayList;
    }

    /**
     * Throws JSONException when the entry at index is not a JSON object.
     */
    public JSONObject getItemAt(int index) throws JSONException {
        return mArrayList.getJSONObject(index);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the displayed list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Case-insensitive substring match on item_nm over the full list. An empty query restores the
     * full list. Rows without item_nm are left out through the caught exception. performFiltering
     * runs on a worker thread, and only publishResults assigns mArrayList, on the main thread
     * before notifying.
     */
    public Filter getFilter() {
        // A new Filter is created on every call; it holds no state of its own.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray result;

                if (charString.isEmpty()) {
                    // Returns the unfiltered array itself, not a copy.
                    result = jArry;
                } else {
                    JSONArray filteredList = new JSONArray();

                    for (int i = 0; i < jArry.length(); i++) {

                        try {
                            JSONObject obj=jArry.getJSONObject(i);
                            if (obj.getString("item_nm").toLowerCase().contains(charString.toLowerCase())||obj.getString("item_nm").toLowerCase().contains(charString.toLowerCase()))
                            {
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
                mArrayList = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
