/*
 * Shows a grid of product rows, each a map of string fields, as cards with name, seller, price or
 * price range, image and cart buttons, and supports filtering by category text. Two lists are
 * kept: mArrayList is what is shown and is swapped by the filter, while items is a copy taken at
 * construction that every filter pass searches. Cart state comes from the application's shared
 * cart JSON array each time a row is drawn. Tapping add sends the item as JSON in a local
 * broadcast on the action given to the constructor, so the host screen does the adding.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.ItemInfoActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerDashboardItemGridAdapter extends ArrayAdapter<HashMap<String, String>> {

    private Context context;
    private MainApplication mainApp;
    private DBUtilities db;
    /**
     * Currently displayed rows; getCount and getItem read this, and publishResults replaces it
     * with the filter result, so it may be a sub-list of items.
     */
    private List<HashMap<String, String>> mArrayList;
    /**
     * Copy of the constructor list taken once; filtering always starts from it, so an empty query
     * restores every original row, but rows added to the caller's list later are not searched.
     */
    List<HashMap<String, String>> items;
    /**
     * Intent action for the add-to-cart local broadcast.
     */
    private String BROADCAST_DOWNLOAD;
    private Activity act;
    public CustomerDashboardItemGridAdapter(Context context, int textViewResourceId, List<HashMap<String, String>> mArrayList, String download) {
        super(context, textViewResourceId, mArrayList);
        this.context = context;
        // The cast requires the passed context to be an Activity; any other context throws
        // ClassCastException here.
        this.act = (Activity) context;
        this.mainApp = (MainApplication) context.getApplicationContext();
        this.BROADCAST_DOWNLOAD = download;
        this.db = this.mainApp.getDB();
        this.mArrayList = mArrayList;
        items = new ArrayList<>();
        items.addAll(mArrayList);
    }

    /**
     * Holds one row's views; a new one is built on every getView call.
     */
    private class ViewHolder {
        TextView fileName, fileDesc, sync_tm, badge, catl_catg, catl_nm, items_price, cust_name, added_cart,add_cart,offer_price;
        RelativeLayout desc_badg;
        ImageView row_install, row_click,catl_img;
        File mediaStorageDir;
        ImageView  img;
        CardView crd;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> item = getItem(position);
        // JSON copy of the row, shared by the click listeners below; tapping add also writes
        // item_prc and item_qty into it.
        JSONObject jObjItem = new JSONObject(item);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = new ViewHolder();
        // A new row is inflated on every call, so each row's button visibility starts from the
        // layout defaults before the cart check.
        convertView = mInflater.inflate(R.layout.row_itm_grid_catalog_deatil_items, null);
        holder.crd = (CardView) convertView.findViewById(R.id.crd);
        holder.catl_catg = (TextView) convertView.findViewById(R.id.catl_catg);
        holder.catl_nm = (TextView) convertView.findViewById(R.id.catl_nm);
        holder.cust_name = (TextView) convertView.findViewById(R.id.cust_name);
        holder.sync_tm = (TextView) convertView.findViewById(R.id.sync_tm);
        holder.desc_badg = (RelativeLayout) convertView.findViewById(R.id.desc_badg);
        holder.badge = (TextView) convertView.findViewById(R.id.badge);
        holder.added_cart = (TextView) convertView.findViewById(R.id.added_cart);
        holder.catl_img = (ImageView) convertView.findViewById(R.id.catl_img);
        holder.items_price = (TextView) convertView.findViewById(R.id.items_price);
        holder.add_cart = (TextView) convertView.findViewById(R.id.add_cart);
        holder.offer_price = (TextView) convertView.findViewById(R.id.offer_price);
        String _seq_no = Util.parseString(jObjItem, "_seq_no");
        Util.parseString(jObjItem, "_seller_seq_no");
        // Matches this item against every cart entry by _seq_no, ignoring case; a match hides the
        // add button and shows the already-added one. An exception, for example an entry without
        // _seq_no, is printed and the remaining entries are skipped.
        try {
            JSONArray jsonArray_cart = mainApp.getjArryCartItem();
            if (jsonArray_cart.length() > 0){
                for (int j = 0; j < jsonArray_cart.length(); j++) {
                    String _seq_no1 = jsonArray_cart.getJSONObject(j).getString("_seq_no");
                    if (_seq_no.equalsIgnoreCase(_seq_no1)) {
                        holder.add_cart.setVisibility(View.GONE);
                        holder.added_cart.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        holder.cust_name.setText(item.get("cust_name"));
        // Builds the label from name and unit, e.g. item_nm "Rice" and item_msr_unit "kg" give
        // "Rice, 1kg".
        holder.catl_nm.setText(item.get("item_nm") + ", 1" + item.get("item_msr_unit"));
        holder.desc_badg.setVisibility(View.GONE);
        String min_prc = item.get("min_price");
        String max_prc = item.get("max_price");
        // max_price must be present, since equalsIgnoreCase is called on it. Equal values, e.g. 40
        // and 40, show "40"; different ones, e.g. 40 and 55, show the min, a dash and a currency
        // sign before the max.
        if (max_prc.equalsIgnoreCase(min_prc)){
            holder.offer_price.setText(min_prc);
        }else {
            holder.offer_price.setText(item.get("min_price") + " -  \u20B9" + item.get("max_price"));
        }

        // The post count label is set only when the row carries a count.
        if (item.containsKey("count")) {
            holder.sync_tm.setText(item.get("count") + "  Posts");
        }
        // An image is tried only when both file_name and med_fname are present and non-empty;
        // otherwise the placeholder drawable is shown.
        if (item.containsKey("file_name") && item.containsKey("med_fname")) {
            if (!item.get("file_name").isEmpty() && !item.get("med_fname").isEmpty()) {
                String url = item.get("med_fname");
                // The local file name is the last path segment of med_fname, e.g. "a/b/x.jpg"
                // gives "x.jpg", looked up in the app's files directory.
                String substr = url.substring(url.lastIndexOf("/") + 1);
                holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), substr);
                // Without a local copy, the placeholder is shown first, then Glide loads the
                // stored base url plus med_fname with all disk caching; an existing file is shown
                // directly.
                if (!holder.mediaStorageDir.exists()){
                    holder.catl_img.setImageResource(R.drawable.atmanirbhar_kisan);
                    String img_url = DBUtilities.getValue4Key("url") + url;
                    Glide.with(context).load(img_url).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.catl_img);
                }else {
                    holder.catl_img.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                }
            }else {
                holder.catl_img.setImageResource(R.drawable.atmanirbhar_kisan);
            }
        }else {
            holder.catl_img.setImageResource(R.drawable.atmanirbhar_kisan);
        }
        holder.add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Copies item_price into item_prc and sets quantity 1 before sending; only
                    // receivers registered with LocalBroadcastManager for BROADCAST_DOWNLOAD get
                    // the "addedItm" extra.
                    String prc = Util.parseString(jObjItem, "item_price");
                    jObjItem.put("item_prc",prc);
                    jObjItem.put("item_qty",1);
                    Intent i = new Intent(BROADCAST_DOWNLOAD);
                    i.putExtra("addedItm", ""+jObjItem.toString());
                    LocalBroadcastManager.getInstance(act).sendBroadcast(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.added_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An item already in the cart opens the cart/order screen instead of adding it
                    // again.
                    Intent intent = new Intent(act, AddItemCartToOrderActivity.class);
                    act.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.catl_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Tapping the image opens the item details screen with the full row JSON.
                    Intent intent = new Intent(act, ItemInfoActivity.class);
                    intent.putExtra("json", "" + jObjItem.toString());
                    act.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    /**
     * Overridden so the count follows the filtered list; the superclass still holds the original
     * list reference.
     */
    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, Filter.FilterResults results) {
                mArrayList = (List<HashMap<String, String>>) results.values;

                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                charSequence = charSequence.toString().toLowerCase();
                FilterResults result = new FilterResults();
                List<HashMap<String, String>> resultList;
                // An empty query returns items itself; otherwise it is a case-insensitive
                // substring match on cat_nm, which every row must have. Query "Veg" becomes "veg"
                // and matches "Vegetables".
                if(charSequence.toString().isEmpty()){
                    resultList = items;
                }else{
                    List<HashMap<String, String>> filteredList = new ArrayList<HashMap<String, String>>();
                    for(HashMap<String, String> row : items){
                        if(row.get("cat_nm").toLowerCase().contains(charSequence)){
                            filteredList.add(row);
                        }
                    }
                    resultList = filteredList;
                }
                result.values = resultList;
                return result;

            }
        };
    }

}
