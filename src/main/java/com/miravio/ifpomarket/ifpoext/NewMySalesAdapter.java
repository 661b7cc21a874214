/*
 * Shows sales rows in a RecyclerView and narrows them by a text query. Each row is a string map;
 * mArrayList keeps the full list and mFilteredList the rows on screen, and both refer to the same
 * list until the first filter runs. The filter from getFilter builds a new list on a background
 * thread, and publishResults swaps it in on the UI thread and redraws.
 */
package com.miravio.ifpomarket.ifpoext;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NewMySalesAdapter extends RecyclerView.Adapter<NewMySalesAdapter.MyViewHolder> implements Filterable {
    private List<HashMap<String, String>> mArrayList;
    private List<HashMap<String, String>> mFilteredList;

    public NewMySalesAdapter(List<HashMap<String, String>> mArrayList) {
        this.mArrayList = mArrayList;
        this.mFilteredList = mArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int VIEW_TYPE) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ifpo_row_sales, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {

        // Positions index mFilteredList, so after filtering they refer to the shown rows, not the
        // full list.
        HashMap<String, String> map = mFilteredList.get(i);

        holder.str = map.get("item_nm");

        // Quantity and unit are joined by a space, e.g. qty 5 and item_msr_unit kg give 5 kg.
        holder.doc_nm.setText(map.get("qty") + " " + map.get("item_msr_unit"));
        holder.apnt_id.setText(map.get("desc"));
        holder.desc.setText(map.get("item_nm") + " , " + map.get("cat_nm"));

        String updt_dt = map.get("updt_ts");
        // updt_ts must be a decimal number string; Long.parseLong throws for a missing or
        // non-numeric value.
        holder.getDt = Util.ConvertToDateHr(Long.parseLong(updt_dt));

    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Returns the rows now shown, so a position from the view maps to the right row map.
     */
    public List<HashMap<String, String>> getList() {
        return mFilteredList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // The query is lowercased here and each value inside matches, so the comparison
                // ignores case: query Ri becomes ri and matches item_nm Brinjal.
                String charString = charSequence.toString().toLowerCase();
                List<HashMap<String, String>> result;

                if (charString.isEmpty()) {

                    // An empty query restores the full list.
                    result = mArrayList;
                } else {

                    List<HashMap<String, String>> filteredList = new ArrayList<>();

                    for (HashMap<String, String> androidVersion : mArrayList) {

                        // The filter reads the "item_nm" key shown in the row, plus "itm_name" and
                        // "itm_code". A key absent from a row does not match.
                        if (matches(androidVersion.get("item_nm"), charString) ||
                                matches(androidVersion.get("itm_name"), charString) ||
                                matches(androidVersion.get("itm_code"), charString)) {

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
                mFilteredList = (List<HashMap<String, String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean matches(String value, String query) {
        return value != null && value.toLowerCase().contains(query);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView only reuses a
        // holder for the same position.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView doc_nm, apnt_id, desc, mnth, yr, dt;
        private Date parse;
        private String str, date, month, year, getDt;
        CardView crd;
        View vw, vw_t, vw_b;

        public MyViewHolder(View view) {
            super(view);

            doc_nm = (TextView) view.findViewById(R.id.doc_nm);
            apnt_id = (TextView) view.findViewById(R.id.apnt_id);
            desc = (TextView) view.findViewById(R.id.desc);
            crd = (CardView) view.findViewById(R.id.crd);
            dt = (TextView) view.findViewById(R.id.cal_date);
            mnth = (TextView) view.findViewById(R.id.cal_month);
            yr = (TextView) view.findViewById(R.id.cal_year);
            vw = view.findViewById(R.id.vw);
            vw_t = view.findViewById(R.id.vw_t);
            vw_b = view.findViewById(R.id.vw_b);

        }
    }
}
