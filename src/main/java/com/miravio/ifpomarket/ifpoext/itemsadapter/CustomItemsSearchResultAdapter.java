/*
 * Shows a searchable list of items in a RecyclerView, each row built from one JSONObject with
 * name, category, price with unit and an image. The constructor stores one array as both the full
 * source (jArry) and the shown list (mArrayList). getFilter builds a new shown array of entries
 * whose "item_nm" contains the query regardless of case, and an empty query brings back the
 * source. Count, lookup and binding all read the shown array, so they follow the latest published
 * filter. A row's image comes from a matching file in the app's files directory, or else a
 * placeholder is shown while Util.downloadImage is started.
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

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomItemsSearchResultAdapter extends RecyclerView.Adapter<CustomItemsSearchResultAdapter.MyViewHolder> {
    private Context context;
    private Activity act;
    /**
     * Array currently shown; publishResults replaces it, so it may be a filtered subset of jArry.
     */
    JSONArray mArrayList;
    /**
     * Unfiltered source read by every filter pass; nothing in this class reassigns or edits it
     * after construction.
     */
    private JSONArray jArry;
    private DBUtilities mDb;
    MainApplication mainApp;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, content,ifpo_list_count,times;
        File mediaStorageDir;
        public ImageView dp;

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
     * Until a filter is published, the adapter shows every entry of the passed array.
     */
    public CustomItemsSearchResultAdapter(JSONArray filteredModelListItems, DBUtilities db,MainApplication ap,Activity act) {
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
                .inflate(R.layout.row_item_list_vendor, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // getItemAt throws for an index outside the shown array or an entry that is not an
            // object, and the catch below then leaves the row unfilled.
            JSONObject lJSONObject = getItemAt(position);
            holder.name.setText(lJSONObject.getString("item_nm"));
            holder.content.setText(Util.parseString(lJSONObject,"cat_nm"));
            holder.ifpo_list_count.setText(Util.parseString(lJSONObject,"item_price")+"  "+Util.parseString(lJSONObject,"item_msr_unit"));

            // The placeholder is set as the view's background, whereas a cached image is set as
            // its source drawable.
            if(lJSONObject.has("file_name")) {
                if (lJSONObject.getString("file_name").isEmpty()) {
                    holder.dp.setBackgroundResource(R.drawable.ic_v_new_client_black);
                } else {
                    if (lJSONObject.has("med_fname") &&
                            !lJSONObject.getString("med_fname").isEmpty()) {
                        String lImgUrl = lJSONObject.getString("med_fname");
                        // local cache file is named after the last path segment of the URL
                        String lFlName = lImgUrl.substring(lImgUrl.lastIndexOf("/") + 1);

                        // For example, "uploads/items/p1.jpg" gives "p1.jpg"; a value with no "/"
                        // gives lastIndexOf -1, so +1 = 0 and the whole string is used.
                        holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), lFlName);
                        if (!holder.mediaStorageDir.exists()) {
                            holder.dp.setBackgroundResource(R.drawable.ic_v_new_client_black);
                            Util lUtil = new Util();
                            // The stored "url" value is prefixed to med_fname to form the download
                            // address, and the target view and file name are passed along.
                            lUtil.downloadImage(DBUtilities.getValue4Key("url") + lImgUrl, holder.dp, act, lFlName);


                        } else {
                            holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                        }
                    }
                }
            }
            else{
                holder.dp.setBackgroundResource(R.drawable.ic_v_new_client_black);
            }
        }catch(JSONException ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shown array, so after the query "ric" on three items where one matches, this
        // returns 1.
        return mArrayList.length();
    }


    /**
     * Returns the shown, possibly filtered array rather than the full source.
     */
    public JSONArray getList() {
        return mArrayList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so a holder is reused only for a row at that
        // same position.
        return position;
    }


    public JSONObject getItemAt(int pPosition) throws JSONException {

        return mArrayList.getJSONObject(pPosition);
    }



    /**
     * Android runs performFiltering on a worker thread and publishResults on the main thread, so
     * mArrayList is only swapped on the main thread.
     */
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                String charString = constraint.toString();
                JSONArray lResult;
                if (charString.isEmpty()) {
                    lResult = jArry;
                }
                else {
                    JSONArray jTempObjects = new JSONArray();

                    for (int i = 0; i < jArry.length(); i++) {
                        try {
                            JSONObject jobj = jArry.getJSONObject(i);
                            String item_nm = jobj.getString("item_nm");
                            // Both sides are lower-cased in the default locale, so "RIC" matches
                            // "Brown rice"; an entry without "item_nm" throws, is logged and
                            // skipped.
                            if (item_nm.toLowerCase().contains(charString.toLowerCase())) {
                                jTempObjects.put(jobj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    lResult = jTempObjects;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = lResult;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mArrayList = (JSONArray) results.values;
                // The whole list is redrawn, because the new array may differ in length from the
                // old one.
                notifyDataSetChanged();

            }
        };
    }
}
