/*
 * Shows client records held as JSON objects in a RecyclerView, one row per object with the company
 * name, the address and a thumbnail. Rows are bound from the currently shown array. The
 * constructor's array is kept aside so the search filter always matches against the full list and
 * then swaps the shown array for its result. A thumbnail is read from the app's files directory
 * when a file with the same base name exists there; otherwise a placeholder is shown and the image
 * is handed to Util.downloadImage.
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

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomClientListAdapter extends RecyclerView.Adapter<CustomClientListAdapter.MyViewHolder> {

    private DBUtilities db;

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
     * The array the rows are bound from; the filter replaces it, so positions given to
     * onBindViewHolder and getItemAt refer to the filtered list.
     */
    private JSONArray jArry;
    private Context context;
    private Activity act;

    /**
     * The unfiltered list from the constructor; every search starts from it, and an empty query
     * restores it.
     */
    JSONArray items;

    MainApplication mainApp;

    private DBUtilities mDb;

    public CustomClientListAdapter(JSONArray jArry, DBUtilities db, MainApplication mainApp, Activity act) {
        this.jArry = jArry;
        this.items = jArry;
        this.mDb = db;
        this.act = act;
        this.context = act;
        this.mainApp = mainApp;
    }

    @Override
    public CustomClientListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client_row, parent, false);

        return new CustomClientListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomClientListAdapter.MyViewHolder holder, final int position) {
        try {
            // A missing cmpny_nm throws here, and the catch below then skips the rest of this
            // row's binding.
            JSONObject obj = jArry.getJSONObject(position);
            holder.name.setText(obj.getString("cmpny_nm"));

            Util.parseJSONObject(obj, "dvc_dtls");

            holder.content.setText(Util.parseString(obj, "address"));

            // Without a non-empty file_name the placeholder is shown. With one, url_thumb_fname
            // takes precedence over thumb_fname, and if both are empty the image view is left
            // unchanged.
            if (obj.has("file_name") && !obj.getString("file_name").isEmpty()) {

                if (obj.has("url_thumb_fname") && !obj.getString("url_thumb_fname").isEmpty()) {
                    String item = obj.getString("url_thumb_fname");
                    // The local file name is the text after the last slash, so
                    // "media/thumb/a1.jpg" gives "a1.jpg"; a value with no slash gives lastIndexOf
                    // -1, so the whole string is used.
                    String str = item.substring(item.lastIndexOf("/") + 1);
                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), str);

                    // The placeholder is set first so the row shows something until the download
                    // completes.
                    if (!holder.mediaStorageDir.exists()) {

                        holder.dp.setImageResource(R.drawable.ic_v_new_client_black);

                        Util u = new Util();
                        // url_thumb_fname is passed as stored, without the "url" prefix that the
                        // thumb_fname branch puts in front.
                        u.downloadImage(item, holder.dp, act, str);

                    } else {
                        Uri myUri = Uri.fromFile(holder.mediaStorageDir);
                        holder.dp.setImageURI(myUri);
                    }

                } else if (obj.has("thumb_fname") && !obj.getString("thumb_fname").isEmpty()) {
                    String item = obj.getString("thumb_fname");
                    String str = item.substring(item.lastIndexOf("/") + 1);
                    holder.mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), str);

                    if (!holder.mediaStorageDir.exists()) {

                        holder.dp.setImageResource(R.drawable.ic_v_new_client_black);

                        Util u = new Util();
                        // thumb_fname gets the value stored under the "url" key put in front,
                        // while str keeps the bare base name used for the local file.
                        item = DBUtilities.getValue4Key("url") + item;
                        u.downloadImage(item, holder.dp, act, str);
                    } else {
                        Uri myUri = Uri.fromFile(holder.mediaStorageDir);
                        holder.dp.setImageURI(myUri);
                    }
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
        // Counts the shown array, so the count shrinks while a search is active.
        return jArry.length();
    }

    public JSONArray getList() {
        return jArry;
    }

    public HashMap<String, String> getItemAt(int pos) throws JSONException {
        // Copies the row at pos of the shown array into a map via Util.toMap; a position past the
        // end throws JSONException.
        return Util.toMap(jArry.getJSONObject(pos));
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids follow positions and change when the filter drops rows.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Each position gets its own view type, so RecyclerView only reuses a holder for a row at
        // the same position.
        return i;
    }

    public Filter getFilter() {
        return new Filter() {


            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // performFiltering runs on a worker thread; publishResults below runs on the UI
                // thread and is where the shown array is swapped.
                String charString = charSequence.toString();
                JSONArray result;

                // An empty query returns the full list itself, not a copy.
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < items.length(); i++) {
                        try {
                            // A row whose cmpny_nm is missing throws, is logged and left out.
                            // Matching is a case-insensitive substring test, so "IND" matches
                            // "Windmill".
                            JSONObject jsonObject = items.getJSONObject(i);
                            // name match condition
                            if (jsonObject.getString("cmpny_nm").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(jsonObject);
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
                // Replacing the shown array and calling notifyDataSetChanged redraws every row
                // from the result.
                jArry = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
