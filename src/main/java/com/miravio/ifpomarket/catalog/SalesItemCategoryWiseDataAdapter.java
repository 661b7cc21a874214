package com.miravio.ifpomarket.catalog;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.util.DBUtilities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SKELETON: to be finished by its part's issue.
 */
public class SalesItemCategoryWiseDataAdapter extends CatagoryItemDataAdapter {

    public SalesItemCategoryWiseDataAdapter(Context context, DBUtilities dbUtilities, RecyclerView our_sort, ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> dataList) {
        super(context, dbUtilities, our_sort, dataList);
    }
}
