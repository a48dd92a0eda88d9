/*
 * Hosts the tab pager for the advanced index mode. It builds a track tab, a folder tab or a
 * container tab from each tab id. loadData refreshes the summary, reloads every tab and returns
 * the pager to the first tab when the server cannot be indexed. Low-memory events are passed on to
 * every tab's fragment.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import android.annotation.SuppressLint
import com.zentalia.wiimu.common.databinding.CommonFragmentTabPagerBinding
import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.utils.setGone
import com.zentalia.wiimu.common.utils.withIO
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexManager
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.HomeMusicBrowseView
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.NasTabPagerFragment

/**
 * 索引高级模式 容器
 */
open class IndexAdvanceFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null,
) : NasTabPagerFragment(server, item) {

    @SuppressLint("CheckResult")
    protected open fun loadCountResult() {
        launchGlobal {
            val count = withIO {
                IndexManager.getInstance().buildSummary(nasServer)
            }
            // Hides the whole container when the summary built for this server is empty.
            viewBinding.root.setGone(count.isEmpty())
        }
    }

    open fun loadData() {
        if (!isAdded) return
        loadCountResult()
        // The cast holds because newTabFragment only returns HomeMusicBrowseView instances.
        mInitializer.getTabFragments().forEach {
            (it as HomeMusicBrowseView).loadData()
        }
        if (!IndexClient.canIndex(nasServer)) {
            // Moves the pager to the first tab when the server cannot be indexed.
            navigate(0)
        }
    }

    override fun newTabFragment(
        server: NasServer?, item: ContainerItem?, title: String, id: Int,
    ): HomeMusicBrowseView =
        when (id) {
            // Ids 5 and 10 get dedicated fragments. Any other id gets a container tab, which is
            // given the id.
            5 -> AdvanceTabMusicTrackFragment(
                server,
                item,
                title
            )
            10 -> AdvanceTabFolderFragment(server, item, title)
            else -> AdvanceTabContainerFragment(server, item, title, id)
        }

    override fun onLowMemory() {
        super.onLowMemory()
        // Only runs while the fragment is added.
        if (isAdded) mInitializer.getTabFragments().forEach {
            (it as HomeMusicBrowseView).getFragment().onLowMemory()
        }
    }

    override fun onInitView(viewBinding: CommonFragmentTabPagerBinding) {
        super.onInitView(viewBinding)
        // Only the summary is loaded here. The track tab loads its own data in its own onInitView.
        loadCountResult()
    }
}
