/*
 * Lists organisations held in a JSONArray, each row showing cmpny_nm, address, a distance and a
 * picture. The distance is measured from the lat/lon of the row to the default address found in
 * MainApplication's address list. The picture comes from a matching local file if one exists.
 * Otherwise Glide loads it from a base URL stored under "url" plus the med_fname path. Filtering
 * works as a case-insensitive substring search over name and address, swapping the displayed
 * array.
 */
package com.miravio.ifpomarket.ifpoext.fpolist;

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

public class CustomeFPOListAdapter extends RecyclerView.Adapter<CustomeFPOListAdapter.MyViewHolder> {

    private JSONArray jArry;
    private DBUtilities mDb, db;

    /**
     * Coordinates of the user's default address, held as fields. They are -1 until a default is
     * found, and a later bind with no default entry reuses the last values found.
     */
    double lat2 = -1, long2=-1;

    private Activity act;
    private Context context;
    JSONArray items;
    MainApplication mainApp;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView times;
        public TextView content;
        public ImageView dp;
        File mediaStorageDir;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            content =  view.findViewById(R.id.msg_content);
            times =  view.findViewById(R.id.timestamp);
            dp =  view.findViewById(R.id.image);
        }
    }

    public CustomeFPOListAdapter(JSONArray jArry, DBUtilities mDb, MainApplication mainApp, Activity act) {
        this.jArry = jArry;
        this.items = jArry;
        this.mDb = mDb;
        this.act = act;
        this.context = act;
        this.mainApp = mainApp;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_client_row_new, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {
            final JSONObject jObj = jArry.getJSONObject(position);

            // The -1.0 check below treats a value of -1 as "no location" for this row.
            double tlati = Util.parseDouble(jObj, "lat");
            double tlongi = Util.parseDouble(jObj, "lon");

            JSONArray jArryAddresslist= null;
            try {
                // distance is measured from the user's default address
                jArryAddresslist = mainApp.getjArryAddresslist();
                if (jArryAddresslist!=null){
                    // The loop doesn't break, so if several entries are marked "Yes" the last one
                    // wins.
                    for(int j = 0; j<jArryAddresslist.length(); j++) {
                        JSONObject jObjAddresslist = Util.parseJSONObject(jArryAddresslist, j);
                        if (Util.parseString(jObjAddresslist, "default_address").equalsIgnoreCase("Yes")){
                            lat2  = Util.parseDouble(jObjAddresslist, "lat");
                            long2  = Util.parseDouble(jObjAddresslist, "lon");
                        }
                    }
                }

                String latitude = String.valueOf(tlati);
                String longitude = String.valueOf(tlongi);

                // Both coordinates must be -1 (String.valueOf gives "-1.0") to show the message;
                // if only one is -1, a distance is still computed.
                if(latitude.equalsIgnoreCase("-1.0") && longitude.equalsIgnoreCase("-1.0")){
                    holder.times.setText("Distance Not found");
                }else{
                    String showDistance = Util.showDistance(tlati, tlongi, lat2,long2);
                    holder.times.setText(showDistance);
                }


            }catch (Exception e){
                e.printStackTrace();
            }

            // A missing cmpny_nm is read like the address, so the rest of the row is still bound.
            holder.name.setText(Util.parseString(jObj, "cmpny_nm"));
            holder.content.setText(Util.parseString(jObj, "address"));

            String profilePicUrl = "";

            // A picture is set only when both file_name and med_fname are non-empty. Otherwise
            // the placeholder is shown.
            if (jObj.has("file_name") && !jObj.getString("file_name").isEmpty()) {
                if(jObj.has("med_fname")&&!jObj.getString("med_fname").isEmpty()) {

                    profilePicUrl = jObj.getString("med_fname");

                    // Keeps the text after the last slash, e.g. "media/abc.jpg" gives "abc.jpg";
                    // with no slash, lastIndexOf returns -1, so +1 gives 0 and the whole string is
                    // used.
                    String mediaFileName = profilePicUrl.substring(profilePicUrl.lastIndexOf("/") + 1);
                    // local copy of the picture in the app's files directory
                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), mediaFileName);

                    // A local copy is shown directly, with no network request.
                    if (holder.mediaStorageDir.exists()) {
                        Uri uri = Uri.fromFile(holder.mediaStorageDir);
                        holder.dp.setImageURI(uri);
                    }else {
                        // The placeholder is set first so it shows until Glide finishes. Glide
                        // caches the download in its own disk cache, not at mediaStorageDir.
                        holder.dp.setImageResource(R.drawable.ic_v_new_client_black);
                        Glide.with(context)
                                .load(DBUtilities.getValue4Key("url") + profilePicUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.dp);
                    }

                } else {
                    holder.dp.setImageResource(R.drawable.ic_v_new_client_black);
                }
            }else{
                holder.dp.setImageResource(R.drawable.ic_v_new_client_black);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the displayed, possibly filtered, array.
        return jArry.length();
    }

    public JSONArray getList(){
        return jArry;
    }

    /**
     * Position indexes the displayed array, matching what the user sees.
     */
    public HashMap<String, String> getItemAt(int position) throws JSONException {
        JSONObject jObj = jArry.getJSONObject(position);
        return Util.toMap(jObj);
    }

    public Filter getFilter () {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                JSONArray result;

                if (charString.isEmpty()) {

                    // An empty query restores the full list.
                    result = items;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i =0; i<items.length(); i++){

                        try {

                            JSONObject jObj = items.getJSONObject(i);

                            // A missing cmpny_nm throws and skips the entry; a missing address
                            // does so only when cmpny_nm didn't already match.
                            if (jObj.getString("cmpny_nm").toLowerCase().contains(charString.toLowerCase()) ||
                                    jObj.getString("address").toLowerCase().contains(charString.toLowerCase())) {


                                filteredList.put(jObj);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    result = filteredList;
                }

                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // Replaces the displayed array and redraws every row.
                jArry = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // A unique view type per position means holders are reused only for the same position.
        return position;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

}
