/*
 * Shows a SoundCloud browsing page: the home list when no item is set, or the contents of the
 * chosen item. loadData3 picks a loader from the item's flags. Each loader ends in publishResult,
 * which posts deliverResult to the main looper. deliverResult fills the adapter, reads the
 * next-page link and calls loadData3 again until no link is left. Notifications from the player
 * and from other SoundCloud pages refresh the adapter, remove a track or trigger a reload.
 * initViews reads playItem for the title and adapter mode, so setPlayItem after that does not
 * change either.
 */
package com.zentalia.lpmssoundcloudui.page

import k7.HeaderAdapter
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.callback5.ListCallback
import app.callback5.TextCallback
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager
import com.zentalia.lpmssoundcloud.bean.SoundCloudHeader
import com.zentalia.lpmssoundcloud.bean.SoundVelteFenItem
import com.zentalia.lpmssoundcloud.bean.SoundCloudRequestResult
import com.zentalia.lpmssoundcloudui.utils.SoundCloudBrowseUtil
import com.zentalia.lpmssoundcloudui.view.SoundCloudCreatePlaylistView
import com.zentalia.observer.LPMSNotification
import listener.ItemClickHandler
import app.playlist2.PlayListAdapter
import app.res.groupB.Ids
import com.zentalia.lpmsrecyclerview.LayoutIds
import app.res.groupB.StringIds
import v4.AppContext

class FragSoundCloudIndex : FragSoundCloudBase() {
    private var backButton: View? = null
    private var searchButton: View? = null
    private var titleView: TextView? = null
    private var recyclerView: LPRecyclerView? = null
    private var listAdapter: PlayListAdapter? = null
    private var wrapperAdapter: HeaderAdapter? = null
    /**
     * Null means the home list; otherwise its flags and itemType choose the loader, the title, the
     * header view and the adapter mode.
     */
    private var playItem: SoundVelteFenItem? = null
    /**
     * Holds header.next of the last delivered page; deliverResult clears it first on every
     * delivery so a stale link never starts another fetch.
     */
    private var nextPageUrl: String? = null
    /**
     * When true, loadData3's path branch requests nextPageUrl instead of playItem.path, and
     * deliverResult appends the page instead of replacing the data.
     */
    private var usingNextPage = false
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Shared by the album, library-playlist and user-playlist loaders; an error publishes null so
     * deliverResult still dismisses the loading view and stops paging.
     */
    private val resultListener = object : ListCallback {
        override fun onError(e: Exception?) {
            publishResult(null)
        }

        override fun onSuccess(list: List<Any?>?) {
            publishResult(list)
        }
    }

    /**
     * Adapter refreshes are posted to the main looper; a queue change only refreshes when the
     * current source is SoundCloud, while source and metadata changes always do.
     */
    override fun updateMediaInfo(event: LPNotification) {
        when {
            event.type == LPNotificationType.CURRENT_QUEUE_CHANGED -> {
                if ("SoundCloud".equals(AppContext.currentSource, ignoreCase = true)) {
                    mainHandler.post { notifyAdapterChangedOnQueue() }
                }
            }

            event.type == LPNotificationType.TRACK_SOURCE_CHANGED || event.type == LPNotificationType.META_DATA_CHANGED -> {
                mainHandler.post { notifyAdapterChangedOnSource() }
            }
        }
    }

    private fun notifyAdapterChangedOnQueue() {
        wrapperAdapter?.notifyDataSetChanged()
    }

    private fun notifyAdapterChangedOnSource() {
        wrapperAdapter?.notifyDataSetChanged()
    }

    fun setPlayItem(item: SoundVelteFenItem?) {
        playItem = item
    }

    override fun loadData() {
        val playItem = playItem
        // The create-playlist header appears for library playlists or when currentTrackId is
        // non-empty, which only happens for itemType 5.
        if (playItem?.isLibraryPlaylists == true || currentTrackId().isNotEmpty()) {
            wrapperAdapter?.addHeaderView(SoundCloudCreatePlaylistView(this, currentTrackId()))
        }
        // Both branches load the same way; the loading view is only shown when a specific item is
        // opened.
        if (this.playItem == null) {
            loadData3()
        } else {
            showLoadingView()
            loadData3()
        }
    }

