/*
 * Adapts three parallel resource-id arrays to grid cells, so position i takes logos[i],
 * itemName[i] and catName[i].
 */
package com.miravio.ifpomarket.catalog.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miravio.ifpomarket.R;

/**
 * Grid cells of an image, an item name and a category name, all given as resource ids in
 * parallel arrays.
 */
public class CustomAdapter extends BaseAdapter {
    private final Context context;
    private final int[] logos;
    private final int[] itemName;
    private final int[] catName;

    public CustomAdapter(Context context, int[] logos, int[] itemName, int[] catName) {
        this.context = context;
        this.logos = logos;
        this.itemName = itemName;
        this.catName = catName;
    }

    @Override
    public int getCount() {
        // The count follows logos alone, so itemName and catName must be at least as long or
        // getView throws ArrayIndexOutOfBoundsException.
        return logos.length;
    }

    @Override
    public Object getItem(int i) {
        // Cells carry no item object; callers have only the position, which getItemId returns as
        // is.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused as given, and all three fields are set below on every call, so
        // no stale text or image stays.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.activity_grid_view, viewGroup, false);
        }
        ((ImageView) view.findViewById(R.id.itemImage)).setImageResource(logos[i]);
        ((TextView) view.findViewById(R.id.item_name)).setText(itemName[i]);
        ((TextView) view.findViewById(R.id.crop_category)).setText(catName[i]);
        return view;
    }
}
