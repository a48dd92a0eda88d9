/*
 * Base for screens that show subclass-supplied pages in a ViewPager with tabs. createFragments
 * runs once, lazily, and the page count picks the fixed tab strip (four or fewer) or the
 * scrollable one. That choice feeds the helper held in mInitializer. onInitView hands the pages to
 * the helper and binds the pager. onInitListener then routes each tab selection through navigate
 * and afterwards afterTabSelected.
 */
package com.zentalia.wiimu.common.app.fragment

import com.google.android.material.tabs.TabLayout
import com.zentalia.wiimu.common.app.XFragment
import com.zentalia.wiimu.common.app.fragment.adapter.FragmentAdapter
import com.zentalia.wiimu.common.databinding.CommonFragmentTabPagerBinding
import com.zentalia.wiimu.common.utils.RecyclerViewHelper
import com.zentalia.wiimu.common.utils.lazyNone
import com.zentalia.wiimu.common.utils.show

/**
 * 适用于ViewPager + TabLayout模式
 */
abstract class TabPagerFragment<TabFragment: FragmentAdapter.PageItem>: XFragment<CommonFragmentTabPagerBinding>(CommonFragmentTabPagerBinding::class.java) {
    // 子fragment
    private val fragmentList by lazyNone {
        createFragments()
    }
    protected abstract fun createFragments(): List<TabFragment>

    private val tabLayout by lazyNone {
        // With exactly four pages the fixed layout is shown, yet the >= 4 check below still adds
        // dividers; five pages give the scrollable layout with dividers.
        if(fragmentList.size <= 4) viewBinding.fixedTabLayout.apply {
            show()
        } else viewBinding.scrollableTabLayout.apply {
            show()
        }
    }
    protected val mInitializer by lazyNone {
        RecyclerViewHelper.createTabPagerHelper(tabLayout,childFragmentManager)
            .apply {
                if (fragmentList.size >= 4) {
                    applyDividers()
                }
            }
    }

    // 当前显示的子fragment
    private var mCurrentIndex: Int = -1
    // 获取当前子fragment
    protected val currentFragment: TabFragment get() {
        // Follows the tab layout's selection, not mCurrentIndex; with no tab selected TabLayout
        // reports -1, which is passed on as the index.
        return getFragment(tabLayout.selectedTabPosition)
    }
    // 获取子fragment
    protected fun getFragment(index: Int): TabFragment {
        return mInitializer.getPageItem(index).let {
            // The helper holds the base PageItem type, but its items are the list from
            // createFragments, so they are TabFragment instances.
            it as TabFragment
        }
    }
    // 跳转指定的fragment
    fun navigate(index: Int) {
        // Starting from -1 lets the first call with any index move the pager; later calls for the
        // page already shown do nothing.
        if (mCurrentIndex != index) {
            viewBinding.viewPager.currentItem = index
            mCurrentIndex = index
        }
    }

    override fun onInitView(viewBinding: CommonFragmentTabPagerBinding) {
        // This first read of fragmentList runs createFragments, and mInitializer reads tabLayout,
        // so the tab layout style is fixed here.
        mInitializer.setFragments(fragmentList)
            .bindViewPager(viewBinding.viewPager)
    }
    override fun onInitListener(viewBinding: CommonFragmentTabPagerBinding) {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                navigate(tabLayout.selectedTabPosition)
                afterTabSelected(tab)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * Hook run after the pager has moved to the selected tab; empty by default.
     */
    protected open fun afterTabSelected(tab: TabLayout.Tab) {
    }
}
