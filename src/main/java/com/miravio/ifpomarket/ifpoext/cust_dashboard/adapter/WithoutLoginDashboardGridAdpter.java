/*
 * Fills a grid with item cards, built from a list of string maps, for a user who is not signed in,
 * and narrows the grid by item name. getView turns each map into a card with a customer name, an
 * item name, a price or price range, an optional post count and an image. That image comes from
 * internal storage or, when absent there, from a remote URL that is also handed to a download
 * helper. getFilter searches the copy made at construction and swaps the live list that getCount,
 * getItem and getView read, and tapping add-to-cart only shows a sign-in message.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithoutLoginDashboardGridAdpter extends ArrayAdapter<HashMap<String, String>> {


    private Context context;
    private MainApplication mainApp;
    /**
     * Same object as context, cast in the constructor, so any non-Activity context throws
     * ClassCastException there.
     */
    private Activity act;
    private DBUtilities db;
    private String brodacst;
    JSONObject jsoncheck = new JSONObject();
    JSONArray jArryCateg=new JSONArray();


    /**
     * Live rows read by getCount, getItem and getView; publishResults points this at the filter's
     * result.
     */
    private List<HashMap<String,String>> mArrayList;
    /**
     * Full copy of the starting rows; filtering always starts from it, and an empty query returns
     * it unchanged.
     */
    List<HashMap<String,String>> items;


    /**
     * The context must be an Activity whose application is MainApplication. The list backs getCount
     * and getItem until the filter replaces it; items keeps a copy of it, so the filter can return
     * to the full set.
     */
    public WithoutLoginDashboardGridAdpter(Context context, int textViewResourceId, List<HashMap<String, String>> mArrayList, String brodacst) {
        super(context, textViewResourceId, mArrayList);
        this.context = context;
        act=(Activity) context;

        mainApp = (MainApplication) context.getApplicationContext();
        this.brodacst=brodacst;
        db = mainApp.getDB();
        this.mArrayList= mArrayList;
        items = new ArrayList<>();
        items.addAll(mArrayList);



    }

    /*private view holder class*/
    private class ViewHolder {
        CardView crd;
        TextView catl_nm;
        TextView catl_catg;
        TextView cust_name;
        TextView sync_tm, added_cart, items_price;
        ImageView catl_img, row_install, row_click;
        TextView add_cart;
        File mediaStorageDir;
        ImageView img;
        TextView fileName, fileDesc;
        TextView badge;
        RelativeLayout desc_badg;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HashMap<String,String> gridValue = getItem(position);
        JSONObject jObj = new JSONObject(gridValue);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
        holder = new ViewHolder();
        // A new row and holder are made on every call and convertView is not reused, so no view
        // state carries over from an earlier row.
        convertView = mInflater.inflate(R.layout.row_itm_grid_catalog_deatil_items, null);
        holder.crd =convertView.findViewById(R.id.crd);
        holder.catl_catg =convertView.findViewById(R.id.catl_catg);
        holder.catl_nm =convertView.findViewById(R.id.catl_nm);
        holder.cust_name=convertView.findViewById(R.id.cust_name);
        holder.sync_tm =convertView.findViewById(R.id.sync_tm);
        holder.added_cart =convertView.findViewById(R.id.added_cart);
        holder.catl_img =convertView.findViewById(R.id.catl_img);
        holder.items_price =convertView.findViewById(R.id.items_price);
        holder.add_cart =convertView.findViewById(R.id.add_cart);
        // badge, desc_badg and added_cart are looked up but not changed here, so they show as the
        // layout defines them.
        holder.badge =convertView.findViewById(R.id.badge);
        holder.desc_badg=convertView.findViewById(R.id.desc_badg);

        holder.cust_name.setText(gridValue.get("cust_name"));

        String name = gridValue.get("item_nm");
        holder.catl_nm.setText(name);

        String disc_per =gridValue.get("disc_per");

        String price = gridValue.get("min_price");
        String max_price = gridValue.get("max_price");
        // Both price keys must be present, since max_price is dereferenced; for example min 50 and
        // max 50 with unit bag gives "50 / bag", and min 50 with max 80 gives "50 - 80 / bag".
        if(max_price.equalsIgnoreCase(price)){
            holder.items_price.setText(price+" / "+gridValue.get("item_msr_unit"));
        }else {
            holder.items_price.setText(gridValue.get("min_price") + " - " + gridValue.get("max_price") + " / " + gridValue.get("item_msr_unit"));
        }
        String itemCount = "";
        // The "Posts" label is set only when a count key exists; otherwise sync_tm keeps its
        // layout text.
        if(gridValue.containsKey("count")) {
            itemCount = gridValue.get("count");
            holder.sync_tm.setText(itemCount+"  Posts");
        }

                /*Item icon*/
        if(gridValue.containsKey("file_name") && gridValue.containsKey("med_fname")
                && !gridValue.get("file_name").isEmpty() && !gridValue.get("med_fname").isEmpty()){
            String filename = gridValue.get("med_fname");
            // Takes the text after the last slash, so "media/x/p7.jpg" gives "p7.jpg"; with no
            // slash the start index is -1 + 1 = 0 and the full string is kept.
            String filegetName = filename.substring(filename.lastIndexOf("/")+1);
            // The image is looked up by that bare name directly in the app's internal files
            // directory.
            holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), filegetName);
            // For a missing local file a bundled placeholder is shown first; Glide then puts the
            // remote image, from the stored "url" value plus the full med_fname, into the same
            // view once loaded.
            if(!holder.mediaStorageDir.exists()){
                holder.catl_img.setImageResource(R.drawable.atmanirbhar_kisan);
                String url = DBUtilities.getValue4Key("url") + filename;
                Glide.with(context)
                        .load(url) // image url
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.catl_img);

                Util util = new Util();
                // The download gets the same bare name the existence check uses, so later rows
                // with this file can find it under that name.
                util.downloadImage(url,null,act,filegetName);
            }else {
                holder.catl_img.setImageURI(Uri.fromFile(holder.mediaStorageDir));
            }
        }else {
            // Rows lacking either file name, or with an empty one, get the placeholder and make no
            // network call.
            holder.catl_img.setImageResource(R.drawable.atmanirbhar_kisan);
        }

        holder.add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The message is anchored to the activity's content root; any exception from
                    // building or showing it is caught and printed, so the tap does not crash the
                    // screen.
                    Snackbar.make(act.findViewById(android.R.id.content),"Please SignIn", Snackbar.LENGTH_LONG).show();

                }catch(Exception e){
                    e.printStackTrace();
                }


            }
        });

        return convertView;
    }



    @Override
    public int getCount() {
        // Counts the current, possibly filtered, list rather than the one held by ArrayAdapter, so
        // the grid size follows the filter.
        return mArrayList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on the Filter's worker thread and matches item_nm as a case-insensitive
                // substring, so each row needs that key; for example, the query "rice" keeps
                // "Basmati Rice" and drops "Wheat".
                String charString = charSequence.toString();
                List<HashMap<String, String>> result;
                if (charString.isEmpty()) {

                    result = items;
                } else {

                    List<HashMap<String, String>> filteredList = new ArrayList<>();

                    for (HashMap<String, String> row : items) {

                        if (row.get("item_nm").toLowerCase().contains(charString.toLowerCase())) {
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
                // Runs on the UI thread; after the swap, notifying makes the grid reread getCount
                // and getItem from the new list.
                mArrayList = (List<HashMap<String,String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


}
