/*
 * Binds sales rows, each a map of string fields, into cards that show quantity with unit, a
 * description, item and category names, and a small calendar card of day, month abbreviation and
 * year derived from the epoch-millisecond updt_ts. Rows come from mFilteredList, which starts as
 * the caller's full list and is replaced by the filter's publishResults before
 * notifyDataSetChanged redraws. A row whose timestamp falls inside the previous row's calendar day
 * hides its calendar card, so runs of same-day rows, in list order, read as one group.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CustomSalesItemListAdapter extends RecyclerView.Adapter<CustomSalesItemListAdapter.MyViewHolder>
        implements Filterable {

    // Full list and the filtered list currently shown in the RecyclerView
    private List<HashMap<String, String>> mFilteredList;
    private List<HashMap<String, String>> mArrayList;


    /**
     * Both fields reference the same list object rather than a copy, so until a filter result is
     * published the shown rows are exactly the caller's list.
     */
    public CustomSalesItemListAdapter(List<HashMap<String, String>> mArrayList) {
        this.mArrayList = mArrayList;
        this.mFilteredList = mArrayList;
    }


    /**
     * Holds one ifpo_row_sales row's views plus the date strings computed for it; those string
     * fields are rewritten on each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView doc_nm, apnt_id, desc;
        CardView  crd;
        private TextView dt;
        private TextView mnth;
        private TextView yr;
        private String itemName;
        View vw, vw_t, vw_b;
        private Date parsedDate;
        private String day;
        private String dateText;
        private String month;
        private String year;
        

        public MyViewHolder(View view) {
            super(view);
  
  
            doc_nm = (TextView) view.findViewById(R.id.doc_nm);
            apnt_id = (TextView) view.findViewById(R.id.apnt_id);
            desc = (TextView) view.findViewById(R.id.desc);
            crd = (CardView) view.findViewById(R.id.crd);
            
            //calendar view
            dt = (TextView) view.findViewById(R.id.cal_date);
            mnth = (TextView) view.findViewById(R.id.cal_month);
            yr = (TextView) view.findViewById(R.id.cal_year);
            
            vw = view.findViewById(R.id.vw);
            vw_t = view.findViewById(R.id.vw_t);
            vw_b = view.findViewById(R.id.vw_b);
            
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives the row layout params, which the bind step casts to MarginLayoutParams.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ifpo_row_sales, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Positions index the filtered list, so both this row and the previous row used in the
        // same-day check come from the shown results.
        final HashMap<String, String> map = mFilteredList.get(position);

        holder.itemName = map.get("item_nm");
        

        
        holder.doc_nm.setText(map.get("qty") + " " + map.get("item_msr_unit"));
        holder.apnt_id.setText(map.get("desc"));
        holder.desc.setText(map.get("item_nm") + " , " + map.get("cat_nm"));
        

        //calendar day & date
       holder. dateText = Util.ConvertToDateHr(Long.parseLong(map.get("updt_ts")));
        // Util.ConvertToDateHr turns the timestamp into text that is parsed back with this
        // pattern, so the two must agree; on a ParseException only the stack trace is printed and
        // parsedDate keeps its earlier value.
        SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        
        try {
            holder.parsedDate = dateformat.parse(holder.dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(holder.parsedDate);
     
        // hide the calendar card when the previous row falls on the same day
        if (position > 0) {
            // Clamps the previous row's timestamp to 00:00:00.000 and 23:59:59.999 of its day in
            // the default time zone. For example, with the previous row at 14:30 and this row at
            // 09:15 on the same day, 09:15 lies between the bounds, so the card is hidden.
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(Long.parseLong(mFilteredList.get(position - 1).get("updt_ts")));
            calendar2.set(Calendar.HOUR_OF_DAY, 0); //set hours to zero
            calendar2.set(Calendar.MINUTE, 0); // set minutes to zero
            calendar2.set(Calendar.SECOND, 0); //set seconds to zero
            calendar2.set(Calendar.MILLISECOND, 0); //set milli seconds to zero
            long startOftheDay = calendar2.getTimeInMillis();
            calendar2.set(Calendar.HOUR_OF_DAY, 23); //set hours to last
            calendar2.set(Calendar.MINUTE, 59); //set minutes to last
            calendar2.set(Calendar.SECOND, 59); //set seconds to last
            calendar2.set(Calendar.MILLISECOND, 999); //set milli seconds to last
            long endOfTheDay = calendar2.getTimeInMillis();

            // Both comparisons are strict, so a timestamp exactly on either bound counts as
            // another day and keeps its card; row 0 skips the check and is never hidden here.
            if ((Long.parseLong(map.get("updt_ts")) < endOfTheDay)
                    && (Long.parseLong(map.get("updt_ts")) > startOftheDay)) {
               
                // GONE removes the card's space, and zeroing vw's margins lets the row sit flush
                // under the previous one.
                holder.crd.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams layoutParams1 =
                        (ViewGroup.MarginLayoutParams) holder.vw.getLayoutParams();
                layoutParams1.setMargins(0, 0, 0, 0);
                holder.vw_t.setVisibility(View.VISIBLE);
               
            } else {
                // A new day shows the card and gives the row's item view a 4 pixel left and 10
                // pixel top margin, since setMargins takes raw pixels.
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                layoutParams.setMargins(4, 10, 0, 0);
                holder.crd.setVisibility(View.VISIBLE);
                holder.vw_t.setVisibility(View.VISIBLE);
               
            }
        }

        // DAY_OF_MONTH is not padded, so the fifth of a month shows 5, not 05.
        holder.day = "" + calendar.get(Calendar.DAY_OF_MONTH);
  
        // Calendar.MONTH counts from zero, hence the +1: MONTH 0 becomes 1 and shows JAN, MONTH 11
        // becomes 12 and shows DEC; the labels are fixed English text, not locale formatted.
        int month = calendar.get(Calendar.MONTH) + 1;
        switch (month) {
            case 1:
                holder.month = "JAN";
                holder.mnth.setText(holder.month);
                break;
            case 2:
                holder.month = "FEB";
                holder.mnth.setText(holder.month);
                break;
            case 3:
                holder.month = "MAR";
                holder.mnth.setText(holder.month);
                break;
            case 4:
                holder.month = "APR";
                holder.mnth.setText(holder.month);
                break;
            case 5:
                holder.month = "MAY";
                holder.mnth.setText(holder.month);
                break;
            case 6:
                holder.month = "JUN";
                holder.mnth.setText(holder.month);
                break;
            case 7:
                holder.month = "JUL";
                holder.mnth.setText(holder.month);
                break;
            case 8:
                holder.month = "AUG";
                holder.mnth.setText(holder.month);
                break;
            case 9:
                holder.month = "SEP";
                holder.mnth.setText(holder.month);
                break;
            case 10:
                holder.month = "OCT";
                holder.mnth.setText(holder.month);
                break;
            case 11:
                holder.month = "NOV";
                holder.mnth.setText(holder.month);
                break;
            case 12:
                holder.month = "DEC";
                holder.mnth.setText(holder.month);
                break;
        }
        holder.dt.setText(holder.day);
        holder.year = "" + calendar.get(Calendar.YEAR);
        holder.yr.setText( holder.year );
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, and RecyclerView reuses holders only within a
        // view type, so a holder is rebound only for the same position.
        return position;
    }


    /**
     * Returns the shown list so callers can map a clicked position to the row this adapter bound.
     */
    public List<HashMap<String, String>> getList() {
        return mFilteredList;
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on the Filter's worker thread and publishResults on the main
        // thread, where mFilteredList is swapped.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                List<HashMap<String, String>> result;

                // An empty query restores the full list by reference.
                if (charString.isEmpty()) {

                    result = mArrayList;
                } else {

                    List<HashMap<String, String>> filteredList = new ArrayList<>();
                    String query = charString.toLowerCase();

                    // Case-insensitive substring match on itm_name, then itm_code; e.g. the query
                    // RiCe becomes rice and matches an itm_name of Brown Rice.
                    for (HashMap<String, String> dynMap : mArrayList) {

                        if (dynMap.get("itm_name").toLowerCase().contains(query) ||
                                dynMap.get("itm_code").toLowerCase().contains(query)) {

                            filteredList.add(dynMap);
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
                // Rebinding every row also reruns the same-day check against each row's new
                // neighbour.
                mFilteredList = (List<HashMap<String, String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
