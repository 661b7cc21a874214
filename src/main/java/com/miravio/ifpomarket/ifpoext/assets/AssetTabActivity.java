package com.miravio.ifpomarket.ifpoext.assets;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.ViewPagerAdapter;

/**
 * Two tabs, the FPO's assets and the booked assets, each page syncing and listing its own rows.
 * The search box filters both lists by asset name or type.
 */
public class AssetTabActivity extends AppCompatActivity {

    FragmentAssets fragmentAssets;
    FragmentBookedAssets fragmentBookedAssets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is not passed on, so the pages are always built here with the activity.
        super.onCreate(null);
        setContentView(R.layout.activity_asset_tab);
        Toolbar app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The pages need the activity itself: their no-argument constructors leave ctx and act null.
        fragmentAssets = new FragmentAssets(this, this);
        fragmentBookedAssets = new FragmentBookedAssets(this, this);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(fragmentAssets, "Assets");
        adapter.addFragment(fragmentBookedAssets, "Booked Assets");
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item_menu_home, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return false;
            }
        });
        return true;
    }

    /**
     * Each page builds a new adapter on every reload, so the adapter in place now is the one
     * filtered.
     */
    private void filter(String query) {
        if (fragmentAssets.mAdapter != null) {
            fragmentAssets.mAdapter.getFilter().filter(query);
        }
        if (fragmentBookedAssets.mAdapter != null) {
            fragmentBookedAssets.mAdapter.getFilter().filter(query);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
