/*
 * Feeds a ViewPager three pages, each an inflated custom_layout whose ImageView shows one of three
 * bundled banner drawables. Pages are added to and removed from the container as the pager asks,
 * and each page's view doubles as the key the pager tracks it by.
 */
package com.miravio.ifpomarket.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.miravio.ifpomarket.R;

/**
 * Pager of the bundled dashboard banners.
 */
public class ViewPagerAdapterSlider extends PagerAdapter {
    private final Context context;
    private final Integer[] images = {R.drawable.banner_1_mob, R.drawable.banner_2_mob, R.drawable.banner_3_mob};

    public ViewPagerAdapterSlider(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page's own view as its key, so comparing by identity is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_layout, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        imageView.setImageResource(images[position]);
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
