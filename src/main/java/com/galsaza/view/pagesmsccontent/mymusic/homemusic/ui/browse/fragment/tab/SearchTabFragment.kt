/*
 * Drives a tab pager of browse views with a single remembered keyword. doSearch saves the keyword
 * and sends it to the selected tab's HomeMusicBrowseView, but only if both this fragment and that
 * tab are attached. The keyword is sent again on every tab switch and after view setup, so a query
 * given early or to a hidden tab still reaches the visible tab.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab

import com.google.android.material.tabs.TabLayout
import com.zentalia.wiimu.common.databinding.CommonFragmentTabPagerBinding
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.HomeMusicBrowseView
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.NasTabPagerFragment

abstract class SearchTabFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null
) : NasTabPagerFragment(server,item) {
    /**
     * Null until the first doSearch, and onInitView replays it only when it is non-null.
     */
    private var mKeyword: String? = null

    override fun afterTabSelected(tab: TabLayout.Tab) {
        // A newly selected tab gets the same query, which may be null.
        doSearch(mKeyword)
    }

    fun doSearch(keyword: String?) {
        this.mKeyword = keyword
        // The keyword is saved even when the call is skipped, so tab selection or onInitView can
        // apply it later.
        if (this.isAdded) {
            val browseView: HomeMusicBrowseView = currentFragment
            // A tab whose fragment is not attached yet misses this call and gets the keyword only
            // on a later tab selection.
            if (browseView.getFragment().isAdded) {
                browseView.search(keyword)
            }
        }
    }

    override fun onInitView(viewBinding: CommonFragmentTabPagerBinding) {
        super.onInitView(viewBinding)
        if (mKeyword != null) {
            doSearch(mKeyword)
        }
    }
}
