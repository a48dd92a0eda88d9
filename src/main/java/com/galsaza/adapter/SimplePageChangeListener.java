package com.galsaza.adapter;

import androidx.viewpager.widget.ViewPager;

/**
 * Empty defaults, so subclasses override only the page callbacks they need.
 */
public abstract class SimplePageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }
}
