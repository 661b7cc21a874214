/*
 * Draws the same card fields as CustomCatlogMainGridAdapter, using a detail row layout and a
 * different placeholder image, and adds filtering by item name. It keeps two lists. items is a
 * copy of the list given at construction and is what filtering always searches. mArrayList is the
 * list currently shown, and getCount and getItem read it instead of ArrayAdapter's own list.
 * Calling getFilter().filter(query) replaces mArrayList with the matches and redraws the grid.
 */
package com.miravio.ifpomarket.catalog;

import android.annotation.SuppressLint;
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

@SuppressLint("LongLogTag")
@SuppressWarnings("rawtypes")
public class CustomGridItemListAdapter extends  ArrayAdapter<HashMap<String, String>> {
    private Context context;

    private Activity act;
    /**
     * Holds the rows currently shown. It starts as the caller's own list object, so the caller's
     * later changes show here until the first filter result replaces it.
     */
    private List<HashMap<String, String>> mArrayList;

    private DBUtilities db;
    /**
     * Holds the unfiltered copy, taken once in the constructor. Later changes to the caller's list
     * do not reach it, so filtering only sees the items present at construction.
     */
    List<HashMap<String, String>> items;
    private MainApplication mainApp;




    private String BROADCAST_DOWNLOAD;




    /**
     * The context must be an Activity whose application is MainApplication; fileTyp is only
     * stored.
     */
    public CustomGridItemListAdapter(Context context, int res, List<HashMap<String, String>> mList, String fileTyp) {
        super(context, res, mList);
        this.context = context;
        act = (Activity) context;
        mainApp = (MainApplication) context.getApplicationContext();
        BROADCAST_DOWNLOAD = fileTyp;

        db = mainApp.getDB();


        this.mArrayList =  mList;
        this.items = new ArrayList<HashMap<String, String>>();
        this.items.addAll(mList);
    }


    @SuppressLint({"NewApi", "SdCardPath"})
    @Override
    public View getView(int position, View row_view, ViewGroup parent) {



        ViewHolder holder = new ViewHolder();
        HashMap itm = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // A new row is inflated on every call, and the passed-in row_view is discarded.
        row_view = mInflater.inflate(R.layout.row_itm_grid_catalog_deatil, null);

        holder.crd= (CardView) row_view.findViewById(R.id.crd);
        holder.catl_catg = (TextView) row_view.findViewById(R.id.catl_catg);
        holder.catl_nm=(TextView) row_view.findViewById(R.id.catl_nm);
        holder.sync_tm = (TextView) row_view.findViewById(R.id.sync_tm);
        holder.catlog_img= (ImageView) row_view.findViewById(R.id.catl_img);

        holder.catl_catg.setText((String) itm.get("cat_nm"));
        holder.catl_nm.setText((String) itm.get("item_nm"));
        if(itm.containsKey("count"))
            holder.sync_tm.setText((String) itm.get("count") + "  Posts");

        if (itm
            .containsKey("file_name")&&itm
            .containsKey("med_fname")&&!((String) itm
            .get("file_name")).isEmpty()&&!((String) itm
            .get("med_fname")).isEmpty()) {

            String file_nm= (String) itm
                .get("med_fname");
            // The local file name is the part of med_fname after its last slash, or the whole
            // value when there is no slash.
            String  str_file_name = file_nm.substring(file_nm.lastIndexOf("/") + 1);

            holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), str_file_name);

            // When no local file exists, the image is fetched from the stored "url" prefix plus
            // med_fname, and Glide caches it on disk.
            if (!holder.mediaStorageDir.exists()) {
                holder.catlog_img.setBackgroundResource(R.drawable.atmanirbhar_kisan);
                String url= DBUtilities.getValue4Key("url")+((String) itm
                    .get("med_fname"));
                Glide.with( context ).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into( holder.catlog_img );
            } else {
                holder.catlog_img.setImageURI(Uri.fromFile(holder.mediaStorageDir));
            }


        } else {
            holder.catlog_img.setBackgroundResource(R.drawable.atmanirbhar_kisan);
        }






        return row_view;
    }

    // Filter Class
    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint must not be null, since toString is called on it. Lowercasing
                // uses the default locale.
                String
                    charText = constraint.toString().toLowerCase();
                List<HashMap<String, String>> result;
                if (charText.isEmpty()) {

                    // An empty query restores every item from the unfiltered copy; for example,
                    // clearing "ric" brings the full list back.
                    result = items;

                } else {

                    // Each query searches the full copy, not the previous result, so going from
                    // "ric" back to "ri" can widen the list again.
                    List<HashMap<String, String>> filteredList = new ArrayList<HashMap<String, String>>();

                    for (HashMap<String, String> wp : items) {
                        // Both item_nm and the query are lowercased, so "rice" and "Rice" both
                        // match "Basmati Rice". An item without item_nm throws NullPointerException.
                        if (wp.get("item_nm").toLowerCase()
                            .contains(charText)) {
                            filteredList.add(wp);

                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }


            @SuppressLint("DefaultLocale")
            @Override
            protected void publishResults(CharSequence charText, FilterResults filterResults) {

                // Filter runs performFiltering on a worker thread and this method on the UI
                // thread. mArrayList is therefore reassigned only here.
                mArrayList = (List<HashMap<String, String>>) filterResults.values;



                notifyDataSetChanged();
            }

        };
    }

    @Override
    public int getCount() {
        // Counts the filtered list, so after a filter is published the grid shows only the
        // matches.
        return mArrayList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        // Positions index the filtered list. getView reads through this method, so the rows it
        // draws agree with getCount.
        return mArrayList.get(position);
    }

    private class ViewHolder {

        CardView crd;
        TextView catl_catg;

        TextView catl_nm;
        TextView fileName;
        TextView fileDesc;
        TextView sync_tm;
        ImageView img;
        File mediaStorageDir;
        ImageView row_click;
        ImageView row_install;
        ImageView catlog_img;

    }






}
