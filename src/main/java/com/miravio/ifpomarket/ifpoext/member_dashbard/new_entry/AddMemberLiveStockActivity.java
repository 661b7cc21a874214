package com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.miravio.ifpomarket.R;

/**
 * SKELETON: to be finished by its part's issue.
 */
public class AddMemberLiveStockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_live_stock);
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
    }
}
