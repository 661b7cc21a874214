/*
 * Shows a list of asset records, each a map of string fields, in a RecyclerView and lets a search
 * string narrow it. The constructor keeps the full list and a copy, and the copy is what is
 * displayed. Binding reads the displayed list by position, and the filter rebuilds the displayed
 * list from the full one and then asks the view to redraw. Each row shows the asset name, the
 * asset number, a calendar-style day, month and year taken from the update timestamp, and a
 * coloured letter badge.
 */
package com.miravio.ifpomarket.ifpoext.assets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CustomAssetsListAdapter extends RecyclerView.Adapter<CustomAssetsListAdapter.MyViewHolder> implements Filterable {
    /**
     * Full, unfiltered list as passed in; the filter always searches this one.
     */
    private List<HashMap<String, String>> mArrayList;
    /**
     * Rows currently shown; binding, counting and getItemAt all index this list, not mArrayList.
     */
    private List<HashMap<String, String>> mFilteredList;

    public CustomAssetsListAdapter(List<HashMap<String, String>> arrayList) {
        mArrayList = arrayList;
        // Starts as a separate list holding the same map objects, so every row shows until a
        // filter result is published.
        mFilteredList = new ArrayList<>();
        mFilteredList.addAll(mArrayList);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Every row uses the same layout; the RecyclerView attaches it itself, hence the false.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_assets_list, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(com.miravio.ifpomarket.ifpoext.assets.adapter.CustomAssetsListAdapter.MyViewHolder holder, int i) {
        // Position i refers to the filtered list, so after a search it matches what is on screen.
        HashMap<String, String> map = mFilteredList.get(i);
        holder.str = map.get("asset_nm");

        holder.asset_nm.setText(holder.str);
        holder.asset_type.setText(map.get("asset_no"));

        // The "updt_ts" value is parsed as a long and turned into text by Util, and that text is
        // parsed back with the pattern below, so it has to be in day-month-year hour:minute:second
        // form for the parse to succeed.
        holder.getDt = Util.ConvertToDateHr(Long.parseLong(map.get("updt_ts")));
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        try {
            // On a ParseException the trace is printed and holder.parse keeps whatever value it
            // held before.
            holder.parse = formatter.parse(holder.getDt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(holder.parse);

        // Day of month without padding, for example 5 rather than 05.
        holder.date = "" + cal.get(Calendar.DATE);

        // Calendar months start at 0, so adding one gives 1 to 12; a March date gives 2, becomes 3
        // and shows "MAR".
        int mnt = cal.get(Calendar.MONTH);
        int mnt1 = mnt + 1;

        switch (mnt1) {
            case 1:
                holder.mnth.setText("JAN");
                break;
            case 2:
                holder.mnth.setText("FEB");
                break;
            case 3:
                holder.mnth.setText("MAR");
                break;
            case 4:
                holder.mnth.setText("APR");
                break;
            case 5:
                holder.mnth.setText("MAY");
                break;
            case 6:
                holder.mnth.setText("JUN");
                break;
            case 7:
                //SET MONTH FOR 7
                holder.mnth.setText("JUL");
                break;
            case 8:
                //SET MONTH FOR 8
                holder.mnth.setText("AUG");
                break;
            case 9:
                //SET MONTH FOR 9
                holder.mnth.setText("SEP");
                break;
            case 10:
                //SET MONTH FOR 10
                holder.mnth.setText("OCT");
                break;
            case 11:
                //SET MONTH FOR 11
                holder.mnth.setText("NOV");
                break;
            case 12:
                //SET MONTH FOR 12
                holder.mnth.setText("DEC");
                break;
        }

        holder.dt.setText(holder.date);
        holder.yr.setText("" + cal.get(Calendar.YEAR));

        // A null or empty name skips the badge, leaving its text and colour as they were on this
        // recycled view.
        if (holder.str != null && holder.str.length() > 0) {
            // first letter of the asset name, uppercased, picks the badge colour
            Character ch = Character.toUpperCase(holder.str.toCharArray()[0]);
            // The four groups together cover all 26 letters; any other first character, such as a
            // digit, sets no background. For example, "Crane" gives 'C' and a gray badge.
            if (ch == 'A' || ch == 'D' || ch == 'G' || ch == 'J' || ch == 'M' || ch == 'P' || ch == 'S') {
                holder.image.setBackgroundResource(R.drawable.bg_n_green);
            } else if (ch == 'B' || ch == 'E' || ch == 'H' || ch == 'K' || ch == 'T' || ch == 'W' || ch == 'Z') {
                holder.image.setBackgroundResource(R.drawable.bg_n_red);
            } else if (ch == 'C' || ch == 'F' || ch == 'O' || ch == 'R' || ch == 'U' || ch == 'X') {
                holder.image.setBackgroundResource(R.drawable.bg_n_gray);
            } else if (ch == 'N' || ch == 'Q' || ch == 'I' || ch == 'L' || ch == 'V' || ch == 'Y') {
                holder.image.setBackgroundResource(R.drawable.bg_n_orange);
            }
            // The badge text is the uppercased first character, whichever group it fell into.
            holder.image.setText(ch + "");
        }

    }

    @Override
    public int getItemCount() {
        // The count follows the filtered list, so the RecyclerView asks only for positions that
        // exist in it.
        return mFilteredList.size();
    }


    /**
     * Takes a filtered-list position, the same one the RecyclerView reports for a row.
     */
    public HashMap<String, String> getItemAt(int position) {
        return mFilteredList.get(position);
    }

    /**
     * Returns the displayed list itself, not a copy, so changes to it affect what the adapter
     * shows.
     */
    public List<HashMap<String, String>> getList() {
        return mFilteredList;
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering off the UI thread and then publishResults on it, so the
        // search only reads mArrayList and only publishResults replaces mFilteredList.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // The query and the searched fields are both lowercased, so matching ignores case:
                // "pump" matches a name "Water Pump".
                String charString = charSequence.toString().toLowerCase();

                List<HashMap<String, String>> result;
                if (charString.isEmpty()) {

                    // An empty query hands back mArrayList itself, so afterwards the displayed
                    // list and the full list are the same object.
                    result = mArrayList;
                } else {

                    List<HashMap<String, String>> filteredList = new ArrayList<>();

                    for (HashMap<String, String> map : mArrayList) {

                        // A row matches when its "asset_type" or its "asset_nm" contains the query
                        // anywhere; matches keep their original order.
                        if (map.get("asset_type").toLowerCase().contains(charString) || map.get("asset_nm").toLowerCase().contains(charString)) {

                            filteredList.add(map);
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

                // Swaps in the new list and redraws every row, since the set of rows can change in
                // any way.
                mFilteredList = (List<HashMap<String, String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Holds the views of one row plus scratch values that are reused on each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder  {
        private TextView image;
        private TextView asset_type;
        private TextView asset_nm;
        private TextView brand;
        TextView amPm, hr, min, dt, mnth, yr;
        private Date parse;
        private String date,getDt;
        private String str;

        public MyViewHolder(View view) {
            super(view);

            image = (TextView) view.findViewById(R.id.image);
            asset_type = (TextView) view.findViewById(R.id.asset_type);
            asset_nm = (TextView) view.findViewById(R.id.asset_nm);
            View tv_sta = view.findViewById(R.id.tv_sta);
            // The status label in the shared row layout is hidden for every row of this list.
            tv_sta.setVisibility(View.GONE);

            dt = (TextView) view.findViewById(R.id.cal_date);
            mnth = (TextView) view.findViewById(R.id.cal_month);
            yr = (TextView) view.findViewById(R.id.cal_year);
        }
    }

}
