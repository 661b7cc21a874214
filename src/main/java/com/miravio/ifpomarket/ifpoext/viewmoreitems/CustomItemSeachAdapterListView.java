/*
 * A RecyclerView adapter over a JSONArray of item rows. jArry holds the displayed rows and items
 * holds the full list; both refer to the same array at construction. A single cached Filter swaps
 * jArry for matches on "item_nm". Binding writes the name, category and seller count, and takes
 * the image from "med_fname", either as a file in app-private storage or downloaded with Glide
 * from the stored base "url" plus that path. getItemAt returns the displayed row converted by
 * Util.toMap.
 */
package com.miravio.ifpomarket.ifpoext.viewmoreitems;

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

public class CustomItemSeachAdapterListView extends RecyclerView.Adapter<CustomItemSeachAdapterListView.MyViewHolder> {

    MainApplication mainApp;


    private Context context;
    private DBUtilities mDb;
    /**
     * Displayed rows; replaced by each filter result and read by binding, getList and getItemAt.
     */
    private JSONArray jArry;
    /**
     * Full list, never reassigned, so an empty query restores every row.
     */
    JSONArray items;
    private Activity act;
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private Filter filter;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, content, times, ifpo_list_count;
        public ImageView dp;
        File mediaStorageDir;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            content = view.findViewById(R.id.msg_content);
            times = view.findViewById(R.id.timestamp);
            ifpo_list_count = view.findViewById(R.id.ifpo_list_count);
            dp = view.findViewById(R.id.image);
        }
    }


    public CustomItemSeachAdapterListView(JSONArray jArry, DBUtilities mDb, MainApplication mainApp, Activity act) {

        this.jArry=jArry;
        // Both fields refer to the same JSONArray instance until filtering assigns jArry.
        items=jArry;
        this.mDb=mDb;
        this.act=act;
        this.context=act;
        this.mainApp=mainApp;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


            try {
                // Taken from the displayed list, so positions match the filtered view.
                JSONObject element=jArry.getJSONObject(position);

                holder.name.setText(element.getString("item_nm"));
                Util.parseJSONObject(element, "dvc_dtls");
                holder.content.setText(element.getString("cat_nm"));
                // A numeric count is turned into text by getString; 12 shows "Sellers : 12".
                holder.ifpo_list_count.setText("Sellers : "+element.getString("count"));

                // An image needs a non-empty "file_name"; only "med_fname" is then used as the
                // source path.
                if (element.has("file_name")) {
                    if (!element.getString("file_name").isEmpty()) {
                        if (element.has("med_fname")) {
                            if (!element.getString("med_fname").isEmpty()) {
                                String str = element.getString("med_fname");
                                // Only the text after the last slash names the local file;
                                // "m/b.png" becomes "b.png", and a path with no slash is kept
                                // whole.
                                String tmpExtractImgnm = str.substring(str.lastIndexOf("/") + 1);

                                holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir() ,  tmpExtractImgnm);
                                // When the file is not in getFilesDir(), the placeholder shows
                                // while Glide loads base "url" plus "med_fname", caching with
                                // DiskCacheStrategy.ALL.
                                if (!holder.mediaStorageDir.exists()) {

                                    holder.dp.setImageResource(R.drawable.ic_v_no_image);
                                    String url=DBUtilities.getValue4Key("url") + element.getString("med_fname");
                                    Glide.with(context).load(url)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.dp);
                                }else{
                                    holder.dp.setImageURI(Uri.fromFile(holder.mediaStorageDir));

                                }

                            }

                        }
                    }else{
                        holder.dp.setImageResource(R.drawable.ic_v_no_image);
                    }
                }else {
                    holder.dp.setImageResource(R.drawable.ic_v_no_image);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

    }

    @Override
    public int getItemCount() {
        return jArry.length();
    }

    public JSONArray getList() {
        return jArry;
    }

    /**
     * Reads the displayed list, so an index from a click on the filtered view maps to the row the
     * user saw.
     */
    public HashMap<String, String> getItemAt(int index) throws JSONException {
        JSONObject object = jArry.getJSONObject(index);
        return Util.toMap(object);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Matches item_nm case-insensitively as a substring against the full items list. An empty
     * query shows the full list again. The result is assigned in publishResults on the main thread.
     */
    public Filter getFilter() {
        // Returns the cached instance so repeated calls share one Filter.
        if (filter != null) return filter;
        return filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray result;
                if (charString.isEmpty()) {
                    // An empty query yields the full items array itself.
                    result = items;
                } else {
                    JSONArray filteredList = new JSONArray();

                    for (int i = 0; i < items.length(); i++) {

                        try {
                            JSONObject obj=items.getJSONObject(i);
                            if (obj.getString("item_nm").toLowerCase().contains(charString.toLowerCase())||obj.getString("item_nm").toLowerCase().contains(charString.toLowerCase()))
                            {
                                filteredList.put(obj);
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
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread, so jArry changes only there before the full rebind.
                jArry = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
