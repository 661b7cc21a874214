/*
 * Shows one row per item listing, with the seller's distance from the user's default address, the
 * price, a picture, and buttons to message the seller, open the seller profile or item details, or
 * add the item to the cart. Rows come from a JSONArray, and a Filter narrows them by customer or
 * item name while a second reference keeps the full list for resetting. Each bind reads the cart
 * from MainApplication, so an item already in the cart shows its "added" button instead. Adding
 * sends the row as JSON on a local broadcast whose action the caller supplies.
 */
package com.miravio.ifpomarket.ifpoext.add_item_cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.userprofile.FPOProfileActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomItemMsgInfoCartAdapter extends RecyclerView.Adapter<com.miravio.ifpomarket.ifpoext.add_item_cart.CustomItemMsgInfoCartAdapter.MyViewHolder> {

    /**
     * Rows on screen now; publishResults replaces this array, so it may be a filtered subset of
     * the constructor's list.
     */
    private JSONArray jArry;
    private DBUtilities mDb;
    private Activity act;
    private Context ctx;

    private MainApplication mainApp;
    private String broadcastStr;
    /**
     * items keeps the constructor's full list, which performFiltering searches and returns
     * unchanged for an empty query.
     */
    JSONArray items , jArryCateg = new JSONArray();


    JSONObject jsoncheck = new JSONObject();
    /**
     * act is stored twice, as act for starting and finishing screens and as ctx for Glide,
     * broadcasts and intents.
     */
    public CustomItemMsgInfoCartAdapter(JSONArray jArry, DBUtilities mDb, MainApplication mainApp,  String broadcastStr,Activity act) {
        this.jArry = jArry;
        this.items = jArry;
        this.mDb = mDb;
        this.act = act;
        this.ctx = act;
        this.mainApp = mainApp;
        this.broadcastStr = broadcastStr;
    }
    /**
     * -1.0 means no coordinates are known, and the check before the distance text looks for it.
     * Each row's bind starts lat1/long1 from -1.0, so a seller without a user row shows
     * "Not found".
     */
    double lat1 = -1.0, long1 = -1.0, lat2 = -1.0, long2 = -1.0;


    @Override
    public com.miravio.ifpomarket.ifpoext.add_item_cart.CustomItemMsgInfoCartAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chatlist_row_cart_info, parent, false);

        return new com.miravio.ifpomarket.ifpoext.add_item_cart.CustomItemMsgInfoCartAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // One try wraps the whole bind, so a JSONException here, such as a missing cust_name,
        // skips every later step, including the click listeners for this row.
        try {
            final JSONObject jObj = jArry.getJSONObject(position);
            String seq_no=Util.parseString(jObj,"_seq_no");
            String key1 = Util.parseString(jObj, "_seller_seq_no");
            try {
                // Visibility is reset before the cart scan because a holder can be bound again
                // after the cart changes; otherwise it would keep showing "added" for an item no
                // longer in the cart.
                holder.order_item.setVisibility(View.VISIBLE);
                holder.order_item_added.setVisibility(View.GONE);
                JSONArray array = mainApp.getjArryCartItem();
                if (array.length() > 0){
                    for (int i=0;i<array.length();i++){
                        // The match on _seq_no ignores case; a cart entry without _seq_no throws,
                        // and the catch leaves the buttons as set so far.
                        if(seq_no.equalsIgnoreCase(array.getJSONObject(i).getString("_seq_no"))){
                            holder.order_item.setVisibility(View.GONE);
                            holder.order_item_added.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Clearing the seller coordinates first keeps a previous row's seller position
                // from carrying into this row when the lookup finds nothing or fails.
                lat1 = long1 = -1.0;
                JSONObject jObjItem = new JSONObject();
                jObjItem.put("type", "all_user_data");
                jObjItem.put("status","ACT");
                jObjItem.put("key1", key1);
                // Looks up the active all_user_data record whose key1 is the seller's sequence
                // number, and takes lat/lon from the first match.
                JSONArray jArryUserData = mDb.getNOSQLDataDynQry("key1", jObjItem, null, null);
                if(jArryUserData.length() > 0){
                    JSONObject userObj = jArryUserData.getJSONObject(0);

                    lat1 = Util.parseDouble(userObj, "lat");
                    long1 = Util.parseDouble(userObj, "lon");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject addrObj = new JSONObject();
                // lat2/long2 are not reset per bind: the last address marked default "Yes" wins,
                // and with none they keep what an earlier bind set, or -1.0.
                JSONArray jArryAddList = mainApp.getjArryAddresslist();
                if(jArryAddList != null){
                    for (int i=0;i< jArryAddList.length();i++){
                        JSONObject obj = Util.parseJSONObject(jArryAddList, i);
                        String default_address = Util.parseString(obj,"default_address");
                        if(default_address.equalsIgnoreCase("Yes")) {
                            lat2 = Util.parseDouble(obj,"lat");
                            long2 = Util.parseDouble(obj,"lon");
                        }
                    }
                }
                String lat3 = String.valueOf(lat1);
                String longt3 = String.valueOf(long1);
                // String.valueOf(-1.0) is "-1.0", so "Not found" needs both values unset; lat1 =
                // -1.0 with long1 = 77.2 still goes to showDistance.
                if(lat3.equalsIgnoreCase("-1.0") && longt3.equalsIgnoreCase("-1.0")){
                    holder.btn_msg.setText("Not found");
                }
                else{
                    String dist = Util.showDistance(lat1, long1, lat2, long2);
                    holder.btn_msg.setText(dist);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.name.setText(Util.parseString(jObj, "item_nm"));

            holder.items_price.setText(Util.parseString(jObj, "final_price") + " / " +Util.parseString(jObj, "item_msr_unit"));

            holder.content.setText(jObj.getString("cust_name") + " , " + jObj.getString("cat_nm"));

            holder.dp.setBackgroundResource(R.drawable.atmanirbhar_kisan);

            // The picture needs a non-empty file_name, then a non-empty med_fname; with file_name
            // set but med_fname empty, only the default background set above remains.
            if (jObj.has("file_name") && !jObj.getString("file_name").isEmpty()) {
                if (jObj.has("med_fname") && !jObj.getString("med_fname").isEmpty()) {
                    String path = jObj.getString("med_fname");
                    // The local name is the text after the last "/", so "media/items/a.jpg"
                    // becomes "a.jpg", and a path without "/" is used whole.
                    String file_name = path.substring(path.lastIndexOf("/") + 1);

                    holder.mediaStorageDir = new File(this.act.getApplicationContext().getFilesDir(), file_name);
                    if (!holder.mediaStorageDir.exists()) {
                        holder.dp.setBackgroundResource(R.drawable.atmanirbhar_kisan);

                        // A file not yet in the app's files directory is fetched from the stored
                        // "url" value joined to the relative path, and Glide caches it on disk.
                        String imgurl = DBUtilities.getValue4Key("url") + path;

                        Glide.with(ctx).load(imgurl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.dp);
                    } else {
                        holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                    }
                }
            } else {
                holder.dp.setBackgroundResource(R.drawable.atmanirbhar_kisan);
            }

            // The row goes out as "response" on ifpo.popup.messge, the action the sellers' list's
            // message panel listens on.
            holder.btn_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctx.sendBroadcast(new Intent("ifpo.popup.messge").putExtra("response", jObj.toString()));
                }
            });

            // lat1/long1 are fields that later binds overwrite, so they are copied here; without
            // the copy a click would send whichever row was bound last.
            final double finalLat = lat1;
            final double finalLong = long1;
            holder.btn_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, FPOProfileActivity.class);
                    try {
                        // The coordinates are written into the row object itself, so later
                        // serialisations of this row, such as the cart broadcast, carry them too.
                        jObj.put("lat", finalLat);
                        jObj.put("lon", finalLong);
                        intent.putExtra("json", jObj.toString());
                        ctx.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.item_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, ItemInfoActivity.class);
                    intent.putExtra("json", jObj.toString());
                    ctx.startActivity(intent);
                }
            });

            holder.order_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The row object is changed in place: item_prc copies item_price and
                        // item_qty starts at 1, and the whole row is then sent as text under
                        // "added".
                        String item_price = Util.parseString(jObj, "item_price");
                        jObj.put("item_prc",item_price);
                        jObj.put("item_qty",1);
                        Intent intent = new Intent(broadcastStr);
                        intent.putExtra("added",""+jObj);
                        // This goes through LocalBroadcastManager, so only receivers registered
                        // with it in this process get it, unlike the message button's
                        // ctx.sendBroadcast.
                        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            holder.order_item_added.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Finishing removes this list from the back stack, so leaving the cart
                        // screen does not return here.
                        act.startActivity(new Intent(act, AddItemCartToOrderActivity.class));
                        act.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the current, possibly filtered, array, so it changes after each publishResults.
        return jArry.length();
    }

    /**
     * Returns the displayed array, not the full list held in items.
     */
    public JSONArray getList() {
        return jArry;
    }

    /**
     * Position indexes the displayed array, so after filtering it matches what is on screen.
     */
    public HashMap<String, String> getItemAt(int position) throws JSONException {
        return Util.toMap(jArry.getJSONObject(position));
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence c) {
                // Matching is a case-insensitive substring test, so "tom" matches an item named
                // "Tomato".
                String charString = c.toString();

                JSONArray result;
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    JSONArray filteredRequestList = new JSONArray();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject row = null;
                        try {
                            // A row lacking cust_name or item_nm throws inside the test and is
                            // skipped rather than ending the filter.
                            row = items.getJSONObject(i);
                            // match on customer name or item name
                            if (row.getString("cust_name").toLowerCase().contains(charString.toLowerCase()) || row.getString("item_nm").toLowerCase().contains(charString.toLowerCase())) {
                                filteredRequestList.put(row);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    result = filteredRequestList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the displayed array is replaced; items is left alone, so clearing the query
                // brings every row back.
                jArry = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView pools holders per position rather
        // than sharing them between rows; onCreateViewHolder ignores the type.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, content, times, btn_msg, btn_info, order_item, items_price, order_item_added;
        public ImageView dp;
        /**
         * Holds the local file checked for this row's picture, rebuilt on each bind that has a
         * med_fname.
         */
        File mediaStorageDir;
        LinearLayout item_details;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.msg_content);
            times = (TextView) view.findViewById(R.id.timestamp);
            btn_msg = (TextView) view.findViewById(R.id.btn_msg);
            dp = (ImageView) view.findViewById(R.id.image);
            item_details = (LinearLayout) view.findViewById(R.id.item_details);
            btn_info = (TextView) view.findViewById(R.id.btn_info);
            order_item = (TextView) view.findViewById(R.id.order_item);
            items_price = (TextView) view.findViewById(R.id.items_price);
            order_item_added = (TextView) view.findViewById(R.id.order_item_added);
        }
    }
}
