/*
 * Backs a grid of member catalogue items, building each cell from a string map: name and unit,
 * discount badge, regular and offer price, post count and image. Cart state comes from the
 * application's shared cart array on every bind, and an item found there shows its added label
 * instead of the add button. Tapping add sends a local broadcast carrying the item as JSON.
 * Tapping the image opens the item detail screen, and tapping the added label opens the cart
 * screen. The filter swaps the displayed list, while the copy taken at construction stays the
 * source for every search.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.adapter;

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

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.ItemInfoActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.memb_item_cart.MemberAdditemCartToOrderActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomGridMemberAdapter extends ArrayAdapter<HashMap<String, String>> {
    private Activity act;
    private Context context;
    private DBUtilities db;
    private String brodacst;
    private MainApplication mainApp;
    JSONObject jsoncheck = new JSONObject();
    JSONArray jArryCateg = new JSONArray();
    /**
     * Copy of the list taken at construction; the filter always searches this copy, so a second
     * query does not narrow the results of the first.
     */
    List<HashMap<String, String>> items;
    /**
     * List currently shown: it starts as the caller's list, getCount and getItem read it, and
     * publishResults replaces it with each filter result.
     */
    private List<HashMap<String, String>> mArrayList;


    public CustomGridMemberAdapter(Context context, int resource, List<HashMap<String, String>> mArrayList
            , String brodacst) {

        super(context, resource, mArrayList);
        this.context = context;
        // The context must be an Activity, since it is cast here and later used to start
        // activities and to host image downloads.
        act = (Activity) context;
        // The application object supplies the database helper and the shared cart array that
        // getView reads.
        mainApp = (MainApplication) context.getApplicationContext();
        this.brodacst = brodacst;
        db = mainApp.getDB();
        this.mArrayList = mArrayList;
        items = new ArrayList<>();
        items.addAll(mArrayList);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh layout, so the holder belongs to this cell alone and its
        // listeners capture this row's map and JSON.
        final HashMap<String, String> item = getItem(position);
        // JSON copy of the row; the detail screen receives it, and the add handler adds keys to it
        // and broadcasts it.
        final JSONObject jObjItem = new JSONObject(item);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder;

        holder = new ViewHolder();

        View vi = mInflater.inflate(R.layout.member_item_adapter, null);

        holder.crd = (CardView) vi.findViewById(R.id.crd);
        holder.catl_catg = (TextView) vi.findViewById(R.id.catl_catg);
        holder.catl_nm = (TextView) vi.findViewById(R.id.catl_nm);
        holder.cust_name = (TextView) vi.findViewById(R.id.cust_name);
        holder.sync_tm = (TextView) vi.findViewById(R.id.sync_tm);
        holder.added_cart = (TextView) vi.findViewById(R.id.added_cart);
        holder.catl_img = (ImageView) vi.findViewById(R.id.catl_img);
        holder.items_price = (TextView) vi.findViewById(R.id.items_price);
        holder.offer_price = (TextView) vi.findViewById(R.id.offer_price);
        holder.add_cart = (TextView) vi.findViewById(R.id.add_cart);
        holder.desc_badg = (RelativeLayout) vi.findViewById(R.id.desc_badg);
        holder.badge = (TextView) vi.findViewById(R.id.badge);

        String ids = Util.parseString(jObjItem, "_seq_no");
        Util.parseString(jObjItem, "_seller_seq_no");

        try {

            // Any cart entry whose _seq_no matches this row, ignoring case, hides the add button
            // and shows the added label; a malformed entry throws and is only logged, so later
            // entries go unchecked.
            JSONArray cartItems = mainApp.getjArryMyFPOCCartItem();

            if (cartItems != null && cartItems.length() > 0) {

                for (int i = 0; i < cartItems.length(); i++) {
                    JSONObject jObj = cartItems.getJSONObject(i);
                    String idss = jObj.getString("_seq_no");
                    if (ids.equalsIgnoreCase(idss)) {
                        holder.add_cart.setVisibility(View.GONE);
                        holder.added_cart.setVisibility(View.VISIBLE);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        holder.cust_name.setText(item.get("cust_name"));
        // For example, item_nm Rice with unit kg is shown as "Rice, 1kg".
        holder.catl_nm.setText(item.get("item_nm") + ", 1" + item.get("item_msr_unit"));
        String discount = item.get("disc_per");
        // A disc_per of "0" or empty hides the badge; "15" shows "15% off".
        if (discount.equals("0") || discount.isEmpty() || discount.equals("")) {
            holder.desc_badg.setVisibility(View.GONE);
        } else {
            holder.badge.setText(discount + "% off");
        }
        String unitrate = item.get("sale_unit_rate_mem_withgst");
        holder.items_price.setText(unitrate);
        String finalrate = item.get("final_price");
        // Only a final price that is non-empty, non-zero and not above the unit rate becomes the
        // offer, with the unit rate kept visible beside it. With unit 120, final 100 shows both;
        // final 150, 0, empty or 120 shows only 120.
        if (finalrate.equalsIgnoreCase(unitrate)) {
            holder.offer_price.setText(unitrate);
            holder.items_price.setVisibility(View.GONE);
        } else if (!finalrate.isEmpty() && Double.parseDouble(finalrate) > Double.parseDouble(unitrate)) {
            holder.offer_price.setText(unitrate);
            holder.items_price.setVisibility(View.GONE);
        } else if (finalrate.isEmpty()) {
            holder.offer_price.setText(unitrate);
            holder.items_price.setVisibility(View.GONE);
        } else if (finalrate.equalsIgnoreCase("0")) {
            holder.offer_price.setText(unitrate);
            holder.items_price.setVisibility(View.GONE);
        } else {
            holder.offer_price.setText(finalrate);
        }

        // The post count line is filled only when the row carries a count key.
        if (item.containsKey("count")) {
            holder.sync_tm.setText(item.get("count") + "  Posts");
        }


        // An image is attempted only when both file_name and med_fname are present and non-empty;
        // otherwise the placeholder is used.
        if (item.containsKey("file_name") && item.containsKey("med_fname") && !item.get("file_name").isEmpty() && !item.get("med_fname").isEmpty()) {

            String mediafull = item.get("med_fname");

            // The cache name is the last path segment, so med_fname "items/img/a.jpg" is stored as
            // a.jpg in the app files directory, and media paths ending in the same name share one
            // file.
            String fname = mediafull.substring(mediafull.lastIndexOf("/") + 1);

            holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), fname);

            // On a cache miss the placeholder shows until downloadImage fetches the stored base
            // url joined with the full media path.
            if (!holder.mediaStorageDir.exists()) {
                holder.catl_img.setImageResource(R.drawable.atmanirbhar_kisan);

                String newurl = DBUtilities.getValue4Key("url") + mediafull;

                Util util = new Util();
                util.downloadImage(newurl, holder.catl_img, act, fname);
            } else
                holder.catl_img.setImageURI(Uri.fromFile(holder.mediaStorageDir));

        } else
            holder.catl_img.setImageResource(R.drawable.atmanirbhar_kisan);


        holder.catl_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The detail screen gets the whole row as JSON and the member flag as the string
                // "true".
                Intent itemInfoAct = new Intent(act, ItemInfoActivity.class);
                itemInfoAct.putExtra("json", jObjItem.toString());
                itemInfoAct.putExtra("is_member", "true");
                act.startActivity(itemInfoAct);
            }
        });

        holder.add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // Disabling first stops repeat taps in this cell from broadcasting twice; the
                    // added label appears only when the cell is rebound and the shared cart array
                    // holds this _seq_no.
                    holder.add_cart.setEnabled(false);
                    String sale_rate = Util.parseString(jObjItem, "sale_unit_rate_mem_withgst");
                    String offer_rate = Util.parseString(jObjItem, "final_price");
                    String discount_perc = Util.parseString(jObjItem, "disc_per");

                    // Copies the member rate, final price and discount under new keys with
                    // quantity fixed at 1, writing them into this cell's own JSON object.
                    jObjItem.put("item_prc", sale_rate);
                    jObjItem.put("offer_prc", offer_rate);
                    jObjItem.put("discount_perc", discount_perc);
                    jObjItem.put("item_qty", 1);


                    // The action name "member_item_added" must match the receiver's registration;
                    // the extra "added" holds the augmented item as a JSON string.
                    Intent refresh = new Intent("member_item_added");
                    refresh.putExtra("added", "" + String.valueOf(jObjItem));
                    LocalBroadcastManager.getInstance(act).sendBroadcast(refresh);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        holder.added_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Opens the cart screen with no extras.
                    Intent intent = new Intent(act, MemberAdditemCartToOrderActivity.class);
                    act.startActivity(intent);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        return vi;

    }

    @Override
    public int getCount() {
        // Overridden so the count and rows follow mArrayList, which the filter replaces, instead
        // of the list the base class holds.
        return mArrayList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public Filter getFilter() {
        // Filtering runs off the UI thread. An empty query restores the full list, and any other
        // query keeps rows whose item name contains the query, ignoring case.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString().toLowerCase();
                List<HashMap<String, String>> result;
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    List<HashMap<String, String>> filteredList = new ArrayList<>();
                    for (HashMap<String, String> row : items) {
                        // Substring match on the lowercased name, so the query "ric" keeps both
                        // "Rice" and "Brown rice".
                        if (row.get("item_nm").toLowerCase().contains(charString)) {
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
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Replacing the reference leaves items untouched for later queries;
                // notifyDataSetChanged then redraws the grid with the new count.
                mArrayList = (List<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the views of one cell plus its cached image file; a new one is made on every getView
     * call.
     */
    private class ViewHolder {

        TextView fileName, fileDesc;
        ImageView img, row_click, row_install;
        ImageView catl_img;
        TextView catl_catg, catl_nm, cust_name, sync_tm, items_price, offer_price, add_cart;
        TextView added_cart, badge;
        CardView crd;

        RelativeLayout desc_badg;

        File mediaStorageDir;
    }
}
