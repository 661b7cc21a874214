/*
 * A RecyclerView adapter that lists item-master rows held as string maps, with a case-insensitive
 * filter on item name. The constructor keeps the given list as the source and copies it into the
 * displayed list. The filter builds a new displayed list from the source and publishes it, and
 * binding, counting, getItemAt and getList all read the displayed list. Each row shows name, code,
 * category, unit and quantity, plus a coloured badge with the name's first letter.
 */
package com.miravio.ifpomarket.ifpoext;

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

public class CustomItemMasterListAdapter extends RecyclerView.Adapter<CustomItemMasterListAdapter.MyViewHolder> implements Filterable {
    /**
     * This is the source list, which the filter reads and this class never modifies.
     */
    private List<HashMap<String, String>> mArrayList;
    /**
     * The displayed list starts as a copy; after an empty query it becomes the same object as
     * mArrayList.
     */
    private List<HashMap<String, String>> mFilteredList;
    public CustomItemMasterListAdapter(List<HashMap<String, String>> arrayList) {
        mArrayList = arrayList;
        mFilteredList = new ArrayList<>();
        // Because this is a copy, later changes to the passed list are not shown until a filter
        // runs.
        mFilteredList.addAll(arrayList);
    }
    @Override
    public CustomItemMasterListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).inflate(R.layout.row_stock_list, parent, false);

        return new CustomItemMasterListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomItemMasterListAdapter.MyViewHolder holder, int position) {
        HashMap<String, String> rowData = mFilteredList.get(position);
        holder.str=rowData.get("item_nm");
        holder.itm_name.setText(holder.str);
        // For example, code "A12" is shown as "# A12", and a missing key gives "# null".
        holder.itm_code.setText( String.format("# %s",rowData.get("item_code")));
        holder.itm_cat.setText(rowData.get("cat_nm"));
        holder.itm_unit.setText(rowData.get("item_msr_unit"));
        holder.itm_qty.setText(rowData.get("qty"));
        // Initial-letter badge, coloured by the first letter of the item name
        if (holder.str != null && holder.str.length() > 0) {
            char first_chr = Character.toUpperCase(holder.str.toCharArray()[0]);
            // The letters are split into four colour groups. For example, "apple" gives 'A' and
            // green, and "kiwi" gives 'K' and red. A digit or symbol matches no branch, so the
            // recycled view keeps its earlier background.
            if (first_chr == 'A' || first_chr == 'D' || first_chr == 'G' || first_chr == 'J' ||
                    first_chr == 'M' || first_chr == 'P' || first_chr == 'S'
            ) {
                holder.image.setBackgroundResource(R.drawable.bg_n_green);
            } else if (first_chr == 'B' || first_chr == 'E' || first_chr == 'H' || first_chr == 'K' ||
                    first_chr == 'T' || first_chr == 'W' || first_chr == 'Z'
            ) {
                holder.image.setBackgroundResource(R.drawable.bg_n_red);
            } else if (first_chr == 'C' || first_chr == 'F' || first_chr == 'O' || first_chr == 'R' ||
                    first_chr == 'U' || first_chr == 'X'
            ) {
                holder.image.setBackgroundResource(R.drawable.bg_n_gray);
            } else if (first_chr == 'N' || first_chr == 'Q' || first_chr == 'I' || first_chr == 'L' ||
                    first_chr == 'V' || first_chr == 'Y'
            ) {
                holder.image.setBackgroundResource(R.drawable.bg_n_orange);
            }
            // The letter is set for any non-empty name, even when no colour branch matched.
            holder.image.setText(String.format("%s",first_chr));
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }
    /**
     * The index is into the displayed list, so it matches on-screen positions after filtering.
     */
    public HashMap<String, String> getItemAt(int index){
        return mFilteredList.get(index);
    }

    /**
     * This returns the live displayed list, not a copy.
     */
    public List<HashMap<String, String>> getList(){
        return this.mFilteredList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<HashMap<String, String>> result;

                // An empty query brings back the full source list.
                if (charString.isEmpty()) {
                    result =  mArrayList;
                } else {
                    List<HashMap<String, String>> filteredList = new ArrayList<>();


                    for (HashMap<String, String> androidVersion : mArrayList) {
                        // This is a substring match with both sides lower-cased; for example,
                        // "ric" matches "Basmati Rice".
                        if (androidVersion.get("item_nm").toLowerCase().contains(charString.toLowerCase()))
                        {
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
                // The displayed list is swapped, then the whole list is redrawn.
                mFilteredList = (List<HashMap<String, String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView image,itm_name,itm_code,itm_cat,itm_qty,itm_unit;
         private String str;
        public MyViewHolder(View view) {
            super(view);
            image = (TextView) view.findViewById(R.id.image);
            itm_name = (TextView) view.findViewById(R.id.itm_name);
            itm_cat = (TextView) view.findViewById(R.id.itm_cat);
            itm_code = (TextView) view.findViewById(R.id.itm_code);
            itm_qty = (TextView) view.findViewById(R.id.itm_qty);
            itm_unit = (TextView) view.findViewById(R.id.itm_unit);
        }
    }
}
