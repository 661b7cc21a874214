/*
 * Supplies four tab pages: each position p becomes a new PlaceholderFragment for section p + 1,
 * titled from TAB_TITLES[p].
 */
package com.miravio.ifpomarket.ifpoext.ui.main;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.miravio.ifpomarket.R;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Titles in tab order, so position 0 is my sales and position 3 is all buy.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_my_sales, R.string.tab_text_my_buy, R.string.tab_text_all_sales, R.string.tab_text_all_buy};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    /**
     * The pager calls this only when it has no fragment for the position yet, so position 0 yields
     * section 1.
     */
    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return PlaceholderFragment.newInstance(position + 1);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes TAB_TITLES directly, so any position beyond its four entries would throw.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Must match the number of entries in TAB_TITLES, because getPageTitle indexes that array
        // with each position.
        return 4;
    }
}
