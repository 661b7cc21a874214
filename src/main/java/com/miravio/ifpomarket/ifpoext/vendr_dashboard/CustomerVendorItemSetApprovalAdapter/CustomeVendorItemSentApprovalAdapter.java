/*
 * Shows item rows held in a JSONArray in a RecyclerView, each with name, category, price with
 * unit, a pending label and a thumbnail, and filters them by item name. The constructor stores the
 * same array twice. jArry stays as the full list, while mArrayList is what getItemCount, getItemAt
 * and binding read. A filter pass builds a subset from jArry and publishResults swaps it into
 * mArrayList. Thumbnails come from a local copy in the app's files directory when one exists, and
 * otherwise Glide loads them from a server URL.
 */
package com.miravio.ifpomarket.ifpoext.vendr_dashboard.CustomerVendorItemSetApprovalAdapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomeVendorItemSentApprovalAdapter extends RecyclerView.Adapter<CustomeVendorItemSentApprovalAdapter.MyViewHolder> {

    JSONArray mArrayList ;
    private Context context;
    private DBUtilities mDb;
    /**
     * Unfiltered source that every filter pass reads from; only the constructor assigns it, so an
     * empty query can always bring back every row.
     */
    private JSONArray jArry;
    MainApplication mainApp;
    private Activity act;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, times, content,order_status_pending,ifpo_list_count;
        public ImageView dp;
        /**
         * File where this row's thumbnail is looked for in the app's private files directory; it
         * is rewritten on each bind that finds a thumbnail name.
         */
        File mediaStorageDir ;

        public MyViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.msg_content);
            times = (TextView) view.findViewById(R.id.timestamp);
            dp = (ImageView) view.findViewById(R.id.image);
            order_status_pending=(TextView)view.findViewById(R.id.order_status_pending);
            ifpo_list_count = (TextView) view.findViewById(R.id.ifpo_list_count);
        }
    }
    /**
     * The activity serves both as the Glide context and as the source of the files directory used
     * for local thumbnails.
     */
    public CustomeVendorItemSentApprovalAdapter(JSONArray array , DBUtilities db, MainApplication mainapp,Activity actt) {
        this.mArrayList = array;
        this.jArry=array;
        this.mDb=db;
        this.act=actt;
        this.context=actt;
        this.mainApp=mainapp;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_list_vendor_apprval, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        JSONObject mJobj= null;
        try {
            mJobj = getItemAt(position);
            holder.name.setText(mJobj.optString("item_nm"));

            // Only the presence of apr_sta is checked, not its value, so any row carrying the key
            // shows the pending label.
            if(mJobj.has("apr_sta")) {
                holder.order_status_pending.setVisibility(View.VISIBLE);
            } else {
                holder.order_status_pending.setVisibility(View.GONE);
            }

            holder.content.setText(Util.parseString(mJobj,"cat_nm"));
            // Price and unit are joined by two spaces, e.g. price 40 and unit kg give "40  kg".
            holder.ifpo_list_count.setText(Util.parseString(mJobj,"item_price") + "  "+Util.parseString(mJobj,"item_msr_unit"));

            // A thumbnail is tried only when file_name is non-empty, and url_thumb_fname wins over
            // thumb_fname; a row with neither thumbnail key leaves the image view as it was.
            if(mJobj.has("file_name") && !mJobj.getString("file_name").isEmpty()){
                if(mJobj.has("url_thumb_fname") && !mJobj.getString("url_thumb_fname").isEmpty()) {
                    final String relativePath = mJobj.getString("url_thumb_fname");
                    // Only the last path segment names the local copy, e.g. "media/thumbs/a1.jpg"
                    // is looked for as a1.jpg in the files directory.
                    final String newfileneme = relativePath.substring(relativePath.lastIndexOf("/")+1);
                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), newfileneme);
                    if (!holder.mediaStorageDir.exists()) {
                        // The placeholder shows until Glide finishes loading the server copy,
                        // whose URL is the stored url value followed by the relative path;
                        // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on
                        // disk.
                        holder.dp.setImageResource(R.drawable.ic_v_no_image);
                        final  String wholepath=DBUtilities.getValue4Key("url")+relativePath;
                        Glide
                                .with(context)
                                .load(wholepath)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.dp);
                    }else {
                        // A local copy is shown directly, without going through Glide.
                        holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                    }
                }
                else if(mJobj.has("thumb_fname") && !mJobj.getString("thumb_fname").isEmpty()) {
                    final String relativePath = mJobj.getString("thumb_fname");
                    final String newfileneme = relativePath.substring(relativePath.lastIndexOf("/")+1);
                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), newfileneme);
                    if (!holder.mediaStorageDir.exists()) {
                        holder.dp.setImageResource(R.drawable.ic_v_no_image);
                        final  String wholepath=DBUtilities.getValue4Key("url")+relativePath;
                        Glide
                                .with(context)
                                .load(wholepath)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.dp);
                    }else {
                        holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));
                    }
                }

            }
            else {

                holder.dp.setImageResource(R.drawable.ic_v_no_image);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Counts the current, possibly filtered, list, so filtering changes how many rows the
        // RecyclerView asks for.
        return mArrayList.length();
    }

    public JSONArray getList() {
        return mArrayList;
    }

    public JSONObject getItemAt(int pos) throws JSONException {
        return mArrayList.getJSONObject(pos);
    }

    public Filter getFilter() {

        // android.widget.Filter runs performFiltering off the main thread and publishResults on
        // it.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray resultList;
                if (charString.isEmpty()) {

                    resultList = jArry;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i=0; i<jArry.length(); i++) {
                        try {
                            JSONObject jsonObject = jArry.getJSONObject(i);
                            // Case-insensitive substring match on item_nm, e.g. query "RICE"
                            // matches "Brown rice"; a row without item_nm throws and is skipped.
                            if (jsonObject.getString("item_nm").toLowerCase().contains(charString.toLowerCase()) ) {

                                filteredList.put(jsonObject);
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
                // Swaps in the result and redraws every row.
                mArrayList = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current list, so a row's id changes when filtering moves
        // it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }
}
