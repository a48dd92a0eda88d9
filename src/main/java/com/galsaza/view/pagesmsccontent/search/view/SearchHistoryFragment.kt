/*
 * Shows the user's search history as a list and keeps it in step with the view model. The adapter
 * reads a local list that the observer of the view model's historyList refills on each emission. A
 * clear-all footer is added when the list has entries and removed when it is empty. The list is
 * reloaded at the end of setup and again when refreshUI gets notification type 9 or 10, while
 * other listed notifications only redraw the rows. Tapping a row plays it, and tapping its delete
 * icon asks the view model to remove it.
 */
package com.galsaza.view.pagesmsccontent.search.view

import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmsdbkit.bean.ContentBean
import com.zentalia.observer.LPMSNotification
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.search.adapter.SearchHistoryAdapter
import config.AppConfig
import app.playlist3.PlayMusicListFactory
import app.resources3.ResourceUtils
import p9.ThreadUtils2

/**
 * 搜索历史界面
 */
class SearchHistoryFragment : SearchBaseFragment(R.layout.frag_search_history) {

    /**
     * Set in initSearchHistory, which runs from initView; refreshUI, refreshResults and
     * updateMediaInfo read it, so reaching them before initView throws for an uninitialized
     * lateinit.
     */
    lateinit var adapter: SearchHistoryAdapter
    private var recyclerView: RecyclerView? = null
    override fun loadData() {}

    override fun refreshResults() {
        // Posted to the main thread because RecyclerView adapters must be notified from the UI
        // thread.
        ThreadUtils2.runOnMainThread {
            adapter.notifyDataSetChanged()
        }
    }

    override fun initView() {
        recyclerView = rootView?.findViewById(R.id.recyclerView)
        initSearchHistory()
    }

    private fun initSearchHistory() {
        // The observer clears and refills this list, then calls notifyDataSetChanged, so the rows
        // follow it only while the adapter keeps reading this same list instance.
        val datas = ArrayList<ContentBean>()
        adapter = SearchHistoryAdapter(datas)
        val viewGroup = rootView as ViewGroup
        // Inflated against the root for layout params but not attached; it becomes the adapter
        // header further down.
        val head = layoutInflater.inflate(R.layout.search_adapter_head, viewGroup, false)
        viewModel.historyList.observe(this, Observer {
            datas.clear()
            datas.addAll(it)
            if (datas.isNotEmpty()) {
                // The check stops every non-empty emission from stacking another footer; once the
                // footer is removed, the next non-empty emission inflates a fresh one.
                if (!adapter.hasFooterLayout()) {
                    val footView = layoutInflater.inflate(
                        R.layout.search_adapter_foot,
                        viewGroup,
                        false
                    )
                    footView.findViewById<Button>(R.id.bt_clear).apply {
                        this.setOnClickListener {
                            // Clears the stored history and empties the adapter at once instead of
                            // waiting for historyList to emit.
                            viewModel.clearSearchHistory()
                            adapter.setList(ArrayList())
                        }
                    }
                    adapter.addFooterView(footView)
                    footView.findViewById<Button>(R.id.bt_clear)?.apply {
                        text = ResourceUtils.getString("search_Clear_recent_searches")
                    }
                }
            } else {
                // An empty history drops the footer, so the clear button shows only when there is
                // something to clear.
                adapter.removeAllFooterView()
            }
            adapter.notifyDataSetChanged()
        })
        recyclerView?.adapter = adapter
        adapter.setEmptyView(R.layout.layout_search_empty)
        adapter.emptyLayout?.findViewById<TextView>(R.id.search_msg)?.text = ResourceUtils.getString("search_Find_your_favorite_music")
        adapter.emptyLayout?.findViewById<TextView>(R.id.search_msg_2)?.text = ResourceUtils.getString("search_Search_for_song__playlist__artist__album__station_or_podcast_")
        adapter.addHeaderView(head)
        head.findViewById<TextView>(R.id.search_history_recent_searches)?.text = ResourceUtils.getString("search_Recent_searches")
        adapter.setOnItemClickListener { _, _, i ->
            playContent(adapter.getItem(i))
        }
        adapter.addChildClickViewIds(R.id.iv_delete)
        // The entry is parsed back into a play list before removal; if parsing yields null, null
        // is what removeSearchHistory receives.
        adapter.setOnItemChildClickListener { _, _, i ->
            adapter.getItem(i).run {
                viewModel.removeSearchHistory(
                    PlayMusicListFactory.parseMusicList(this)?.toLPPLayMusicList()
                )
            }
        }
        // postValue delivers the first load to the observer set up above, after setup finishes, on
        // the main thread.
        viewModel.historyList.postValue(viewModel.getSearchHistory())
    }

    override fun onResume() {
        super.onResume()
        updateAppLan()
    }

    override fun refreshUI(notification: LPMSNotification?) {
        // A null notification, or any type not listed, changes nothing.
        notification?.run {
            when (this.type) {
                9, 10 -> {
                    viewModel.historyList.postValue(viewModel.getSearchHistory())
                }

                7 -> {
                    ThreadUtils2.runOnMainThread {
                        adapter.notifyDataSetChanged()
                    }
                }
            }

        }
    }

    override fun updateAppLan() {
        super.updateAppLan()
        // When the flag is set, the second empty-view line gets the key
        // search_Easily_search_for_songs..., not the key set during setup, so from the first
        // onResume on that text replaces the setup one.
        if (AppConfig.isSearchHintEnabled) {
            val emptyView = adapter.emptyLayout
            emptyView?.apply {
                findViewById<TextView?>(R.id.search_msg)?.text = ResourceUtils.getString("search_Find_your_favorite_music")
                findViewById<TextView?>(R.id.search_msg_2)?.text =
                    ResourceUtils.getString("search_Easily_search_for_songs__playlists__artists__albums__stations__and_podcasts_")
            }
        }
    }

    override fun updateMediaInfo(notification: LPNotification) {
        // Queue, track source and metadata changes only redraw rows; all other types are ignored.
        when (notification.type) {
            LPNotificationType.CURRENT_QUEUE_CHANGED, LPNotificationType.TRACK_SOURCE_CHANGED, LPNotificationType.META_DATA_CHANGED -> {
                ThreadUtils2.runOnMainThread {
                    adapter.notifyDataSetChanged()
                }
            }

            else -> {

            }
        }
    }
}
