/*
 * Feeds a ViewPager from a list of PageItem entries, each giving a fragment and an optional title.
 * setItems replaces the list and addItems appends to it; a null list adds nothing. Page count and
 * titles read the same list.
 */
package com.zentalia.wiimu.common.app.fragment.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * @des Fragment + ViewPager 适配器
 */
class FragmentAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {
    private val items by lazy { ArrayList<PageItem>() }

    override fun getItem(position: Int): Fragment {
        return items[position].getFragment()
    }

    fun addItems(items: List<PageItem>?): FragmentAdapter {
        items?.let { this.items.addAll(it) }
        return this
    }
    fun getItemAt(i:Int) = this.items.get(i)

    val itemList get() = items

    override fun getCount(): Int {
        return items.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        // A null title shows as an empty tab label.
        return items[position].title ?: ""
    }

    fun setItems(items: List<PageItem>?): FragmentAdapter {
        this.items.clear()
        // Clears first, so passing null leaves the adapter empty.
        return addItems(items)
    }

    interface PageItem{
        fun getFragment(): Fragment
        val title: String?
    }
}
