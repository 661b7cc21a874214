package com.miravio.ifpomarket.ifpoext.cust_dashboard;

import androidx.fragment.app.FragmentManager;

/**
 * The bottom pager's name for ViewPagerAdapter.
 */
public class ViewpagerAdapterBotttpm extends ViewPagerAdapter {

    public ViewpagerAdapterBotttpm(FragmentManager manager) {
        super(manager);
    }
}
