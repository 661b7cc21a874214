/*
 * Adapts a list of string maps, one per livestock record, into RecyclerView rows and filters them
 * by a search text. The constructor keeps the full list and starts a second list, holding what is
 * shown, as a copy of it. Binding, the item count and position lookups all read the shown list.
 * The filter replaces the shown list with the matches and notifies the view. Each row shows the
 * record's name, category and unit, plus a badge with the name's first letter on a coloured
 * background.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetCustomMasterLiveStock extends RecyclerView.Adapter<GetCustomMasterLiveStock.MyViewHolder> implements Filterable {
    /**
     * Full, unfiltered rows; every filter pass searches this list, so an earlier query never
     * narrows a later one.
     */
    private List<HashMap<String,String>>mArrayList;
    /**
     * Rows currently displayed; the positions used by binding, getItemAt and getList all index
     * this list, not the full one.
     */
    private List<HashMap<String,String>>mFilteredList;

    public GetCustomMasterLiveStock(List<HashMap<String, String>> mArrayList) {
        this.mArrayList = mArrayList;
        // Starts as a copy of every row, so the whole list shows until a filter result replaces
        // it.
        this.mFilteredList =  new ArrayList<>();
        this.mFilteredList.addAll(mArrayList);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itm_code,itm_name,itm_cat,itm_qty,itm_unit,image;
        /**
         * Name bound to this row, kept so the badge letter comes from the same value that was
         * displayed.
         */
        private String str;
        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            itm_name = view.findViewById(R.id.itm_name);
            itm_cat = view.findViewById(R.id.itm_cat);
            itm_code = view.findViewById(R.id.itm_code);
            itm_qty = view.findViewById(R.id.itm_qty);
            itm_unit = view.findViewById(R.id.itm_unit);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_stock_list, parent, false);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // A key missing from the map gives null, which TextView shows as empty text.
        final HashMap<String, String> row = mFilteredList.get(position);
        holder.str = row.get("anml_nm");
        holder.itm_name.setText(holder.str);
        holder.itm_cat.setText(row.get("cat_nm"));
        holder.itm_unit.setText(row.get("item_msr_unit"));


        // A null or empty name gets a blank badge on the default background instead, so a recycled
        // row never keeps the previous row's letter.
        if(holder.str!=null && holder.str.length()>0) {
            // Background colour of the initial badge depends on the first letter of the name
            char cr_chr = holder.str.toCharArray()[0];
            cr_chr = Character.toUpperCase(cr_chr);
            // Every letter A–Z falls into exactly one of four colour groups. For example, "goat"
            // gives 'G', a green badge showing "G". Digits and other characters get the layout's
            // default background.
            if(cr_chr == 'A' || cr_chr == 'D' || cr_chr == 'G' || cr_chr == 'J' || cr_chr == 'M'|| cr_chr == 'P' || cr_chr == 'S'){
                holder.image.setBackgroundResource(R.drawable.bg_n_green);
            } else if(cr_chr == 'B' || cr_chr == 'E' || cr_chr == 'H' || cr_chr == 'K' || cr_chr == 'T' || cr_chr == 'W' || cr_chr == 'Z'){
                holder.image.setBackgroundResource(R.drawable.bg_n_red);
            }else if(cr_chr == 'C' || cr_chr == 'F' || cr_chr == 'O' || cr_chr == 'R' || cr_chr == 'U' || cr_chr == 'X'){
                holder.image.setBackgroundResource(R.drawable.bg_n_gray);
            }else if(cr_chr == 'N' || cr_chr == 'Q' || cr_chr == 'I' || cr_chr == 'L' || cr_chr == 'V' || cr_chr == 'Y'){
                holder.image.setBackgroundResource(R.drawable.bg_n_orange);
            }else {
                holder.image.setBackgroundResource(R.drawable.posts_ic_share);
            }
            // The badge shows the upper-cased letter, e.g. "sheep" shows "S".
            holder.image.setText(String.format("%s", cr_chr));
        } else {
            holder.image.setText("");
            holder.image.setBackgroundResource(R.drawable.posts_ic_share);
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }


    /**
     * Reads the shown list, so a position from a tap on a filtered view maps to the row the user
     * saw.
     */
    public HashMap<String, String> getItemAt(int position){
        return mFilteredList.get(position);
    }

    public List<HashMap<String, String>> getList(){
        return mFilteredList;

    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Lower-casing the query and each compared field makes matching case-insensitive:
                // "GO" matches an item_nm of "Goat".
                String charString = charSequence.toString().toLowerCase();
                List<HashMap<String,String>> result;

                // An empty query restores the full list itself rather than a copy.
                if (charString.isEmpty()) {

                    result = mArrayList;
                } else {

                    List<HashMap<String,String>> filteredList = new ArrayList<>();

                    for (HashMap<String,String> androidVersion : mArrayList) {

                        // A row matches when its item_nm or item_code value contains the query
                        // anywhere, e.g. "12" matches code "A120".
                        if (androidVersion.get("item_nm").toLowerCase().contains(charString) ||
                                androidVersion.get("item_code").toLowerCase().contains(charString)) {

                            filteredList.add(androidVersion);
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
                // Runs on the UI thread after filtering; swapping the list and calling
                // notifyDataSetChanged redraws every visible row.
                mFilteredList = (List<HashMap<String,String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


}
