package com.miravio.ifpomarket.message;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.util.RecyclerTouchListener;

/**
 * The message screens' name for util.RecyclerTouchListener.
 */
public class MyTouchListener extends RecyclerTouchListener {

    public MyTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
        super(context, recyclerView, clickListener);
    }
}
