/*
 * Shows the detail list for one play item: it fetches tracks, sections or a single podcast episode
 * through SpotifyService and displays them in a SpotifyPlayListAdapter wrapped in a HeaderAdapter.
 * A SpotifyDetailHeaderView carries the sort, more and play actions. loadData asks the recycler
 * view to refresh, and its refresh and load-more listeners set loadingMore and then call
 * loadDetail. Paged results build up in musicList, and nextUrl holds the next page; reloadTracks
 * sorts musicList and passes it to onTracksLoaded, which updates the views on the main thread.
 * Notifications either remove one row in place, trigger a full refresh, or simply redraw.
 */
package com.zentalia.lpmsspotifyui.page

import spotify.ui.adapter.SpotifyPlayListAdapter
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.callback.ListCallback
import app.callback.StringResultCallback
import spotify.ui.listener.ClickListenerAdapter
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.lpmsspotify.bean.AddToPlaylistTracksBean
import com.zentalia.lpmsspotify.bean.ItemBean
import com.zentalia.lpmsspotify.bean.SpotifyHeader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotify.bean.SpotifyRequestResult
import com.zentalia.lpmsspotifyui.utils.IconDimens
import com.zentalia.lpmsspotifyui.utils.PaddingDimens
import com.zentalia.lpmsspotifyui.utils.SpotifyListUtil
import com.zentalia.lpmsspotifyui.view.SortOptionDialog
import com.zentalia.lpmsspotifyui.view.SpotifyDetailHeaderView
import com.zentalia.lpmsspotifyui.view.SpotifyMorePopupWindow
import com.zentalia.observer.LPMSNotification
import v4.AppContext
import spotify.callback.SpotifyItemListener
import k7.HeaderAdapter
import res.SpotifyLayouts
import res.SpotifyStrings
import res.SpotifyViewIds
import res.ids.SpotifyService

/**
 * The item comes in through the constructor, so isCollection and the header checks in initViews
 * can read it before any data has loaded.
 */
