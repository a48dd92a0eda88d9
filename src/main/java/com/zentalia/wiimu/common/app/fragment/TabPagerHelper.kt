/*
 * Connects a TabLayout to a ViewPager through one FragmentAdapter. The methods return the helper
 * so calls chain, in the order setFragments and then bindViewPager. bindViewPager installs the
 * adapter, lets the tabs be built from it and opens the first page. applyDividers only styles the
 * tab strip.
 */
package com.zentalia.wiimu.common.app.fragment

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.tabs.TabLayout
import com.zentalia.wiimu.common.app.fragment.adapter.FragmentAdapter
import com.zentalia.wiimu.common.utils.DensityUtils
import androidx.viewpager.widget.ViewPager
import utils.AppUtils2
import support.ColorRes

/**
 * @des ViewPager + TabLayout 的初始化帮助类
 */
class TabPagerHelper(private var tabLayout: TabLayout, fm: FragmentManager) {
    private val adapter = FragmentAdapter(fm)
    /**
     * Each call builds a new drawable in the app's divider colour, 8 dp wide and 1 px tall.
     */
    private fun createDividerDrawable(): Drawable{
        return GradientDrawable().apply {
            val color= AppUtils2.getApp().resources.getColor(ColorRes.divider, null)
            setColor(color)
            setSize(DensityUtils.dpToPxRounded(8f), 1)
        }
    }
    fun applyDividers():TabPagerHelper{
        // The first child is taken as the tab strip; if it is missing or not a LinearLayout, no
        // dividers are set.
        val slidingTabStrip = tabLayout.getChildAt(0)?.let {
            when(it){
                is LinearLayout -> it
                else -> null
            }
        }
        slidingTabStrip?.apply {
            setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE)
            dividerPadding = 10
            dividerDrawable = createDividerDrawable()
        }
        return this
    }

    fun getPageItem(index: Int) = adapter.getItemAt(index)

    fun getFragments() = adapter.itemList

    fun setFragments(items: List<FragmentAdapter.PageItem>?):TabPagerHelper{
        adapter.setItems(items)
        return this
    }

    fun bindViewPager(viewPager: ViewPager):TabPagerHelper{
        viewPager.adapter = adapter
        // The tabs are built from the adapter's page titles, so items must be set before this
        // call.
        tabLayout.setupWithViewPager(viewPager)
        viewPager.setCurrentItem(0)
        return this
    }
}