    /**
     * The payload is parsed before the type checks, so one event can do two things: a type 6 event
     * with a parsable item runs reloadIfPathMatches and then loadData3 as well.
     */
    override fun refreshUI(event: LPMSNotification?) {
        if (event != null && "SoundCloud" == event.source) {
            val item = JsonUtils.fromJson(event.payload, SoundVelteFenItem::class.java)

            item?.let {
                // Types 2 and 5 remove the track from the shown list; every other type with a
                // parsable item goes through the path check.
                if (event.type == 2 || event.type == 5) {
                    mainHandler.post { removeTrackFromList(it) }
                } else {
                    reloadIfPathMatches(it)
                }
            }

            if (event.type == 6) {
                loadData3()
            }

            // For type 3, a page with a non-empty urn closes itself; a library-playlists page
            // reloads instead.
            if (event.type == 3) {
                if (currentUrn().isNotEmpty()) {
                    FragmentNavigator.popFragmentBackStack(this)
                } else if (this.playItem?.isLibraryPlaylists == true && this.playItem != null) {
                    loadData3()
                }
            }
        }
    }

    override fun initListeners() {
        backButton?.setOnClickListener { view -> `onBackClick`(view) }
        searchButton?.setOnClickListener { view -> `onSearchClick`(view) }
    }

    override fun initViews() {
        backButton = rootView.findViewById(Ids.indexBack)
        titleView = rootView.findViewById(Ids.indexTitle)
        searchButton = rootView.findViewById(Ids.indexSearch)
        recyclerView = rootView.findViewById(Ids.indexList)
        setTipView(rootView.findViewById(Ids.indexTip))

        // The list adapter is wrapped in HeaderAdapter so the create-playlist header can sit above
        // it; change notifications go to the wrapper.
        val adapter = PlayListAdapter(ItemClickHandler(this), getAdapterMode())
        listAdapter = adapter
        wrapperAdapter = HeaderAdapter(adapter)

        recyclerView?.setLayoutManager(LinearLayoutManager(AppContext.context))
        recyclerView?.adapter = wrapperAdapter
        titleView?.text = getTitleText()

        // Paging is driven by deliverResult chaining, not by pull-to-refresh or load-more
        // gestures.
        recyclerView?.setLoadMoreEnabled(false)
        recyclerView?.setPullRefreshEnabled(false)
    }

    override fun getLayoutId(): Int = LayoutIds.fragSoundCloudIndex

    /**
     * Callbacks may arrive on any thread; posting moves every delivery onto the main looper before
     * views and adapters are touched.
     */
    fun publishResult(resultList: List<Any?>?) {
        mainHandler.post { deliverResult(resultList) }
    }

    /**
     * The branches are checked in order: no item gives the home list, then albums, then library
     * playlists, then a non-empty urn, then the path. Example: an itemType 5 item with urn "u" and
     * neither library flag set loads that user's playlists.
     */
    private fun loadData3() {
        val playItem = playItem
        if (playItem == null) {
            searchButton?.visibility = View.VISIBLE
            publishResult(SoundCloudBrowseUtil.buildHomeList())
            recyclerView?.setPullRefreshEnabled(false)
            return
        }

        when {
            playItem.isLibraryAlbums -> {
                LPMSSoundCloudManager.loadAlbums(playItem, resultListener)
                return
            }

            playItem.isLibraryPlaylists -> {
                LPMSSoundCloudManager.loadLibraryPlaylists(playItem, resultListener)
                return
            }

            currentUrn().isNotEmpty() -> {
                LPMSSoundCloudManager.loadUserPlaylists(currentUrn(), resultListener)
                return
            }

            else -> {
                // Only this branch honours usingNextPage; the library and urn loaders ignore it.
                val requestUrl = if (usingNextPage) nextPageUrl else playItem.path
                // A missing or empty URL still publishes null, so the loading view is dismissed
                // and paging stops.
                if (requestUrl == null || requestUrl.isEmpty()) {
                    publishResult(null)
                    return
                }

                LPMSSoundCloudManager.fetchWithCache(
                    requestUrl,
                    object : TextCallback {
                        override fun onError(e: java.lang.Exception?) {
                            publishResult(null)
                        }

                        override fun onSuccess(result: String?) {
                            val response = JsonUtils.fromJson(
                                result,
                                SoundCloudRequestResult::class.java
                            )
                            if (response != null) {
                                // Next-page responses are also mapped with the item's original
                                // path.
                                publishResult(response.getLPPlayMusicList(playItem, playItem.path))
                            } else {
                                // An unparsable body is routed to onError with the body as
                                // message, which publishes null.
                                onError(java.lang.Exception(result))
                            }
                        }
                    }
                )
                return
            }
        }
    }

