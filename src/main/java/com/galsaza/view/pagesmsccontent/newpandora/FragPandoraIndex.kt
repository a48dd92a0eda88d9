/*
 * Shows a grid of Pandora list items and keeps it current. initViews wraps a PandoraGalleryAdapter
 * in a HeaderAdapter, and loadData fetches the list through PandoraAccountManager. The result is
 * posted to a main-looper Handler that fills the adapter and toggles the empty tip. Between
 * onStart and onStop the fragment listens on EventBus for TabletConfig events, which reset the
 * grid's columns. Media notifications post plain refreshes through the same Handler.
 */
package com.galsaza.view.pagesmsccontent.newpandora

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import app.gallery.PandoraGalleryAdapter
import app.pandora.PandoraAccountManager
import app.setup.ViewAdapter
import callback.DataCallback
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.wiimu.common.widget.tablet.TabletConfig
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.AudioPro.R.id as ViewIds
import com.galsaza.view.alarm.AlarmMusicSelectActivity
import k7.HeaderAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import v4.AppContext

open class FragPandoraIndex : FragPandoraBase(), ViewAdapter {
    private var backButton: View? = null
    private var titleView: TextView? = null
    private var settingButton: View? = null
    private var recyclerView: LPRecyclerView? = null
    private var adapter: PandoraGalleryAdapter? = null
    private var dataAdapter: HeaderAdapter? = null

    /**
     * All adapter updates are posted here, so they run on the main thread whichever thread reports
     * a result or notification.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun getAdaptRootView(): View? {
        return rootView.findViewById<View?>(ViewIds.contentContainer)
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_new_pandora_index
    }

    override fun initViews() {
        backButton = rootView.findViewById<View?>(ViewIds.pandora_header_back)
        titleView = rootView.findViewById<TextView?>(ViewIds.pandora_header_title)
        settingButton = rootView.findViewById<View?>(ViewIds.pandora_setting_btn)

        recyclerView = rootView.findViewById<LPRecyclerView?>(ViewIds.frag_pandora_index_rv)

        setTipView(rootView.findViewById<TextView?>(ViewIds.empty_dec))
        adapter = PandoraGalleryAdapter(this)
        // dataAdapter is the one attached to the RecyclerView, so change notifications go to it
        // rather than to adapter.
        dataAdapter = HeaderAdapter(adapter!!)
        // The column count is read once here. Later changes arrive only through onSubscribeEvent.
        recyclerView?.layoutManager = GridLayoutManager(AppContext.context, TabletUtils.getColumnCount())
        recyclerView?.adapter = dataAdapter
        // Load-more is off; the whole list comes from one fetch.
        recyclerView?.setLoadMoreEnabled(false)
    }

    override fun loadData() {
        loadPandoraList()
    }

    override fun initListeners() {
        backButton?.setOnClickListener { view: View? -> onBackClicked(this, view) }
        settingButton?.setOnClickListener { view: View? -> onSettingClicked(this, view) }
    }

    public override fun onStart() {
        super.onStart()
        // Registration is paired with unregistering in onStop, so TabletConfig events sent while
        // the fragment is stopped are not received.
        EventBus.getDefault().register(this)
    }

    public override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: TabletConfig) {
        // The event's contents are not read; only the column count is recomputed.
        TabletUtils.setGridLayoutColumns(recyclerView)
    }

    override fun updateMediaInfo(notification: LPNotification) {
        // A queue change refreshes only when AppContext.currentSource equals "Pandora" ignoring
        // case. Source and metadata changes refresh for any source.
        if (notification.type == LPNotificationType.CURRENT_QUEUE_CHANGED) {
            if ("Pandora".equals(AppContext.currentSource, ignoreCase = true)) {
                handler.post { refreshAdapter(this@FragPandoraIndex) }
            }
        } else if (notification.type == LPNotificationType.TRACK_SOURCE_CHANGED || notification.type == LPNotificationType.META_DATA_CHANGED) {
            handler.post { refreshAdapterOnMetaChange(this@FragPandoraIndex) }
        }
    }

    private fun loadPandoraList() {
        this.showLoadingView()

        PandoraAccountManager.fetchPandoraList(object : DataCallback {
            override fun onSuccess(items: List<Any?>?) {
                onListLoaded(items)
            }

            override fun onError(e: Exception) {
                // An error is passed on as a null list, so it ends the same way as an empty
                // result.
                onListLoaded(null)
            }
        })
    }

    fun onListLoaded(items: List<*>?) {
        // The loading view is dismissed on the calling thread, while the list itself is shown
        // later on the main thread.
        this.dismissLoadingView()

        handler.post(Runnable { showPandoraList(this, items) })
    }

    companion object {
        private fun onBackClicked(fragment: FragPandoraIndex, view: View?) {
            val activity = fragment.getActivity()
            if (activity is AlarmMusicSelectActivity) {
                activity.finish()
            } else {
                FragmentNavigator.popFragmentBackStack(fragment)
            }
        }

        private fun onSettingClicked(fragment: FragPandoraIndex, view: View?) {
            FragmentNavigator.replaceFragment(fragment, FragPandoraSetting(), true)
        }

        private fun showPandoraList(fragment: FragPandoraIndex, items: List<*>?) {
            // The cast is unchecked; items are assumed to be LPPlayMusicList entries.
            fragment.adapter?.setItems(items as List<LPPlayMusicList?>?)
            fragment.dataAdapter?.notifyDataSetChanged()
            // The "no result" tip shows exactly when the adapter reports zero items and is hidden
            // otherwise.
            fragment.showTip(fragment.adapter?.getItemCount() == 0, AppContext.getString(R.string.lpms_No_result))
        }

        private fun refreshAdapter(fragment: FragPandoraIndex) {
            fragment.dataAdapter?.notifyDataSetChanged()
        }

        /**
         * Does the same full refresh as refreshAdapter.
         */
        private fun refreshAdapterOnMetaChange(fragment: FragPandoraIndex) {
            fragment.dataAdapter?.notifyDataSetChanged()
        }
    }
}
