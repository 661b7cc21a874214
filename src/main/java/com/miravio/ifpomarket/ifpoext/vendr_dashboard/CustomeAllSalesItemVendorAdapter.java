/*
 * Lists sale items from several sellers in a RecyclerView, one JSON object per row, showing
 * customer name, item details, unit price, a thumbnail and the distance from the seller to the
 * buyer's default address. On each bind the seller's coordinates come from the local store through
 * mDb and the buyer's from the address list held by mainApp. Both are written to adapter-wide
 * fields before the distance is computed. Row buttons send the row JSON as a broadcast under the
 * constructor's action, open VendorItemInfoActivity with it, or add it to the cart kept through
 * mDb and mainApp, asking first before a cart is discarded. items keeps the full array while the
 * filter swaps the shown jArry by customer name.
 */
package com.miravio.ifpomarket.ifpoext.vendr_dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class CustomeAllSalesItemVendorAdapter extends RecyclerView.Adapter<CustomeAllSalesItemVendorAdapter.MyViewHolder> {

    /**
     * Rows currently shown; the filter replaces it with a matching subset of items.
     */
    private JSONArray jArry;
    /**
     * Full list the filter searches; it stays the array given to the constructor.
     */
    JSONArray items;
    private Context ctx;
    private DBUtilities mDb;
    private MainApplication mainApp;
    private Activity act;
    /**
     * Action of the broadcast sent when a row's distance text is tapped; the receiver gets the row
     * JSON under "response".
     */
    private String broadcastStr;
    /**
     * -1 means no location found. These are adapter fields, not per row, and are reset to -1
     * at the start of every bind.
     */
    double lat1 = -1;      // seller
    double long1 = -1;  //seller
    double lat2 = -1;  // buyer
    double long2 = -1; //buyer

    /**
     * Object of the row being bound; each bind overwrites it, so after binding it holds only the
     * last bound row.
     */
    JSONObject jObj;

    public CustomeAllSalesItemVendorAdapter(JSONArray jArry, DBUtilities mDb, MainApplication mainApp, String broadcastStr, Activity act ) {
        jObj = new JSONObject();
        this.jArry = jArry;
        this.items = jArry;
        this.mDb = mDb;
        this.act = act;
        this.ctx = act;
        this.mainApp = mainApp;
        this.broadcastStr = broadcastStr;

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, content, times, items_price;
        public ImageView dp;
        public TextView btn_info;
        public TextView btn_msg;  // set distance here
        public TextView order_item;
        File mediaStorageDir;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.msg_content);
            times = (TextView) view.findViewById(R.id.timestamp);
            btn_msg = (TextView) view.findViewById(R.id.btn_msg);
            dp = (ImageView) view.findViewById(R.id.image);
            btn_info =  (TextView) view.findViewById(R.id.btn_info);
            order_item =  (TextView) view.findViewById(R.id.order_item);
            items_price =  (TextView) view.findViewById(R.id.items_price);
        }
    }


    @Override
    public CustomeAllSalesItemVendorAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chatlist_row_cart_info_vendor, parent, false);
        return new CustomeAllSalesItemVendorAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomeAllSalesItemVendorAdapter.MyViewHolder holder, final int position) {
        try {
            // getJSONObject throws for a position outside jArry, which ends the bind in the outer
            // catch.
            jObj = jArry.getJSONObject(position);
            // the item of this row, used by its click listeners
            final JSONObject rowObj = jObj;
            Util.parseString(jObj, "_seq_no");
            lat1 = -1;
            long1 = -1;
            lat2 = -1;
            long2 = -1;

            // The seller is looked up by key1 equal to the seller sequence number among active
            // all_user_data records, and only the first match's lat and lon are used. Any failure
            // is only logged and leaves lat1 and long1 at -1.
            String seller_seq_no = Util.parseString(jObj, "_seller_seq_no");
            try {
                JSONArray jArryDB;
                JSONObject keyMap = new JSONObject();
                keyMap.put("type", "all_user_data");
                keyMap.put("status", "ACT");
                keyMap.put("key1", seller_seq_no);
                jArryDB = mDb.getNOSQLDataDynQry("key1", keyMap, null, null);

                if (jArryDB.length() > 0) {
                    // This local jObj hides the field, so the user record does not replace the row
                    // object used further down.
                    JSONObject jObj = jArryDB.getJSONObject(0);
                    lat1 = Util.parseDouble(jObj, "lat");
                    long1 = Util.parseDouble(jObj, "lon");
                }
            } catch (Exception e) {
             e.printStackTrace();
            }

            //getting distance
            try {
                JSONArray jOBJAddressList = mainApp.getjArryAddresslist();
                if (jOBJAddressList != null) {
                    // There is no break: when several addresses are marked default, the last one
                    // wins, e.g. entries 1 and 3 both "Yes" gives entry 3's coordinates.
                    for (int i = 0; i < jOBJAddressList.length(); i++) {
                        JSONObject jObj = Util.parseJSONObject(jOBJAddressList, i);
                        String default_addr = Util.parseString(jObj, "default_address");
                        if (default_addr.equalsIgnoreCase("Yes")) {
                            lat2 = Util.parseDouble(jObj, "lat");
                            long2 = Util.parseDouble(jObj, "lon");
                        }
                    }
                }

                // Compares string forms, e.g. String.valueOf(-1.0) is "-1.0". No distance is
                // shown when the seller's coordinates are both -1 or the buyer's are both -1.
                if ((String.valueOf(lat1).equalsIgnoreCase("-1.0") && String.valueOf(long1).equalsIgnoreCase("-1.0")) || (lat2 == -1 && long2 == -1)) {
                    holder.btn_msg.setText("Distance Not found");
                } else {
                    // Util.showDistance receives the seller pair first and the buyer pair second,
                    // and its text goes on the distance view.
                    String value = Util.showDistance(lat1, long1, lat2, long2);
                    holder.btn_msg.setText(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
         // setting distance end.


            holder.name.setText(Util.parseString(jObj,"cust_name"));
            // Any missing key here is shown as empty text.
            holder.content.setText(Util.parseString(jObj, "item_nm") + " , " + Util.parseString(jObj, "cat_nm") + " , " + Util.parseString(jObj, "qty")+" "+Util.parseString(jObj, "item_msr_unit")  );

            // Price per unit, e.g. item_price "40" and item_msr_unit "kg" show "40 / kg".
            holder.items_price.setText(Util.parseString(jObj, "item_price")+ " / "+ Util.parseString(jObj,"item_msr_unit"));


            // Without a file_name the client placeholder is used; otherwise only med_fname is
            // tried. The placeholder goes on the background, so an image Glide sets as the
            // foreground draws over it.
            if(!jObj.has("file_name") || jObj.getString("file_name").isEmpty()){
                holder.dp.setBackgroundResource(R.drawable.ic_v_new_client_black);
            }else {
                if (jObj.has("med_fname") && !jObj.getString("med_fname").isEmpty()) {
                    String fName = jObj.getString("med_fname");
                    // The last path segment names the local copy in the files directory, which is
                    // used instead of a download when it exists.
                    String onlyName = fName.substring(fName.lastIndexOf("/") + 1);
                    holder.mediaStorageDir  = new File(this.act.getApplicationContext().getFilesDir(),onlyName);

                    if (!holder.mediaStorageDir.exists()) {
                        holder.dp.setBackgroundResource(R.drawable.ic_v_new_client_black);
                        String URL = DBUtilities.getValue4Key("url") + fName;
                        Glide.with(ctx).load(URL).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.dp);
                    } else {
                        holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                    }

                }
            }


            // Tapping the distance text broadcasts this row's JSON string (rowObj + "" calls
            // toString) under the constructor's action.
            holder.btn_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent();
                    intent.putExtra("response", rowObj +"");
                    intent.setAction(broadcastStr);
                    ctx.sendBroadcast(intent);
                }
            });

            holder.btn_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The detail screen receives the row as a JSON string in the "json" extra.
                    Intent intent = new Intent(ctx, VendorItemInfoActivity.class);

                    intent.putExtra("json", rowObj.toString());

                    ctx.startActivity(intent);
                }
            });


            holder.order_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Current cart object held by mainApp; its kin_no decides between adding
                    // directly and asking first.
                    JSONObject jObj = mainApp.getjOBJAllSelectedItem();
                    final String cart_kin_no = Util.parseString(jObj, "kin_no");


                    final String kin_no = Util.parseString(rowObj, "kin_no");
                    final String item_id = Util.parseString(rowObj, "_item_seq_no");


                    // A row whose kin_no differs from the cart's is stored at once.
                    // insertKey2NameValue keys it by kin_no and item id with type
                    // added_item_to_cart and the current time in milliseconds, and mainApp keeps
                    // it as the sale item. Failures are only logged.
                    if (!cart_kin_no.equalsIgnoreCase(kin_no)) {

                        try {
                            mDb.insertKey2NameValue(kin_no,item_id,"added_item_to_cart", rowObj, new Date().getTime());
                            mainApp.setjOBJSaleItem(rowObj);
                            Toast.makeText(v.getContext(), "Item Added ", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    else if (jObj.length() > 1) {

                        final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        // The message names the cart's cust_name as the current products and the
                        // row's cust_name as the replacement.
                        builder.setMessage("Your cart contain products from " + Util.parseString(jObj, "cust_name") + "\n\nDo you want to discard them and add \n products from " + Util.parseString(rowObj,"cust_name")+"?");
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                "Yes",
                                 new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Yes discards the whole cart, whatever keys its rows were
                                        // stored under (this list uses kin_no and the item id, the
                                        // item screens seller and sale number), then adds this row
                                        // as the add branch above does.
                                        try {
                                            mDb.deleteNOSQLDataDynQry("key2", new JSONObject().put("type", "added_item_to_cart"));
                                            Toast.makeText(v.getContext(), "Deleted", Toast.LENGTH_SHORT).show();
                                            mDb.insertKey2NameValue(kin_no,item_id,"added_item_to_cart", rowObj, new Date().getTime());
                                            mainApp.setjOBJSaleItem(rowObj);
                                            Toast.makeText(v.getContext(), "Item Added ", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The dialog closes even if the delete or insert failed,
                                        // since the catch only logs.
                                        dialog.cancel();

                                    }
                                });
                        builder.setNegativeButton(
                                "No",
                                new DialogInterface.OnClickListener() {
                                    // No only closes the dialog and leaves the cart unchanged.
                                    public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
                                });


                        final AlertDialog alert11 = builder.create();

                        alert11.show();

                    }

                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when filtering shifts rows.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means recycled holders only return to a row at the same
        // position.
        return position;
    }

    @Override
    public int getItemCount() {
        return jArry.length();
    }

    public JSONArray getList() {
        return jArry;
    }

    /**
     * Converts the shown row, not the full list's, through Util.toMap; an out-of-range position
     * throws JSONException.
     */
    public HashMap<String, String> getItemAt(int position) throws JSONException {
        JSONObject jObj = jArry.getJSONObject(position);
        return Util.toMap(jObj);
    }

    public Filter getFilter() {
        return new Filter() {
           @Override
           protected FilterResults performFiltering(CharSequence constraint) {
               // Runs on a worker thread and reads only items; jArry changes later in
               // publishResults on the UI thread.
               String charString = constraint.toString();
               JSONArray result;
               if (charString.isEmpty()) {
                   result = items;
               } else {
                   JSONArray filteredList = new JSONArray();
                   JSONObject jObj = null;
                   for (int i = 0; i < items.length(); i++) {

                       try {
                           jObj = items.getJSONObject(i);
                           // Case-insensitive substring match on cust_name; a row without
                           // cust_name throws, is logged and is left out.
                           String name = jObj.getString("cust_name").toLowerCase();
                           if (name.contains(charString.toLowerCase())) {
                               filteredList.put(jObj);
                           }

                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                   }
                   result = filteredList;
               }
               FilterResults filterResults = new FilterResults();
               filterResults.values = result;
               return filterResults;
           }

           @Override
           protected void publishResults(CharSequence constraint, FilterResults results) {
               // Swaps the shown list and redraws all rows; items stays whole, so an empty query
               // restores every row.
               jArry = (JSONArray) results.values;
               notifyDataSetChanged();
           }
       };
    }
}
