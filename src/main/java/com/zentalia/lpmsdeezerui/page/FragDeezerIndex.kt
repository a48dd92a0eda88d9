/*
 * Fragment that browses Deezer content. It loads either the home feed or the list behind one item,
 * shows the rows in a recycler view wrapped by a header adapter, and can offer up to nine sub-tabs
 * through a radio group. Loads start in loadData, reloadList, the radio or load-more listeners, or
 * notifications, and go through loadItems or loadTrackDetails. The network callbacks then funnel
 * into postResult, which runs on the main thread and either replaces or appends the adapter data
 * and picks the layout manager. The state shared across these steps is currentItem, selectedItem,
 * isLoadMore, nextPage and flowMode, and EventBus registration is tied to onStart and onStop.
 */
package com.zentalia.lpmsdeezerui.page

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmsdeezer.LPMSDeezerManager
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader
import com.zentalia.lpmsdeezer.bean.DeezerPlayItem
import com.zentalia.lpmsdeezer.bean.DeezerResult
import com.zentalia.lpmsdeezerui.utils.DeezerUtils
import com.zentalia.lpmsdeezerui.view.DeezerFlowView
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.observer.LPMSNotification
import com.zentalia.wiimu.common.widget.tablet.TabletConfig
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import j6.DeezerResponseListener
import j6.ListCallback
import k6.DeezerUrls
import k7.HeaderAdapter
import app.resources.DrawableIds
import com.zentalia.lpmsrecyclerview.LayoutIds
import app.res.groupB.StringIds
import res.ViewIds
import m6.DeezerTrackAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.listview2.ListViewHolderFactory
import p9.ThreadUtils2
import peldarex.PeldaRexPopup
import v4.AppContext

/**
 * A null currentItem means the home page, and a non-null currentItem means a detail page for that
 * item. Instances built through Launcher also run in flowMode.
 */
class FragDeezerIndex : FragDeezerBase() {
    /**
     * Read only by the home-load onResult callback, so the error dialog appears only while this
     * flag is true.
     */
    private var visibleToUser = false
    /**
     * Last list used to fill the radio tabs; selectItemByViewId indexes into its rows.
     */
    private var pendingMusicList: LPPlayMusicList? = null
    /**
     * Item of the checked radio tab. When non-null it is loaded instead of currentItem, and
     * responses for any other item are dropped.
     */
    private var selectedItem: DeezerPlayItem? = null
    /**
     * Item the page was opened with, replaced by loadTrackDetails. It drives the title, the cover
     * icon, collection handling and layout choice.
     */
    private var currentItem: DeezerPlayItem? = null
    private var backButton: View? = null
    private var coverImage: ImageView? = null
    private var radioContainer: View? = null
    private var radioGroup: RadioGroup? = null
    private var track1: RadioButton? = null
    private var track2: RadioButton? = null
    private var track3: RadioButton? = null
    private var track4: RadioButton? = null
    private var track5: RadioButton? = null
    private var track6: RadioButton? = null
    private var track7: RadioButton? = null
    private var track8: RadioButton? = null
    private var track9: RadioButton? = null
    /**
     * Next-page URL taken from the last result header. A null or empty value makes load-more
     * finish without a request and keeps load-more disabled.
     */
    private var nextPage: String? = null
    private var titleView: TextView? = null
    private var recyclerView: LPRecyclerView? = null
    private var listAdapter: DeezerTrackAdapter? = null
    private var adapter: HeaderAdapter? = null
    /**
     * When true, postResult appends rows instead of replacing them, and loadItems requests
     * nextPage instead of the item URL.
     */
    private var isLoadMore = false
    /**
     * True while a request started by reloadList or load-more is pending. The radio listener uses
     * it to skip reloadList's loading view.
     */
    private var isLoading = false
    /**
     * Set only by Launcher. It routes loadItems to fetchAddToPlaylist, forces a linear list, and
     * makes notification types 3 and 0 pop the fragment.
     */
    private var flowMode = false
    /**
     * Passed to listAdapter.setListType on every refreshAdapter call.
     */
    private var layoutMode = "Home List"

