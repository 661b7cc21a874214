/*
 * Shows the rows of a JSONArray in a RecyclerView, each with the item name, the category with
 * quantity and unit, and an image from app storage or loaded by Glide from a URL. A row's message
 * button broadcasts the row's JSON under the action passed to the constructor. Its order button
 * stores the row through DBUtilities as an added_item_to_cart entry. getFilter narrows the shown
 * array by cust_name, while the items field keeps the full array that it searches.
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

public class ItemsAvailableSameSeller extends RecyclerView.Adapter<ItemsAvailableSameSeller.MyViewHolder> {

    /**
     * The array that is shown, counted, and read by getList and getItemAt. The filter replaces it.
     */
    private JSONArray jArry;
    /**
     * The full array that each filter pass searches. Filtering never changes it.
     */
    JSONArray items;
    private Context ctx;
    private MainApplication mainApp;
    private Activity act;
    private String broadcastStr;
    private DBUtilities mDb;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, content, times, btn_msg;
        public ImageView dp;
        File mediaStorageDir;

        public TextView btn_info,order_item;

        public MyViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.name);
            content = view.findViewById(R.id.msg_content);
            times= view.findViewById(R.id.timestamp);
            btn_msg=view.findViewById(R.id.btn_msg);
            dp=view.findViewById(R.id.image);
            btn_info=view.findViewById(R.id.btn_info);


            order_item=view.findViewById(R.id.order_item);



        }
    }

    public ItemsAvailableSameSeller(JSONArray arry,DBUtilities db,MainApplication mainAppPara,String broadcastStrPara,Activity act) {

        this.jArry=arry;
        items=arry;
        mDb = db;
        this.act=act;
        this.ctx=act;
        this.mainApp=mainAppPara;
        this.broadcastStr=broadcastStrPara;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_avalable_cart_,parent,false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position) {

        try {

            // cat_nm, qty and item_msr_unit are read with getString, so a row missing any of them
            // throws. The catch below prints the error, and the image and both click listeners are
            // not set for that row.
            final JSONObject jObj= jArry.getJSONObject(position);
            holder.name.setText(Util.parseString(jObj,"item_nm"));
            holder.content.setText(jObj.getString("cat_nm")+" , "+jObj.getString("qty")+" "+
                    jObj.getString("item_msr_unit"));

            // The image comes from the app storage file named by the last path part of med_fname,
            // or else Glide downloads it from the stored url value plus med_fname. When file_name
            // is set but med_fname is empty, the image view is left unchanged. When there is no
            // file_name, the placeholder is set only as the background.
            if (jObj.has("file_name") && !jObj.getString("file_name").isEmpty()) {

                if (jObj.has("med_fname") && !jObj.getString("med_fname").isEmpty()) {
                    String med_fname = jObj.getString("med_fname");
                    String file_Name = med_fname.substring(med_fname.lastIndexOf("/")+1);
                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(),file_Name);

                    if(!holder.mediaStorageDir.exists()) {
                        holder.dp.setBackgroundResource(R.drawable.ic_v_new_client_black);
                        String f_url = DBUtilities.getValue4Key("url") + med_fname;
                        Glide.with(ctx).load(f_url).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.dp);

                    }else{
                        holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));

                    }



                }
            }else {
                holder.dp.setBackgroundResource(R.drawable.ic_v_new_client_black);
            }

            holder.btn_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent =new Intent();
                    intent.putExtra("response",""+String.valueOf(jObj));
                    intent.setAction(broadcastStr);
                    // Sent with Context.sendBroadcast, so it is a system-wide broadcast rather
                    // than a LocalBroadcastManager one. Receivers must register for the action
                    // string given to the constructor.
                    ctx.sendBroadcast(intent);

                }
            });

            holder.order_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The row is stored with kin_no as key and _item_seq_no as value, plus the
                    // JSON and the current time in milliseconds. The toast appears only when the
                    // insert does not return -1, and an exception is printed without telling the
                    // user.
                    String key_no = Util.parseString(jObj,"kin_no");
                    String value_id = Util.parseString(jObj,"_item_seq_no");

                    try {
                        if (mDb.insertKey2NameValue(key_no,value_id,"added_item_to_cart",jObj,new Date().getTime()) != -1)
                            Toast.makeText(view.getContext(),"Item Added",Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    @Override
    public int getItemCount() {
        return jArry.length();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The view type equals the position, so holders are reused only for the same position.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }
    public JSONArray getList() {
        return jArry;
    }

    /**
     * Reads from the current, possibly filtered, array, so a position matches what is on screen.
     * An out-of-range position throws JSONException.
     */
    public HashMap<String,String> getItemAt(int position) throws JSONException {
        JSONObject obj = jArry.getJSONObject(position);
        return Util.toMap(obj);
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // An empty query gives back the full array itself. Otherwise rows whose cust_name
                // contains the query, ignoring case, are kept in order. A row without cust_name
                // throws inside the loop, and that row is printed and skipped.
                String charString = charSequence.toString();
                JSONArray result;
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    JSONArray  filteredList = new JSONArray();

                    for (int i=0; i<items.length(); i++) {
                        try {

                            JSONObject row = items.getJSONObject(i);

                            if (row.getString("cust_name").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(row);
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
            protected void publishResults(CharSequence charSequence,FilterResults filterResults) {
                // Swaps only the shown array and redraws. items still holds the full array for the
                // next query.
                jArry = (JSONArray) filterResults.values;

                notifyDataSetChanged();

            }
        };
    }

}
