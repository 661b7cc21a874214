/*
 * Shows purchase items from a JSONArray in a RecyclerView, one row_item_list row per JSON object,
 * with name, category, update date, seller count and an optional thumbnail. The constructor stores
 * the same array in two fields: jArry stays the full source that the filter searches, while
 * mArrayList is what counting, getItemAt and binding read. The Filter from getFilter replaces
 * mArrayList with its matches and calls notifyDataSetChanged, so later binds and counts see only
 * those matches. A thumbnail comes from the app's files directory when a file with the same last
 * path segment exists there; otherwise Glide loads it from the network.
 */
package com.miravio.ifpomarket.ifpoext.searchactivity.customadapter;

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

public class CustomPurchaseSearchAdapter extends RecyclerView.Adapter<CustomPurchaseSearchAdapter.MyViewHolder> {

    /**
     * Rows currently shown; the filter replaces it on each publish, so positions always index into
     * this list and not into jArry.
     */
    JSONArray mArrayList;
    /**
     * Unfiltered list that every query searches, so widening a query again finds items an earlier,
     * narrower query dropped.
     */
    private JSONArray jArry;
    private DBUtilities mDb;
    private Activity act;
    private Context context;
    MainApplication mainApp;

    /**
     * Holds the row's views, looked up once per inflated row; mediaStorageDir is reassigned on
     * each bind to the local thumbnail candidate.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, content, times,ifpo_list_count;
        public ImageView dp;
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

    /**
     * Both list fields start as the same array object; act is used as the Activity for getFilesDir
     * and also as the Context for Glide.
     */
    public CustomPurchaseSearchAdapter(JSONArray mArrayList, DBUtilities mDb,MainApplication mainApp,Activity act) {
        this.mArrayList = mArrayList;
        this.jArry = mArrayList;
        this.mDb=mDb;
        this.act=act;
        this.context=act;
        this.mainApp=mainApp;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_list, parent, false);
         return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // A missing item_nm, cat_nm, updt_dt or count throws JSONException, which the catch
            // prints; views not yet set keep whatever the recycled holder showed before.
            JSONObject obj = getItemAt(position);
            holder.name.setText(obj.getString("item_nm"));
            Util.parseJSONObject(obj,"dvc_dtls");
            holder.content.setText(obj.getString("cat_nm"));

            holder.times.setText(obj.getString("updt_dt"));
            // count is read with getString, so a stored number 3 shows as "Sellers : 3".
            holder.ifpo_list_count.setText("Sellers : "+obj.getString("count"));
            String fName;
            // An image is set only when file_name is non-empty, and url_thumb_fname is preferred
            // over thumb_fname. If neither is present, dp is left empty.
            Glide.with(context).clear(holder.dp);
            holder.dp.setImageDrawable(null);
            if(obj.has("file_name") && !obj.getString("file_name").isEmpty()) {
                if (obj.has("url_thumb_fname") && !obj.getString("url_thumb_fname").isEmpty()) {
                    fName = obj.getString("url_thumb_fname");
                    // Only the last path segment names the local file: "img/thumbs/a.jpg" gives
                    // "a.jpg" under getFilesDir(); with no slash, lastIndexOf returns -1 and the
                    // whole string is kept.
                    fName = fName.substring(fName.lastIndexOf("/") + 1);
                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), fName);
                    if(!holder.mediaStorageDir.exists()){
                        fName = obj.getString("url_thumb_fname");
                        // url_thumb_fname is passed to Glide whole, as a complete address;
                        // DiskCacheStrategy.ALL keeps both the fetched and the resized image on
                        // disk for later binds.
                        Glide.with(context).load(fName).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.dp);
                    }else{
                        // A local copy wins over the network; setImageURI decodes it on the
                        // calling thread, not through Glide.
                        Uri uri = Uri.fromFile(holder.mediaStorageDir);
                        holder.dp.setImageURI(uri);
                    }
                }else if(obj.has("thumb_fname") && !obj.getString("thumb_fname").isEmpty()) {
                    fName = obj.getString("thumb_fname");
                    fName = fName.substring(fName.lastIndexOf("/") + 1);
                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), fName);
                    if (!holder.mediaStorageDir.exists()) {
                        fName = obj.getString("thumb_fname");
                        // thumb_fname is relative here and is appended to the value stored under
                        // "url", so a base ending in "/" plus "t/a.jpg" gives the full address.
                        String murl = DBUtilities.getValue4Key("url") + fName;
                        Glide.with(context).load(murl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.dp);
                    } else {
                        Uri uri = Uri.fromFile(holder.mediaStorageDir);
                        holder.dp.setImageURI(uri);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getItemCount() {
        // Counts the filtered list, so this is 0 when no name matches.
        return mArrayList.length();
    }
    public JSONArray getList(){
       return mArrayList;
    }
    @Override
    public long getItemId(int position) {
        // An id names a row slot, not an item: after filtering, the same id refers to whatever
        // object now sits at that position.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        // Each position is its own view type, so a pooled holder is reused only for the same
        // position, and onCreateViewHolder runs for every new position shown.
        return position;
    }

    /**
     * Throws JSONException when the entry is not a JSON object or the position is out of range.
     */
    public JSONObject getItemAt(final int position) throws JSONException {
        return mArrayList.getJSONObject(position);
    }


    /**
     * Creates a new Filter on each call; performFiltering runs off the main thread, and
     * publishResults runs on the main thread, which is where mArrayList is replaced.
     */
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                String charString = constraint.toString();
                if (charString.isEmpty()) {
                    // An empty query restores the original array object itself.
                    results.values = jArry;
                } else {
                    JSONArray filteredList = new JSONArray();
                    JSONObject itemObj;
                    for (int i=0; i<jArry.length();i++) {
                        try {
                            itemObj = jArry.getJSONObject(i);
                            // Case-insensitive substring match on item_nm only, so "tom" matches
                            // "Cherry Tomato"; an entry without item_nm throws, the catch skips
                            // it, and it is left out of the results.
                            if (itemObj.getString("item_nm").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(itemObj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    results.values = filteredList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swapping the reference and calling notifyDataSetChanged redraws every row; no
                // per-item change events are sent.
                mArrayList = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }



}
