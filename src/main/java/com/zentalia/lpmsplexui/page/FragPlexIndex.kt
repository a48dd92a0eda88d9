/*
 * A Plex browsing page that shows one of three things: a root index made of a library entry plus
 * fetched playlists, a list handed in by the caller, or the contents of one play item (its
 * playlist items, its collections or its track list). The setters store that state, and initViews
 * reads it to choose the adapter layout type, the layout manager and the title, so they take
 * effect only if called before initViews runs. loadData calls refreshList, which either shows the
 * given lists or fetches them through LPMSPlexManager. Results pass through showMusicLists into an
 * adapter wrapped by HeaderAdapter. Failures and empty results show the tip panel instead.
 */
package com.zentalia.lpmsplexui.page

import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmsplex.LPMSPlexManager
import com.zentalia.lpmsplex.PlexTokenManager
import com.zentalia.lpmsplex.bean.PlexPlayItem
import com.zentalia.lpmsplexui.bean.PlexNestedList
import com.zentalia.lpmsplexui.utils.PlexSourceUtil
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.observer.LPMSNotification
import com.zentalia.wiimu.common.widget.tablet.TabletConfig
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import dialog.ServerConfig
import k7.HeaderAdapter
import app.listview.ViewHolderFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.plex.list.PlexMusicListAdapter
import app.request2.Callback2
import app.resources.DrawableIds
import app.resources.DrawableRes
import com.zentalia.lpmsrecyclerview.LayoutIds
import app.res.groupB.StringIds
import res.ViewIds
import p9.ThreadUtils2
import v4.AppContext

class FragPlexIndex : FragPlexBase() {

    private var moreButton: View? = null
    private var titleView: TextView? = null
    private var sortIcon: ImageView? = null
    private var tipLayout: View? = null
    private var tipImage: ImageView? = null
    private var tipTitle: TextView? = null
    private var tipMessage: TextView? = null
    private var retryButton: Button? = null
    private var recyclerView: LPRecyclerView? = null
    private var musicListAdapter: PlexMusicListAdapter? = null
    private var headerAdapter: HeaderAdapter? = null
    private var loadingMore = false

    private var playItem: PlexPlayItem? = null
    private var musicLists: List<LPPlayMusicList>? = null
    /**
     * Set to true by setMusicList, or computed from the item URL in setPlayItem. It picks the
     * gallery layout and grid only when neither isPlaylistItems nor isCollections is set.
     */
    private var isGalleryList = false

    private var isPlaylistItems = false
    private var isCollections = false

    /**
     * Shared by the playlist-items, collections and track-list fetches. On error it shows the
     * load-failed tip with a retry button.
     */
    private val fetchCallback = object : Callback2 {
        override fun onError(e: Exception) {
            dismissLoadingView()
            showTipView(
                DrawableRes.icon_error,
                AppContext.getSafeString(StringIds.load_failed),
                AppContext.getSafeString(StringIds.load_failed_hint),
                true,
            )
        }

        override fun onSuccess(data: List<LPPlayMusicList>?) {
            showMusicLists(data)
        }
    }

    override fun getLayoutId(): Int = LayoutIds.frag_plex_index

    override fun initViews() {
        val root = rootView
        moreButton = root.findViewById(ViewIds.vback)
        titleView = root.findViewById(ViewIds.vtitle)
        sortIcon = root.findViewById(ViewIds.vmore)
        tipLayout = root.findViewById(ViewIds.layout_tip)
        tipImage = root.findViewById(ViewIds.iv_tip)
        tipTitle = root.findViewById(ViewIds.tv_tip_title)
        tipMessage = root.findViewById(ViewIds.tv_tip_message)
        retryButton = root.findViewById(ViewIds.btn_retry)
        recyclerView = root.findViewById(ViewIds.recycler_view)
        setTipView(root.findViewById<TextView>(ViewIds.tv_tip))

        val adapter = PlexMusicListAdapter(ViewHolderFactory(this))
        musicListAdapter = adapter
        // A page with neither an item nor injected lists is the root index and uses the nested
        // layout. A page built with setMusicList and no flags set gets "Gallery List", because
        // setMusicList forces isGalleryList.
        when {
            playItem == null && musicLists == null -> adapter.setLayoutType("Nested List")
            isGalleryList && !isPlaylistItems && !isCollections -> adapter.setLayoutType("Gallery List")
            else -> adapter.setLayoutType("Normal List")
        }

        headerAdapter = HeaderAdapter(musicListAdapter)
        // Uses the same condition as the gallery layout type, so grid columns are used only when
        // items are drawn as a gallery.
        if (isGalleryList && !isPlaylistItems && !isCollections) {
            recyclerView?.layoutManager = GridLayoutManager(AppContext.context, TabletUtils.getColumnCount())
        } else {
            recyclerView?.layoutManager = LinearLayoutManager(AppContext.context)
        }
        recyclerView?.adapter = headerAdapter
        titleView?.text = titleText()
        recyclerView?.setLoadMoreEnabled(false)
        recyclerView?.setPullRefreshEnabled(false)
    }

