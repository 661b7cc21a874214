/*
 * Shows a list of string-keyed maps as rows in a RecyclerView and filters them by typed text. Each
 * map's "data_tag" picks how the shared row is filled for crops, lands, live stocks or bank
 * accounts: a heading, a subtitle, a tag line and a status chip colored by approval state. The
 * adapter keeps the caller's full list and a separate displayed list; binding, counting and item
 * lookup all read the displayed one. The filter searches the full list and swaps the displayed
 * reference in publishResults before refreshing every row. The first letter of a per-type label
 * picks the color and text of an initial badge.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.added_entry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MyViewHolder> implements Filterable {
    /**
     * The caller's own list, held by reference, so items the caller adds later are searched on the
     * next filter pass; the filter only reads it.
     */
    private List<HashMap<String, String>> mArrayList;

    /**
     * Rows currently on screen; after a filter pass it is either the same object as mArrayList
     * (empty query) or a fresh list of matches.
     */
    private List<HashMap<String, String>> mFilteredList;

    public MemberAdapter(List<HashMap<String, String>> arrayList) {
        mArrayList = arrayList;
        // A new list is built so the displayed list starts as a distinct object holding the same
        // map references as the caller's list.
        mFilteredList = new ArrayList<>();
        mFilteredList.addAll(arrayList);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_node_apr_listab_member, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position indexes the displayed (filtered) list, not the full one.
        final HashMap<String, String> hashMap = mFilteredList.get(position);
        JSONObject jsonObject = new JSONObject();
        // Holders are recycled, so the label, badge background and ly_dmy3 visibility are reset
        // before any branch runs; otherwise a row could keep a previous row's badge color or
        // hidden block.
        holder.label = null;
        holder.image.setBackgroundResource(R.drawable.bg_n_gray);
        holder.itemView.findViewById(R.id.ly_dmy3).setVisibility(View.VISIBLE);
        // Rows without "data_tag" skip all four branches, so only the reset fields above, the date
        // and the badge are updated for them.
        if (hashMap.containsKey("data_tag")){
            // The tag tests ignore case, so "Crops" also matches; the four literals differ, so at
            // most one branch runs.
            if (hashMap.get("data_tag").equalsIgnoreCase("crops")) {
                // Values are concatenated raw, so a missing key shows the text "null" after the
                // prefix.
                holder.tag.setText("Harvest Date : "+hashMap.get("crp_hrvst_dt"));
                holder.label = hashMap.get("crp_nm");
                holder.nm.setText(hashMap.get("crp_type"));
                holder.tranId.setText(hashMap.get("crp_nm"));

                if (hashMap.containsKey("crp_nm")){
                    hashMap.get("crp_nm").isEmpty();
                }
                // Status chip rule, repeated in each branch: "approved" gives green, "rejected"
                // gives red, any other non-empty value is shown as written on orange, and a
                // missing or empty status shows "Pending" on orange; e.g. "APPROVED" stays as
                // typed but turns green.
                if (hashMap.containsKey("status")){
                    if (!hashMap.get("status").isEmpty()){
                        holder.stats.setText(hashMap.get("status"));
                        if (hashMap.get("status").equalsIgnoreCase("approved"))
                            holder.stats.setBackgroundResource(R.drawable.bg_n_green);
                        else if (hashMap.get("status").equalsIgnoreCase("rejected"))
                            holder.stats.setBackgroundResource(R.drawable.bg_n_red);
                        else
                            holder.stats.setBackgroundResource(R.drawable.bg_n_orange);

                    }else {
                        holder.stats.setText("Pending");
                        holder.stats.setBackgroundResource(R.drawable.bg_n_orange);
                    }
                }else {
                    holder.stats.setText("Pending");
                    holder.stats.setBackgroundResource(R.drawable.bg_n_orange);
                }
            }
            // For lands the location is both the heading and the badge label, and the acre value
            // is shown with an "Acre." suffix, e.g. "Area : 2.5 Acre.".
            if (hashMap.get("data_tag").equalsIgnoreCase("lands")){
                holder.tag.setText("Area : "+ hashMap.get("acre") + " "+ "Acre.");
                holder.label = hashMap.get("loc");
                holder.nm.setText(hashMap.get("lnd_typ"));
                holder.tranId.setText(hashMap.get("loc"));

                // The short-circuit || keeps isEmpty from being called when the key is absent and
                // get would return null.
                if (!hashMap.containsKey("lnd_typ") || hashMap.get("lnd_typ").isEmpty()){
                    holder.itemView.findViewById(R.id.ly_dmy3).setVisibility(View.GONE);
                }
                if (hashMap.containsKey("status")){
                    if (!hashMap.get("status").isEmpty()){
                        holder.stats.setText(hashMap.get("status"));
                        if (hashMap.get("status").equalsIgnoreCase("approved"))
                            holder.stats.setBackgroundResource(R.drawable.bg_n_green);
                        else if (hashMap.get("status").equalsIgnoreCase("rejected"))
                            holder.stats.setBackgroundResource(R.drawable.bg_n_red);
                        else
                            holder.stats.setBackgroundResource(R.drawable.bg_n_orange);

                    }else {
                        holder.stats.setText("Pending");
                        holder.stats.setBackgroundResource(R.drawable.bg_n_orange);
                    }
                }else {
                    holder.stats.setText("Pending");
                    holder.stats.setBackgroundResource(R.drawable.bg_n_orange);
                }
            }
            // Live stock rows use the animal name as heading and badge label and show the quantity
            // in the tag line.
            if (hashMap.get("data_tag").equalsIgnoreCase("live_stocks")){
                holder.tag.setText("Qty : "+ hashMap.get("animal_quantity"));
                holder.label = hashMap.get("anml_nm");
                holder.nm.setText(hashMap.get("livestock_category") );
                holder.tranId.setText(hashMap.get("anml_nm"));

                // In this branch the hide test looks at the animal name, not the category shown in
                // nm.
                if (!hashMap.containsKey("anml_nm") || hashMap.get("anml_nm").isEmpty()){
                    holder.itemView.findViewById(R.id.ly_dmy3).setVisibility(View.GONE);
                }
                if (hashMap.containsKey("status")){
                    if (!hashMap.get("status").isEmpty()){
                        holder.stats.setText(hashMap.get("status"));
                        if (hashMap.get("status").equalsIgnoreCase("approved"))
                            holder.stats.setBackgroundResource(R.drawable.bg_n_green);
                        else if (hashMap.get("status").equalsIgnoreCase("rejected"))
                            holder.stats.setBackgroundResource(R.drawable.bg_n_red);
                        else
                            holder.stats.setBackgroundResource(R.drawable.bg_n_orange);

                    }else {
                        holder.stats.setText("Pending");
                        holder.stats.setBackgroundResource(R.drawable.bg_n_orange);
                    }
                }else {
                    holder.stats.setText("Pending");
                    holder.stats.setBackgroundResource(R.drawable.bg_n_orange);
                }
            }
            // Bank rows show the account number in the tag line, the bank name as heading and
            // badge label, and the branch with a "Branch : " prefix.
            if (hashMap.get("data_tag").equalsIgnoreCase("bank_account")){
                holder.tag.setText("Acc No. : "+hashMap.get("bnk_acc_no"));
                holder.label = hashMap.get("bnk_nm");
                holder.nm.setText("Branch : "+hashMap.get("bnk_brnch_nm"));
                holder.tranId.setText(hashMap.get("bnk_nm"));
                if (!hashMap.containsKey("bnk_nm") || hashMap.get("bnk_nm").isEmpty()){
                    holder.itemView.findViewById(R.id.ly_dmy3).setVisibility(View.GONE);
                }
                if (hashMap.containsKey("status")){
                    if (!hashMap.get("status").isEmpty()){
                        holder.stats.setText(hashMap.get("status"));
                        if (hashMap.get("status").equalsIgnoreCase("approved"))
                            holder.stats.setBackgroundResource(R.drawable.bg_n_green);
                        else if (hashMap.get("status").equalsIgnoreCase("rejected"))
                            holder.stats.setBackgroundResource(R.drawable.bg_n_red);
                        else
                            holder.stats.setBackgroundResource(R.drawable.bg_n_orange);

                    }else {
                        holder.stats.setText("Pending");
                        holder.stats.setBackgroundResource(R.drawable.bg_n_orange);
                    }
                }else {
                    holder.stats.setText("Pending");
                    holder.stats.setBackgroundResource(R.drawable.bg_n_orange);
                }
            }
        }



        // The date is taken from the first present key in the order updt_dt, crt_dt, ts_dt; if
        // none is present the text view is not touched and keeps what it held before.
        if (hashMap.containsKey("updt_dt"))
            holder.date_time.setText(hashMap.get("updt_dt"));
        else if (hashMap.containsKey("crt_dt"))
            holder.date_time.setText(hashMap.get("crt_dt"));
        else if (hashMap.containsKey("ts_dt"))
            holder.date_time.setText(hashMap.get("ts_dt"));

        /**
         *Handle First Character
         */
        if (holder.label != null && holder.label.length() > 0) {
            // Only the first character is used, upper-cased; e.g. label "wheat" gives 'W', a red
            // background and badge text "W".
            Character ch = Character.toUpperCase(holder.label.toCharArray()[0]);
            //A, D, G, J, M, P & S : Green bg
            if (ch == 'A' || ch == 'D' || ch == 'G' || ch == 'J' || ch == 'M' || ch == 'P' || ch == 'S') {
                // Letters in no group below, digits and other symbols keep the gray background set
                // at the start of binding.
                holder.image.setBackgroundResource(R.drawable.bg_n_green);
            }
            //B, E, H, K, T, W & Z : red bg
            else if (ch == 'B' || ch == 'E' || ch == 'H' || ch == 'K' || ch == 'T' || ch == 'W' || ch == 'Z') {
                holder.image.setBackgroundResource(R.drawable.bg_n_red);
            }
            //C, F, O, R, U & X : gray bg
            else if (ch == 'C' || ch == 'F' || ch == 'O' || ch == 'R' || ch == 'U' || ch == 'X') {
                holder.image.setBackgroundResource(R.drawable.bg_n_gray);
            }
            //N, Q, I, L, V, Y : orange bg
            else if (ch == 'N' || ch == 'Q' || ch == 'I' || ch == 'L' || ch == 'V' || ch == 'Y') {
                holder.image.setBackgroundResource(R.drawable.bg_n_orange);
            }

            // The character is shown even when no color group matched, e.g. a label starting with
            // '7' shows "7" on gray.
            holder.image.setText(ch+"");
        } else {
            // A null or empty label leaves a blank badge on the gray background from the reset.
            holder.image.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, so the row count drops while a filter is applied.
        return mFilteredList.size();
    }

    /**
     * Positions refer to displayed rows, so after filtering this returns the filtered entry at
     * that position.
     */
    public HashMap<String, String> getItemAt(int position){
        return mFilteredList.get(position);
    }

    /**
     * Returns the displayed list itself, not a copy; it may be the caller's full list after an
     * empty query.
     */
    public List<HashMap<String, String>> getList(){
        return mFilteredList;
    }
    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; Android's Filter runs performFiltering on a worker
        // thread and publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Matching is a case-insensitive substring test: the query and each searched field
                // are lower-cased with the default locale before contains is checked.
                String charString = charSequence.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();

                if (charString.isEmpty()) {

                    // An empty query restores the full list by reference, with no copy.
                    filterResults.values = mArrayList;
                } else {

                    List<HashMap<String, String>> filteredList = new ArrayList<>();

                    // Each map's searched fields are chosen by the first identifying key it has,
                    // in the order vendr_nm, cust_nm, acc_hldr_nm, crp_nm, loc, anml_nm, bnk_nm;
                    // maps with none of these never match a non-empty query. E.g. query "ric"
                    // matches a crop map whose crp_nm is "Rice".
                    for (HashMap<String, String> androidVersion : mArrayList) {

                        // Once a group's identifying key is present, the other fields it searches
                        // are read with get and toLowerCase, so those fields must also be present
                        // for the pass to complete.
                        if (androidVersion.containsKey("vendr_nm")){
                            if (androidVersion.get("vendr_nm").toLowerCase().contains(charString) ||
                                    androidVersion.get("tran_id").toLowerCase().contains(charString) ||
                                    androidVersion.get("status").toLowerCase().contains(charString) ){
                                filteredList.add(androidVersion);
                            }
                        }else if (androidVersion.containsKey("cust_nm")){
                            if (androidVersion.get("cust_nm").toLowerCase().contains(charString) ||
                                    androidVersion.get("tran_id").toLowerCase().contains(charString) ||
                                    androidVersion.get("status").toLowerCase().contains(charString) ){
                                filteredList.add(androidVersion);
                            }
                        }else if (androidVersion.containsKey("acc_hldr_nm")){
                            // Maps keyed by account holder are searched on holder name, account
                            // number and payment mode.
                            if (androidVersion.get("acc_hldr_nm").toLowerCase().contains(charString) ||
                                    androidVersion.get("acc_no").toLowerCase().contains(charString) ||
                                    androidVersion.get("pay_mode").toLowerCase().contains(charString) ){
                                filteredList.add(androidVersion);
                            }
                        }else if (androidVersion.containsKey("crp_nm")){
                            if (androidVersion.get("crp_nm").toLowerCase().contains(charString) ||
                                    androidVersion.get("crp_type").toLowerCase().contains(charString) ||
                                    androidVersion.get("crp_sesn").toLowerCase().contains(charString)   ){
                                filteredList.add(androidVersion);
                            }
                        }else if (androidVersion.containsKey("loc")){
                            if (androidVersion.get("loc").toLowerCase().contains(charString) ||
                                    androidVersion.get("lnd_typ").toLowerCase().contains(charString)   ){
                                filteredList.add(androidVersion);
                            }
                        }else if (androidVersion.containsKey("anml_nm")){
                            if (androidVersion.get("anml_nm").toLowerCase().contains(charString) ||
                                    androidVersion.get("livestock_category").toLowerCase().contains(charString) ||
                                    androidVersion.get("animal_quantity").toLowerCase().contains(charString)   ){
                                filteredList.add(androidVersion);
                            }
                        }else if (androidVersion.containsKey("bnk_nm")){
                            // Bank maps are searched on five fields, so a query that is part of an
                            // IFSC or MICR code also finds the row.
                            if (androidVersion.get("bnk_nm").toLowerCase().contains(charString) ||
                                    androidVersion.get("bnk_brnch_nm").toLowerCase().contains(charString) ||
                                    androidVersion.get("bnk_acc_no").toLowerCase().contains(charString) ||
                                    androidVersion.get("ifsc_code").toLowerCase().contains(charString) ||
                                    androidVersion.get("micr_code").toLowerCase().contains(charString)   ){
                                filteredList.add(androidVersion);
                            }
                        }

                    }

                    // The filtered list is handed to publishResults, which assigns mFilteredList
                    // on the main thread.
                    filterResults.values = filteredList;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only the reference is replaced; the cast relies on performFiltering always
                // putting a list of maps in values.
                mFilteredList = (List<HashMap<String, String>>) filterResults.values;
                // A full refresh is used because any rows may appear or disappear after a filter
                // pass.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up each child view once per inflated row so binding does not call findViewById for
     * these fields again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView shr_id,stats,  tag, tranId, nm, image;
        private TextView date_time;
        TextView dt, mnth, yr, hr, min, amPm;
        private Date parse;
        /**
         * label carries the per-type badge text from the data_tag branch to the badge logic within
         * a single onBindViewHolder call.
         */
        private String getDt, date, label;

        public MyViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.image);

            shr_id = view.findViewById(R.id.shr_id);
            // shr_id is hidden once at creation; binding never sets or shows it.
            shr_id.setVisibility(View.GONE);
            date_time = view.findViewById(R.id.date_time);

            nm = view.findViewById(R.id.nm);
            stats = view.findViewById(R.id.stats);

            tag = view.findViewById(R.id.tag);
            tranId = view.findViewById(R.id.tran_id);

        }
    }
}
