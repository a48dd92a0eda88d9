/*
 * Shows one Spotify library list, chosen by the given play item, with pull-to-refresh, paging,
 * sorting and a search entry, and keeps it in step with change notifications. A refresh or
 * load-more sets loadingMore, dims the sort button and calls loadPage, which sends a GET through
 * SpotifyService. LibraryPlaylistLoader parses the reply, replaces or extends musicList, stores
 * the next-page URL and calls reloadList. reloadList posts to the main thread, passes musicList
 * and the order key for its item type to SpotifyListUtil.sortList, puts Liked Songs first on the
 * playlists page and hands the result to the adapter inside HeaderAdapter. Item notifications
 * either remove the entry with the same track id or start a new refresh when the item's type fits
 * this page's path.
 */
package com.zentalia.lpmsspotifyui.page

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.callback.StringResultCallback
import v4.AppContext
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.lpmsspotify.bean.SpotifyHeader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotify.bean.SpotifyRequestResult
import com.zentalia.lpmsspotifyui.utils.IconDimens
import com.zentalia.lpmsspotifyui.utils.SpotifyListUtil
import com.zentalia.lpmsspotifyui.view.SortOptionDialog
import com.zentalia.lpmsspotifyui.view.SpotifyCreatePlaylistView
import com.zentalia.observer.LPMSNotification
import k7.HeaderAdapter
import res.ids.SpotifyService
import res.PlaceholderRes
import res.SpotifyLayouts
import res.SpotifyStrings
import res.SpotifyViewIds
import api.SpotifyUrls
import spotify.callback.SpotifyItemListener
import spotify.ui.adapter.SpotifyPlayListAdapter
import spotify.ui.listener.ClickListenerAdapter

/**
 * playItem supplies the request path, the title and whether this is the playlists page; when it is
 * null, loadPage returns at once and nothing is requested.
 */
class FragSpotifyLibrarySearch(private val playItem: SpotifyPlayItem?) : BaseFragment(), LPDeviceMediaInfoObservable {
    private var backButton: View? = null
    private var actionButton: View? = null
    private var titleView: TextView? = null
    private var addButton: TextView? = null
    private var recyclerView: LPRecyclerView? = null

