/*
 * Shows a screen for a search result when no user is logged in, by inflating its layout; no other
 * behaviour is set up here.
 */
package com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.miravio.ifpomarket.R;

public class NotLoggedInDashboardSearchResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_logged_in_dashboard_search_result);
    }
}
