/*
 * Lists sold items in a RecyclerView, each row showing name, category, update time, a "Sellers : "
 * count and a thumbnail taken from one JSONObject. One array serves as both full source and shown
 * list at construction. getFilter replaces the shown list with entries whose "item_nm" contains
 * the query regardless of case, or with the source for an empty query. Binding fills the text
 * first, then clears the image view and picks "url_thumb_fname" as given, or else "thumb_fname"
 * behind the stored base URL. A file in the app's files directory named after the thumbnail's last
 * path segment is shown directly when it exists, otherwise Glide loads it.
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

public class CustomMySalesListItemAdapter extends RecyclerView.Adapter<CustomMySalesListItemAdapter.MyViewHolder> {
    private Context context;
    private Activity act;
    /**
     * Shown array; publishResults swaps it for a filtered array or back to jArry.
     */
    JSONArray mArrayList;
    /**
     * Full source that each filter pass scans; nothing here reassigns it after construction.
     */
    private JSONArray jArry;
    private DBUtilities mDb;
    MainApplication mainApp;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, content,times,ifpo_list_count;
        public ImageView dp;
        File mediaStorageDir;
        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.msg_content);
            times = (TextView) view.findViewById(R.id.timestamp);
            dp = (ImageView) view.findViewById(R.id.image);
            ifpo_list_count=(TextView) view.findViewById(R.id.ifpo_list_count);

        }
    }


    /**
     * Shown and source lists start as the same array, so every entry is listed until a filter is
     * published.
     */
    public CustomMySalesListItemAdapter(JSONArray filteredModelListItems, DBUtilities db, MainApplication ap, Activity act) {
        this.mArrayList = filteredModelListItems;
        this.jArry = filteredModelListItems;
        this.mDb = db;
        this.act=act;
        this.context=act;
        this.mainApp=ap;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            JSONObject lJSONObject = getItemAt(position);
            // getString throws when "item_nm" is missing, and the catch then stops binding here,
            // before the image view is cleared.
            holder.name.setText(lJSONObject.getString("item_nm"));
            Util.parseJSONObject(lJSONObject,"dvc_dtls");
            holder.content.setText(Util.parseString(lJSONObject,"cat_nm"));
            holder.times.setText(Util.parseString(lJSONObject,"updt_dt"));
            // The value from "count" follows the fixed "Sellers : " label, e.g. "Sellers : 4".
            holder.ifpo_list_count.setText("Sellers : "+Util.parseString(lJSONObject,"count"));

            // Cancels any Glide load still aimed at this reused view and empties it, so rows
            // without a usable thumbnail stay blank.
            Glide.with(context).clear(holder.dp);
            holder.dp.setImageDrawable(null);
            // A missing or empty "file_name" leaves the cleared view as is; only a non-empty one
            // makes the thumbnail keys be read.
            if(lJSONObject.has("file_name")) {
                if (lJSONObject.getString("file_name").isEmpty()) {
                    // no image for this item
                } else {
                    // "url_thumb_fname" is preferred whenever it is non-empty and goes to Glide
                    // without a prefix.
                    if (lJSONObject.has("url_thumb_fname") &&
                            !lJSONObject.getString("url_thumb_fname").isEmpty()) {
                        String lImgUrl = lJSONObject.getString("url_thumb_fname");
                        // local cache file is named after the last path segment of the URL
                        String lFlName = lImgUrl.substring(lImgUrl.lastIndexOf("/") + 1);

                        // Matching is by last segment only, e.g. "x/s_9.png" and "y/s_9.png" both
                        // look for "s_9.png" in the files directory.
                        holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), lFlName);
                        if (!holder.mediaStorageDir.exists()) {
                            // DiskCacheStrategy.ALL keeps both the downloaded data and the decoded
                            // result in Glide's disk cache, separate from the file checked above.
                            Glide.with(context)
                                    .load(lImgUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(holder.dp);
                        } else {
                            holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                        }

                    } else
                    {
                        // Fallback used only when "url_thumb_fname" is missing or empty.
                        if (lJSONObject.has("thumb_fname") &&
                                !lJSONObject.getString("thumb_fname").isEmpty()) {
                            String lImgUrl = lJSONObject.getString("thumb_fname");
                            String lFlName = lImgUrl.substring(lImgUrl.lastIndexOf("/") + 1);

                            holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), lFlName);
                            if (!holder.mediaStorageDir.exists()) {
                                // relative path: prefix with the stored base URL
                                String lDwdUrl = DBUtilities.getValue4Key("url");
                                // Plain concatenation with no separator added, e.g. "B/" plus
                                // "img/s.png" gives "B/img/s.png".
                                String lImgUrlFL = lDwdUrl + lImgUrl;

                                Glide.with(context)
                                        .load(lImgUrlFL)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(holder.dp);
                            } else {
                                holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                            }

                        }
                    }

                }
            }


        }catch(JSONException ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shown array, so the count drops after a narrowing filter.
        return mArrayList.length();
    }


    public JSONArray getList() {
        // Returns the shown, possibly filtered array rather than the full source.
        return mArrayList;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions in the shown array, so they shift when a filter reorders or drops
        // items.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder is reused only for
        // that position.
        return position;
    }


    public JSONObject getItemAt(int pPosition) throws JSONException {

        // Throws JSONException for an out-of-range index or a non-object entry, which
        // onBindViewHolder catches.
        return mArrayList.getJSONObject(pPosition);
    }



    /**
     * Android calls performFiltering on a worker thread and publishResults on the main thread.
     */
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                String charString = constraint.toString();
                JSONArray lFiltered;
                if (charString.isEmpty()) {
                    lFiltered = jArry;
                }
                else {
                    JSONArray jTempObjects = new JSONArray();

                    for (int i = 0; i < jArry.length(); i++) {
                        try {
                            JSONObject jobj = jArry.getJSONObject(i);
                            String item_nm = jobj.getString("item_nm");
                            // Both sides are lower-cased in the default locale, so "SAL" keeps
                            // "Salt"; an entry without "item_nm" is logged and dropped.
                            if (item_nm.toLowerCase().contains(charString.toLowerCase())) {
                                jTempObjects.put(jobj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    lFiltered = jTempObjects;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = lFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mArrayList = (JSONArray) results.values;
                // Redraws every row, since the new array may have a different length.
                notifyDataSetChanged();

            }
        };
    }
}
