/*
 * Searches one kind of NAS container list, chosen by itemType, by loading the whole list once and
 * then filtering it in memory for each keyword. search() records the keyword and either filters
 * the cached list at once or, while nothing is cached, calls loadData. loadData builds the list in
 * a coroutine, sorts it and then filters with the latest recorded keyword. Tapping a result runs
 * the parent's click handling and then drops the matching search-history entry.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import android.annotation.SuppressLint

import app.ui.EmptyViewFactory

import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.utils.runWithContext
import com.zentalia.wiimu.common.utils.ObjectUtils
import utils.AppUtils2
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexManager
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.SearchHistoryItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.HomeMusicBrowseView
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.TabContainerFragment

/**
 * 容器搜索列表
 */
class IndexSearchContainerFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null,
    keyword: String? = null,
    itemType: Int = -1,
) : TabContainerFragment(server, item, keyword, itemType, true), HomeMusicBrowseView {

    /**
     * Latest keyword from search(), read when a load finishes so the shown result matches the
     * keyword set last.
     */
    private var mKeyword: String? = null
    /**
     * Sorted full list for itemType; it stays null until the first load completes, and that null
     * is what sends search() to loadData.
     */
    private var mOriginList: List<ContainerItem>? = null

    private fun internalSearch(keyword: String?) {
        // For itemType 2 the keyword is matched against title and subTitle; every other type
        // matches title only.
        setList(if (itemType == 2) {
            ObjectUtils.searchByKeyword(mOriginList, keyword, false,
                { it.title }, { it.subTitle })
        } else {
            ObjectUtils.searchByKeyword(mOriginList, keyword, false, { it.title })
        })
    }

    override fun doItemClick(server: NasServer, item: ContainerItem) {
        super.doItemClick(server, item)
        IndexManager.getInstance().removeSearchHistory(server, SearchHistoryItem.fromContainer(server, item))
    }

    @SuppressLint("CheckResult")
    override fun loadData() {
        launchGlobal {
            mOriginList = runWithContext {
                // Any itemType other than 1, 2, 3 or 9 gives an empty list, so there is nothing
                // for a search to match.
                when(itemType) {
                    1 -> {
                        ContainerItem.from(IndexClient.getFolders(nasServer))
                    }
                    2 -> {
                        IndexClient.getAlbumList2(nasServer)
                    }
                    3 -> {
                        // getArtists may return null; the elvis turns that into an empty list so
                        // the sort below still runs.
                        IndexClient.getArtists(nasServer) ?: emptyList()
                    }
                    9 -> {
                        IndexClient.getGenreList2(nasServer)
                    }
                    else -> {
                        emptyList()
                    }
                }.asSequence().sortedBy {
                    AppUtils2.sortKey(it.title)
                }.toList()
            }
            // Runs after mOriginList has been assigned, so the filter sees the freshly loaded
            // list.
            internalSearch(mKeyword)
        }
    }

    /**
     * Until the first load stores mOriginList, each call here starts another loadData, and each
     * load filters with whatever mKeyword holds when it finishes.
     */
    override fun search(keyword: String?) {
        mKeyword = keyword
        if (mOriginList != null) {
            internalSearch(keyword)
        } else {
            loadData()
        }
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        setEmptyView(EmptyViewFactory.createNoResultEmptyView(requireContext()))
    }
}
