/*
 * Fills a grid with catalog item cards, built from a list of string maps, for a user who is not
 * signed in. The constructor keeps the caller's list as the live data behind getCount, getItem and
 * getView, and copies it into items. getFilter matches a query against each row's cat_nm in that
 * copy and swaps the live list for the matches, so the grid then draws only those. Each card shows
 * a customer name, an item name, a price or price range, an optional post count and an image found
 * in internal storage, and its add-to-cart control only asks the user to sign in.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard;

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
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithoutLoginDashboardItemGridAdapter extends ArrayAdapter<HashMap<String, String>> {


    private Context context;
    private MainApplication mainApp;

    /**
     * Same object as context, cast once, so the constructor needs an Activity or the cast throws
     * ClassCastException.
     */
    private Activity act;

    private DBUtilities db;
    private String BROADCAST_DOWNLOAD;

    JSONObject jsoncheck = new JSONObject();
    JSONArray jArryCateg=new JSONArray();

    /**
     * Live rows read by getCount, getItem and getView; publishResults replaces this reference with
     * the filter's result.
     */
    private List<HashMap<String,String>> mArrayList;
    /**
     * Fixed copy of the rows given to the constructor; the filter always searches this list, so
     * each new query starts from the full set and an empty query restores it whole.
     */
    List<HashMap<String,String>> items;


    public WithoutLoginDashboardItemGridAdapter(Context context, int textViewResourceId, List<HashMap<String, String>> mArrayList, String BROADCAST_DOWNLOAD) {
        super(context, textViewResourceId, mArrayList);
        this.context = context;
        act=(Activity) context;

        // The application object must be MainApplication, whose DB handle is kept in db.
        mainApp = (MainApplication) context.getApplicationContext();
        this.BROADCAST_DOWNLOAD=BROADCAST_DOWNLOAD;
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
        TextView sync_tm;
        ImageView catl_img, row_install, row_click;
        TextView cust_name;
        TextView add_cart;
        TextView items_price;
        File mediaStorageDir;
        ImageView img;
        TextView fileName, fileDesc;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HashMap<String,String> gridValue = getItem(position);
        JSONObject jObj = new JSONObject(gridValue);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
        holder = new ViewHolder();
        // A new row and holder are built on every call and convertView is not reused, so nothing
        // set on an earlier row carries into this one.
        convertView = mInflater.inflate(R.layout.row_itm_grid_catalog_deatil_items, null);
        holder.crd =convertView.findViewById(R.id.crd);
        holder.catl_catg =convertView.findViewById(R.id.catl_catg);
        holder.cust_name =convertView.findViewById(R.id.cust_name);
        holder.catl_nm =convertView.findViewById(R.id.catl_nm);
        holder.sync_tm =convertView.findViewById(R.id.sync_tm);
        holder.catl_img =convertView.findViewById(R.id.catl_img);
        holder.items_price =convertView.findViewById(R.id.items_price);
        holder.add_cart =convertView.findViewById(R.id.add_cart);

        /*cust_name*/
        holder.cust_name.setText(gridValue.get("cust_name"));
        String name = gridValue.get("item_nm");
        holder.catl_nm.setText(name);

        // Both price keys must be present, since max_price is dereferenced; equal values, ignoring
        // case, print once: min 20, max 20, unit kg gives "20 / kg", while min 20, max 35 gives
        // "20 - 35 / kg".
        String price = gridValue.get("min_price");
        String max_price = gridValue.get("max_price");
        if(max_price.equalsIgnoreCase(price)){
            holder.items_price.setText(price+" / "+gridValue.get("item_msr_unit"));
        }else {
            holder.items_price.setText(price + " - " + max_price + " / " + gridValue.get("item_msr_unit"));
        }
        String itemCount = "";
        // The post count is shown only when the row has a count key; otherwise sync_tm keeps what
        // the layout gives it.
        if(gridValue.containsKey("count")) {
            itemCount = gridValue.get("count");
            holder.sync_tm.setText(itemCount+"  Posts");
        }

                /*Item icon*/
        if(gridValue.containsKey("file_name") && gridValue.containsKey("med_fname")
                && !gridValue.get("file_name").isEmpty() && !gridValue.get("med_fname").isEmpty()){
            String filename = gridValue.get("med_fname");
            // Keeps the part after the last slash: "media/items/a1.jpg" becomes "a1.jpg"; with no
            // slash, lastIndexOf returns -1, the start becomes 0 and the whole string is kept.
            String filegetName = filename.substring(filename.lastIndexOf("/")+1);
            holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), filegetName);
            if(!holder.mediaStorageDir.exists()){
                // When the file is not on the device the card shows only the placeholder; no image
                // is loaded from the network here.
                holder.catl_img.setImageResource(R.drawable.ic_v_no_image);
                DBUtilities.getValue4Key("url");

            }else{
                holder.catl_img.setImageURI(Uri.fromFile(holder.mediaStorageDir));
            }
        }else {
            holder.catl_img.setImageResource(R.drawable.ic_v_no_image);
        }

        // Tapping add-to-cart shows a short sign-in message and changes nothing else.
        holder.add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(act,"Please Sign In",Toast.LENGTH_SHORT).show();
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
                // Runs on the Filter's worker thread; the match is a case-insensitive substring
                // test on cat_nm, so each row in items needs that key; for example, the query
                // "veg" keeps cat_nm "Vegetables" and "Fresh Veg".
                String charString = charSequence.toString();
                List<HashMap<String, String>> result;
                if (charString.isEmpty()) {

                    result = items;
                } else {

                    List<HashMap<String, String>> filteredList = new ArrayList<>();

                    for (HashMap<String, String> row : items) {

                        if (row.get("cat_nm").toLowerCase().contains(charString.toLowerCase())) {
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
                // Runs on the UI thread; swapping the list and then notifying makes getCount,
                // getItem and getView read the new rows.
                mArrayList = (List<HashMap<String,String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


}
