/*
 * Shows sales items from a JSONArray in a RecyclerView, one row_item_list row per object, with
 * name, category, update date, seller count and an image. jArry keeps the full list for the Filter
 * from getFilter, and mArrayList holds the rows now shown; publishing a result replaces mArrayList
 * and redraws every row. For entries with a file_name, med_fname is looked up in the app's files
 * directory first and fetched through Glide otherwise. Entries without a file_name get a no-image
 * background.
 */
package com.miravio.ifpomarket.ifpoext.searchactivity.customadapter;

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

public class CustomSalesSearchAdapter extends RecyclerView.Adapter<CustomSalesSearchAdapter.MyViewHolder> {

    /**
     * Rows currently shown; it starts as the constructor's array, and each filter publish replaces
     * it.
     */
    JSONArray mArrayList;
    /**
     * Full list that every query searches, so clearing the query brings back all items.
     */
    private JSONArray jArry;
    private DBUtilities mDb;
    private Activity act;
    private Context context;
    MainApplication mainApp;

           /**
            * Keeps the row's views from one lookup; mediaStorageDir is reassigned on each bind.
            */
           public class MyViewHolder extends RecyclerView.ViewHolder {
               public TextView name, content, times,ifpo_list_count;
               public ImageView dp;
               File mediaStorageDir;
               public MyViewHolder(View view) {
              super(view);
          name = (TextView) view.findViewById(R.id.name);
          content = (TextView) view.findViewById(R.id.msg_content);
          times = (TextView) view.findViewById(R.id.timestamp);
              ifpo_list_count = (TextView) view.findViewById(R.id.ifpo_list_count);
              dp = (ImageView) view.findViewById(R.id.image);
      }
    }

    /**
     * Both list fields start as the same array object; act is the source of the files directory
     * and of the Glide context.
     */
    public CustomSalesSearchAdapter(JSONArray mArrayList, DBUtilities mDb,MainApplication mainApp,Activity act) {
        this.mArrayList = mArrayList;
        this.jArry = mArrayList;
        this.mDb=mDb;
        this.act=act;
        this.context=act;
        this.mainApp=mainApp;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
      try {
              // A missing item_nm, cat_nm, updt_dt or count throws JSONException, which is printed
              // and stops the rest of the bind.
              JSONObject obj = getItemAt(position);
              holder.name.setText(obj.getString("item_nm"));
              Util.parseJSONObject(obj,"dvc_dtls");
              holder.content.setText(obj.getString("cat_nm"));
              holder.times.setText(obj.getString("updt_dt"));
              holder.ifpo_list_count.setText("Sellers : "+obj.getString("count"));
              String fName;
              // With a file_name, the image depends on med_fname: a local file if one exists, else
              // a download; with a file_name but no med_fname, the image view is not touched.
              if(obj.has("file_name") && !obj.getString("file_name").isEmpty()) {
                  if(obj.has("med_fname") && ! obj.getString("med_fname").isEmpty()) {
                  fName = obj.getString("med_fname");
                  // The local name is the text after the last "/", so "m/b.png" is looked for as
                  // "b.png"; with no slash, the whole value is used.
                  fName = fName.substring(fName.lastIndexOf("/") + 1);
                  holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), fName );
                  if (!holder.mediaStorageDir.exists()) {
                      // The download joins the stored "url" value with the full med_fname, not
                      // just the trimmed file name used for the local lookup.
                      String murl = DBUtilities.getValue4Key("url")+obj.getString("med_fname");
                      Glide.with(context).load(murl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.dp);
                  } else {
                      Uri uri = Uri.fromFile(holder.mediaStorageDir);
                      // A local file takes priority and is decoded directly by the ImageView.
                      holder.dp.setImageURI(uri);
                  }
              }
              }else{
                  // This sets the view background and clears any image set during an earlier
                  // binding, or still loading for one.
                  Glide.with(context).clear(holder.dp);
                  holder.dp.setImageDrawable(null);
                  // The placeholder is set as the background, so it stays under whatever image a
                  // later bind of this holder loads.
                  holder.dp.setBackgroundResource(R.drawable.ic_v_no_image);
              }
      } catch (JSONException e) {
          e.printStackTrace();
      }
    }
    @Override
    public int getItemCount() {
        // Reflects the filtered list; 0 when nothing matches.
        return mArrayList.length();
    }
    public JSONArray getList(){
       return mArrayList;
    }
    @Override
    public long getItemId(int position) {
        // Ids follow position, so after filtering an id points at whichever item now fills that
        // slot.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        // Each position is a separate view type, so a holder is reused only for the position it
        // was created for.
        return position;
    }

    public JSONObject getItemAt(final int position) throws JSONException {
        // Throws JSONException for a non-object entry or a position out of range.
        return mArrayList.getJSONObject(position);
    }


    /**
     * Each call creates a new Filter; matching runs off the main thread, and publishing runs on
     * the main thread.
     */
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                String charString = constraint.toString();
                if (charString.isEmpty()) {
                    // An empty query publishes the original array object.
                    results.values = jArry;
                } else {
                    JSONArray filteredList = new JSONArray();
                    JSONObject itemObj;
                    for (int i=0; i<jArry.length();i++) {
                       try {
                            itemObj = jArry.getJSONObject(i);
                            // Case-insensitive substring test on item_nm, so "MANGO" matches "Raw
                            // mango"; entries lacking item_nm are skipped by the catch.
                            if (itemObj.getString("item_nm").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(itemObj);
                            }
                        } catch (JSONException e) {
                          e.printStackTrace();
                        }
                    }
                    results.values = filteredList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list and redraws every row at once.
                mArrayList = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }



}
