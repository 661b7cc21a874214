package com.miravio.ifpomarket.ifpoext.cust_dashboard;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.miravio.ifpomarket.R;

/**
 * SKELETON: to be finished by its part's issue.
 */
public class CustomerDashboardWithItemsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_dashboard_with_items);
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
    }
}
