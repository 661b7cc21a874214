package com.miravio.ifpomarket.catalog;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.util.DBUtilities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SKELETON: to be finished by its part's issue.
 */
public class MySmallSaleItemDataAdapter extends MySmallAllSaleItemDataAdapter {

    public MySmallSaleItemDataAdapter(Context context, DBUtilities db, RecyclerView rcv, ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> dataList) {
        super(context, db, rcv, dataList);
    }
}