    /**
     * URL of the following page, taken from the last reply's SpotifyHeader.next; when it is null
     * or empty, reloadList turns load-more off.
     */
    private var nextPage: String? = null
    /**
     * Set by the refresh and load-more listeners before loadPage; it makes loadPage pick nextPage
     * over playItem.path and makes LibraryPlaylistLoader append instead of replace.
     */
    private var loadingMore = false
    private var libraryAdapter: SpotifyPlayListAdapter? = null
    private var wrapperAdapter: HeaderAdapter? = null
    /**
     * Every page loaded so far; reloadList passes it to the sort on each call.
     */
    private var musicList: LPPlayMusicList? = null
    /**
     * Total of saved tracks as text, read by loadPage before a first load on the playlists page;
     * it stays as before when that request fails or its reply does not parse, and it feeds the
     * Liked Songs subtitle.
     */
    private var songCount = "0"
    /**
     * List and adapter work is posted here, so it runs on the main thread whatever thread delivers
     * a callback or notification.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun loadData() {
        // 初始刷新
        recyclerView?.refresh()
    }

    override fun initListeners() {
        // 返回
        backButton?.setOnClickListener { FragmentNavigator.popFragmentBackStack(this) }
        // 下拉刷新
        recyclerView?.setOnRefreshListener {
            // A refresh loads the first page again.
            loadingMore = false
            // The sort button stays off during a load; reloadList turns it on again only when more
            // than one item is loaded.
            setActionEnabled(false)
            loadPage()
        }
        // 到底部加载更多
        recyclerView?.setOnLoadMoreListener {
            // Makes loadPage request nextPage and makes the loader add its items to musicList.
            loadingMore = true
            setActionEnabled(false)
            loadPage()
        }
        // 打开搜索页
        addButton?.setOnClickListener { view ->
            val list: LPPlayMusicList? =
                if (libraryAdapter != null && libraryAdapter!!.data != null) {
                    // The search page gets the list the adapter shows, which is the sorted list
                    // reloadList set as the adapter's only element.
                    libraryAdapter!!.data!![0]
                } else {
                    null
                }
            FragmentNavigator.replaceFragment(
                this@FragSpotifyLibrarySearch,
                FragSpotifyPopSearch(list),
                true
            )
        }
        // 排序按钮
        actionButton?.setOnClickListener { view ->
            SortOptionDialog.show(
                this@FragSpotifyLibrarySearch, getSortOrderKey(), buildSortFlags(),
                LibraryActionListener(this@FragSpotifyLibrarySearch)
            )
        }
    }

    override fun initViews() {
        backButton = rootView.findViewById(SpotifyViewIds.libraryBack)
        titleView = rootView.findViewById(SpotifyViewIds.libraryTitle)
        addButton = rootView.findViewById(SpotifyViewIds.librarySearch)
        actionButton = rootView.findViewById(SpotifyViewIds.librarySort)
        rootView.findViewById<View>(SpotifyViewIds.libraryExtra).visibility = View.GONE

        recyclerView = rootView.findViewById(SpotifyViewIds.libraryList)
        setTipView(rootView.findViewById(SpotifyViewIds.emptyTip))
        libraryAdapter = SpotifyPlayListAdapter(ClickListenerAdapter(this, null), true)
        // HeaderAdapter wraps the list adapter so showCreatePlaylist can put its view above the
        // rows; the recycler gets the wrapper, so redraws go through wrapperAdapter.
        wrapperAdapter = HeaderAdapter(libraryAdapter!!)
        recyclerView?.setLayoutManager(LinearLayoutManager(AppContext.context))
        recyclerView?.setAdapter(wrapperAdapter)

        // 构建顶部创建歌单视图
        showCreatePlaylist()

        // The title is the play item's name, or no text when no item was given.
        titleView?.setText(if (playItem != null) playItem.trackName else null)
    }

    override fun getLayoutId(): Int {
        return SpotifyLayouts.fragSpotifyLibrarySearch
    }

    /**
     * 在主线程排序并刷新列表
     */
    fun reloadList() {
        // Sorting, the data swap and the notifications run in one posted block; reloadList is
        // called after errors too, so it also ends a refresh that failed.
        mainHandler.post {
            val list = SpotifyListUtil.sortList(getSortOrderKey(), musicList)
            // Load-more stays on only while the last reply named a next page; a last page whose
            // header has next null stops paging.
            recyclerView?.setLoadMoreEnabled(!TextUtils.isEmpty(nextPage))
            // Liked Songs is added after the sort, so it ends up at index 0 whatever the sort
            // order.
            addLikedSongsItem(list)
            libraryAdapter?.setData(listOf(list))
            // Ends the running refresh or load-more with the adapter's item count.
            recyclerView?.refreshComplete(libraryAdapter?.itemCount ?: 0)
            wrapperAdapter?.notifyDataSetChanged()
            if (libraryAdapter != null && libraryAdapter!!.itemCount == 0) {
                showTip(true, AppContext.getString(SpotifyStrings.emptyList))
            }
            // Sorting is offered only with at least two items counted in musicList; with one item
            // the button stays dimmed at 0.4 alpha.
            setActionEnabled((musicList?.list?.size ?: 0) > 1)
        }
    }

    /**
     * Only on the "your library playlists" page. The item is put at index 0 unless the first entry
     * already is Liked Songs, so repeated reloads add it once; one that a sort moved down is
     * dropped first.
     */
    private fun addLikedSongsItem(list: LPPlayMusicList?) {
        if (playItem != null && playItem.isYourLibraryPlaylists) {
            val likedItem = SpotifyPlayItem()
            // Its path comes from the same saved-tracks builder that loadPage calls with 0 and 1,
            // here called with 0 and 50.
            likedItem.path = SpotifyUrls.savedTracksUrl(0, 50)
            likedItem.trackName = "Liked Songs"
            likedItem.isLikedSongs = true
            likedItem.icon = PlaceholderRes.likedSongsIcon
            likedItem.setItemType(1) // PLAYLIST
            // Uses songCount as read before this load; a total of 42 gives "42 songs".
            likedItem.subTitle = "$songCount songs"
            likedItem.setItemLayoutType("Normal List")
            if (list != null) {
                val items = list.list
                if (items != null) {
                    // An empty page still gets the entry, so the playlists page shows Liked Songs
                    // even with no playlists.
                    if (items.isEmpty()) {
                        items.add(likedItem)
                    } else {
                        val firstItem = items.firstOrNull()
                        // Only a SpotifyPlayItem in first place is checked; if the first entry is
                        // of another type, nothing is added.
                        if (firstItem is SpotifyPlayItem && !firstItem.isLikedSongs) {
                            items.removeAll { it is SpotifyPlayItem && it.isLikedSongs }
                            items.add(0, likedItem)
                        }
                    }
                }
            }
        }
    }

    private fun showCreatePlaylist() {
        // 仅“我的歌单”页显示创建歌单入口
        if (playItem != null && playItem.isYourLibraryPlaylists) {
            // As a header it sits above the rows and is not part of the adapter data that the sort
            // and removeItemOnMain change.
            wrapperAdapter?.addHeaderView(SpotifyCreatePlaylistView(null, this))
        }
    }

