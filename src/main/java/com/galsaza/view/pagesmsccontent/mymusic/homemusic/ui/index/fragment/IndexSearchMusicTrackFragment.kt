/*
 * Shows one server's tracks as a searchable list. loadData fetches the tracks from IndexClient,
 * sorts them by the pinyin form of the track name and caches them in mOriginList. It then filters
 * the cache with the saved keyword. search saves the keyword and filters the cache, or starts
 * loadData if nothing is cached yet. Both entry points do nothing while the fragment is not added,
 * and clicking a track removes its entry from the search history.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.fragment

import android.annotation.SuppressLint
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.utils.runWithContext
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexManager
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.SearchHistoryItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.HomeMusicBrowseView
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.fragment.tab.TabMusicTrackFragment
import app.ui.EmptyViewFactory

class IndexSearchMusicTrackFragment @JvmOverloads constructor(nasServer: NasServer? = null,
                                    item: ContainerItem? = null,
                                    title: String = "") : TabMusicTrackFragment(nasServer, item, title), HomeMusicBrowseView {

    /**
     * Cached full track list; null means not loaded yet, which is how search decides between
     * filtering and loading.
     */
    private var mOriginList: List<NasPlayItem>? = null
    /**
     * Last keyword passed to search, kept so a load that finishes later can still filter by it.
     */
    private var mKeyword: String? = null

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        // Replaces the inherited empty view with a no-result view, shown when the filter leaves
        // nothing.
        setEmptyView(EmptyViewFactory.createNoResultEmptyView(requireContext()))
    }

    private fun internalSearch(keyword: String?) {
        // A track is kept when the keyword matches its track name, album name or artist, each read
        // by one of the three lambdas.
        setList(ObjectUtils.searchByKeyword(mOriginList, keyword, false, {
            return@searchByKeyword it.trackName
        }, {
            return@searchByKeyword it.albumName
        },{
            return@searchByKeyword it.trackArtist
        }))
    }

    override fun doAfterItemClick(nasServer: NasServer, item: NasPlayItem) {
        // Builds a history entry from the server and the clicked track, then removes that entry.
        IndexManager.getInstance().removeSearchHistory(nasServer, SearchHistoryItem.fromPlayItem(nasServer, item))
    }

    @SuppressLint("CheckResult")
    override fun loadData() {
        if (!isAdded)
            return
        // Loads all tracks of the server sorted by pinyin name, then applies the current keyword
        launchGlobal {
            mOriginList = runWithContext {
                IndexClient.getPlaylists(nasServer).asSequence().sortedWith { a, b ->
                    compareValues(a.trackName2Pinyin, b.trackName2Pinyin)
                }.toList()
            }
            // Reads mKeyword rather than a captured value, so a keyword that search set while
            // loading still applies.
            internalSearch(mKeyword)
        }
    }

    override fun search(keyword: String?) {
        if (!isAdded)
            return
        // Saved before the null check so that loadData, if started here, filters with this
        // keyword.
        mKeyword = keyword
        if (mOriginList != null) {
            internalSearch(keyword)
        } else {
            loadData()
        }
    }

}
