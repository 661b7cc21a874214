/*
 * Hosts a swipeable tab screen. SectionsPagerAdapter supplies the pages to the ViewPager, and the
 * TabLayout is then bound to that pager so that tab selection and swiping stay in step.
 */
package com.miravio.ifpomarket.ifpoext;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.ui.main.SectionsPagerAdapter;

public class TabSwipeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_swipe);
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(TabSwipeActivity.this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        // Binds after setAdapter so the tabs are built from the adapter's pages and titles.
        tabs.setupWithViewPager(viewPager);
        FloatingActionButton fab = findViewById(R.id.fab);
    }
}
