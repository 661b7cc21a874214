/*
 * Lists inbox messages in a RecyclerView, each row naming the other party and showing the update
 * time and a thumbnail. Each message's from_id is compared with mainApp.getSeqNo() to choose
 * between to_addr and from_addr for the name, and the filter repeats that choice. Rows are bound
 * from mArrayList. jArry keeps the constructor's array so each search starts from the full list
 * and publishes its result into mArrayList. A thumbnail is read from the app's files directory
 * when a same-named file exists; otherwise Glide loads it from the stored "url" prefix plus
 * med_fname.
 */
package com.miravio.ifpomarket.message;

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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomInboxListAdapter extends RecyclerView.Adapter<CustomInboxListAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, times, content;
        public ImageView dp;
        File mediaStorageDir;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            content = view.findViewById(R.id.msg_content);
            times = view.findViewById(R.id.timestamp);
            dp = view.findViewById(R.id.image);
        }
    }

    /**
     * The full, unfiltered list; searches read from it, and an empty query restores it.
     */
    private JSONArray jArry;
    private Context context;
    private Activity act;

    /**
     * The array the rows are bound from and counted in; publishResults replaces it.
     */
    JSONArray mArrayList;

    MainApplication mainApp;

    private DBUtilities mDb;

    public CustomInboxListAdapter(JSONArray arrayList, DBUtilities db, MainApplication mainApp, Activity act) {
        this.mArrayList = arrayList;
        this.jArry = arrayList;
        this.mDb = db;
        this.act = act;
        this.context = act;
        this.mainApp = mainApp;
    }

    @Override
    public CustomInboxListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatlist_row, parent, false);

        return new CustomInboxListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomInboxListAdapter.MyViewHolder holder, final int position) {
        try {
            JSONObject obj = mArrayList.getJSONObject(position);
            // show the other party: recipient for own messages, sender otherwise
            if (obj.getLong("from_id") == mainApp.getSeqNo()) {
                JSONObject objTo = obj.getJSONObject("to_addr");
                if(objTo.has("cmpny_nm")){
                    holder.name.setText(objTo.getString("cmpny_nm"));
                } else if(objTo.has("cust_name")){
                    holder.name.setText(objTo.getString("cust_name"));
                }

            } else {
                JSONObject objFrom = obj.getJSONObject("from_addr");
                holder.name.setText(objFrom.getString("cust_name"));
            }
            // updt_dt is required; without it the image setup below is skipped.
            holder.times.setText(obj.getString("updt_dt"));

            // An image is shown only when both file_name and med_fname are set. If file_name is
            // set but med_fname is empty, the default image is shown.
            if (obj.has("file_name") && !obj.getString("file_name").isEmpty()) {

                if (obj.has("med_fname") && !obj.getString("med_fname").isEmpty()) {
                    String item = obj.getString("med_fname");
                    // The local name is the text after the last slash, so "m/55/x.jpg" gives
                    // "x.jpg"; a value without a slash is used whole.
                    String str = item.substring(item.lastIndexOf("/") + 1);
                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), str);

                    if (!holder.mediaStorageDir.exists()) {

                        // The placeholder shows until Glide's load finishes. Glide keeps what it
                        // downloads in its own disk cache (ALL keeps both the source data and the
                        // decoded image), not at the path tested above.
                        holder.dp.setImageResource(R.drawable.ic_v_new_client_black);
                        item = DBUtilities.getValue4Key("url") + item;

                        Glide.with(context)
                                .load(item)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.dp);

                    } else {
                        Uri myUri = Uri.fromFile(holder.mediaStorageDir);
                        holder.dp.setImageURI(myUri);

                    }

                } else {
                    // Clearing cancels any Glide load still pending on this view, so an image
                    // requested for an earlier binding can't land over the placeholder.
                    Glide.with(context).clear(holder.dp);
                    holder.dp.setImageResource(R.drawable.ic_v_new_client_black);
                }
            } else {
                holder.dp.setImageResource(R.drawable.ic_v_new_client_black);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shown array, which a search may have shortened.
        return mArrayList.length();
    }

    public JSONArray getList() {
        return mArrayList;
    }

    public HashMap<String, String> getItemAt(int pos) throws JSONException {
        // Maps the row at pos in the shown array via Util.toMap; a position past its end throws
        // JSONException.
        return Util.toMap(mArrayList.getJSONObject(pos));
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so they shift when a search drops rows.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Each position is its own view type, so RecyclerView reuses a holder only for a row at
        // the same position.
        return i;
    }

    /**
     * Matches the other party's name as the row shows it, case-insensitively: for own messages the
     * recipient's cmpny_nm when present and otherwise cust_name, else the sender's cust_name.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on a worker thread; an empty query returns the full list itself, not a
                // copy.
                String charString = charSequence.toString();
                JSONArray resultList;
                if (charString.isEmpty()) {
                    resultList = jArry;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jArry.length(); i++) {
                        try {
                            JSONObject jsonObject = jArry.getJSONObject(i);
                            // A row missing from_id, to_addr or from_addr throws, is logged below
                            // and left out; a to_addr with neither name key never matches.
                            if(jsonObject.getLong("from_id") == mainApp.getSeqNo()) {
                                JSONObject objTo = jsonObject.getJSONObject("to_addr");
                                if(objTo.has("cmpny_nm")){
                                    if(objTo.getString("cmpny_nm").toLowerCase().contains(charString.toLowerCase())) {
                                        filteredList.put(jsonObject);
                                    }
                                } else if(objTo.has("cust_name")){
                                    if(objTo.getString("cust_name").toLowerCase().contains(charString.toLowerCase())) {
                                        filteredList.put(jsonObject);
                                    }
                                }

                            } else {
                                JSONObject objFrom = jsonObject.getJSONObject("from_addr");
                                if(objFrom.getString("cust_name").toLowerCase().contains(charString.toLowerCase())) {
                                    filteredList.put(jsonObject);
                                }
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
                // Runs on the UI thread; notifyDataSetChanged rebinds every row from the new
                // array.
                mArrayList = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