    /**
     * Network callbacks may arrive off the main thread, so every view and adapter change is posted
     * through this handler.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Rows map to tabs in order: row 0 to track1, row 8 to track9, and any rows beyond nine are
     * ignored. For a 3-row list, track1 to track3 become visible and track4 to track9 keep their
     * current state. Only row 0 becomes selectedItem, and then it is loaded.
     */
    fun populateMusicList(musicList: LPPlayMusicList) {
        pendingMusicList = musicList
        mainHandler.post {
            val trackList = musicList.list
            if (trackList != null) {
                var index = 0
                for (playItem in trackList) {
                    when (index) {
                        0 -> {
                            track1?.visibility = View.VISIBLE
                            track1?.text = playItem.trackName
                            selectedItem = playItem as DeezerPlayItem?
                        }
                        1 -> {
                            track2?.visibility = View.VISIBLE
                            track2?.text = playItem.trackName
                        }
                        2 -> {
                            track3?.visibility = View.VISIBLE
                            track3?.text = playItem.trackName
                        }
                        3 -> {
                            track4?.visibility = View.VISIBLE
                            track4?.text = playItem.trackName
                        }
                        4 -> {
                            track5?.visibility = View.VISIBLE
                            track5?.text = playItem.trackName
                        }
                        5 -> {
                            track6?.visibility = View.VISIBLE
                            track6?.text = playItem.trackName
                        }
                        6 -> {
                            track7?.visibility = View.VISIBLE
                            track7?.text = playItem.trackName
                        }
                        7 -> {
                            track8?.visibility = View.VISIBLE
                            track8?.text = playItem.trackName
                        }
                        8 -> {
                            track9?.visibility = View.VISIBLE
                            track9?.text = playItem.trackName
                        }
                    }
                    index++
                }
            }
            // With an empty list selectedItem keeps its previous value, which is then loaded
            // again.
            if (selectedItem != null) {
                loadItems(selectedItem)
            }
        }
    }

    /**
     * Always restarts from the first page of currentItem, ignoring any selected tab.
     */
    private fun reloadCurrentItem() {
        isLoadMore = false
        loadItems(currentItem)
    }

    /**
     * Any id that matches no tab leaves the index at 0, so the first tab's row is selected.
     */
    private fun selectItemByViewId(viewId: Int?) {
        var selectedIndex = 0
        if (viewId == track1?.id) {
            selectedIndex = 0
        } else if (viewId == track2?.id) {
            selectedIndex = 1
        } else if (viewId == track3?.id) {
            selectedIndex = 2
        } else if (viewId == track4?.id) {
            selectedIndex = 3
        } else if (viewId == track5?.id) {
            selectedIndex = 4
        } else if (viewId == track6?.id) {
            selectedIndex = 5
        } else if (viewId == track7?.id) {
            selectedIndex = 6
        } else if (viewId == track8?.id) {
            selectedIndex = 7
        } else if (viewId == track9?.id) {
            selectedIndex = 8
        }
        // Stays null when no tab list has been received yet.
        selectedItem =
            (if (pendingMusicList != null) pendingMusicList?.list?.get(selectedIndex) else null) as DeezerPlayItem?
    }

