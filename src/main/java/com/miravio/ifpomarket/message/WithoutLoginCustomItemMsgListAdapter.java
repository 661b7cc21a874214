package com.miravio.ifpomarket.message;

import android.app.Activity;

import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;

import org.json.JSONArray;

/**
 * SKELETON: to be finished by its part's issue.
 */
public class WithoutLoginCustomItemMsgListAdapter extends CustomItemMsgListAdapter {

    public WithoutLoginCustomItemMsgListAdapter(JSONArray data, DBUtilities db, MainApplication mainApp, String popupAction, Activity act) {
        super(data, db, mainApp, popupAction, act);
    }
}
