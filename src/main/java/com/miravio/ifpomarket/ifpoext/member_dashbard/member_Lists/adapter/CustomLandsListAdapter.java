/*
 * Shows land rows, each a map of strings, in a RecyclerView and filters them by a search text.
 * landList is what gets bound and counted. mFilteredList is a copy of the starting rows that every
 * filter pass scans, so clearing the query brings back the full set. Each published result
 * replaces landList, and getItemAt and getList then work on that narrowed list.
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

public class CustomLandsListAdapter extends RecyclerView.Adapter<CustomLandsListAdapter.MyViewHolder> {
    /**
     * Displayed list. It starts as the caller's list object and is replaced by each published
     * filter result.
     */
    private List<HashMap<String, String>> landList;
    /**
     * Holds the full starting rows, copied once at construction. Rows the caller adds to its own
     * list later do not reach it, but the maps themselves are shared.
     */
    private List<HashMap<String, String>> mFilteredList;
    /**
     * Scratch holders overwritten on every bind; they only reflect the most recently bound row.
     */
    private HashMap<String, String> rowData;
    private JSONObject jObj;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView loc;
        private TextView area;
        private TextView type_land;

        public MyViewHolder(View view) {
            super(view);

            loc = view.findViewById(R.id.loc);
            area = view.findViewById(R.id.area);
            type_land = view.findViewById(R.id.type_land);
        }
    }

    public CustomLandsListAdapter(List<HashMap<String, String>> postLandList) {
        this.landList = postLandList;
        mFilteredList = new ArrayList<>();
        mFilteredList.addAll(landList);
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_land_item, parent, false);
        return new MyViewHolder(itemView);
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {

        rowData = landList.get(position);
        // Wrapping the row map in a JSONObject lets the shared Util helper read each field by its
        // key.
        jObj = new JSONObject(rowData);
        holder.loc.setText(Util.getjObjFieldStr(jObj, "loc"));
        // acre takes precedence: a row with both keys shows acre, and area is used only when acre
        // is absent.
        if (rowData.containsKey("acre")) {
            holder.area.setText(Util.getjObjFieldStr(jObj, "acre"));
        } else if (rowData.containsKey("area")) {
            holder.area.setText(Util.getjObjFieldStr(jObj, "area"));
        }
        holder.type_land.setText(Util.getjObjFieldStr(jObj, "lnd_typ"));
    }


    public int getItemCount() {
        return landList.size();
    }


    public HashMap<String, String> getItemAt(int position) {
        return landList.get(position);
    }


    public List<HashMap<String, String>> getList() {
        // After filtering, this returns the narrowed list, not the full set.
        return this.landList;
    }

    public Filter getFilter() {
        return new Filter() {

            protected FilterResults performFiltering(CharSequence charSequence) {

                // Lowercasing makes the match case-insensitive; for example "RED" becomes "red"
                // and matches a lnd_typ of "Red soil".
                String charString = charSequence.toString().toLowerCase();

                List<HashMap<String, String>> result;
                if (charString.isEmpty()) {

                    // An empty query publishes the full snapshot list object itself, not a copy.
                    result = mFilteredList;
                } else {

                    ArrayList<HashMap<String, String>> filteredList = new ArrayList<>();

                    // Each query starts from the full snapshot, not the previous result. Every row
                    // needs non-null loc and lnd_typ values here; area may be absent.
                    for (HashMap<String, String> map : mFilteredList) {

                        // The area test only checks the "area" key. A row that carries acre but no
                        // area can therefore match only on loc or lnd_typ.
                        if (map.get("loc").toLowerCase().contains(charString) || map.get("lnd_typ").toLowerCase().contains(charString) || (map.get("area") != null && map.get("area").toLowerCase().contains(charString))) {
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
                // Android runs this on the UI thread after filtering. Replacing landList before
                // notifying makes counts and bindings use the new list.
                landList = (List<HashMap<String, String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
