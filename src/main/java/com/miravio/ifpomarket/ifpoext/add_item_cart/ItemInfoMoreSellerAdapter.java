/*
 * Shows a list of ItemObject rows in a RecyclerView. Each row's JSON gives the customer name, the
 * item and category, the price with its unit, and an image taken from app storage or loaded by
 * Glide from a URL. A row whose _seq_no is found in the MainApplication cart array shows its added
 * control instead of its order control. Tapping either control sends a local broadcast carrying
 * the row's JSON. getFilter narrows the shown list by item name, while the items field keeps the
 * full list for later queries.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.message.ItemObject;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfoMoreSellerAdapter extends RecyclerView.Adapter<ItemInfoMoreSellerAdapter.MultiViewHolder> {

    /**
     * The list that is shown and counted. The filter's publishResults replaces it and getSelected
     * reads it, so both see only the rows that pass the current filter.
     */
    private ArrayList<ItemObject> employees;
    /**
     * The unfiltered list that each filter pass searches. The constructor and setEmployees point
     * it at the same list as employees, and filtering never changes it.
     */
    ArrayList<ItemObject> items = new ArrayList<>();
    private Context context;
    private Activity act;
    private DBUtilities mDb;
    private MainApplication mainApp;

    public ItemInfoMoreSellerAdapter(ArrayList<ItemObject> employees,Activity context,DBUtilities db, MainApplication mainAppPara) {
        this.context = context;
        this.act = context;
        mDb = db;
        mainApp = mainAppPara;
        this.employees = employees;
        this.items = employees;

    }

    /**
     * Replaces both the shown list and the full list with the given one, which drops any active
     * filter, then redraws every row.
     */
    public void setEmployees(ArrayList<ItemObject> employees) {
        ArrayList<ItemObject> EMPTY_LIST = new ArrayList<>();
        this.employees = employees;
        this.items = employees;
        notifyDataSetChanged();
    }



    @Override
    public MultiViewHolder onCreateViewHolder(ViewGroup viewGroup,int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sellere,viewGroup,false);
        return new MultiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MultiViewHolder holder,int i) {

            // A JSONException from bind, for example a row without item_msr_unit, is printed. The
            // rest of that row's binding is skipped, including its image and both click listeners.
            try {

                holder.bind(employees.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }

    }

    @Override
    public int getItemCount() {
        return employees.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Each position gets its own view type, so RecyclerView reuses a holder only for the same
     * position. onCreateViewHolder ignores the type and always inflates the same layout.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    class MultiViewHolder extends RecyclerView.ViewHolder{
        TextView order_item;
        /**
         * Set on every bind and read by the click listeners at click time, so a tap acts on
         * whichever row this holder showed last.
         */
        JSONObject jOBJData;
        File mediaStorageDir;
        TextView items_price;
        TextView order_item_added;
        private TextView name;
        private TextView msg_content;
        private ImageView imageView;
        private RelativeLayout ly_item;
        private Context context;
        TextView sellere_name;

        MultiViewHolder(View view){
            super(view);

            ly_item = view.findViewById(R.id.ly_item);
            name = view.findViewById(R.id.name);
            msg_content = view.findViewById(R.id.msg_content);
            imageView = view.findViewById(R.id.image);
            order_item = view.findViewById(R.id.order_item);
            items_price = view.findViewById(R.id.items_price);
            order_item_added = view.findViewById(R.id.order_item_added);
            sellere_name = view.findViewById(R.id.seller_name);
            context=act;

        }
        void bind(final ItemObject itemsViewSeler) throws JSONException {
            jOBJData = itemsViewSeler.getItemObj();

            String seq_no=Util.parseString(jOBJData,"_seq_no");

            try {
                // Compares this row's _seq_no with each cart entry's _seq_no, ignoring case, and
                // the loop does not stop at the first match. Visibility changes only on a match,
                // so an unmatched row keeps whatever state its views already had. A cart entry
                // without _seq_no throws, and the catch ends the scan at that entry.
                JSONArray jArryCartItem = mainApp.getjArryCartItem();
                if (jArryCartItem.length() > 0) {
                    for (int p = 0; p < jArryCartItem.length(); p++) {

                        JSONObject cartItem = jArryCartItem.getJSONObject(p);
                        String cartSeqNo = cartItem.getString("_seq_no");

                        if (seq_no.equalsIgnoreCase(cartSeqNo)) {
                            order_item.setVisibility(View.GONE);
                            order_item_added.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            name.setText(Util.parseString(jOBJData,"cust_name"));

            sellere_name.setText(Util.parseString(jOBJData,"item_nm") +" , "+Util.parseString(jOBJData,"cat_nm"));
            items_price.setText(Util.parseString(jOBJData,"final_price") +" / "+ jOBJData.getString("item_msr_unit"));

            // A checked row shows the check in place of its image. Otherwise the image is used
            // only when both file_name and med_fname are non-empty. If file_name is set but
            // med_fname is empty, the image view is left unchanged.
            if (itemsViewSeler.isChecked()) {
                imageView.setImageResource(R.drawable.ic_v_check_black);
            } else if (jOBJData.has("file_name") && !jOBJData.getString("file_name").isEmpty()) {

                if (jOBJData.has("med_fname") && !jOBJData.getString("med_fname").isEmpty()) {
                    String med_fname = jOBJData.getString("med_fname");
                    // The local file name is the part after the last slash, e.g.
                    // media/items/abc.jpg gives abc.jpg. With no slash, lastIndexOf returns -1, so
                    // the whole string is used.
                    String file_Name = med_fname.substring(med_fname.lastIndexOf("/")+1);
                    mediaStorageDir = new File(act.getApplicationContext().getFilesDir(),file_Name);

                    // If the file is not in app storage, the placeholder goes on the background
                    // and Glide loads the image from the stored url value followed by med_fname,
                    // caching it on disk.
                    if(!mediaStorageDir.exists()) {
                        imageView.setBackgroundResource(R.drawable.ic_v_no_image);
                        String f_url = DBUtilities.getValue4Key("url") + med_fname;
                        Glide.with(context).load(f_url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

                    }else{
                        imageView.setImageURI(Uri.fromFile(mediaStorageDir));

                    }


                }
            }else {
                imageView.setImageResource(R.drawable.ic_v_no_image);
            }
            order_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Copies item_price into item_prc and sets item_qty to 1 on the row's JSON
                        // itself, then broadcasts that JSON as a string under added. The receiver
                        // handles the add, and the row's two controls are not switched here.
                        String item_prc = Util.parseString(jOBJData, "item_price");
                        jOBJData.put("item_prc", item_prc);
                        jOBJData.put("item_qty", 1);

                        Intent intent = new Intent("ifpo.send.addingrdr.ItemInfoActivity.add");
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

                        // Sends the row's JSON under deleted_itm_obj. As with ordering, the row's
                        // controls are not switched here and change only when a later bind finds
                        // the cart state.
                        Intent intent = new Intent("custom-message");

                        intent.putExtra("deleted_itm_obj", "" + jOBJData);
                        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);

                    }catch( Exception ex){
                        ex.printStackTrace();
                    }
                }
            });


        }
    }

    public ArrayList<ItemObject> getAll() {
        return employees;
    }

    /**
     * Returns the checked rows of the currently shown list in display order. Rows hidden by the
     * filter are left out even when they are checked.
     */
    public ArrayList<ItemObject> getSelected() {
        ArrayList<ItemObject> selectedItems = new ArrayList<>();
        for (int i = 0;i < employees.size();i++) {
                if(employees.get(i).isChecked()) {
                    selectedItems.add(employees.get(i));
                }
            }

        return selectedItems;
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // An empty query returns the full list itself, not a copy. Otherwise a row matches
                // by a case-insensitive substring test on getItemName, e.g. the query AN matches
                // Banana.
                String charString = charSequence.toString();
                ArrayList<ItemObject> filteredList;
                if (charString.isEmpty()) {
                    filteredList = items;
                } else {
                    filteredList = new ArrayList<>();
                    for (ItemObject row : items) {

                        if (row.getItemName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence,FilterResults filterResults) {
                // Only the shown list is swapped. items still holds the full list, so a later,
                // broader query can find the hidden rows again.
                employees = (ArrayList<ItemObject>) filterResults.values;
                notifyDataSetChanged();

            }
        };
    }
}
