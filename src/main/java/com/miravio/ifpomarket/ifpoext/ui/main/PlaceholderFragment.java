/*
 * Builds one tab page per section number. newInstance puts the number into the fragment arguments,
 * onCreate passes it to a PageViewModel, and onCreateView fills a grid from three parallel arrays
 * of resource ids. Tapping a cell opens ItemDetailActivity with the image, name and category ids
 * at that position. A click position indexes all three arrays, so they must stay in step.
 */
package com.miravio.ifpomarket.ifpoext.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.customadapter.CustomAdapter;
import com.miravio.ifpomarket.util.DBUtilities;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Scoped to this fragment, so the same instance, with its index, survives configuration
     * changes.
     */
    private PageViewModel pageViewModel;
    private String item_sale_list_service="ifpo.load.sale.data";
    private String item_list_pur_service="ifpo.load.pur.data";
    private String item_all_sale_list_service="ifpo.load.sale.data.all";
    private String item_list_all_pur_service="ifpo.load.sale.data.all";
    private DBUtilities db;
    private Activity act;
    private FloatingActionButton addItem;
    GridView simpleGrid;
    /**
     * Parallel arrays: index i of logos, itemName and catName describe the same grid cell.
     */
    int[] logos = {R.drawable.tomato, R.drawable.tomato, R.drawable.tomato, R.drawable.tomato, R.drawable.tomato, R.drawable.tomato, R.drawable.tomato, R.drawable.tomato, R.drawable.tomato, R.drawable.tomato, R.drawable.tomato, R.drawable.tomato, R.drawable.tomato};
    int[] itemName = {R.string.tomato, R.string.tomato, R.string.tomato, R.string.tomato, R.string.tomato, R.string.tomato, R.string.tomato, R.string.tomato, R.string.tomato, R.string.tomato, R.string.tomato, R.string.tomato, R.string.tomato};
    int[] catName = {R.string.vegetable, R.string.vegetable, R.string.vegetable, R.string.vegetable, R.string.vegetable, R.string.vegetable, R.string.vegetable, R.string.vegetable, R.string.vegetable, R.string.vegetable, R.string.vegetable, R.string.vegetable, R.string.vegetable};

    /**
     * Putting the index in the arguments lets the framework restore it when it recreates the
     * fragment, which constructor parameters would not survive.
     */
    public static PlaceholderFragment newInstance(int index) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageViewModel = ViewModelProviders.of(this).get(PageViewModel.class);
        // Defaults to 1 when there are no arguments, matching the first tab, since
        // SectionsPagerAdapter passes position plus one.
        int index = 1;
        if (getArguments() != null) {
            // getInt returns 0 if the bundle exists but lacks this key.
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        pageViewModel.setIndex(index);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_swipe, container, false);

        simpleGrid = (GridView) root.findViewById(R.id.simpleGridView); // init GridView
// create an Object for Adapter
        CustomAdapter customAdapter = new CustomAdapter(getContext(), logos,itemName,catName);
// set adapter
        simpleGrid.setAdapter(customAdapter);

        simpleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), ItemDetailActivity.class);
                // The extras carry int resource ids, not the image or text itself.
                i.putExtra("image",logos[position]);
                i.putExtra("itemName",itemName[position]);
                i.putExtra("itemCat",catName[position]);
                startActivity(i);
            }
        });
        return root;
    }
}