class FragSpotifyDetail(item: SpotifyPlayItem?) : BaseFragment(),
    LPDeviceMediaInfoObservable {

    private var backButton: View? = null

    private var titleView: TextView? = null

    private var recyclerView: LPRecyclerView? = null

    private var searchButton: View? = null

    private var itemAdapter: SpotifyPlayListAdapter? = null

    private var recyclerAdapter: HeaderAdapter? = null

    private var headerView: SpotifyDetailHeaderView? = null

    /**
     * For a podcast episode, loadDetail replaces this with the fetched episode, keeping some
     * fields of the original item.
     */
    var playItem: SpotifyPlayItem? = null

    /**
     * Holds every page loaded so far; the collection path never fills it.
     */
    private var musicList: LPPlayMusicList? = null

    /**
     * Taken from the SpotifyHeader of the last response; while it is null or empty, load-more
     * stays disabled.
     */
    private var nextUrl: String? = null

    // Set when the list asks for the next page, so new results are appended
    private var loadingMore: Boolean = false

    override fun getLayoutId(): Int {
        return SpotifyLayouts.fragSpotifyDetail
    }

    init {
        this.playItem = item
    }

    override fun initViews() {
        backButton = rootView.findViewById(SpotifyViewIds.btnBack)
        titleView = rootView.findViewById(SpotifyViewIds.tvTitle)
        searchButton = rootView.findViewById(SpotifyViewIds.btnSearch)
        recyclerView = rootView.findViewById(SpotifyViewIds.recyclerView)
        setTipView(rootView.findViewById(SpotifyViewIds.tvTip))
        // The adapter's second argument is false only for collection items.
        itemAdapter = SpotifyPlayListAdapter(ClickListenerAdapter(this, moreListener), !isCollection())
        recyclerAdapter = HeaderAdapter(itemAdapter!!)
        recyclerView?.layoutManager = LinearLayoutManager(AppContext.context)
        recyclerView?.setAdapter(recyclerAdapter)
        // Stays off until onTracksLoaded sees a non-empty nextUrl.
        recyclerView?.setLoadMoreEnabled(false)
        // The header for a podcast episode is bound later, in loadDetail, after the episode detail
        // has been fetched.
        if (playItem != null && !playItem!!.isPodcastEpisode) {
            bindHeader()
        }
    }

    override fun initListeners() {
        backButton?.setOnClickListener(View.OnClickListener { FragmentNavigator.popFragmentBackStack(this@FragSpotifyDetail) })
        recyclerView?.setOnRefreshListener {
            // Reset so that the response replaces musicList instead of being appended to it.
            loadingMore = false
            this@FragSpotifyDetail.loadDetail()
        }
        recyclerView?.setOnLoadMoreListener(LPRecyclerView.OnLoadMoreListener {
            // Makes loadDetail request nextUrl and append the results to musicList.
            loadingMore = true
            this@FragSpotifyDetail.loadDetail()
        })
        searchButton?.setOnClickListener(View.OnClickListener {
            val searchFragment = FragSpotifySearch()
            FragmentNavigator.replaceFragment(this@FragSpotifyDetail, searchFragment, true)
        })
    }

    override fun loadData() {
        recyclerView?.refresh()
    }

    override fun refreshUI(notification: LPMSNotification?) {
        // Only payloads from the ZentaliaSpotify source are handled; if the payload does not parse
        // to a SpotifyPlayItem, the notification is ignored.
        if (notification != null && "ZentaliaSpotify" == notification.source) {
            val item = JsonUtils.fromJson(notification.payload, SpotifyPlayItem::class.java)
            if (item != null) {
                // Types 5 and 1 remove the row locally, types 0 and 4 reload the list, and all
                // other types do nothing.
                if (arrayOf(5, 1).contains(notification.type)) {
                    mainHandler.post(Runnable { removeTrack(item) })
                } else if (arrayOf(0, 4).contains(notification.type)) {
                    refreshIfNeeded(item)
                }
            }
        }
    }

    override fun updateMediaInfo(notification: LPNotification) {
        if (notification.type === LPNotificationType.CURRENT_QUEUE_CHANGED) {
            // A queue change triggers a redraw only when the current source matches
            // ZentaliaSpotify, ignoring case; the other two types always redraw.
            if ("ZentaliaSpotify".equals(AppContext.currentSource, true)) {
                mainHandler.post(Runnable { recyclerAdapter?.notifyDataSetChanged() })
            }
        } else if (notification.type === LPNotificationType.TRACK_SOURCE_CHANGED) {
            mainHandler.post(Runnable { recyclerAdapter?.notifyDataSetChanged() })
        } else if (notification.type === LPNotificationType.META_DATA_CHANGED) {
            mainHandler.post(Runnable { recyclerAdapter?.notifyDataSetChanged() })
        }
    }

    /**
     * Only the LPPlayMusicList elements of trackList become adapter data; filterIsInstance drops
     * every other element.
     */
    fun onTracksLoaded(trackList: MutableList<*>?) {
        mainHandler.post(Runnable {
            recyclerView?.refreshComplete(itemAdapter?.getItemCount() ?: 0)
            recyclerView?.setLoadMoreEnabled(!TextUtils.isEmpty(nextUrl))
            itemAdapter?.setData(trackList?.filterIsInstance<LPPlayMusicList>())
            recyclerAdapter?.notifyDataSetChanged()
            if (itemAdapter != null && itemAdapter!!.getItemCount() == 0) {
                showTip(true, AppContext.getString(SpotifyStrings.emptyList))
            }
            // Sorting needs more than one entry in musicList; for example, 1 entry gives false,
            // and a collection, whose musicList is null, counts as 0.
            if (headerView != null) {
                var totalCount = 0
                if (musicList != null && musicList!!.list != null) {
                    totalCount = musicList!!.list.size
                }
                headerView!!.setSortEnable(totalCount > 1)
            }
            headerView?.setPlayEnable(itemAdapter?.getSpotifyItem() != null)
        })
    }

    private fun loadDetail() {
        if (this.playItem == null) {
            return
        }
        // The request callbacks use this captured item, so they keep working with the request's
        // item even after the podcast branch replaces playItem.
        val currentItem = this.playItem!!

        // This fetches the episode by its href and rebuilds playItem with the original father,
        // position, search URL, layout type and playUris. Pull-to-refresh is turned off on both
        // success and error, and the header is bound either way; on error it uses the unchanged
        // item.
        if (currentItem.isPodcastEpisode) {
            val callback = object : StringResultCallback {
                override fun onSuccess(result: String?) {
                    val episode = JsonUtils.fromJson(result, ItemBean::class.java)
                    if (episode != null) {
                        playItem = episode.createPlayItem(currentItem.getFatherItem(), currentItem.position, currentItem.currentSearchUrl, currentItem.itemLayoutType)
                        playItem?.playUris = currentItem.playUris
                        recyclerView?.setPullRefreshEnabled(false)
                        bindHeader()
                    } else {
                        onError(Exception(result))
                    }
                }

                override fun onError(e: Exception?) {
                    recyclerView?.setPullRefreshEnabled(false)
                    bindHeader()
                }
            }

            SpotifyService.getRequest(currentItem.href, callback)
            return
        }

        // Artist sections go straight to onTracksLoaded, skipping reloadTracks, so no sorting is
        // applied and musicList is left untouched.
        if (this.isCollection()) {
            val callback = object : ListCallback {
                override fun onSuccess(result: MutableList<*>?) {
                    onTracksLoaded(result)
                }
            }
            SpotifyService.loadArtistSections(currentItem, callback)
            return
        } else {
            // Sort and play stay disabled while the request runs; onTracksLoaded turns them back
            // on when its conditions allow.
            this.headerView?.setSortEnable(false)
            this.headerView?.setPlayEnable(false)
            // A load-more request uses nextUrl, or an empty string if it is null; a refresh uses
            // the item's own path.
            val path: String? = if (loadingMore) {
                nextUrl ?: ""
            } else {
                currentItem.path
            }
            val callback = object : StringResultCallback {
                override fun onSuccess(result: String?) {
                    val requestResult = JsonUtils.fromJson(result, SpotifyRequestResult::class.java)
                    val detailResult = requestResult?.getLPPlayMusicList(currentItem)
                    if (null != detailResult) {
                        // A further page is appended to the existing list, while a first page
                        // replaces it.
                        if (loadingMore) {
                            musicList?.list?.addAll(detailResult.list)
                        } else {
                            musicList = detailResult
                        }
                        // Duplicates are removed after merging, so entries repeated across pages
                        // are caught as well; recently played items pass true, and items whose
                        // father has type 3 pass false.
                        if (currentItem.isRecentlyPlayed) {
                            musicList = SpotifyService.removeDuplicates(musicList, true)
                        } else if (currentItem.getFatherItem().itemType == 3) {
                            musicList = SpotifyService.removeDuplicates(musicList, false)
                        }
                        val header = detailResult.header
                        // Cleared on every response, so a page whose header is not a SpotifyHeader
                        // ends paging.
                        nextUrl = null
                        if (null != header) {
                            if (header is SpotifyHeader) {
                                nextUrl = header.next
                            }
                        }
                        reloadTracks()
                    } else {
                        // A result that cannot be parsed goes through onError, which redisplays
                        // whatever musicList already holds.
                        onError(Exception(result))
                    }
                }

                override fun onError(e: Exception?) {
                    reloadTracks()
                }
            }

            SpotifyService.getRequest(path!!, callback)
        }
    }

    /**
     * The item counts as a collection when its itemType is 3.
     */
    private fun isCollection(): Boolean {
        return this.playItem != null && this.playItem!!.itemType == 3
    }

    private fun reloadTracks() {
        // The episode-order sort key applies only to podcast shows; every other item passes an
        // empty type.
        val type = if (this.playItem == null) "" else if (this.playItem!!.isPodcastShow) "spotify_show_episodes_order" else ""
        val currentList = SpotifyListUtil.sortList(type, this.musicList)
        val items: MutableList<Any?> = ArrayList<Any?>()
        // The sorted list is wrapped as the single element of a new list, so the adapter data
        // always has exactly one LPPlayMusicList. For example, 20 tracks become items = [list of
        // 20], which removeTrack and the more action then read as data[0].list.
        items.add(currentList)
        onTracksLoaded(items)
    }

    /**
     * Acts only when the shown list matches the removed item: saved episodes for an episode, saved
     * shows for a show, or the user's playlist for an item of type 5. The first entry with a
     * matching track id is removed in place, and the view is redrawn.
     */
    private fun removeTrack(item: SpotifyPlayItem) {
        val currentItem = playItem ?: return
        val url = currentItem.path ?: return
        if ((url.contains("me/episodes?") && item.isPodcastEpisode) || (url.contains("me/shows?") && item.isPodcastShow) || (currentItem.isMyPlaylist && item.itemType == 5)) {
            val data = itemAdapter?.data
            if (data == null || data.isEmpty()) return

            val trackList = data[0].list ?: return
            var index = -1
            val count = trackList.size
            for (i in 0 until count) {
                if (TextUtils.equals(item.getTrackId(), trackList[i]?.trackId)) {
                    index = i
                    break
                }
            }
            if (index >= 0) {
                trackList.removeAt(index)
                mainHandler.post(Runnable { recyclerAdapter?.notifyDataSetChanged() })
            }
        }
    }

    /**
     * Uses the same match rule as removeTrack but reloads the whole list through the recycler view
     * instead of editing it.
     */
    private fun refreshIfNeeded(item: SpotifyPlayItem) {
        val currentItem = playItem ?: return
        val url = currentItem.path ?: return
        if ((url.contains("me/episodes?") && item.isPodcastEpisode) || (url.contains("me/shows?") && item.isPodcastShow) || (currentItem.isMyPlaylist && item.itemType == 5)) {
            mainHandler.post(Runnable { recyclerView?.refresh() })
        }
    }

    /**
     * Posts to the main looper so that service callbacks and observer notifications touch views
     * only on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs on the main thread. Library episodes, podcast shows and episodes, and item types 2, 3
     * and 1 get a header view; for any other item, only the title is set.
     */
    private fun bindHeader() {
        if (playItem == null) return
        val item = playItem!!
        mainHandler.post(Runnable {
            if (item.isYourLibraryEpisode || item.isPodcastShow || item.isPodcastEpisode || arrayOf(2, 3, 1).contains(item.itemType)) {
                if (item.isPodcastEpisode) {
                    // A podcast episode loads no list, so the pending refresh is completed here
                    // with a count of 0.
                    recyclerView?.refreshComplete(0)
                }
                if (item.isYourLibraryEpisode) {
                    titleView?.setText(item.getTrackName())
                }
                headerView = SpotifyDetailHeaderView(item, this@FragSpotifyDetail)
                recyclerAdapter?.addHeaderView(headerView!!)

                // The dialog receives moreListener, whose onRefresh calls reloadTracks to sort the
                // list again.
                headerView?.setOnSortClickListener { v ->
                    val paddingDimens = IconDimens()
                    paddingDimens.lineSpacing = 0
                    paddingDimens.cornerRadius = 0
                    val field = "spotify_show_episodes_order"
                    SortOptionDialog.show(this@FragSpotifyDetail, field, paddingDimens, moreListener)
                }

                // Podcast episodes and types 1 and 2 open the more popup; every other item toggles
                // like directly from the header.
                headerView?.setOnMoreClickListener { v ->
                    if (item.isPodcastEpisode || item.itemType == 1 || item.itemType == 2) {
                        val paddingDimens = PaddingDimens()
                        paddingDimens.paddingRight = 0
                        // For type 2, the popup receives the URIs of the SpotifyPlayItem entries
                        // currently shown, so that they can be added to a playlist.
                        if (item.itemType == 2) {
                            paddingDimens.marginTop = 0
                            paddingDimens.itemSpacing = 0
                            val bean = AddToPlaylistTracksBean()
                            val uris = ArrayList<String>()
                            val shown = itemAdapter?.data?.firstOrNull()?.list
                            if (shown != null) {
                                for (`object` in shown) {
                                    if (`object` is SpotifyPlayItem) {
                                        uris.add(`object`.uri)
                                    }
                                }
                            }
                            bean.setUris(uris)
                            item.setAddToPlaylistItems(bean)
                        } else if (item.isPodcastEpisode) {
                            paddingDimens.marginTop = 0
                            paddingDimens.marginBottom = 0
                            paddingDimens.paddingBottom = 0
                        }
                        SpotifyMorePopupWindow.show(this@FragSpotifyDetail, item, paddingDimens, moreListener)
                    } else {
                        headerView?.likeOrUnlike()
                    }
                }

                // Builds a one-track play request. It reuses a clone of the adapter's
                // SpotifyHeader when there is one, then overrides its title, source, id and type
                // with this item's values.
                headerView?.setOnPlayClickListener { v ->
                    val list = LPPlayMusicList()
                    list.account = SpotifyService.getAccount()
                    var header: LPPlayHeader = SpotifyHeader()
                    val adapterHeader = itemAdapter?.getHeader()
                    if (null != adapterHeader && adapterHeader is SpotifyHeader) {
                        header = adapterHeader.cloneHeader()
                    }
                    header.headTitle = item.getTrackName()
                    header.mediaSource = "ZentaliaSpotify"
                    header.headId = item.getTrackId()
                    header.headType = item.itemType
                    list.header = header
                    // Library episodes keep index 1. A podcast episode uses its own position only
                    // when its father is a library episode, a show or of type 1, and otherwise
                    // keeps 1. Every other item gets -1; for example, a playlist sends -1.
                    var index = 1
                    if (!item.isYourLibraryEpisode) {
                        if (item.isPodcastEpisode) {
                            if (item.getFatherItem().isYourLibraryEpisode || item.getFatherItem().isPodcastShow || item.getFatherItem().itemType == 1) {
                                index = item.position
                            }
                        } else {
                            index = -1
                        }
                    }
                    list.index = index
                    val trackList: MutableList<LPPlayItem?> = ArrayList<LPPlayItem?>()
                    // Episodes play themselves; everything else plays the adapter's selected
                    // Spotify item.
                    trackList.add(if (item.isPodcastEpisode) item else itemAdapter?.getSpotifyItem())
                    list.list = trackList
                    val accountService = AppContext.accountService
                    // The adapter item's track id is passed only for library episodes; every other
                    // item passes an empty string.
                    accountService?.play(this@FragSpotifyDetail.activity, list, if (item.isYourLibraryEpisode) itemAdapter?.getSpotifyItem()?.trackId else "")
                }
                // Returns early so that header items skip the plain title update below.
                return@Runnable
            }
            titleView?.setText(item.getTrackName())
        })
    }

    /**
     * Shared by the adapter, the sort dialog and the more popup; only onRefresh does anything, by
     * re-sorting and redisplaying musicList.
     */
    private val moreListener: SpotifyItemListener = object : SpotifyItemListener {
        override fun onRefresh() {
            reloadTracks()
        }

        override fun onQuery(playlistId: String) {}

        override fun onItemClick(item: SpotifyPlayItem?) {}

        override fun onItemLongClick(item: SpotifyPlayItem?) {}
    }
}
