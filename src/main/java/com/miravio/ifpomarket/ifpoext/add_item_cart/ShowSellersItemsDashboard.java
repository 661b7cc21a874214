/*
 * RecyclerView adapter that shows a JSONArray of sale items, with a customer name, an item summary
 * and a thumbnail for each row. Row buttons broadcast the item's JSON, open ItemInfoActivity or
 * save the item to the local database as a cart entry. jArry is the list on screen and items keeps
 * the constructor's full list. getFilter matches cust_name against the full list and swaps jArry
 * for the result, which getItemCount and onBindViewHolder then read.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Adapter load item
 */


public class ShowSellersItemsDashboard extends RecyclerView.Adapter<ShowSellersItemsDashboard.MyViewHolder> {
    private Context ctx;
    /**
     * jArry and items start as the same array; only publishResults later points jArry at a
     * filtered copy.
     */
    private JSONArray jArry;
    JSONArray items;
    private DBUtilities mDb;
    /**
     * Action of the broadcast sent when a row's message button is tapped.
     */
    private String broadcastStr;
    /**
     * Overwritten on every bind, so it holds whichever row was bound last, not a selection.
     */
    JSONObject jObj = new JSONObject();
    private MainApplication mainApp;
    private Activity act;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, times, content, btn_msg, btn_info, order_item, items_price;
        public ImageView dp;
        /**
         * Set on each bind to the local path checked for a cached thumbnail.
         */
        File mediaStorageDir;


        public MyViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.msg_content);
            times = (TextView) view.findViewById(R.id.timestamp);
            btn_msg = (TextView) view.findViewById(R.id.btn_msg);
            dp = (ImageView) view.findViewById(R.id.image);
            btn_info = (TextView) view.findViewById(R.id.btn_info);
            order_item = (TextView) view.findViewById(R.id.order_item);
            items_price = (TextView) view.findViewById(R.id.items_price);
        }
    }


    public ShowSellersItemsDashboard(JSONArray jArry, DBUtilities db, MainApplication mainApp1, String broadcastStr, Activity act) {
        this.jArry = jArry;
        this.items = jArry;
        this.mDb = db;
        this.act = act;
        this.ctx = act;
        this.mainApp = mainApp1;
        this.broadcastStr = broadcastStr;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chatlist_row_cart_info_cust, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // Final so the click listeners below capture this row's object.
            final JSONObject obj = jArry.getJSONObject(position);
            jObj = jArry.getJSONObject(position);

            holder.name.setText(Util.parseString(obj, "cust_name"));
            // If any of these four keys is missing, an empty string is shown in its place.
            holder.content.setText(obj.optString("item_nm") + " , " + obj.optString("cat_nm") + " , " + obj.optString("qty") + " " + obj.optString("item_msr_unit"));
            // The thumbnail is looked up only when file_name is non-empty, preferring
            // url_thumb_fname over thumb_fname.
            if (obj.has("file_name") && !obj.getString("file_name").isEmpty()) {
                if (obj.has("url_thumb_fname") && !obj.getString("url_thumb_fname").isEmpty()) {
                    String path = obj.getString("url_thumb_fname");
                    // The local name is the last path segment: "a/b/x.jpg" gives "x.jpg", looked
                    // up in the app's files directory; a path with no slash gives lastIndexOf -1 +
                    // 1 = 0, so the whole path is used.
                    String file_name = path.substring(path.lastIndexOf("/") + 1);

                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), file_name);


                    if (!holder.mediaStorageDir.exists()) {
                        holder.dp.setBackgroundResource(R.drawable.ic_v_new_client_black);
                        // With no local copy, the image is fetched from the stored "url" prefix
                        // joined to the relative path.
                        String url_path = DBUtilities.getValue4Key("url") + path;

                        // DiskCacheStrategy.ALL makes Glide cache both the downloaded and the
                        // resized image.
                        Glide.with(ctx).load(url_path).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.dp);

                    } else {
                        holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));

                    }
                } else {
                    if (obj.has("thumb_fname") && !obj.getString("thumb_fname").isEmpty()) {
                        String path = obj.getString("thumb_fname");
                        String file_name = path.substring(path.lastIndexOf("/") + 1);

                        holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), file_name);


                        if (!holder.mediaStorageDir.exists()) {
                            String url_path = DBUtilities.getValue4Key("url") + path;

                            Glide.with(ctx).load(url_path).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.dp);

                        } else {
                            holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));

                        }
                    }
                }
            } else {
                holder.dp.setBackgroundResource(R.drawable.ic_v_new_client_black);

            }


            holder.btn_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent();
                    // The row's JSON goes under "response", the same extra the activity's popup
                    // receiver reads.
                    in.putExtra("response", "" + obj);
                    in.setAction(broadcastStr);
                    ctx.sendBroadcast(in);

                }
            });

            holder.btn_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ctx, ItemInfoActivity.class);
                    i.putExtra("json", obj.toString());

                    ctx.startActivity(i);

                }
            });

            holder.order_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String key1 = Util.parseString(obj, "kin_no");

                    String key2 = Util.parseString(obj, "_item_seq_no");


                    long ts2 = (new Date()).getTime();
                    // The cart entry is keyed by kin_no and _item_seq_no, stores the whole row and
                    // is stamped with the current time in milliseconds.
                    mDb.insertKey2NameValue(key1, key2, "added_item_to_cart", obj, ts2);

                    Toast.makeText(v.getContext(), "Item Added ", Toast.LENGTH_SHORT).show();


                }
            });


        } catch (JSONException e) {
            // A failed read stops binding at that point, so fields and listeners after it stay
            // unset for that row.
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the row count follows the active search.
        return jArry.length();
    }




    public JSONArray getList() {
        return jArry;
    }

    public HashMap<String, String> getItemAt(int location) throws JSONException {
        // Indexes the filtered list, so a location matches what is on screen.
        return Util.toMap(jArry.getJSONObject(location));
    }


    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray result;
                // An empty query restores the full list.
                if (charString.isEmpty()) {
                    result = items;

                } else {
                    JSONArray filteredList = new JSONArray();
                    // Always scans items, not jArry, so each query filters the full list. Matching
                    // is a case-insensitive substring test: "ab" matches "Abby". A row without
                    // cust_name throws and is skipped.
                    for (int i = 0; i < items.length(); i++) {
                        try {
                            JSONObject item = items.getJSONObject(i);
                            String cust_name = item.getString("cust_name");

                            if (cust_name.toLowerCase().contains(charString.toLowerCase()))
                                filteredList.put(item);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // performFiltering runs off the main thread. publishResults assigns the
                    // array on the UI thread before notifying.
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // items is left untouched, so the next query still sees every row.
                jArry = (JSONArray) filterResults.values;
                notifyDataSetChanged();

            }
        };
    }


    @Override
    public long getItemId(int position) {
        // The id is the position, so after filtering, ids follow row order rather than the item.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position means a holder is reused only for the same position,
        // so each row's views start fresh.
        return position;
    }
}
