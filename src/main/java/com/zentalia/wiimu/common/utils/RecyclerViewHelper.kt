package com.zentalia.wiimu.common.utils

import android.graphics.drawable.GradientDrawable
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zentalia.wiimu.common.app.fragment.adapter.FragmentAdapter

/**
 * Sets up the lists of the common pages: a vertical list with its adapter, or (through attach) a
 * grid of some columns with spacing; and the tab bar of a paged fragment.
 */
object RecyclerViewHelper {

    /** A vertical list, unless the view already has a layout manager. */
    @JvmStatic
    fun setAdapter(rv: RecyclerView, adapter: RecyclerView.Adapter<*>) {
        if (rv.layoutManager == null) {
            rv.layoutManager = LinearLayoutManager(rv.context)
        }
        rv.adapter = adapter
    }

    @JvmStatic
    fun bindAdapter(rv: RecyclerView, adapter: RecyclerView.Adapter<*>) = setAdapter(rv, adapter)

    @JvmStatic
    fun setupAdapter(rv: RecyclerView, adapter: RecyclerView.Adapter<*>) = setAdapter(rv, adapter)

    @JvmStatic
    fun bind(rv: RecyclerView, adapter: RecyclerView.Adapter<*>) = setAdapter(rv, adapter)

    @JvmStatic
    fun adapter(rv: RecyclerView, adapter: RecyclerView.Adapter<*>) = setAdapter(rv, adapter)

    /** Sets the adapter on a grid, one column until setColumns says otherwise. */
    @JvmStatic
    fun attach(rv: RecyclerView, adapter: RecyclerView.Adapter<*>): Attached {
        rv.layoutManager = GridLayoutManager(rv.context, 1)
        rv.adapter = adapter
        return Attached(rv)
    }

    @JvmStatic
    fun createTabPagerHelper(tabLayout: TabLayout, fm: FragmentManager): TabPagerHelper =
        TabPagerHelper(tabLayout, fm)

    class Attached(private val rv: RecyclerView) {

        fun setColumns(columns: Int): Attached {
            (rv.layoutManager as? GridLayoutManager)?.spanCount = columns.coerceAtLeast(1)
            return this
        }

        fun setSpanCount(count: Int): Attached = setColumns(count)

        fun addSpacing(decoration: RecyclerView.ItemDecoration?): Attached {
            if (decoration != null) rv.addItemDecoration(decoration)
            return this
        }
    }

    /** Tabs over a ViewPager whose pages are FragmentAdapter.PageItems. */
    class TabPagerHelper(private val tabLayout: TabLayout, fm: FragmentManager) {
        private val adapter = FragmentAdapter(fm)

        fun setFragments(items: List<FragmentAdapter.PageItem>?): TabPagerHelper {
            adapter.setItems(items)
            return this
        }

        fun bindViewPager(viewPager: ViewPager): TabPagerHelper {
            viewPager.adapter = adapter
            tabLayout.setupWithViewPager(viewPager)
            return this
        }

        fun getPageItem(index: Int): FragmentAdapter.PageItem = adapter.getItemAt(index)

        fun getTabFragments(): List<FragmentAdapter.PageItem> = (0 until adapter.count).map { adapter.getItemAt(it) }

        /** Thin lines between the tabs. */
        fun applyDividers(): TabPagerHelper {
            (tabLayout.getChildAt(0) as? LinearLayout)?.apply {
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                dividerDrawable = GradientDrawable().apply {
                    setColor(0x33FFFFFF)
                    setSize(1, 1)
                }
                dividerPadding = height / 4
            }
            return this
        }
    }
}