    /**
     * Title precedence is playlists, then collections, then the item's trackName, then the first
     * list's header title, then "Plex".
     */
    private fun titleText(): String {
        if (isPlaylistItems) return AppContext.getSafeString(StringIds.title_playlists)
        if (isCollections) return AppContext.getSafeString(StringIds.title_collections)
        val item = playItem
        if (item != null) {
            item.trackName?.let { return it }
        }
        val lists = musicLists
        val first = lists?.firstOrNull()
        return first?.header?.headTitle ?: "Plex"
    }

    override fun initListeners() {
        moreButton?.setOnClickListener {
            // On the root page, back handling goes to the account service when custom back is
            // enabled and a service exists. Every other case pops this fragment.
            if (playItem == null &&
                musicLists == null &&
                AppContext.customBackEnabled &&
                AppContext.accountService != null
            ) {
                AppContext.accountService?.handleBack(this)
            } else {
                FragmentNavigator.popFragmentBackStack(this)
            }
        }

        recyclerView?.setOnLoadMoreListener {
            loadingMore = true
            refreshList()
        }

        // On the root page the icon opens settings with this page as the parent index. On a
        // sortable item page it opens a sort dialog, saves the chosen index and reloads. Other
        // pages do nothing.
        sortIcon?.setOnClickListener {
            val item = playItem
            if (item == null && musicLists == null) {
                val settings = FragPlexSettings()
                settings.setParentIndex(this)
                FragmentNavigator.replaceFragment(this, settings, true)
            } else if (item != null && item.showSort()) {
                ServerConfig.showSortDialog(this, PlexSourceUtil.buildSortOptions(playItem)) { index ->
                    PlexSourceUtil.saveSortIndex(playItem, index)
                    refreshList()
                }
            }
        }

        retryButton?.setOnClickListener {
            tipLayout?.visibility = View.GONE
            refreshList()
        }
    }

    /**
     * The icon is shown on the root page or for items that support sorting, but its image is
     * switched to the sort icon only for items.
     */
    override fun loadData() {
        val item = playItem
        if (item == null && musicLists == null) {
            sortIcon?.visibility = View.VISIBLE
        } else if (item != null && item.showSort()) {
            sortIcon?.visibility = View.VISIBLE
            sortIcon?.setImageResource(DrawableIds.icon_sort)
        }
        refreshList()
    }

    /**
     * Injected lists are shown directly with no fetch. Otherwise the loading view is shown and one
     * fetch is chosen. Because item == null is tested first, isPlaylistItems and isCollections
     * matter only when an item is set.
     */
    fun refreshList() {
        val lists = musicLists
        if (lists != null) {
            showMusicLists(lists)
            return
        }

        showLoadingView()
        val item = playItem
        when {
            item == null -> {
                LPMSPlexManager.fetchPlaylists(object : Callback2 {
                    override fun onError(e: Exception) {
                        dismissLoadingView()
                        // The error title starts with the checked section's trackArtist, or the
                        // default server string when there is no checked section.
                        val source = PlexTokenManager.getCheckedSection()?.trackArtist
                            ?: AppContext.getSafeString(StringIds.default_server)
                        showTipView(
                            DrawableRes.icon_empty,
                            "$source ${AppContext.getSafeString(StringIds.server_unavailable)}",
                            AppContext.getSafeString(StringIds.server_unavailable_hint),
                            true,
                        )
                    }

                    // The library entry always comes first, then each fetched list is wrapped in a
                    // PlexNestedList that keeps a reference to this page. For example, two fetched
                    // playlists produce three entries.
                    override fun onSuccess(data: List<LPPlayMusicList>?) {
                        val next = ArrayList<LPPlayMusicList>()
                        val library = PlexSourceUtil.createLibraryList()
                        library.fragment = this@FragPlexIndex
                        next += library
                        data?.forEach { musicList ->
                            val nested = PlexNestedList()
                            nested.fragment = this@FragPlexIndex
                            nested.header = musicList.header
                            nested.list = musicList.list
                            nested.account = musicList.account
                            next += nested
                        }
                        showMusicLists(next)
                    }
                })
            }

            isPlaylistItems -> {
                LPMSPlexManager.fetchPlaylistItems(item, fetchCallback)
            }

            isCollections -> {
                LPMSPlexManager.fetchCollections(item, fetchCallback)
            }

            else -> {
                // Sorting is disabled while the fetch runs. showMusicLists turns it back on once
                // the adapter has items. applySortPath runs before the fetch so the request uses
                // the saved sort.
                updateSortEnabled(false)
                PlexSourceUtil.applySortPath(playItem)
                // A cached result is shown right away; the callback delivers the fresh one
                val cached = LPMSPlexManager.fetchTrackList(playItem, fetchCallback)
                // The cache is shown only when its first list has entries; otherwise the page
                // waits for the callback.
                val list = cached?.firstOrNull()?.list
                if (!list.isNullOrEmpty()) {
                    showMusicLists(cached)
                }
            }
        }
    }

