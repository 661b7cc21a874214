/*
 * Shows a member's bank rows, each a map of strings, in a RecyclerView and filters them by a
 * search text. The constructor keeps the caller's list without copying, both as the displayed list
 * and as the filter source. Each published filter result replaces only the displayed list. The
 * source stays untouched, so later queries and an empty query work from the full rows.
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

public class CustomMbrBankListAdapter extends RecyclerView.Adapter<CustomMbrBankListAdapter.MyViewHolder> {
    /**
     * Displayed list. It starts as the caller's list object and is replaced by each published
     * filter result.
     */
    private List<HashMap<String, String>> bankList;
    /**
     * Same object as the constructor argument, not copied. Changes the caller makes to that list
     * therefore show up in later filter passes.
     */
    private List<HashMap<String, String>> mArrayList;
    /**
     * Scratch holders overwritten on every bind; they only reflect the most recently bound row.
     */
    private HashMap<String, String> rowData;
    private JSONObject jObj;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView bnk_nm;
        private TextView bnk_brnch;
        private TextView bank_acc;
        private TextView acc_typ;

        public MyViewHolder(View view) {
            super(view);

            bnk_nm = view.findViewById(R.id.bnk_nm);
            bnk_brnch = view.findViewById(R.id.bnk_brnch);
            bank_acc = view.findViewById(R.id.bank_acc);
            acc_typ = view.findViewById(R.id.acc_typ);
        }
    }

    public CustomMbrBankListAdapter(List<HashMap<String, String>> bnkList) {
        this.bankList = bnkList;
        mArrayList = bnkList;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bank_item, parent, false);
        return new MyViewHolder(itemView);
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {
        rowData = bankList.get(position);
        // Wrapping the row map in a JSONObject lets the shared Util helper read each field by its
        // key.
        jObj = new JSONObject(rowData);
        holder.bnk_nm.setText(Util.getjObjFieldStr(jObj, "bnk_nm"));
        holder.bnk_brnch.setText(Util.getjObjFieldStr(jObj, "bnk_brnch"));
        holder.bank_acc.setText(Util.getjObjFieldStr(jObj, "bank_acc"));
        holder.acc_typ.setText(Util.getjObjFieldStr(jObj, "acc_typ"));
    }

    public int getItemCount() {
        return bankList.size();
    }

    public HashMap<String, String> getItemAt(int position) {
        return bankList.get(position);
    }

    public List<HashMap<String, String>> getList() {
        // After filtering, this returns the narrowed list, not the full set.
        return this.bankList;
    }

    public Filter getFilter() {
        return new Filter() {

            protected FilterResults performFiltering(CharSequence charSequence) {

                // Lowercasing the query and fields makes matching case-insensitive; for example
                // "SAV" becomes "sav" and matches an acc_typ of "Savings".
                String charString = charSequence.toString().toLowerCase();

                List<HashMap<String, String>> result;
                if (charString.isEmpty()) {

                    // An empty query publishes the caller's original list object again.
                    result = mArrayList;
                } else {

                    ArrayList<HashMap<String, String>> filteredList = new ArrayList<>();

                    for (HashMap<String, String> map : mArrayList) {

                        // A row matches when any of the four shown fields contains the query. For
                        // example "12" matches a bank_acc of "401203". All four keys must be
                        // non-null in every row, or toLowerCase is called on null.
                        if (map.get("bnk_nm").toLowerCase().contains(charString) || map.get("bank_acc").toLowerCase().contains(charString) || map.get("bnk_brnch").toLowerCase().contains(charString) || map.get("acc_typ").toLowerCase().contains(charString)) {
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
                // Android runs this on the UI thread after filtering. Only bankList changes;
                // mArrayList keeps the full rows for the next query.
                bankList = (List<HashMap<String, String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
