package com.miravio.ifpomarket.message;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;

/**
 * The logged-out form of CustomItemMsgListAdapter: the same rows, but the cart buttons only ask to
 * sign in, and the message button broadcasts popupAction with the row as "response" (the screen
 * opens its message panel on it).
 */
public class WithoutLoginCustomItemMsgListAdapter extends CustomItemMsgListAdapter {

    private final String popupAction;
    private final Activity act;

    public WithoutLoginCustomItemMsgListAdapter(JSONArray data, DBUtilities db, MainApplication mainApp, String popupAction, Activity act) {
        super(data, db, mainApp, popupAction, act);
        this.popupAction = popupAction;
        this.act = act;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        View.OnClickListener signIn = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(act.findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
            }
        };
        holder.order_item.setOnClickListener(signIn);
        holder.order_item_added.setOnClickListener(signIn);
        holder.btn_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(popupAction);
                intent.putExtra("response", "" + Util.parseJSONObject(getList(), holder.getAdapterPosition()));
                intent.setPackage(act.getPackageName());
                act.sendBroadcast(intent);
            }
        });
    }
}
