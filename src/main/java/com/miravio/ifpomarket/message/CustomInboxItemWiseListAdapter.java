/*
 * Lists inbox threads in a RecyclerView, each row naming the items the thread is about, with its
 * tag, its update time and a thumbnail. Each row object carries item_arry, a list of item objects;
 * their names are joined for the label, and the last item supplies the picture. Rows are bound
 * from mArrayList. jArry keeps the constructor's array so the search filter always starts from the
 * full list and publishes its result into mArrayList. Thumbnails come from the app's files
 * directory when a file with the same base name exists; otherwise Glide loads them from the stored
 * "url" prefix plus the file path.
 */
package com.miravio.ifpomarket.message;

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

public class CustomInboxItemWiseListAdapter extends RecyclerView.Adapter<CustomInboxItemWiseListAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, times, content;
        public ImageView dp;
        File mediaStorageDir;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            content = view.findViewById(R.id.msg_content);
            times = view.findViewById(R.id.timestamp);
            dp = view.findViewById(R.id.image);
        }
    }

    /**
     * The full, unfiltered list; the filter always reads from it, and an empty query restores it.
     */
    private JSONArray jArry;
    private Context context;
    private Activity act;
    /**
     * The array the rows are bound from; the filter replaces it, so positions given to
     * onBindViewHolder and getItemAt refer to the filtered list.
     */
    JSONArray mArrayList;

    MainApplication mainApp;

    private DBUtilities mDb;

    public CustomInboxItemWiseListAdapter(JSONArray arrayList, DBUtilities db, MainApplication mainApp, Activity act) {
        this.mArrayList = arrayList;
        this.jArry = arrayList;
        this.mDb = db;
        this.act = act;
        this.context = act;
        this.mainApp = mainApp;
    }

    @Override
    public CustomInboxItemWiseListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatlist_item_row, parent, false);

        return new CustomInboxItemWiseListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomInboxItemWiseListAdapter.MyViewHolder holder, final int position) {
        try {
            JSONObject obj = mArrayList.getJSONObject(position);
            String name = "";
            // Starts empty, so an empty item_arry leaves a blank label and, lacking file_name,
            // falls through to the placeholder image.
            JSONObject itemObj = new JSONObject();
            // item_arry is read as text and parsed into an array; a missing or unparseable value
            // throws, and the catch skips the rest of this row's binding.
            JSONArray item_arry = new JSONArray(obj.getString("item_arry"));
            // joins all item names; the image is taken from the last item
            for (int j = 0; j < item_arry.length(); j++) {
                // Each element is read as text and parsed again, so itemObj ends as the last item.
                // For two items named "Rice" and "Salt", the label becomes "Rice , Salt".
                itemObj = new JSONObject(item_arry.getString(j));

                if (!name.isEmpty()) {
                    name += " , " + Util.parseString(itemObj, "item_nm");
                } else {
                    name = Util.parseString(itemObj, "item_nm");
                }
            }
            holder.name.setText(name);
            // tag is optional; when it is absent the content view is not set and keeps whatever
            // text it had.
            if (obj.has("tag")) {
                holder.content.setText(obj.getString("tag"));
            }
            // updt_dt is required; if it is absent, the throw skips the image setup below.
            holder.times.setText(obj.getString("updt_dt"));

            // Image fields are read from the last item only. With file_name set, url_thumb_fname
            // takes precedence over thumb_fname; if both are empty the image view is left
            // unchanged.
            if (itemObj.has("file_name") && !itemObj.getString("file_name").isEmpty()) {

                if (itemObj.has("url_thumb_fname") && !itemObj.getString("url_thumb_fname").isEmpty()) {
                    String item = itemObj.getString("url_thumb_fname");
                    // The local name is the part after the last slash, so "img/t/p9.png" gives
                    // "p9.png"; with no slash lastIndexOf returns -1 and the whole value is kept.
                    String str = item.substring(item.lastIndexOf("/") + 1);
                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), str);

                    if (!holder.mediaStorageDir.exists()) {
                        // The placeholder stays until Glide replaces it. Glide stores what it
                        // fetches in its own disk cache (ALL keeps both the source data and the
                        // decoded image), not at the path tested above.
                        holder.dp.setImageResource(R.drawable.ic_v_no_image);

                        // Both branches here put the value stored under the "url" key in front of
                        // the path, url_thumb_fname included.
                        item = DBUtilities.getValue4Key("url") + item;
                        Glide.with(context)
                                .load(item)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.dp);
                    } else {
                        Uri myUri = Uri.fromFile(holder.mediaStorageDir);
                        holder.dp.setImageURI(myUri);
                    }

                } else if (itemObj.has("thumb_fname") && !itemObj.getString("thumb_fname").isEmpty()) {
                    String item = itemObj.getString("thumb_fname");
                    String str = item.substring(item.lastIndexOf("/") + 1);
                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), str);

                    if (!holder.mediaStorageDir.exists()) {
                        holder.dp.setImageResource(R.drawable.ic_v_no_image);

                        item = DBUtilities.getValue4Key("url") + item;
                        Glide.with(context)
                                .load(item)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.dp);
                    } else {
                        Uri myUri = Uri.fromFile(holder.mediaStorageDir);
                        holder.dp.setImageURI(myUri);
                    }
                }
            } else {
                holder.dp.setImageResource(R.drawable.ic_v_no_image);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shown array, which the filter may have shortened.
        return mArrayList.length();
    }

    public JSONArray getList() {
        return mArrayList;
    }

    public HashMap<String, String> getItemAt(int pos) throws JSONException {
        // Maps the row at pos in the shown array via Util.toMap; an index past its end throws
        // JSONException.
        return Util.toMap(mArrayList.getJSONObject(pos));
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so they change when filtering drops rows.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Every position is its own view type, so a holder is reused only for a row at the same
        // position.
        return i;
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on a worker thread; an empty query returns the full list itself rather than
                // a copy.
                String charString = charSequence.toString();
                JSONArray result;
                if (charString.isEmpty()) {
                    result = jArry;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jArry.length(); i++) {
                        try {
                            JSONObject jsonObject = jArry.getJSONObject(i);
                            // Rows without item_arry never match a non-empty query. Concatenating
                            // with "" turns the value into its JSON text whether it is stored as a
                            // string or as an array, so both forms parse.
                            if (jsonObject.has("item_arry")) {
                                JSONArray jArr = new JSONArray("" + jsonObject.get("item_arry"));
                                try {
                                    for (int j = 0; j < jArr.length(); j++) {

                                        JSONObject itemObj = new JSONObject();
                                        itemObj = jArr.getJSONObject(j);
                                        // This is a case-insensitive substring test on each item's
                                        // name. An element that isn't an object, or that lacks
                                        // item_nm, throws to the inner catch; scanning of this
                                        // row's remaining items then stops and the row is not
                                        // added.
                                        if (itemObj.getString("item_nm").toLowerCase().contains(charString.toLowerCase())) {
                                            // A match adds the row once, even if several of its
                                            // items match.
                                            filteredList.put(jsonObject);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        } catch (JSONException e) {
                            // A row that can't be read, or whose item_arry doesn't parse, is
                            // logged and left out.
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
                // Runs on the UI thread; swapping mArrayList and calling notifyDataSetChanged
                // rebinds every row from the result.
                mArrayList = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
