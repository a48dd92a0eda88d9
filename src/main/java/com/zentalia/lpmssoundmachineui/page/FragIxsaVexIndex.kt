/*
 * Shows one level of the station browser, and goes deeper by pushing a new instance of itself for
 * the chosen entry. loadData asks LPMSIxsaVexManager for the menu when there is no father entry,
 * and for page 1 of the father's list otherwise. Both answers come back through the one callback,
 * which either replaces playList and the adapter contents or appends a following page.
 * loadNextPage reads the next page number from the header stored in playList, so that header has
 * to follow the last page read. setFatherItem must run before initViews and loadData, since both
 * read fatherItem.
 */
package com.zentalia.lpmssoundmachineui.page

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.brametec.IxsaVexSourceAction
import app.ixsavex.IxsaVexUtils
import app.ixsavex.ui.IxsaVexAdapter
import app.res.groupB.Ids
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmssoundmachine.LPMSIxsaVexManager
import com.zentalia.lpmssoundmachine.bean.IxsaVexHeader
import com.zentalia.lpmssoundmachine.bean.IxsaVexPlayItem
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import d6.Layouts
import ixsavex.IxsaVexMorePopup
import p9.ThreadUtils2
import y7.PlayListCallback

/**
 * A sound machine page: the menu (genres, stations, my stations, mixes, schedules) or the list of
 * the father entry, read page by page. A station plays, any other entry opens its own page; the
 * "more" button of a station shows IxsaVexMorePopup.
 */
class FragIxsaVexIndex : BaseFragment() {
    /**
     * Entry whose list this page shows; null for the top menu.
     */
    private var fatherItem: IxsaVexPlayItem? = null
    /**
     * The list first shown. Later pages are appended to the adapter, and only this object's header
     * is swapped for the newest one.
     */
    private var playList: LPPlayMusicList? = null
    private val adapter = IxsaVexAdapter()
    private var recyclerView: LPRecyclerView? = null
    private var titleView: TextView? = null

    fun setFatherItem(item: LPPlayItem?) {
        // Any item that is not an IxsaVexPlayItem becomes null here, so the page then loads the
        // menu instead of a list.
        fatherItem = item as? IxsaVexPlayItem
    }

    override fun getLayoutId(): Int = Layouts.index

    override fun initViews() {
        recyclerView = rootView.findViewById(Ids.channelList)
        titleView = rootView.findViewById(Ids.headerTitle)
        rootView.findViewById<View>(Ids.settings)?.visibility = View.GONE
        setTipView(rootView.findViewById(Ids.tip))
        // At the top level this text is also handed to initMenu in loadData, so the menu title
        // comes from here.
        titleView?.text = fatherItem?.trackName ?: "IxsaVex"
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        // Pull-to-refresh is off. Load-more is on and drives loadNextPage through the listener set
        // in initListeners.
        recyclerView?.setPullRefreshEnabled(false)
        recyclerView?.setLoadMoreEnabled(true)
    }

    override fun initListeners() {
        rootView.findViewById<View>(Ids.back)?.setOnClickListener { FragmentNavigator.popFragmentBackStack(this) }
        adapter.setListener(object : IxsaVexAdapter.ItemListener {
            override fun onPlayClick(header: IxsaVexHeader, item: IxsaVexPlayItem, position: Int) {
                // Entries built by IxsaVexPlayList for a station list have isPlayItem set and
                // start playing. Genre and menu entries instead open a new page whose father is
                // the clicked entry.
                if (item.isPlayItem) {
                    IxsaVexSourceAction.getInstance().playItem(header, item, position, activity)
                } else {
                    FragmentNavigator.replaceFragment(this@FragIxsaVexIndex, FragIxsaVexIndex().apply { setFatherItem(item) }, true)
                }
            }

            override fun onMoreClick(header: IxsaVexHeader, item: IxsaVexPlayItem, position: Int) {
                // The popup gets a list built from the header, the entry and its position, not the
                // whole adapter contents.
                IxsaVexMorePopup.show(this@FragIxsaVexIndex, IxsaVexUtils.buildPlayMusicList(header, item, position))
            }
        })
        recyclerView?.setOnLoadMoreListener { loadNextPage() }
    }

    override fun loadData() {
        val father = fatherItem
        showLoadingView()
        // With no father the menu is read. Otherwise page 1 of the father's list is read, and
        // later pages come through loadNextPage.
        if (father == null) {
            LPMSIxsaVexManager.getInstance().initMenu(context, titleView?.text?.toString(), callback)
        } else {
            LPMSIxsaVexManager.getInstance().getPlayList(father, 1, callback)
        }
    }

    /** Reads the next page when the list has one (the header's page is 0 when it has none). */
    private fun loadNextPage() {
        // The menu is not paged, so with no father the load-more indicator is simply stopped.
        val father = fatherItem ?: run { recyclerView?.refreshComplete(); return }
        // The header page is current_page + 1 while pages remain, and 0 otherwise. For example,
        // page 2 of 3 gives 3, while page 3 of 3 gives 0 and loading stops.
        val page = (playList?.header as? IxsaVexHeader)?.page ?: 0
        if (page > 0) LPMSIxsaVexManager.getInstance().getPlayList(father, page, callback) else recyclerView?.refreshComplete()
    }

    private val callback = object : PlayListCallback {
        override fun onLoaded(list: LPPlayMusicList?) {
            ThreadUtils2.runOnUiThread {
                dismissLoadingView()
                recyclerView?.refreshComplete()
                val old = playList
                // The answer is appended only when a list is already shown, the new answer has the
                // same head id (the father's path), and the stored header still named a next page.
                // In every other case the list is replaced. After an append the stored header
                // takes the new page number, so the next load-more reads the page after it.
                if (old != null && list != null && old.header?.headId == list.header?.headId && (old.header as? IxsaVexHeader)?.page != 0) {
                    adapter.appendList(list)
                    old.header = list.header
                } else {
                    playList = list
                    adapter.setPlaylist(list)
                }
                adapter.notifyDataSetChanged()
                // The empty tip shows only when the adapter holds no rows after the update.
                showTip(adapter.itemCount == 0, "")
            }
        }

        override fun onError(e: Exception?) {
            ThreadUtils2.runOnUiThread {
                dismissLoadingView()
                recyclerView?.refreshComplete()
                // On error, rows already listed stay on screen. The tip with the message shows
                // only when nothing is listed.
                showTip(adapter.itemCount == 0, e?.localizedMessage ?: "")
            }
        }
    }
}
