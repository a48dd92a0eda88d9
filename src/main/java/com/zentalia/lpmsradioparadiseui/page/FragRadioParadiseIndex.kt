/*
 * Shows a fixed list of Radio Paradise channels as a grid and keeps that grid redrawn as playback
 * changes. Setup creates a MusicListAdapter wrapped in a HeaderAdapter. The RecyclerView holds the
 * wrapper, so every refresh notifies the wrapper. Channel lists reach the adapter through
 * postChannels, which hops to the main thread. Tablet configuration events, received only between
 * onStart and onStop, re-apply the grid columns. Media notifications trigger full redraws.
 */
package com.zentalia.lpmsradioparadiseui.page

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.wiimu.common.widget.tablet.TabletConfig
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import k7.HeaderAdapter
import app.ui.musiclist.MusicListAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import radio.RadioParadiseData
import d6.Layouts
import res.Strings
import res.ViewIds
import v4.AppContext

class FragRadioParadiseIndex : BaseFragment() {

    private var backButton: View? = null
    private var titleView: TextView? = null
    private var recyclerView: LPRecyclerView? = null
    private var listAdapter: MusicListAdapter? = null
    private var recyclerAdapter: HeaderAdapter? = null
    /**
     * Bound to the main looper, so list updates from postChannels and updateMediaInfo run on the
     * UI thread whichever thread calls them.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int = Layouts.fragRadioParadiseIndex

    override fun initViews() {
        backButton = rootView.findViewById(ViewIds.backButtonId)
        titleView = rootView.findViewById(ViewIds.titleId)
        recyclerView = rootView.findViewById(ViewIds.recyclerId)
        setTipView(rootView.findViewById(ViewIds.tipId))

        listAdapter = MusicListAdapter(this)
        recyclerAdapter = HeaderAdapter(listAdapter!!)
        // The column count is read once here from RadioParadiseData; onSubscribeEvent may change
        // the grid later.
        recyclerView?.layoutManager = GridLayoutManager(AppContext.context, RadioParadiseData.columnCount)
        recyclerView?.adapter = recyclerAdapter
        // Paging and pull-to-refresh stay off because postChannels sets the whole channel list at
        // once.
        recyclerView?.setLoadMoreEnabled(false)
        recyclerView?.setPullRefreshEnabled(false)
    }

    override fun initListeners() {
        backButton?.setOnClickListener {
            // The host app handles back navigation when it asks for it and provides a service
            if (AppContext.useExternalNavigation) {
                val accountService = AppContext.accountService
                if (accountService != null) {
                    accountService.handleBack(this)
                    return@setOnClickListener
                }
            }
            // This is reached when external navigation is off or no account service is set.
            FragmentNavigator.popFragmentBackStack(this)
        }
    }

    override fun loadData() {
        loadChannels()
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts only while started, so TabletConfig events sent while stopped never
        // reach onSubscribeEvent.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(config: TabletConfig) {
        TabletUtils.setGridLayoutColumns(recyclerView)
    }

    private fun loadChannels() {
        postChannels(RadioParadiseData.channels)
    }

    /**
     * The adapters are used through safe calls, so a post made before they exist changes nothing.
     * itemCount is read after setItems in the same posted block, so the empty tip reflects the new
     * list: an empty channel list shows it and a non-empty one hides it.
     */
    fun postChannels(channels: List<LPPlayMusicList>) {
        mainHandler.post {
            listAdapter?.setItems(channels)
            recyclerAdapter?.notifyDataSetChanged()
            showTip(listAdapter?.itemCount == 0, AppContext.getString(Strings.emptyListTip))
        }
    }

    override fun updateMediaInfo(notification: LPNotification) {
        when {
            notification.type == LPNotificationType.CURRENT_QUEUE_CHANGED -> {
                // Queue changes redraw only for the Radio Paradise source, compared ignoring case,
                // so "radioparadise" also matches.
                if ("RadioParadise".equals(AppContext.currentSource, true)) {
                    mainHandler.post { recyclerAdapter?.notifyDataSetChanged() }
                }
            }
            // Source and metadata changes redraw whatever the current source is; all other
            // notification types are ignored.
            notification.type == LPNotificationType.TRACK_SOURCE_CHANGED ||
                notification.type == LPNotificationType.META_DATA_CHANGED -> {
                mainHandler.post { recyclerAdapter?.notifyDataSetChanged() }
            }
        }
    }
}