    /**
     * The key depends on the type of the first loaded item, so an empty or null musicList, or a
     * type other than 1, 2, 3 or 5, gives an empty key.
     */
    private fun getSortOrderKey(): String = when {
        musicList?.list?.firstOrNull() is SpotifyPlayItem -> {
            val item = musicList?.list?.firstOrNull()
            when ((item as? SpotifyPlayItem)?.itemType) {
                1 -> "spotify_my_music_playlist_order"   // ITEM_TYPE_PLAYLIST

                2 -> "spotify_my_music_albums_order"     // ITEM_TYPE_ALBUM

                3 -> "spotify_my_music_artists_order"    // ITEM_TYPE_ARTIST

                5 -> "spotify_my_music_tracks_order"     // ITEM_TYPE_TRACK

                else -> ""
            }
        }
        else -> ""
    }

    /**
     * Starts from a default IconDimens and zeroes fields by the first item's type; with no list,
     * or with another type, the defaults are returned unchanged.
     */
    private fun buildSortFlags(): IconDimens {
        val flags = IconDimens()
        if (musicList != null && musicList!!.list != null) {
            val firstItem = musicList!!.list.firstOrNull()
            when ((firstItem as? SpotifyPlayItem)?.itemType) {
                1, 2 -> {
                    flags.rowCount = 0
                    flags.columnCount = 0
                    flags.itemSpacing = 0
                }

                3 -> {
                    flags.rowCount = 0
                    flags.itemWidth = 0
                }

                5 -> {
                    flags.itemHeight = 0
                    flags.textSize = 0
                    flags.iconSize = 0
                    flags.columnCount = 0
                }
            }
        }
        return flags
    }

    /**
     * The disabled state shows as 0.4 alpha as well as blocking clicks.
     */
    private fun setActionEnabled(enable: Boolean) {
        actionButton?.isEnabled = enable
        actionButton?.alpha = if (enable) 1.0f else 0.4f
    }

    // ============ 数据加载 ============
    private fun loadPage() {
        val item = playItem ?: return
        // Load-more uses the stored next-page URL, or an empty path when there is none; a refresh
        // uses the item's own path.
        val path = if (loadingMore) nextPage ?: "" else item.path
        // On the playlists page a first load reads the saved tracks' total before the page, so
        // the Liked Songs entry shows it as its song count.
        if (!loadingMore && item.isYourLibraryPlaylists) {
            // The saved-tracks URL here is built with 0 and 1, and only the total field of its
            // reply is used.
            SpotifyService.getRequest(SpotifyUrls.savedTracksUrl(0, 1), object : StringResultCallback {
                override fun onSuccess(result: String) {
                    // A reply that does not parse leaves songCount as it was.
                    JsonUtils.fromJson(result, SpotifyRequestResult::class.java)?.let { songCount = it.total.toString() }
                    SpotifyService.getRequest(path!!, LibraryPlaylistLoader(item, this@FragSpotifyLibrarySearch))
                }

                override fun onError(ex: Exception) {
                    // On error the page is still loaded, with the earlier songCount.
                    SpotifyService.getRequest(path!!, LibraryPlaylistLoader(item, this@FragSpotifyLibrarySearch))
                }
            })
            // Returns so the page is not requested twice, since the nested callbacks make that
            // request.
            return
        }
        SpotifyService.getRequest(
            path!!, LibraryPlaylistLoader(item, this@FragSpotifyLibrarySearch)
        )
    }

    /**
     * Holds the fragment and writes its musicList and nextPage fields directly, then calls
     * reloadList; it reads loadingMore to choose between append and replace.
     */
    internal class LibraryPlaylistLoader(
        private val playItem: SpotifyPlayItem,
        private val fragSpl: FragSpotifyLibrarySearch
    ) : StringResultCallback {
        override fun onError(e: Exception) {
            // 失败也要刷新状态
            fragSpl.reloadList()
        }

        override fun onSuccess(resultString: String) {
            // A reply that fails to parse, or gives no list, goes to onError, which still calls
            // reloadList to end the refresh.
            val result = JsonUtils.fromJson(resultString, SpotifyRequestResult::class.java)
            if (result != null) {
                val musicList = result.getLPPlayMusicList(playItem)
                if (musicList != null) {
                    // Load-more appends this page's items to musicList; a refresh replaces
                    // musicList with the new list.
                    if (fragSpl.loadingMore) {
                        fragSpl.musicList?.list?.addAll(musicList.list)
                    } else {
                        fragSpl.musicList = musicList
                    }
                    // 更新 next
                    fragSpl.nextPage = null
                    if (musicList.header != null) {
                        if (musicList.header is SpotifyHeader) {
                            val header = musicList.header as SpotifyHeader
                            fragSpl.nextPage = header.next
                        }
                    }
                    // 渲染
                    fragSpl.reloadList()
                    return
                }
            }
            onError(Exception(resultString))
        }
    }

