/*
 * Searches the tracks of the folders container on a NAS server by track name, loading the
 * container once and filtering the cached items for each keyword. search() records the keyword and
 * filters at once if items are cached; otherwise it calls loadData. loadData browses
 * IndexClient.foldersNoBookmarkItem through ContainerBrowser, and the callback converts the
 * response, caches it and filters with the latest keyword. After a result is tapped, its
 * search-history entry is removed.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import android.annotation.SuppressLint

import app.ui.EmptyViewFactory

import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.ContainerBrowser
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasResponse
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexManager
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.SearchHistoryItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.HomeMusicBrowseView
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.TabMusicTrackFragment

import callback.ResultCallback

/**
 * "文件夹"搜索列表
 */
class IndexSearchFolderFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null,
    keyword: String? = "",
) : TabMusicTrackFragment(server, item, keyword), HomeMusicBrowseView {

    private var mKeyword: String? = null
    /**
     * Converted items from the last successful browse; null before loading, after a failed load or
     * when loading was skipped, which makes the next search load again.
     */
    protected var mOriginList: List<NasPlayItem>? = null

    private fun internalSearch(keyword: String?) {
        // Only trackName is compared with the keyword.
        setList(ObjectUtils.searchByKeyword(mOriginList, keyword, false, {
            it.trackName
        }))
    }

    override fun doAfterItemClick(server: NasServer, item: NasPlayItem) {
        IndexManager.getInstance()
            .removeSearchHistory(server, SearchHistoryItem.fromPlayItem(server, item))
    }

    @SuppressLint("CheckResult")
    override fun loadData() {
        // Returns before browsing when the fragment is not attached or has no server, leaving
        // mOriginList null.
        if (!isAdded) return
        val nasServer = nasServer ?: return
        ContainerBrowser.browseContainerItem(nasServer,
            IndexClient.foldersNoBookmarkItem,
            object : ResultCallback<NasResponse> {
                override fun onSuccess(data: NasResponse) {
                    mOriginList = NasPlayItem.from(data.dataByFilter())
                        .map {
                            // Every item that is not a song gets itemType 10; the lambda changes
                            // the item itself and returns it, so the cache holds the changed
                            // items.
                            if (!it.isSong) {
                                it.itemType = 10
                            }
                            it
                        }
                    internalSearch(mKeyword)
                }

                override fun onFailure(failure: Throwable) {
                    // A failure shows an empty result but leaves mOriginList null, so the next
                    // search tries the load again.
                    onSuccess(NasResponse())
                    // This reset has to come after onSuccess, because onSuccess has just stored
                    // the converted empty response in mOriginList.
                    mOriginList = null
                }
            })

    }

    override fun search(keyword: String?) {
        mKeyword = keyword
        // Same pattern as the container search: while mOriginList is null, each call starts a new
        // load that filters with the keyword stored here.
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
