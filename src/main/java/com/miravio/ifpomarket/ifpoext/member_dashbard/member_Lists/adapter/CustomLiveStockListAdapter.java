/*
 * Shows livestock rows, each a map of strings, in a RecyclerView and filters them by a search
 * text. liveStockList is bound and counted. mFilteredList is a one-time copy of the starting rows
 * that each filter pass scans. A published filter result replaces liveStockList, so getItemAt and
 * getList index the narrowed rows, and an empty query restores the full copy.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CustomLiveStockListAdapter extends RecyclerView.Adapter<CustomLiveStockListAdapter.MyViewHolder> {
    /**
     * Displayed list. It starts as the caller's list object and is replaced by each published
     * filter result.
     */
    private List<HashMap<String, String>> liveStockList;
    /**
     * Full starting rows, copied once at construction, so rows the caller adds to its own list
     * later do not appear in filter results. The maps inside are shared.
     */
    private List<HashMap<String, String>> mFilteredList;
    /**
     * Scratch holders overwritten on every bind; they only reflect the most recently bound row.
     */
    private HashMap<String, String> rowData;
    private JSONObject jObj;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView anml_nm;
        private TextView breed;
        private TextView no_of_anml;
        private TextView poultry_type;
        private TextView cat_nm;

        public MyViewHolder(View view) {
            super(view);

            anml_nm = view.findViewById(R.id.anml_nm);
            breed = view.findViewById(R.id.breed);
            cat_nm = view.findViewById(R.id.cat_nm);
            no_of_anml = view.findViewById(R.id.no_of_anml);
        }
    }

    public CustomLiveStockListAdapter(List<HashMap<String, String>> liveStocks) {
        this.liveStockList = liveStocks;
        mFilteredList = new ArrayList<>();
        mFilteredList.addAll(liveStockList);
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_livestock_item, parent, false);
        return new MyViewHolder(itemView);
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {
        rowData = liveStockList.get(position);
        // Wrapping the row map in a JSONObject lets the shared Util helper read each field by its
        // key.
        jObj = new JSONObject(rowData);
        holder.anml_nm.setText(Util.getjObjFieldStr(jObj, "anml_nm"));
        holder.breed.setText(Util.getjObjFieldStr(jObj, "breed"));
        holder.cat_nm.setText(Util.getjObjFieldStr(jObj, "cat_nm"));
        holder.no_of_anml.setText(Util.getjObjFieldStr(jObj, "no_of_anml"));
    }


    public int getItemCount() {
        return liveStockList.size();
    }


    public HashMap<String, String> getItemAt(int position) {
        return liveStockList.get(position);
    }


    /**
     * After filtering, this returns the narrowed list, not the full set.
     */
    public List<HashMap<String, String>> getList() {
        return this.liveStockList;
    }

    public Filter getFilter() {
        return new Filter() {

            protected FilterResults performFiltering(CharSequence charSequence) {

                // Lowercasing the query and fields makes matching case-insensitive; for example
                // "COW" becomes "cow" and matches an anml_nm of "Cow".
                String charString = charSequence.toString().toLowerCase();
                List<HashMap<String, String>> shown;

                if (charString.isEmpty()) {

                    // An empty query publishes the full copy itself, not a new list.
                    shown = mFilteredList;
                } else {

                    ArrayList<HashMap<String, String>> filteredList = new ArrayList<>();

                    for (HashMap<String, String> map : mFilteredList) {

                        // Only animal name and category are searched; breed and count are shown
                        // but never matched. Each row needs non-null anml_nm and cat_nm here, or
                        // toLowerCase is called on null.
                        if (map.get("anml_nm").toLowerCase().contains(charString) || map.get("cat_nm").toLowerCase().contains(charString)) {
                            filteredList.add(map);
                        }
                    }
                    shown = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }


            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Android runs this on the UI thread after filtering on a worker thread. The list
                // swap must happen before the notify so the rebind sees the new size.
                liveStockList = (List<HashMap<String, String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
