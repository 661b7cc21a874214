/*
 * ArrayAdapter for a searchable grid of item rows, each showing the category, item name, an
 * optional post count and a thumbnail. It keeps two lists: items, a copy made at construction that
 * every filter searches, and mArrayList, the shown list. getCount and getItem read mArrayList in
 * place of ArrayAdapter's own storage, and each filter result replaces it and refreshes the grid.
 * The constructor casts the context to Activity and its application to MainApplication, so both
 * must hold.
 */
package com.miravio.ifpomarket.ifpoext;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.DBUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomGridItemListSearchAdapter extends ArrayAdapter<HashMap<String, String>> implements Filterable {
    private Context context;
    private Activity act;
    private MainApplication mainApp;
    private String BROADCAST_DOWNLOAD;
    private DBUtilities db;
    /**
     * Starts as the caller's list and is replaced by each filter result.
     */
    private List<HashMap<String, String>> mArrayList;
    /**
     * Copied at construction, so later changes to the caller's list are not seen by the filter.
     */
    List<HashMap<String, String>> items;

    public CustomGridItemListSearchAdapter(Context context, int resource, List<HashMap<String, String>> arrayList, String download_key) {
        super(context, resource, arrayList);
        this.context = context;
        this.act = (Activity) context;
        this.mainApp = (MainApplication) context.getApplicationContext();
        this.BROADCAST_DOWNLOAD = download_key;
        this.db = mainApp.getDB();
        this.mArrayList = arrayList;
        this.items = new ArrayList<>();
        this.items.addAll(mArrayList);
    }

    // Prepare a view to hold GridView items
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the getItem override below, so it reads the filtered list.
        HashMap<String, String> item = this.getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder = new ViewHolder();
        // A new view is inflated on each call; convertView is ignored.
        View view = inflater.inflate(R.layout.custom_row_item_grid, null);
        viewHolder.crd = (CardView) view.findViewById(R.id.crd);
        viewHolder.catl_catg = (TextView) view.findViewById(R.id.catl_catg);
        viewHolder.catl_nm = (TextView) view.findViewById(R.id.catl_nm);
        viewHolder.sync_tm = (TextView) view.findViewById(R.id.sync_tm);
        viewHolder.catlog_img = (ImageView) view.findViewById(R.id.catl_img);
        viewHolder.catl_catg.setText(item.get("cat_nm"));
        viewHolder.catl_nm.setText(item.get("item_nm"));

        if (item.containsKey("count")) {
            // Example: count "4" shows "4  Posts", with two spaces as written.
            viewHolder.sync_tm.setText(item.get("count") + "  Posts");
        }
        // The image needs both a non-empty file_name and a non-empty thumb_fname; otherwise only
        // the placeholder is shown.
        if (item.containsKey("file_name") && item.containsKey("thumb_fname")
                && !item.get("file_name").isEmpty() && !item.get("thumb_fname").isEmpty()) {
            String word = item.get("thumb_fname");
            // Only the last path segment is used as the local file name, so "th/x.png" becomes
            // "x.png".
            String file_nm = word.substring(word.lastIndexOf("/") + 1);
            // get storage path
            viewHolder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), file_nm);

            if (!viewHolder.mediaStorageDir.exists()) {
                viewHolder.catlog_img.setBackgroundResource(R.drawable.ic_v_no_image);
                // The remote url is the stored url value followed by the full thumb_fname path.
                String url = DBUtilities.getValue4Key("url") + word;
                Glide.with(context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.catlog_img);

            } else {
                viewHolder.catlog_img.setImageURI(Uri.fromFile(viewHolder.mediaStorageDir));
            }
        } else {
            viewHolder.catlog_img.setBackgroundResource(R.drawable.ic_v_no_image);
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                List<HashMap<String, String>> result;

                // An empty query brings back the full copied list.
                if (charString.isEmpty()) {

                    result = items;
                } else {

                    List<HashMap<String, String>> filteredList = new ArrayList<>();

                    // Each non-empty query filters the full list, items, so a shorter query
                    // finds again the rows a longer one left out.
                    for (HashMap<String, String> androidVersion : items) {

                        // Case-insensitive substring match on item_nm: "tom" keeps "Tomato" and
                        // "Cherry Tomato".
                        if(androidVersion.get("item_nm").toLowerCase().contains(charString.toLowerCase())) {

                            filteredList.add(androidVersion);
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

                // This runs on the main thread, so the swap and the refresh finish before the grid
                // asks getCount again.
                mArrayList = (List<HashMap<String, String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount() {
        // Overrides ArrayAdapter's count so the grid sizes itself to the filtered list rather than
        // the list passed to super.
        return mArrayList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return mArrayList.get(position);
    }

    private class ViewHolder {
        TextView catl_catg;
        TextView catl_nm;
        TextView sync_tm;
        ImageView catlog_img;
        CardView crd;
        File mediaStorageDir;
    }
}