    private fun deliverResult(result: List<Any?>?) {
        // refreshComplete gets the item count from before the new data is applied.
        recyclerView?.refreshComplete(listAdapter?.itemCount ?: 0)
        dismissLoadingView()
        nextPageUrl = null

        val playItem = playItem
        // Explore and trending items never page; the link is only read from a SoundCloudHeader on
        // the first entry when that entry is an LPPlayMusicList.
        if (playItem != null && !playItem.isExploreOrTrending && result != null) {
            (result.firstOrNull() as? LPPlayMusicList)?.header?.let { header ->
                if (header is SoundCloudHeader) {
                    nextPageUrl = header.next
                }
            }
        }

        if (usingNextPage) {
            listAdapter?.appendList(result?.firstOrNull() as? LPPlayMusicList)
        } else {
            // Every element must be an LPPlayMusicList or null, or the cast throws.
            listAdapter?.setData(result?.map { it as LPPlayMusicList? }?.toMutableList())
        }

        wrapperAdapter?.notifyDataSetChanged()
        if (listAdapter?.itemCount == 0) {
            showTip(true, AppContext.getSafeString(StringIds.noContent))
        }

        // Keep fetching following pages while the response links to a next one
        if (!TextUtils.isEmpty(nextPageUrl)) {
            // Example: page one carries next "u2", so the flag turns on, loadData3 fetches "u2"
            // and its result is appended; once a page has no link the flag resets, so the next
            // load starts from path again.
            usingNextPage = true
            loadData3()
        } else {
            usingNextPage = false
        }
    }

    /**
     * On the home page with the app running, a present account service handles back and this page
     * is not popped; otherwise the page pops itself.
     */
    private fun onBackClick(view: View?) {
        if (playItem == null && AppContext.isRunning) {
            AppContext.accountService?.let { service ->
                service.handleBack(this)
                return
            }
        }
        FragmentNavigator.popFragmentBackStack(this)
    }

    private fun onSearchClick(view: View?) {
        FragmentNavigator.replaceFragment(this, FragSoundCloudSearch(), true)
    }

    /**
     * No item gives the fixed title, itemType 5 gives the add-to-playlist string, and any other
     * item shows its trackName.
     */
    private fun getTitleText(): String {
        val playItem = playItem
        return when {
            playItem == null -> "SoundCloud"
            playItem.itemType == 5 -> AppContext.getSafeString(StringIds.addToPlaylistTitle)
            else -> playItem.trackName
        }
    }

    private fun getAdapterMode(): String {
        val playItem = playItem
        return if (playItem == null || playItem.isExploreOrTrending) {
            "Reveal"
        } else {
            "Normal List"
        }
    }

    /**
     * Reloads only when the changed item's type matches what this page lists. Example: an itemType
     * 1 change reloads a library-playlists page, and itemType 3 reloads a followings path. The
     * page's path must be non-null even for the library flags.
     */
    private fun reloadIfPathMatches(item: SoundVelteFenItem) {
        val playItem = playItem
        playItem?.let {
            val path = it.path
            path?.let { currentPath ->
                if ((it.isLibraryPlaylists && item.itemType == 1)
                    || (it.isLibraryAlbums && item.itemType == 2)
                    || (currentPath.contains("me/likes/tracks?access=playable") && item.itemType == 5)
                    || (currentPath.contains("me/followings?limit=") && item.itemType == 3)
                ) {
                    loadData3()
                }
            }
        }
    }

    /**
     * An empty string means "no track"; only itemType 5 items supply one.
     */
    private fun currentTrackId(): String {
        return if (playItem?.itemType == 5) {
            playItem?.trackId ?: ""
        } else {
            ""
        }
    }

    /**
     * Same rule as currentTrackId: the urn counts only for itemType 5, and otherwise is empty.
     */
    private fun currentUrn(): String {
        return if (playItem?.itemType == 5) {
            playItem?.urn ?: ""
        } else {
            ""
        }
    }

    /**
     * Only the first LPPlayMusicList is searched, and the first entry with an equal trackId is
     * removed from that list in place; TextUtils.equals also matches two null ids.
     */
    private fun removeTrackFromList(item: SoundVelteFenItem) {
        val adapter = listAdapter ?: return
        val page = adapter.getData()?.firstOrNull() ?: return
        val list = page.list ?: return

        var removeIndex = -1
        for (i in list.indices) {
            if (TextUtils.equals(item.trackId, list[i].trackId)) {
                removeIndex = i
                break
            }
        }
        if (removeIndex >= 0) {
            list.removeAt(removeIndex)
            mainHandler.post { notifyAdapterChanged() }
        }
    }

    private fun notifyAdapterChanged() {
        wrapperAdapter?.notifyDataSetChanged()
    }
}
