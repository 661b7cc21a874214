package com.miravio.ifpomarket.ifpoext.assets;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.miravio.ifpomarket.R;

/**
 * SKELETON: to be finished by its part's issue.
 */
public class AssetTabActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_tab);
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
    }
}
