/*
 * Shows crop rows, each a map of strings, in a RecyclerView and narrows them by a search text. The
 * constructor keeps the caller's list as both the displayed list and the unfiltered source.
 * Binding and counting read the displayed list. The Filter scans the source and swaps its result
 * into the displayed field, so getItemAt and getList follow whatever the last filter published.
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

public class CustomCropsListAdapter extends RecyclerView.Adapter<CustomCropsListAdapter.MyViewHolder> {
    /**
     * Displayed list. It starts as the caller's list object and is replaced by each published
     * filter result, so item count and positions follow it.
     */
    private List<HashMap<String, String>> caseList;
    /**
     * Same list object as the constructor argument and never reassigned here, so each filter pass
     * starts from the full set rather than narrowing the previous result.
     */
    private List<HashMap<String, String>> mArrayList;
    private List<HashMap<String, String>> mFilteredList;
    /**
     * Scratch holders overwritten on every bind; they only reflect the most recently bound row.
     */
    private HashMap<String, String> rowData;
    private JSONObject jObj;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView crop_type;
        private TextView crop_nm;
        private TextView season;

        public MyViewHolder(View view) {
            super(view);
            crop_type = view.findViewById(R.id.crop_type);
            crop_nm = view.findViewById(R.id.crop_nm);
            season = view.findViewById(R.id.season);
        }
    }

    public CustomCropsListAdapter(List<HashMap<String, String>> cropsList) {
        this.caseList = cropsList;
        this.mArrayList = cropsList;
        // A new list holding the same map objects as the caller's list, so the rows inside are
        // shared.
        mFilteredList = new ArrayList<>();
        mFilteredList.addAll(caseList);
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_crop_item, parent, false);
        return new MyViewHolder(itemView);
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {

        rowData = caseList.get(position);
        // Wrapping the row map in a JSONObject lets the shared Util helper read each field by its
        // key.
        jObj = new JSONObject(rowData);
        holder.crop_type.setText(Util.getjObjFieldStr(jObj, "crp_type"));
        holder.crop_nm.setText(Util.getjObjFieldStr(jObj, "crp_nm"));
        holder.season.setText(Util.getjObjFieldStr(jObj, "crp_sesn"));
    }


    public int getItemCount() {
        return caseList.size();
    }


    public HashMap<String, String> getItemAt(int position) {
        return caseList.get(position);
    }


    /**
     * After filtering, this is the filtered subset rather than the full input.
     */
    public List<HashMap<String, String>> getList() {
        return this.caseList;
    }

    public Filter getFilter() {
        return new Filter() {

            protected FilterResults performFiltering(CharSequence charSequence) {

                // Lowercasing the query and each field makes matching case-insensitive; for
                // example "KHAR" becomes "khar" and matches a crp_sesn of "Kharif".
                String charString = charSequence.toString().toLowerCase();

                List<HashMap<String, String>> result;
                if (charString.isEmpty()) {

                    // An empty query publishes the full source list object itself, not a copy.
                    result = mArrayList;
                } else {

                    ArrayList<HashMap<String, String>> filteredList = new ArrayList<>();

                    for (HashMap<String, String> map : mArrayList) {

                        // Substring match on name, type or season. Every row needs non-null
                        // crp_nm, crp_type and crp_sesn, because get on a missing key returns null
                        // before toLowerCase is called.
                        if (map.get("crp_nm").toLowerCase().contains(charString) || map.get("crp_type").toLowerCase().contains(charString) || map.get("crp_sesn").toLowerCase().contains(charString)) {

                            filteredList.add(map);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }


            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Android runs this on the UI thread after performFiltering finishes on a worker
                // thread. Swapping the list before notifying makes every row rebind against the
                // new list and size.
                caseList = (List<HashMap<String, String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