    /**
     * There are three paths. A null item loads the home feed, flowMode loads the playlist for
     * currentItem, and otherwise the item's URL (or nextPage) is fetched.
     */
    private fun loadItems(item: DeezerPlayItem?) {
        if (item == null) {
            LPMSDeezerManager.loadHome(object : ListCallback {
                override fun onResult(deezerResult: DeezerResult?) {
                    // This path only shows a dialog and does not call postResult.
                    if (visibleToUser) {
                        ThreadUtils2.showDialog(
                            activity,
                            deezerResult?.title,
                            deezerResult?.description,
                            "",
                            "OK",
                            null
                        )
                    }
                }

                override fun onMusicListLoaded(musicList: LPPlayMusicList?) {
                    // On the home feed a leading flow item is shown as a header view and removed
                    // from the rows, so it does not appear twice.
                    if (musicList != null && musicList.getList() != null && !musicList.getList()
                            .isEmpty() && musicList.getList().first() is DeezerPlayItem) {
                        val deezerItem = musicList.getList().first() as DeezerPlayItem
                        if (deezerItem.isFlow) {
                            showFlowHeader(musicList.header as DeezerPlayHeader, deezerItem)
                            // 删除第一个元素
                            musicList.getList().removeAt(0)
                        }
                    }
                    // A null musicList still reaches postResult, which then treats it as having no
                    // data.
                    postResult(mutableListOf(musicList))
                    recyclerView?.setPullRefreshEnabled(false)
                }

                override fun onError(e: Exception) {
                    postResult(null)
                }
            })
        } else if (flowMode) {
            //当前选中的item
            LPMSDeezerManager.fetchAddToPlaylist(currentItem, object : ListCallback {
                override fun onMusicListLoaded(musicList: LPPlayMusicList?) {
                    postResult(mutableListOf(musicList))
                }

                override fun onError(e: Exception) {
                    postResult(null)
                }
            })
        } else {
            // Disables the cover button for collection items until postResult or the early return
            // below enables it again.
            setCollectionEnabled(false)
            var url: String? = DeezerUrls.getItemUrl(item)
            if (isLoadMore) {
                // There is no next page, so the spinner is stopped with the current row count and
                // no request is made.
                if (nextPage.isNullOrEmpty()) {
                    recyclerView?.refreshComplete(if (listAdapter?.itemCount != null) listAdapter?.itemCount!! else 0)
                    isLoading = false
                    setCollectionEnabled(true)
                    return
                }
                url = nextPage
            }
            LPMSDeezerManager.getDataOrFetch(url, object: DeezerResponseListener() {
                override fun onSuccess(responseBody: String) {
                    val deezerResult = JsonUtils.fromJson(responseBody, DeezerResult::class.java)
                    val deezerMusic = if (deezerResult != null) deezerResult.getLPPlayMusicList(item, url) else null
                    if (deezerMusic != null) {
                        // For items with sub-tabs the response fills the radio group instead of
                        // the rows. populateMusicList then loads its first tab.
                        if (item.isShowRadioGroup) {
                            populateMusicList(deezerMusic)
                            return
                        }
                        // Ignore the response if another item has been selected meanwhile
                        if (selectedItem != null && item != selectedItem) {
                            return
                        }
                        postResult(mutableListOf(deezerMusic))
                    } else {
                        // An unparsable body becomes an error whose message is the body, and that
                        // error ends in postResult(null).
                        onError(Exception(responseBody))
                    }
                }

                override fun onError(e: Exception?) {
                    // A failure for a tab that is no longer selected is ignored, so it cannot
                    // clear the rows of the current tab.
                    if (selectedItem != null && item != selectedItem) {
                        return
                    }
                    postResult(null)
                }
            })
        }
    }

    /**
     * Used for collection items whose sort is null. It fetches the trackUrl and rebuilds
     * currentItem from entry 0 of the response. If that entry has a sort list, the menu icon is
     * shown and loading continues through loadItems. Otherwise the same body is read as a track
     * list.
     */
    private fun loadTrackDetails(deezerItem: DeezerPlayItem?) {
        LPMSDeezerManager.getDataOrFetch(deezerItem?.trackUrl, object : DeezerResponseListener() {
            override fun onSuccess(responseBody: String) {
                val deezerResult = JsonUtils.fromJson(responseBody, DeezerResult::class.java)
                if (deezerResult != null) {
                    // Replaces currentItem, so later title, collection checks and reloads use the
                    // fetched item.
                    currentItem = deezerResult.getDeezerPlayItem(0, deezerItem?.trackUrl, deezerResult)
                }
                if (currentItem != null && currentItem!!.sortList != null && !currentItem!!.sortList.isEmpty()) {
                    mainHandler.post {
                        coverImage?.visibility = View.VISIBLE
                        coverImage?.setImageResource(DrawableIds.menuIcon)
                    }
                    loadItems(currentItem)
                    return
                }

                // Parses the body a second time, this time as a list for the passed item.
                val deezerResult1 = JsonUtils.fromJson(responseBody, DeezerResult::class.java)
                val deezerMusic = if (deezerResult1 != null)
                    deezerResult1.getLPPlayMusicList(deezerItem, if (deezerItem != null) deezerItem.trackUrl else null)
                else
                    null

                if (deezerMusic != null) {
                    postResult(mutableListOf(deezerMusic))
                    return
                }
                onError(Exception(responseBody))
            }

            override fun onError(e: Exception?) {
                postResult(null)
            }
        })
    }

