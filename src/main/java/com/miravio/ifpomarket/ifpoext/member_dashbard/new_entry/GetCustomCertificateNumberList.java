/*
 * Binds a list of certificate rows, each a map of string fields, to a RecyclerView with text
 * search. The constructor copies the rows into the displayed list. The filter replaces that list
 * with the rows whose type or type id contains the query. getItemCount, getItemAt and getList all
 * read the displayed list, so positions match the rows on screen. Each bound row gets a letter
 * badge whose colour depends on the first letter of the certificate type.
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

public class GetCustomCertificateNumberList extends RecyclerView.Adapter<GetCustomCertificateNumberList.MyViewHolder> implements Filterable {

    /**
     * Full list as passed in; the filter always searches this one.
     */
    private List<HashMap<String, String>> mArrayList;
    /**
     * Rows shown now; starts as a copy of the full list and is replaced by each filter result.
     */
    private List<HashMap<String, String>> mFilteredList;

    public GetCustomCertificateNumberList(List<HashMap<String, String>> mArrayList) {
        this.mArrayList = mArrayList;
        mFilteredList = new ArrayList<>();
        mFilteredList.addAll(mArrayList);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_stock_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int pos) {
        HashMap<String, String> map = mFilteredList.get(pos);
        // Kept on the holder, which is reused for other rows as the list scrolls.
        holder.certificateType = map.get("certificate_typ");
        holder.itm_name.setText(holder.certificateType);
        holder.itm_code.setText(String.format("# %s", map.get("certific_typ_id")));
        holder.itm_cat.setText(map.get("cat_nm"));
        holder.itm_unit.setText(map.get("item_msr_unit"));
        holder.itm_qty.setText(map.get("item_qty"));

        // Reset on every bind because holders are recycled; otherwise a row with no type would
        // keep an earlier row's badge.
        holder.image.setText("");
        holder.image.setBackgroundResource(R.drawable.posts_ic_share);
        if(holder.certificateType != null && holder.certificateType.length() > 0){
            char[] strCHR = holder.certificateType.toCharArray();
            // Example: "organic" gives 'O', a gray background and badge text "O". Every letter A
            // to Z falls into one of the four groups below; any other first character keeps the
            // default background but is still shown.
            char c = Character.toUpperCase(strCHR[0]);
            // Background colour is picked by the first letter
            switch (c){
                case 'A':
                case 'D':
                case 'G':
                case 'J':
                case 'M':
                case 'P':
                case 'S':
                    holder.image.setBackgroundResource(R.drawable.bg_n_green);
                    break;

                case 'B':
                case 'E':
                case 'H':
                case 'K':
                case 'T':
                case 'W':
                case 'Z':
                    holder.image.setBackgroundResource(R.drawable.bg_n_red);
                    break;

                case 'C':
                case 'F':
                case 'O':
                case 'R':
                case 'U':
                case 'X':
                    holder.image.setBackgroundResource(R.drawable.bg_n_gray);
                    break;

                case 'N':
                case 'Q':
                case 'I':
                case 'L':
                case 'V':
                case 'Y':
                    holder.image.setBackgroundResource(R.drawable.bg_n_orange);
                    break;

                default:
                    // nothing to do..
                    break;
            }

            holder.image.setText(String.format("%s", c));

        }

    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * The position refers to the filtered list, matching the adapter positions on screen.
     */
    public HashMap<String, String> getItemAt(int position) {
        return mFilteredList.get(position);
    }

    public List<HashMap<String,String>> getList(){
        return mFilteredList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Matching ignores case because both the query and the fields are lowercased.
                // Example: the query "Org" finds a row whose certificate_typ is "ORGANIC-2".
                String charString = charSequence.toString().toLowerCase();
                List<HashMap<String, String>> result;

                if (charString.isEmpty()) {

                    // An empty query shows all rows again; the displayed list then becomes the
                    // constructor's list itself, not a copy.
                    result = mArrayList;
                } else {

                    List<HashMap<String, String>> filteredList = new ArrayList<>();

                    for (HashMap<String, String> map : mArrayList) {
                        if(map.get("certificate_typ").toLowerCase().contains(charString) || map.get("certific_typ_id").toLowerCase().contains(charString)){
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
                // Filter runs performFiltering on a worker thread and this method on the main
                // thread, so the displayed list only changes here.
                mFilteredList = (List<HashMap<String, String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itm_name,itm_cat,itm_code,itm_qty,itm_unit,image;
        private String certificateType;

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
}
