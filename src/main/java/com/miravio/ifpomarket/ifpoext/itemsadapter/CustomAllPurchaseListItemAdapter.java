/*
 * Binds a JSONArray of purchase item records to RecyclerView rows that show item name, category
 * name, update date and a thumbnail, and filters the rows by item name. Two references to the data
 * are kept. jArry holds the full array given to the constructor, and mArrayList holds what is
 * currently shown; getItemCount, getItemAt and getList read mArrayList. Filter results replace
 * mArrayList and redraw the whole list, while jArry remains the source for every later search. A
 * thumbnail comes from a same-named file in the app's files directory when one exists, otherwise
 * Glide loads it.
 */
package com.miravio.ifpomarket.ifpoext.itemsadapter;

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

public class CustomAllPurchaseListItemAdapter extends RecyclerView.Adapter<CustomAllPurchaseListItemAdapter.MyViewHolder> {
    /**
     * Full, unfiltered array; every search runs against it.
     */
    private JSONArray jArry;
    /**
     * Array currently displayed. It starts as the same reference as jArry and is swapped by
     * publishResults.
     */
    JSONArray mArrayList;
    private Activity act;
    private Context context;
    private DBUtilities mDb;
    MainApplication mainApp;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, content;
        public TextView times, ifpo_list_count;
        public ImageView dp;
        /**
         * Set during binding to the local file that would hold this row's thumbnail.
         */
        File mediaStorageDir;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            content = view.findViewById(R.id.msg_content);
            times = view.findViewById(R.id.timestamp);
            dp = view.findViewById(R.id.image);
            ifpo_list_count = view.findViewById(R.id.ifpo_list_count);
        }
    }

    public CustomAllPurchaseListItemAdapter(JSONArray mArrayList, DBUtilities mDb, MainApplication mainApp,
                                            Activity act) {
        this.mArrayList = mArrayList;
        this.jArry = mArrayList;
        this.mDb = mDb;
        this.act = act;
        this.context = act;
        this.mainApp = mainApp;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {
            // getString throws JSONException when a key is absent. A missing item_nm, cat_nm or
            // updt_dt therefore skips the rest of this row's binding, including the image.
            JSONObject jobj_itm = getItemAt(position);
            holder.name.setText(jobj_itm.getString("item_nm"));

            Util.parseJSONObject(jobj_itm, "dvc_dtls");
            holder.content.setText(jobj_itm.getString("cat_nm"));
            holder.times.setText("" + jobj_itm.getString("updt_dt"));

            // Clearing cancels any Glide load still pending on a recycled holder. Nulling the
            // drawable keeps an earlier row's picture from showing when this record has no
            // thumbnail.
            Glide.with(context).clear(holder.dp);
            holder.dp.setImageDrawable(null);
            if (jobj_itm.has("file_name")) {
                if (!jobj_itm.getString("file_name").isEmpty()) {
                    // url_thumb_fname is tried before thumb_fname. The local file name is the text
                    // after the last slash, e.g. img/thumbs/a12.jpg gives a12.jpg; a value with no
                    // slash is used whole, since lastIndexOf returns -1.
                    if (jobj_itm.has("url_thumb_fname") && !jobj_itm.getString("url_thumb_fname").isEmpty()) {

                        String tempUrl = jobj_itm.getString("url_thumb_fname");
                        String file_name = tempUrl.substring(tempUrl.lastIndexOf("/") + 1);
                        holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), file_name);
                        if (!holder.mediaStorageDir.exists()) {

                            // With no local copy, Glide loads url_thumb_fname exactly as stored,
                            // with disk caching of both source and transformed images.
                            Glide.with(context)
                                    .load(tempUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(holder.dp);
                        } else {
                            Uri uri = Uri.fromFile(holder.mediaStorageDir);
                            holder.dp.setImageURI(uri);
                        }
                    } else if (jobj_itm.has("thumb_fname"))
                        if (!jobj_itm.getString("thumb_fname").isEmpty()) {

                            String tempUrl = jobj_itm.getString("thumb_fname");
                            String file_name = tempUrl.substring(tempUrl.lastIndexOf("/") + 1);
                            holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), file_name);
                            if (!holder.mediaStorageDir.exists()) {
                                // The address is formed by appending thumb_fname to the value
                                // stored under the url key.
                                String url = DBUtilities.getValue4Key("url") + tempUrl;
                                Glide.with(context)
                                        .load(url)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(holder.dp);
                            } else {
                                Uri uri = Uri.fromFile(holder.mediaStorageDir);
                                holder.dp.setImageURI(uri);
                            }
                        }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return mArrayList.length();
    }

    public JSONArray getList() {
        return mArrayList;
    }


    public JSONObject getItemAt(int index) throws JSONException {
        return mArrayList.getJSONObject(index);
    }

    /**
     * Returns a new Filter on each call. Android runs performFiltering off the main thread and
     * publishResults on it.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray result;
                // An empty query restores the full array. Otherwise each record whose item_nm
                // contains the query, ignoring case, is kept in its original order, e.g. "rice"
                // keeps "Basmati Rice". Records without item_nm are skipped.
                if (charString.isEmpty()) {

                    result = jArry;
                } else {
                    JSONArray jFilteredArray = new JSONArray();
                    for (int index = 0; index < jArry.length(); index++) {

                        try {
                            JSONObject jobj = jArry.getJSONObject(index);

                            if (jobj.getString("item_nm").toLowerCase().contains(charString.toLowerCase())) {
                                jFilteredArray.put(jobj);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                    result = jFilteredArray;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // Rows are rebound from the new array; jArry is left as it was.
                mArrayList = (JSONArray) filterResults.values;
                notifyDataSetChanged();

            }
        };
    }


    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes whenever filtering changes the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }
}
