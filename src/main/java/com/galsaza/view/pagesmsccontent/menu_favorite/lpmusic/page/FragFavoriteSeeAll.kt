/*
 * A fragment that shows a favorites playlist passed in at construction and pages in more from
 * LPMSFavoriteManager for the same media source as the user scrolls. loadData titles the page from
 * the playlist header's media source and displays the initial list through the same posted path as
 * later pages. The loadingMore flag decides whether showList starts a list or appends to the last
 * one. After each update, load-more stays enabled only while the manager reports favorites for
 * that source. Queue, source and metadata notifications redraw the rows without reloading.
 */
package com.galsaza.view.pagesmsccontent.menu_favorite.lpmusic.page

import k7.HeaderAdapter
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.galsaza.AudioPro.R
import com.galsaza.action.lpmusiclibrary.LPMSFavoriteManager
import com.galsaza.view.pagesmsccontent.search.utils.SearchSourceConfig
import favorites.FavoriteListCallback
import musiclist.MusicListAdapter
import app.playlist.PlayMusicListCallback
import p9.ThreadUtils2
import v4.AppContext

/**
 * playList may be null; the title lookup and the paging requests then use a null media source.
 */
class FragFavoriteSeeAll(private val playList: LPPlayMusicList?) : BaseFragment(), LPDeviceMediaInfoObservable {

    private var headerBack: View? = null
    private var emptyView: View? = null
    private var headerTitle: TextView? = null
    private var mixList: LPRecyclerView? = null
    private var dataAdapter: MusicListAdapter? = null
    private var recyclerAdapter: HeaderAdapter? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Starts false, so the first showList call, coming from loadData, uses addList; once loadMore
     * sets it, it stays true and every later result is appended.
     */
    private var loadingMore = false
    /**
     * Reuses the mix page layout, including its empty view.
     */
    override fun getLayoutId(): Int = R.layout.frag_favorite_mix
    override fun initViews() {
        headerBack = rootView.findViewById(R.id.favorite_header_back)
        headerTitle = rootView.findViewById<TextView>(R.id.favorite_header_title)
        mixList = rootView.findViewById(R.id.favorite_mix_list)
        emptyView = rootView.findViewById(R.id.favorite_mix_list_empty)
        val musicListAdapter = MusicListAdapter(FavoriteListCallback(this), "Normal List")
        dataAdapter = musicListAdapter
        recyclerAdapter = HeaderAdapter(musicListAdapter)
        mixList?.layoutManager = LinearLayoutManager(AppContext.context)
        mixList?.adapter = recyclerAdapter
        // Load-more is left on here, and updateLoadMoreState decides after each result.
        mixList?.setPullRefreshEnabled(false)
    }

    override fun initListeners() {
        headerBack?.setOnClickListener { onHeaderBackClick(it) }
        mixList?.setOnLoadMoreListener { loadMore() }
    }

    private fun onHeaderBackClick(view: View) {
        FragmentNavigator.popBackStack(this)
    }

    override fun loadData() {
        headerTitle?.let {
            // The header's media source is turned into a key, and that key picks the display name
            // shown as the title.
            val title = SearchSourceConfig.getSourceDisplayNames()[SearchSourceConfig.getSourceKey(playList?.header?.mediaSource)]
            it.setText(title)
        }
        // The initial playlist goes through the same main-thread post as loaded pages, with
        // loadingMore still false.
        onDataLoaded(playList)
    }

    private fun loadMore() {
        // Set before the request so that showList appends the result instead of starting a new
        // list.
        loadingMore = true
        val sourceType = playList?.header?.mediaSource
        LPMSFavoriteManager.loadFavoritesBySourceType(sourceType, object : PlayMusicListCallback {
            override fun onSuccess(list: LPPlayMusicList?) {
                onDataLoaded(list)
            }

            override fun onError(e: Exception) {
                // A failed page is passed on as null, so it still reaches refreshComplete and the
                // load-more check.
                onDataLoaded(null)
            }

        })
    }

    fun onDataLoaded(list: LPPlayMusicList?) {
        mainHandler.post { showList(list) }
    }

    private fun showList(list: LPPlayMusicList?) {
        if (loadingMore) {
            dataAdapter?.appendToLastList(list)
        } else {
            dataAdapter?.addList(list)
        }
        // Gets the inner adapter's item count, or 0 when the adapter is null.
        mixList?.refreshComplete(dataAdapter?.itemCount ?: 0)
        recyclerAdapter?.notifyDataSetChanged()
        // Runs after every result, so paging stops once hasFavorites reports nothing left for this
        // source.
        updateLoadMoreState()
        // Only the inner adapter's rows are counted; a null adapter compares unequal to 0 and
        // hides the empty view.
        if (dataAdapter?.itemCount == 0) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    fun updateLoadMoreState() {
        mixList?.apply {
            val sourceType = playList?.header?.mediaSource
            setLoadMoreEnabled(LPMSFavoriteManager.hasFavorites(sourceType))
        }
    }

    override fun updateMediaInfo(notification: LPNotification) {
        // Only these three types trigger a redraw of the current rows; nothing is refetched.
        if (notification.type == LPNotificationType.CURRENT_QUEUE_CHANGED ||
            notification.type == LPNotificationType.TRACK_SOURCE_CHANGED ||
            notification.type == LPNotificationType.META_DATA_CHANGED
        ) {
            ThreadUtils2.runOnUiThread { refreshList() }
        }
    }

    private fun refreshList() {
        recyclerAdapter?.notifyDataSetChanged()
    }
}
