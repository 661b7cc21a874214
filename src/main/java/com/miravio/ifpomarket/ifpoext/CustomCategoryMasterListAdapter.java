/*
 * RecyclerView adapter for category rows keyed by cat_nm, showing the name and a one-letter badge
 * whose colour depends on that letter. It keeps the full list given at construction and a separate
 * shown list. Binding, counting and getItemAt all read the shown list. Each filter run rebuilds
 * the shown list from the full list by a name match and then refreshes the view.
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

public class CustomCategoryMasterListAdapter extends RecyclerView.Adapter<CustomCategoryMasterListAdapter.MyViewHolder> implements Filterable {

    /**
     * The rows currently shown; it starts as a copy of the full list and is replaced by each
     * filter result.
     */
    private List<HashMap<String, String>> mFilteredList;
    /**
     * The full list as passed in, not a copy; every filter run searches this list.
     */
    private List<HashMap<String, String>> mArrayList;

    public CustomCategoryMasterListAdapter(List<HashMap<String, String>> arrayList) {
        this.mArrayList = arrayList;
        this.mFilteredList = new ArrayList<>();
        this.mFilteredList.addAll(arrayList);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_cat_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {
        HashMap<String, String> item = mFilteredList.get(position);
        viewHolder.str = item.get("cat_nm");
        viewHolder.itm_cat.setText(item.get("cat_nm"));
        // Background and text are reset first because holders are reused; a row with a null or
        // empty name keeps this icon and no letter.
        viewHolder.image.setBackgroundResource(R.drawable.posts_ic_share);
        viewHolder.image.setText("");
        if(viewHolder.str!=null) {
            if (viewHolder.str.length()>0) {
                // background colour is chosen by the first letter of the category name
                char first_chr = Character.toUpperCase(viewHolder.str.toCharArray()[0]);
                // The letters cycle through the four backgrounds: A, D, G, J, M, P, S are green
                // and B, E, H, K, T, W, Z are red. C, F, O, R, U, X are gray and N, Q, I, L, V, Y
                // are orange. Any other first character keeps the layout's default background.
                if(first_chr=='A'||first_chr=='D'||first_chr=='G'||first_chr=='J'||first_chr=='M'||first_chr=='P'||first_chr=='S') {
                    viewHolder.image.setBackgroundResource(R.drawable.bg_n_green);
                }else if(first_chr=='B'||first_chr=='E'||first_chr=='H'||first_chr=='K'||first_chr=='T'||first_chr=='W'||first_chr=='Z'){
                    viewHolder.image.setBackgroundResource(R.drawable.bg_n_red);
                }else if(first_chr=='C'||first_chr=='F'||first_chr=='O'||first_chr=='R'||first_chr=='U'||first_chr=='X') {
                    viewHolder.image.setBackgroundResource(R.drawable.bg_n_gray);
                }else if(first_chr=='N'||first_chr=='Q'||first_chr=='I'||first_chr=='L'||first_chr=='V'||first_chr=='Y') {
                    viewHolder.image.setBackgroundResource(R.drawable.bg_n_orange);
                }
                // Example: "rice" gives the badge "R" on gray.
                viewHolder.image.setText(String.format("%s", first_chr));
            }
        }

    }

    @Override
    public int getItemCount() {
        return (mFilteredList == null ? 0 : mFilteredList.size());
    }

    /**
     * The index refers to the shown list, so after filtering it matches adapter positions rather
     * than the full list.
     */
    public HashMap<String, String> getItemAt(int i) {
        return mFilteredList.get(i);
    }

    /**
     * Returns the live shown list, not a copy.
     */
    public List<HashMap<String, String>> getList() {
        return mFilteredList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Filter runs performFiltering on a worker thread and publishResults on the main
                // thread.
                String charString = charSequence.toString();
                List<HashMap<String, String>> result;

                // An empty query restores the full list object itself.
                if (charString.isEmpty()) {

                    result = mArrayList;
                } else {

                    List<HashMap<String, String>> filteredList = new ArrayList<>();

                    for (HashMap<String, String> androidVersion : mArrayList) {

                        // Case-insensitive substring match: the query "fru" keeps "Fruits" and
                        // "Dry Fruits".
                        if(androidVersion.get("cat_nm").toLowerCase().contains(charString.toLowerCase())) {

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

                // The list is swapped on the main thread before notifyDataSetChanged, so counts
                // and bindings stay consistent.
                mFilteredList = (List<HashMap<String, String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Only image and itm_cat are bound; the other views are looked up but keep what the layout
     * sets.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView image;
        private TextView itm_name,itm_cat,itm_code,itm_qty,itm_unit;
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
