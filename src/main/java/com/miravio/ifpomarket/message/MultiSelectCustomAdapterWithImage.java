/*
 * RecyclerView adapter that lists ItemObject rows with name, category, price, unit and picture. A
 * tap on a row toggles that item's selection, and the order buttons send local broadcasts to add
 * items to or remove them from the cart. Two list references are kept: items, the full list the
 * filter searches, and employees, the list on screen. The filter replaces employees with matches
 * and restores the full list on an empty query. Selection lives in each ItemObject, so getSelected
 * reads the flags from the displayed list. Cart membership is checked at bind time against
 * MainApplication's cart array by "_seq_no".
 */
package com.miravio.ifpomarket.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectCustomAdapterWithImage extends RecyclerView.Adapter<MultiSelectCustomAdapterWithImage.MultiViewHolder> {

    private Context context;
    /**
     * The list on screen, which after filtering is a subset of items. The item count, getAll and
     * getSelected all read it.
     */
    private ArrayList<ItemObject> employees;
    JSONObject jsoncheck = new JSONObject();
    JSONArray jArryCateg = new JSONArray();
    ArrayList<ItemObject> items = new ArrayList<ItemObject>();
    private Activity act;
    private DBUtilities mDb;
    MainApplication mainApp;

    public MultiSelectCustomAdapterWithImage(ArrayList<ItemObject> _employees, Activity ctx, DBUtilities _mDB, MainApplication _mainApp) {
        this.context = ctx;
        act = ctx;
        this.mDb = _mDB;
        this.employees = _employees;
        // The filter searches and restores the full list, items.
        this.items = _employees;
        mainApp = _mainApp;
    }

    /**
     * Replaces both lists, so any active filter result is dropped.
     */
    public void setEmployees(ArrayList<ItemObject> _employees) {
        this.items = _employees;
        this.employees = _employees;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MultiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_row, parent, false);
        return new MultiViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MultiViewHolder holder, int position) {
        try {
            holder.bind(employees.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return employees.size();
    }

    public ArrayList<ItemObject> getAll() {
        return this.employees;
    }

    /**
     * Scans only the displayed list, so checked items hidden by the current filter are not
     * returned.
     */
    public ArrayList<ItemObject> getSelected() {
        ArrayList<ItemObject> selected = new ArrayList<>();
        for (int i = 0; i < employees.size(); i++) {
            if (employees.get(i).isChecked()) {
                selected.add(employees.get(i));
            }
        }
        return selected;
    }

    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread, so
        // employees is swapped only on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                ArrayList<ItemObject> filtered;
                if (charString.isEmpty()) {
                    // An empty query restores the same full-list reference, not a copy.
                    filtered = items;
                } else {
                    ArrayList<ItemObject> itemList = new ArrayList<ItemObject>();
                    for (ItemObject itemObj : items) {
                        // Case-insensitive substring match on "name , category", so "fru" matches
                        // "Apple , Fruit".
                        if (itemObj.getItemName().toLowerCase().contains(charString.toLowerCase()) )
                            itemList.add(itemObj);
                    }
                    filtered = itemList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                employees = (ArrayList<ItemObject>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when filtering reorders rows.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only for the same position.
        return position;
    }

    class MultiViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout ly_item;
        private TextView name;
        private TextView items_price;
        private TextView order_item;
        private TextView order_item_added;
        private TextView msg_content;
        private ImageView imageView;
        JSONObject jOBJData;
        private Context context;
        File mediaStorageDir;

        MultiViewHolder(@NonNull View itemView) {
            super(itemView);
            ly_item = (RelativeLayout) itemView.findViewById(R.id.ly_item);
            name = (TextView) itemView.findViewById(R.id.name);
            order_item = (TextView) itemView.findViewById(R.id.order_item);
            items_price = (TextView) itemView.findViewById(R.id.items_price);
            msg_content=(TextView) itemView.findViewById(R.id.msg_content);
            imageView = itemView.findViewById(R.id.image);
            order_item_added = (TextView) itemView.findViewById(R.id.order_item_added);
            // The activity is kept as the context for Glide loads.
            context = act;
        }

        void bind(ItemObject employee) throws JSONException {
            // Only a checked item gets the check background here. The image code below may still
            // replace that background.
            if (employee.isChecked()) {
                imageView.setBackgroundResource(R.drawable.ic_v_check_black);
            }
            jOBJData = employee.getItemObj();
            String _seq_no = Util.parseString(jOBJData, "_seq_no");
            try {
                // Items already in the cart show the "added" marker instead of the order button
                order_item.setVisibility(View.VISIBLE);
                order_item_added.setVisibility(View.GONE);
                JSONArray jArryCart = mainApp.getjArryCartItem();
                if (jArryCart.length() > 0) {
                    for (int i = 0; i < jArryCart.length(); i++) {
                        JSONObject jsObj = jArryCart.getJSONObject(i);
                        String _id = jsObj.getString("_seq_no");
                        if (_seq_no.equalsIgnoreCase(_id)) {
                            order_item.setVisibility(View.GONE);
                            order_item_added.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Shows price over unit, for example "40 / kg".
            items_price.setText(Util.parseString(jOBJData, "item_price") + " / " + Util.parseString(jOBJData, "item_msr_unit"));
            name.setText(Util.parseString(jOBJData, "item_nm") + " , " + Util.parseString(jOBJData, "cat_nm"));

            // The last path segment of med_fname names a file in the app's internal files
            // directory, so "/img/p/12.jpg" looks for "12.jpg". A local copy is shown directly.
            // Otherwise the placeholder is set and Glide loads the stored "url" plus med_fname
            // with full disk caching.
            if (jOBJData.has("file_name") && !jOBJData.getString("file_name").isEmpty()) {
                if (jOBJData.has("med_fname") && !jOBJData.getString("med_fname").isEmpty()) {
                    String med_fname = jOBJData.getString("med_fname");
                    String photo_file = med_fname.substring(med_fname.lastIndexOf("/") + 1);
                    mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), photo_file);
                    if (!mediaStorageDir.exists()) {
                        imageView.setBackgroundResource(R.drawable.ic_v_no_image);
                        String ifpoimagesURL = mDb.getValue4Key("url");
                        String photo_file_url = ifpoimagesURL + med_fname;
                        Glide.with(context)
                                .load(photo_file_url)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    } else {

                        imageView.setImageURI(Uri.fromFile(mediaStorageDir));
                    }
                }
            } else
                imageView.setBackgroundResource(R.drawable.ic_v_no_image);
            ly_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag lives in the shared ItemObject, so getSelected sees the change
                    // without a rebind.
                    employee.setChecked(
                            !employee.isChecked()
                    );
                    if (employee.isChecked()) {
                        imageView.setBackgroundResource(R.drawable.ic_v_check_black);
                    } else {
                        // Unchecking redraws the picture with the same local-or-remote rule as
                        // bind.
                        imageView.setBackgroundResource(R.drawable.ic_v_no_image);
                        try {
                            if (jOBJData.has("file_name") && !jOBJData.getString("file_name").isEmpty()) {
                                if (jOBJData.has("med_fname") && !jOBJData.getString("med_fname").isEmpty()) {
                                    String med_fname = jOBJData.getString("med_fname");
                                    String photo_file = med_fname.substring(med_fname.lastIndexOf("/") + 1);

                                    mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), photo_file);
                                    if (!mediaStorageDir.exists()) {
                                        imageView.setBackgroundResource(R.drawable.ic_v_no_image);
                                        Glide.with(context)
                                                .load(mDb.getValue4Key("url") + med_fname)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(imageView);
                                    } else {

                                        imageView.setImageURI(Uri.fromFile(mediaStorageDir));
                                    }
                                }
                            } else
                                imageView.setBackgroundResource(R.drawable.ic_v_no_image);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            order_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String items_prc = Util.parseString(jOBJData, "item_price");
                        // Changes the item's own JSON record, adding the price as "item_prc" and a
                        // quantity of 1, before its text is broadcast. The button swap appears
                        // only on the next bind.
                        jOBJData.put("item_prc", items_prc);
                        jOBJData.put("item_qty", 1);
                        Intent intent = new Intent("item_added");
                        intent.putExtra("added", "" + jOBJData);
                        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
            order_item_added.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Sends the item's JSON text under "deleted_itm_obj" on the
                        // "custom-message" local action for a removal receiver.
                        Intent intent = new Intent("custom-message");
                        intent.putExtra("deleted_itm_obj", "" + jOBJData);
                        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }
}