    /**
     * Called both directly and from fetch callbacks. The adapter update is posted to the UI
     * thread. The tip panel is hidden first and then shown again, without retry, when the item
     * adapter's count is zero.
     */
    fun showMusicLists(data: List<LPPlayMusicList>?) {
        dismissLoadingView()
        ThreadUtils2.runOnUiThread {
            musicListAdapter?.setMusicLists(data)
            headerAdapter?.notifyDataSetChanged()
            updateSortEnabled((musicListAdapter?.itemCount ?: 0) > 0)
            tipLayout?.visibility = View.GONE
            if ((musicListAdapter?.itemCount ?: 0) == 0) {
                showTipView(
                    DrawableRes.icon_empty,
                    AppContext.getSafeString(StringIds.no_content),
                    AppContext.getSafeString(StringIds.no_content_hint),
                    false,
                )
            }
        }
    }

    /**
     * All view changes are posted to the UI thread. showRetry decides whether the retry button
     * appears.
     */
    private fun showTipView(icon: Int, tip1: String, tip2: String, showRetry: Boolean) {
        ThreadUtils2.runOnUiThread {
            tipLayout?.visibility = View.VISIBLE
            tipImage?.setImageResource(icon)
            tipTitle?.text = tip1
            tipMessage?.text = tip2
            retryButton?.visibility = if (showRetry) View.VISIBLE else View.GONE
        }
    }

    /**
     * Has an effect only on pages whose item supports sorting, so the root page's settings icon is
     * never disabled here.
     */
    private fun updateSortEnabled(enabled: Boolean) {
        val item = playItem
        if (item != null && item.showSort()) {
            sortIcon?.isEnabled = enabled
        }
    }

    fun setCollections(value: Boolean) {
        isCollections = value
    }

    fun setPlaylistItems(value: Boolean) {
        isPlaylistItems = value
    }

    /**
     * Wraps the single list and forces the gallery layout. Because musicLists is then non-null,
     * refreshList never fetches for this page.
     */
    fun setMusicList(musicList: LPPlayMusicList) {
        musicLists = mutableListOf(musicList)
        isGalleryList = true
    }

    /**
     * A null item or a null trackUrl leaves isGalleryList unchanged. Otherwise the page is a
     * gallery unless the URL contains "/all?type=10", ends with "/folder", itemType is 10 or
     * subType is 5. For example, a URL ending in "/folder" gives a linear list.
     */
    fun setPlayItem(item: PlexPlayItem?) {
        playItem = item
        val trackUrl = item?.trackUrl ?: return
        isGalleryList = !trackUrl.contains("/all?type=10") &&
            !trackUrl.endsWith("/folder") &&
            item.itemType != 10 &&
            item.subType != 5
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop, so events reach this page only
        // while it is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: TabletConfig) {
        // Recomputes the grid columns on the main thread when a tablet config event arrives.
        TabletUtils.setGridLayoutColumns(recyclerView)
    }

    override fun refreshUI(notification: LPMSNotification?) {
        // Only notifications from the Plex source are considered. A page with a null item never
        // reloads, because every item check below is then false.
        if (notification == null || "Plex" != notification.source) return
        val item = playItem
        // Only reload when the change concerns the kind of list this page shows
        val shouldRefresh = (
            item?.isLibraryPlaylists == true &&
                (notification.type == 3 || notification.type == 2)
            ) ||
            (
                item?.isLibraryCollections == true &&
                    (notification.type == 16 || notification.type == 15)
                ) ||
            (
                item?.itemType == 0 &&
                    (notification.type == 13 || notification.type == 14)
                )
        if (shouldRefresh) refreshList()
    }

    override fun updateMediaInfo(notification: LPNotification) {
        val type = notification.type
        // A queue change redraws the header list only when AppContext.projectName matches that one
        // name, ignoring case. A track source or metadata change always redraws it.
        if (type == LPNotificationType.CURRENT_QUEUE_CHANGED) {
            if ("Deezer2".equals(AppContext.projectName, ignoreCase = true)) {
                ThreadUtils2.runOnUiThread {
                    headerAdapter?.notifyDataSetChanged()
                }
            }
        } else if (type == LPNotificationType.TRACK_SOURCE_CHANGED ||
            type == LPNotificationType.META_DATA_CHANGED
        ) {
            ThreadUtils2.runOnUiThread {
                headerAdapter?.notifyDataSetChanged()
            }
        }
    }
}
