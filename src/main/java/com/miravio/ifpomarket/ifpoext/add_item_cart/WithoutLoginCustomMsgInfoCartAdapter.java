/*
 * Fills each row of item_chatlist_row_cart_info from a JSONArray of items with the name, the price
 * per unit, the seller and category, an image, whether the item is already in the application's
 * cart, and a distance text between the seller and the buyer. Each bind reads the cart and address
 * lists from mainApp and looks up the seller in mDb. The seller's and buyer's coordinates go into
 * adapter fields that each lookup resets first. getFilter narrows jArry by cust_name or item_nm,
 * always starting from items (the constructor's array), so an empty query brings back the full
 * list.
 */
package com.miravio.ifpomarket.ifpoext.add_item_cart;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithoutLoginCustomMsgInfoCartAdapter extends RecyclerView.Adapter<WithoutLoginCustomMsgInfoCartAdapter.MyViewHolder> {

    /**
     * The list on screen. publishResults replaces it with a filtered array, while items keeps the
     * array first passed in.
     */
    private JSONArray jArry;
    private DBUtilities mDb;
    private Activity act;
    private Context ctx;
    private String broadcastStr;

    JSONObject jsoncheck=new JSONObject();
    JSONArray jArryCateg = new JSONArray();
    private MainApplication mainApp;

    /**
     * The unfiltered source that every filter pass searches, so filtering never narrows an already
     * narrowed list.
     */
    JSONArray items;

    /**
     * lat1/long1 hold the seller's coordinates and lat2/long2 the buyer's default address. -1.0
     * means not found. These fields are shared across all binds and overwritten on each one.
     */
    double lat1=-1.0;
    double long1=-1.0;
    double lat2=-1.0;
    double long2=-1.0;

    public WithoutLoginCustomMsgInfoCartAdapter(JSONArray jArry, DBUtilities mDb, MainApplication mainApp, String broadcastStr, Activity act) {
        this.jArry = jArry;
        this.items = jArry;
        this.mDb = mDb;
        this.act = act;
        this.ctx=act;
        this.mainApp=mainApp;
        this.broadcastStr=broadcastStr;

    }


    /**
     * Holds a row's views, looked up once per inflated row. mediaStorageDir is set during bind to
     * the local copy of that row's image.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, content, times, order_item, btn_msg, items_price,order_item_added,btn_info;
        public ImageView dp;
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
            order_item= (TextView) view.findViewById(R.id.order_item);
            items_price= (TextView) view.findViewById(R.id.items_price);
            order_item_added= (TextView) view.findViewById(R.id.order_item_added);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chatlist_row_cart_info, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // position indexes jArry, which is the filtered list, not items.
            final JSONObject obj = jArry.getJSONObject(position);

            final String item_seq_no = Util.parseString(obj, "_seq_no");
            final String seller_seq_no = Util.parseString(obj, "_seller_seq_no");
            try {
                // Reset before the check because holders are reused. Without it, a row recycled
                // from an item already in the cart would still show the added state.
                holder.order_item.setVisibility(View.VISIBLE);
                holder.order_item_added.setVisibility(View.GONE);
                JSONArray jArryCartItem = mainApp.getjArryCartItem();
                if (jArryCartItem.length() > 0) {
                    // Compares _seq_no without regard to case. Any match switches the row to
                    // added, and the loop doesn't stop, so duplicates give the same result. A cart
                    // entry without _seq_no makes getString throw, and the catch below leaves
                    // whatever state was set so far.
                    for (int i=0;i<jArryCartItem.length();i++){
                        if (item_seq_no.equalsIgnoreCase(jArryCartItem.getJSONObject(i).getString("_seq_no"))){
                            holder.order_item.setVisibility(View.GONE);
                            holder.order_item_added.setVisibility(View.VISIBLE);

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Reset so that a seller with no record doesn't inherit the previous row's
                // coordinates.
                lat1=-1.0;
                long1=-1.0;
                JSONObject jObj2 = new JSONObject();
                jObj2.put("type", "all_user_data");
                jObj2.put("status", "ACT");
                jObj2.put("key1", seller_seq_no);
                // Looks for active all_user_data records whose key1 equals the seller's number.
                // Only the first result supplies lat and lon.
                JSONArray ja = mDb.getNOSQLDataDynQry("key1", jObj2, null, null);
                if (ja.length() > 0) {
                    JSONObject jo = ja.getJSONObject(0);
                    lat1=Util.parseDouble(jo, "lat");
                    long1=Util.parseDouble(jo, "lon");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONObject jObj = new JSONObject();

                // Reset for the same reason as the seller's coordinates: a buyer with no default
                // address gets the marker, not a stale value.
                lat2=-1.0;
                long2=-1.0;
                JSONArray jArryAddresslist=mainApp.getjArryAddresslist();

                if (jArryAddresslist!=null) {
                    // The loop doesn't stop at the first match, so if several addresses have
                    // default_address "Yes" the last one wins.
                    for ( int i = 0; i < jArryAddresslist.length(); i++ ) {
                        JSONObject jo=Util.parseJSONObject(jArryAddresslist,i);
                        if (Util.parseString(jo, "default_address").equalsIgnoreCase("Yes")) {
                            lat2=Util.parseDouble(jo, "lat");
                            long2=Util.parseDouble(jo, "lon");
                        }
                    }
                }

                // String.valueOf(-1.0) is "-1.0", so this matches only the unset marker. Only the
                // seller's and the buyer's coordinates are both tested against the marker.
                String x = String.valueOf(lat1);
                String y = String.valueOf(long1);
                // Both coordinates of one side must be -1.0 to show "Not found". For example,
                // lat1=-1.0 with long1=77.2 still goes on to the distance.
                if ((x.equalsIgnoreCase("-1.0") && y.equalsIgnoreCase("-1.0")) || (lat2 == -1.0 && long2 == -1.0)){
                    holder.btn_msg.setText("Not found");
                }
                else {
                    // The text comes from Util.showDistance, applied to the seller point (lat1,
                    // long1) and the buyer point (lat2, long2).
                    holder.btn_msg.setText(Util.showDistance(lat1, long1, lat2, long2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.name.setText(Util.parseString(obj, "item_nm"));
            holder.items_price.setText(Util.parseString(obj, "item_price") +
                    " / " + Util.parseString(obj, "item_msr_unit"));

            // getString throws if cust_name or cat_nm is missing. The outer catch then skips the
            // image setup for this row.
            holder.content.setText(obj.getString("cust_name") + " , " + obj.getString("cat_nm"));
            // The placeholder goes in the background, so a loaded image draws on top of it.
            holder.dp.setBackgroundResource(R.drawable.atmanirbhar_kisan);
            if (obj.has("file_name") && obj.has("med_fname")) {
                String med_fname = obj.getString("med_fname");
                // Keeps the text after the last "/", so "media/a/b.jpg" gives "b.jpg". With no
                // slash, lastIndexOf returns -1 and the whole name is kept.
                String file_name = med_fname.substring(med_fname.lastIndexOf("/") + 1);
                holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), file_name);

                // With no local copy, the image loads from the "url" value joined to med_fname.
                // DiskCacheStrategy.ALL has Glide keep both the source and the decoded image on
                // disk.
                if (!holder.mediaStorageDir.exists()) {
                    holder.dp.setImageResource(R.drawable.atmanirbhar_kisan);
                    String img_url = DBUtilities.getValue4Key("url") + med_fname;
                    Glide.with(ctx)
                            .load(img_url)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.dp);

                } else {
                    holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                }
            } else {
                holder.dp.setBackgroundResource(R.drawable.atmanirbhar_kisan);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts jArry, so the count shrinks and grows with the filter.
        return jArry.length();
    }

    /**
     * IDs are positions, so an item's ID changes when filtering moves it.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    /**
     * Returns the list on screen, which is filtered if a filter was published.
     */
    public JSONArray getList() {
        return jArry;
    }

    public HashMap<String, String> getItemAt(int position) throws JSONException {
        // Reads from jArry, so position refers to the filtered list.
        return Util.toMap(jArry.getJSONObject(position));
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray resultList;
                // An empty query gives back the full list. Otherwise the match is a
                // case-insensitive substring, so "tom" matches "Tomato".
                if (charString.isEmpty()) {
                    resultList = items;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i=0; i<items.length(); i++) {
                        try {
                            JSONObject jo = items.getJSONObject(i);
                            // An entry without cust_name or item_nm throws, and the catch drops
                            // only that entry.
                            if (jo.getString("cust_name").toLowerCase().contains(charString.toLowerCase()) || jo.getString("item_nm").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(jo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only jArry changes. items stays whole, so the next query searches everything
                // again.
                jArry = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