    /**
     * Falls back to "Deezer" on the home page.
     */
    private val titleName: String
        private get() = currentItem?.trackName ?: "Deezer"

    /**
     * Re-setting the adapter makes the recycler view lay out again with the layout manager chosen
     * just before.
     */
    private fun refreshAdapter() {
        if (listAdapter != null) {
            listAdapter!!.setListType(layoutMode)
        }
        recyclerView?.setAdapter(adapter)
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Main-thread sink for every load. Only the first list is used. A null or empty argument stops
     * the spinners and, unless appending, clears the rows so the empty tip shows.
     */
    fun postResult(deezerMusicList: List<LPPlayMusicList?>?) {
        mainHandler.post {
            setCollectionEnabled(true)
            dismissLoadingView()
            recyclerView?.refreshComplete(if (listAdapter != null) listAdapter!!.itemCount else 0)
            isLoading = false
            // Cleared on each result, so only the newest header's next URL survives. If that URL
            // is missing, paging ends.
            nextPage = null
            val musicList = deezerMusicList?.firstOrNull()
            if (musicList != null) {
                val header = musicList.header
                if (header is DeezerPlayHeader) {
                    nextPage = header.next
                }
            }
            // An appended page keeps the current layout manager and layoutMode.
            if (isLoadMore) {
                if (listAdapter != null) {
                    listAdapter!!.appendData(deezerMusicList?.firstOrNull())
                }
            } else {
                if (flowMode) {
                    recyclerView?.layoutManager = LinearLayoutManager(AppContext.context)
                    layoutMode = "Normal List"
                } else if (currentItem != null && !currentItem!!.isMyLibrary) {
                    if (currentItem!!.isShowRadioGroup) {
                        radioContainer?.visibility = View.VISIBLE
                    }
                    // The layout is chosen from the type of the first row only.
                    val deezerItem = deezerMusicList?.firstOrNull()?.list?.firstOrNull()
                    if (deezerItem is DeezerPlayItem) {
                        // Item types 5 and 4 use a single-column list; any other type uses a grid
                        // with DeezerUtils.getTabletWidth() columns.
                        if ((deezerItem.itemType == 5) || (deezerItem.itemType == 4)) {
                            recyclerView?.layoutManager = LinearLayoutManager(AppContext.context)
                            layoutMode = "Normal List"
                        } else {
                            recyclerView?.layoutManager = GridLayoutManager(
                                AppContext.context,
                                DeezerUtils.getTabletWidth()
                            )
                            // Example: a first row with itemType 2 and isGenre true gives a grid
                            // with the "Genres" list type.
                            if (deezerItem.isGenre) layoutMode = "Genres" else layoutMode = "Gallery"
                        }
                    }
                }
                refreshAdapter()
                if (listAdapter != null) {
                    listAdapter!!.setData(deezerMusicList)
                }
            }
            // Load-more stays on only while a non-empty next URL exists.
            recyclerView?.setLoadMoreEnabled(nextPage.isNullOrEmpty().not())
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
            // The tip also appears after a failed first load, because the rows were set to null.
            showTip(listAdapter?.itemCount == 0, AppContext.getString(StringIds.emptyTip))
        }
    }

    fun refresh() {
        reloadList()
    }

    /**
     * Shows the loading view and starts a fresh first-page load of the selected tab or current
     * item.
     */
    private fun reloadList() {
        showLoadingView()
        isLoadMore = false
        isLoading = true
        // setStartItem clears sort, so the first load of a collection item always goes through
        // loadTrackDetails.
        if (currentItem != null && currentItem!!.isCollectionItem && currentItem!!.sort == null) {
            loadTrackDetails(if (selectedItem != null) selectedItem else currentItem)
        } else {
            loadItems(if (selectedItem != null) selectedItem else currentItem)
        }
    }

    /**
     * Skipped for non-collection detail pages. It removes the first row in the first list whose
     * trackId equals the item's trackId, and leaves the rows unchanged when nothing matches.
     */
    private fun removeTrack(deezerItem: DeezerPlayItem) {
        if (currentItem != null && !currentItem!!.isCollectionItem) {
            return
        }
        var index = -1
        if (listAdapter != null && listAdapter!!.getData() != null) {
            val musicList: LPPlayMusicList? =
                listAdapter!!.getData()!!.firstOrNull()
            if (musicList != null && musicList.getList() != null) {
                val tempList = musicList.getList()
                for (i in tempList.indices) {
                    if (TextUtils.equals(deezerItem.trackId, tempList[i].trackId)) {
                        index = i
                        break
                    }
                }
                if (index >= 0 && tempList.size > index) {
                    tempList.removeAt(index)
                    // The header adapter wraps listAdapter, so it is the one notified.
                    mainHandler.post(Runnable { adapter?.notifyDataSetChanged() })
                }
                return
            }
        }
    }

    /**
     * Only collection pages toggle the cover button. Other pages leave it as it is.
     */
    private fun setCollectionEnabled(flag: Boolean) {
        if (currentItem != null && currentItem!!.isCollectionItem) {
            coverImage?.isEnabled = flag
        }
    }

    /**
     * Adds at most one header. Later calls are ignored once a header view exists.
     */
    fun showFlowHeader(deezerHeader: DeezerPlayHeader?, item: DeezerPlayItem?) {
        mainHandler.post {
            if (adapter != null && adapter!!.getHeaderView() == null) {
                adapter!!.addHeaderView(DeezerFlowView(this@FragDeezerIndex, deezerHeader, item))
            }
        }
    }


    override fun getLayoutId(): Int {
        return LayoutIds.fragDeezerIndex
    }

    /**
     * On the home page the cover button shows the search icon, which opens search when clicked.
     */
    override fun loadData() {
        if (currentItem == null) {
            coverImage?.visibility = View.VISIBLE
            coverImage?.setImageResource(DrawableIds.searchIcon)
        }
        reloadList()
    }

    override fun initViews() {
        backButton = contentView.findViewById(ViewIds.backButton)
        titleView = contentView.findViewById(ViewIds.titleText)
        coverImage = contentView.findViewById(ViewIds.coverImage)
        radioContainer = contentView.findViewById(ViewIds.radioContainer)
        radioGroup = contentView.findViewById(ViewIds.radioGroup)
        track1 = contentView.findViewById(ViewIds.radioTrack1)
        track2 = contentView.findViewById(ViewIds.radioTrack2)
        track3 = contentView.findViewById(ViewIds.radioTrack3)
        track4 = contentView.findViewById(ViewIds.radioTrack4)
        track5 = contentView.findViewById(ViewIds.radioTrack5)
        track6 = contentView.findViewById(ViewIds.radioTrack6)
        track7 = contentView.findViewById(ViewIds.radioTrack7)
        track8 = contentView.findViewById(ViewIds.radioTrack8)
        track9 = contentView.findViewById(ViewIds.radioTrack9)
        recyclerView = contentView.findViewById(ViewIds.recyclerView)
        setTipView(contentView.findViewById(ViewIds.tipText))
        // The recycler view holds the HeaderAdapter wrapper, so refreshes in this class notify
        // adapter rather than listAdapter.
        listAdapter = DeezerTrackAdapter(ListViewHolderFactory(this))
        adapter = HeaderAdapter(listAdapter)
        recyclerView?.layoutManager = LinearLayoutManager(AppContext.context)
        recyclerView?.adapter = adapter
        titleView?.text = titleName
        recyclerView?.setLoadMoreEnabled(false)
        recyclerView?.setPullRefreshEnabled(false)
    }

    override fun initListeners() {
        backButton?.setOnClickListener {
            // On the home page back is first offered to the main window service. Otherwise, or if
            // that service is null, the fragment is popped.
            if (currentItem == null && AppContext.hasMainWindow) {
                val v4MainWindow = AppContext.accountService
                if (v4MainWindow != null) {
                    v4MainWindow.handleBack(this@FragDeezerIndex)
                    return@setOnClickListener
                }
            }
            FragmentNavigator.popFragmentBackStack(this@FragDeezerIndex)
        }
        // Continues the same item that reloadList loaded, using nextPage.
        recyclerView?.setOnLoadMoreListener {
            isLoading = true
            isLoadMore = true
            loadItems(if (selectedItem != null) selectedItem else currentItem)
        }
        // Changing tab clears the rows and paging. If a request is still pending, it loads
        // directly without showing the loading view again. Otherwise it reloads through
        // reloadList.
        radioGroup?.setOnCheckedChangeListener { _, checkedId ->
            selectItemByViewId(checkedId)
            recyclerView?.setLoadMoreEnabled(false)
            if (listAdapter != null) {
                listAdapter!!.setData(null)
            }
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
            recyclerView?.adapter = adapter
            if (isLoading) {
                isLoadMore = false
                loadItems(if (selectedItem != null) selectedItem else currentItem)
            } else {
                reloadList()
            }
        }
        // The home page opens search, and a detail page opens the item menu popup.
        coverImage?.setOnClickListener {
            val item = currentItem
            if (item == null) {
                FragmentNavigator.replaceFragment(
                    this@FragDeezerIndex,
                    FragDeezerSearch(),
                    true
                )
            } else {
                PeldaRexPopup.showMenu(this@FragDeezerIndex, item)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so onSubscribeEvent is only called between onStart
        // and onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    fun onSubscribeEvent(tabletConfig: TabletConfig) {
        // Recomputes the grid column count when the tablet configuration changes.
        TabletUtils.setGridLayoutColumns(recyclerView)
    }

    override fun refreshUI(lpmsNotification: LPMSNotification?) {
        // Acts only on "Deezer2" notifications and only on detail pages. The payload is parsed as
        // the affected item.
        if (currentItem != null && lpmsNotification != null && "Deezer2" == lpmsNotification.source) {
            val deezerItem = JsonUtils.fromJson(
                lpmsNotification.payload,
                DeezerPlayItem::class.java
            )
            if (deezerItem != null) {
                // Types 2 and 5 remove that item's row. Type 4 reloads collection pages from their
                // first page.
                if (lpmsNotification.type == 2 || lpmsNotification.type == 5) {
                    mainHandler.post(Runnable { removeTrack(deezerItem) })
                } else if (lpmsNotification.type == 4 && currentItem!!.isCollectionItem) {
                    reloadCurrentItem()
                }
            }
            // Type 6 reloads even when the payload did not parse.
            if (lpmsNotification.type == 6) {
                loadItems(if (selectedItem != null) selectedItem else currentItem)
            }
            // In flowMode, types 3 and 0 close the page. Otherwise only type 3 reloads a
            // collection page.
            if (lpmsNotification.type == 3 || lpmsNotification.type == 0) {
                if (flowMode) {
                    FragmentNavigator.popFragmentBackStack(this@FragDeezerIndex)
                } else if (currentItem!!.isCollectionItem && lpmsNotification.type == 3) {
                    reloadCurrentItem()
                }
            }
        }
    }


    override fun updateMediaInfo(lpNotification: LPNotification) {
        // Queue changes redraw rows only while the current source is "Deezer2". Track-source and
        // metadata changes always redraw.
        if (lpNotification.type == LPNotificationType.CURRENT_QUEUE_CHANGED) {
            if ("Deezer2".equals(AppContext.currentSource, ignoreCase = true)) {
                mainHandler.post(Runnable { adapter?.notifyDataSetChanged() })
            }
        } else if (lpNotification.type == LPNotificationType.TRACK_SOURCE_CHANGED || lpNotification.type == LPNotificationType.META_DATA_CHANGED) {
            mainHandler.post {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    fun setVisibleToUser(visibleToUser: Boolean) {
        this.visibleToUser = visibleToUser
    }

    /**
     * Clearing sort makes reloadList fetch track details first for collection items.
     */
    fun setStartItem(item: DeezerPlayItem?) {
        currentItem = item
        if (currentItem != null) {
            currentItem!!.sort = null
        }
    }

    /**
     * Both entry points open the page in flowMode, with the given item as currentItem.
     */
    companion object Launcher {
        fun launch(from: Fragment, item: DeezerPlayItem?) {
            val detail = FragDeezerIndex()
            detail.setStartItem(item)
            detail.flowMode = true
            FragmentNavigator.replaceFragment(from, detail, true)
        }

        fun launchInActivity(activity: FragmentActivity, resId: Int, item: DeezerPlayItem?) {
            val detail = FragDeezerIndex()
            detail.setStartItem(item)
            detail.flowMode = true
            FragmentNavigator.addFragment(activity, detail, resId, true, true)
        }
    }
}
