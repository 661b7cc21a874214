/*
 * Shows category rows held as string maps in a list or grid, each with a name, an optional post
 * count and an image. Two lists are kept. items is a copy of every row made at construction and is
 * what the filter searches. mArrayList is the list currently shown, and getCount and getItem read
 * it instead of the base adapter's own list. The filter swaps mArrayList for a matching subset, or
 * back to items, and then calls notifyDataSetChanged. Images come from a file in app storage when
 * one exists, otherwise from the server through Glide.
 */
package com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridViewSalesAdapter extends ArrayAdapter<HashMap<String, String>>
{
    private Context context;
    /**
     * Copy of the rows taken in the constructor; filtering always starts from this list, so rows
     * added later to the list passed in are not searched.
     */
    List<HashMap<String,String>> items;

    private DBUtilities db;
    /**
     * Rows currently displayed; starts as the list passed in and is replaced by each filter
     * result.
     */
    private List<HashMap<String, String>> mArrayList;
    private String BROADCAST_DOWNLOAD;
    private MainApplication mainApp;
    private Activity act;

    private class ViewHolder {
        TextView fileName;
        TextView fileDesc;
        TextView catl_catg;
        ImageView img;
        ImageView row_click;
        TextView catl_nm;
        TextView sync_tm;
        ImageView catl_img;
        ImageView row_install;
        CardView crd;
        File mediaStorageDir;
    }

    public GridViewSalesAdapter(final Context context, int resourceId, List<HashMap<String,String>> data, String BROADCAST_DOWNLOAD) {
        super(context, resourceId, data);
        this.context = context;
        act = (Activity) this.context;
        mainApp = (MainApplication) context.getApplicationContext();
        this.BROADCAST_DOWNLOAD = BROADCAST_DOWNLOAD;

        db = mainApp.getDB();
        mArrayList=data;
        items = new ArrayList<HashMap<String,String>>();
        items.addAll(data);
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Goes through the overridden getItem, so position refers to the filtered rows in
        // mArrayList.
        final HashMap<String,String> grid_item = getItem(position);
        ViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.row_itm_grid_catalog_deatil, null);
        holder.crd = (CardView)convertView.findViewById(R.id.crd);
        holder.catl_catg = (TextView)convertView.findViewById(R.id.catl_catg);
        holder.catl_nm = (TextView)convertView.findViewById(R.id.catl_nm);
        holder.sync_tm = (TextView)convertView.findViewById(R.id.sync_tm);
        holder.catl_img = (ImageView) convertView.findViewById(R.id.catl_img);

        String catnm = grid_item.get("cat_nm");
        holder.catl_nm.setText(catnm);
        holder.catl_img.setImageResource(R.drawable.atmanirbhar_kisan);
        // A count of "12" shows as "12  Posts"; without the key the count text is left as the
        // layout sets it.
        if(grid_item.containsKey("count"))
            holder.sync_tm.setText(grid_item.get("count")+"  Posts");
        // An image is looked up only when both file_name and med_fname are present and non-empty;
        // otherwise the placeholder drawable is set.
        if(grid_item.containsKey("file_name") && grid_item.containsKey("med_fname") && !grid_item.get("file_name").isEmpty()&& !grid_item.get("med_fname").isEmpty()) {
            String med_fname = grid_item.get("med_fname");
            // Keeps the part after the last slash, so "media/cat/a.jpg" gives "a.jpg"; with no
            // slash lastIndexOf returns -1 and the whole name is kept.
            String fname = med_fname.substring(med_fname.lastIndexOf("/") + 1);
            // Use the locally stored copy if present, otherwise load it from the server
            holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), fname);
            if (!holder.mediaStorageDir.exists()) {
                // The placeholder shows until Glide finishes loading into the same view.
                holder.catl_img.setImageResource(R.drawable.atmanirbhar_kisan);
                // The server path is the value stored under the "url" key with the full med_fname
                // appended.
                String url = DBUtilities.getValue4Key("url") + med_fname;
                Glide.with(context).load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.catl_img);
            }
            else{

                holder.catl_img.setImageURI(Uri.fromFile(holder.mediaStorageDir));
            }
        }
        else
            holder.catl_img.setImageResource(R.drawable.atmanirbhar_kisan);
        return  convertView;
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores every row. Otherwise only rows whose lowercased cat_nm
                // contains the lowercased query are kept.
                String charString = charSequence.toString().toLowerCase();
                List<HashMap<String, String>> result;
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    List<HashMap<String, String>> filteredList = new ArrayList<>();
                    for (HashMap<String, String> row : items) {

                        if (row.get("cat_nm").toLowerCase().contains(charString)) {
                            filteredList.add(row);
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
                // Runs on the UI thread after performFiltering; replacing mArrayList changes what
                // getCount and getItem return.
                mArrayList = (List<HashMap<String, String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount() {
        // Counts the shown rows, not the list held by the base ArrayAdapter.
        return mArrayList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return mArrayList.get(position);
    }

}