    // 排序弹窗回调
    internal class LibraryActionListener(private val fragSpl: FragSpotifyLibrarySearch) : SpotifyItemListener {
        /**
         * Reruns reloadList on the data already loaded, with no new request.
         */
        override fun onRefresh() {
            // 重新加载当前列表
            fragSpl.reloadList()
        }
        override fun onQuery(playlistId: String) {
            // 本页不处理
        }
        override fun onItemClick(item: SpotifyPlayItem?) {
            // 本页不处理
        }
        override fun onItemLongClick(item: SpotifyPlayItem?) {
            // 本页不处理
        }
    }

    /**
     * Only notifications whose source is "ZentaliaSpotify" and whose payload parses to a play item
     * are handled.
     */
    override fun refreshUI(notification: LPMSNotification?) {
        // 处理 Spotify 条目变更通知
        if (notification != null && "ZentaliaSpotify" == notification.source) {
            val item = JsonUtils.fromJson(
                notification.payload,
                SpotifyPlayItem::class.java
            )
            if (item != null) {
                // Types 2, 5 and 1 remove the item from the list; every other type goes to
                // onItemChanged.
                val list = arrayOf(2, 5, 1)
                if (list.contains(notification.type)) {
                    removeItem(item)
                } else {
                    onItemChanged(item)
                }
            }
        }
    }

    private fun onItemChanged(item: SpotifyPlayItem) {
        // 只在当前库选项卡命中时刷新
        val path = playItem?.path
        // The page's path decides which item type it reacts to; a path containing "me/albums?"
        // reacts only to items of type 2.
        if (path != null && ((path.contains("me/playlists?") && item.itemType == 1)
                    || (path.contains("me/following?type=artist&") && item.itemType == 3)
                    || (path.contains("me/albums?") && item.itemType == 2)
                    || (path.contains("me/tracks?limit=") && item.itemType == 5))
        ) {
            // A full refresh reloads from the first page instead of patching the shown list.
            mainHandler.post { recyclerView?.refresh() }
        }
    }

    private fun removeItem(item: SpotifyPlayItem) {
        // Removal is posted so the shown list is changed on the main thread.
        mainHandler.post { removeItemOnMain(item) }
    }

    private fun removeItemOnMain(item: SpotifyPlayItem) {
        if (libraryAdapter != null && libraryAdapter!!.data != null) {
            // Only the adapter's first list is searched, which is the one reloadList put there.
            val list = libraryAdapter!!.data!!.firstOrNull()
            if (list?.list != null) {
                val items = list.list
                var index = -1
                for (i in items.indices) {
                    // Matching is by track id and stops at the first hit; TextUtils.equals treats
                    // two null ids as equal.
                    if (TextUtils.equals(item.trackId, items[i]?.trackId)) {
                        index = i
                        break
                    }
                }
                if (index >= 0) {
                    // The list is changed in place here, on the main thread, together with the
                    // adapter notification.
                    items.removeAt(index)
                    wrapperAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 实现 LPDeviceMediaInfoObservable 的必需方法
     */
    override fun updateMediaInfo(notification: LPNotification) {
        // 当播放队列发生变化时，刷新 UI
        if (notification.type === LPNotificationType.CURRENT_QUEUE_CHANGED) {
            // Queue changes redraw only while the current source is "ZentaliaSpotify", ignoring
            // case; track-source and metadata changes always redraw.
            if ("ZentaliaSpotify".equals(AppContext.currentSource, ignoreCase = true)) {
                // 在主线程中刷新 UI
                mainHandler.post { notifyQueueChanged() }
            }
        } else if (notification.type === LPNotificationType.TRACK_SOURCE_CHANGED ||
            notification.type === LPNotificationType.META_DATA_CHANGED
        ) {
            // 当曲目源或元数据变化时，刷新 UI
            mainHandler.post { notifyMetaChanged() }
        }
    }

    /**
     * 通知播放队列已更改
     */
    private fun notifyQueueChanged() {
        // Both notify methods only redraw the rows already there; no data is reloaded.
        wrapperAdapter?.notifyDataSetChanged()
    }

    /**
     * 通知曲目源或元数据已更改
     */
    private fun notifyMetaChanged() {
        wrapperAdapter?.notifyDataSetChanged()
    }
}
