/*
 * Gives empty ViewPager page-change callbacks so subclasses override only those they need, such as
 * onPageSelected.
 */
package com.galsaza.adapter;

import androidx.viewpager.widget.ViewPager;

public abstract class SimplePageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }
}
