/*
 * A fragment that lists the favorites for one source type in a header-wrapped recycler list, with
 * paging and pull-to-refresh turned off. Callers set sourceType and sourceId before loadData runs:
 * sourceId becomes the header title and sourceType selects what LPMSFavoriteManager loads. The
 * result arrives through a callback, is posted to the main thread and fills the adapter once, and
 * an error counts as an empty list. As a media-info observer, it redraws the rows on queue, source
 * or metadata changes.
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
import favorites.FavoriteListCallback
import musiclist.MusicListAdapter
import app.playlist.PlayMusicListCallback
import app.resources3.ResourceUtils
import p9.ThreadUtils2
import v4.AppContext

class FragFavoriteMix : BaseFragment(), LPDeviceMediaInfoObservable {

    private var headerBack: View? = null
    private var emptyView: View? = null
    private var headerTitle: TextView? = null
    private var mixList: LPRecyclerView? = null
    private var dataAdapter: MusicListAdapter? = null
    private var recyclerAdapter: HeaderAdapter? = null
    /**
     * Stays 0 and "0" unless setSourceType and setSourceId are called before loadData.
     */
    private var sourceType = 0
    private var sourceId = "0"
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int = R.layout.frag_favorite_mix

    override fun initViews() {
        headerBack = rootView.findViewById(R.id.favorite_header_back)
        headerTitle = rootView.findViewById<TextView>(R.id.favorite_header_title)
        mixList = rootView.findViewById(R.id.favorite_mix_list)
        rootView.findViewById<TextView>(R.id.favorite_mix_empty_tips1).text =
            ResourceUtils.getString("NewFavorite_Play_some_music_first")
        rootView.findViewById<TextView>(R.id.favorite_mix_empty_tips2).text =
            ResourceUtils.getString("NewFavorite_Your_favorite_song__playlist__station_will_show_here")
        emptyView = rootView.findViewById(R.id.favorite_mix_list_empty)
        // MusicListAdapter holds the rows and HeaderAdapter wraps it, so change notices are sent
        // to the wrapper while counts are read from the inner adapter.
        val musicListAdapter = MusicListAdapter(FavoriteListCallback(this), "Mix List")
        dataAdapter = musicListAdapter
        recyclerAdapter = HeaderAdapter(musicListAdapter)
        mixList?.layoutManager = LinearLayoutManager(AppContext.context)
        mixList?.adapter = recyclerAdapter
        // The whole list comes from a single load, so neither paging nor pull-to-refresh is
        // offered.
        mixList?.setLoadMoreEnabled(false)
        mixList?.setPullRefreshEnabled(false)
    }

    override fun initListeners() {
        headerBack?.setOnClickListener { onHeaderBackClick(it) }
    }

    private fun onHeaderBackClick(view: View) {
        FragmentNavigator.popBackStack(this)
    }

    override fun loadData() {
        // The raw id string is shown as the title.
        headerTitle?.setText(sourceId)
        loadFavorites()
    }

    private fun loadFavorites() {
        // Both the success and error paths end in showList, which hides this loading view again.
        showLoadingView()
        LPMSFavoriteManager.loadFavorites(sourceType, object : PlayMusicListCallback {
            override fun onSuccess(list: LPPlayMusicList?) {
                onDataLoaded(list)
            }

            // A failure is passed on as null, so the page shows the empty view rather than an
            // error.
            override fun onError(e: Exception) {
                onDataLoaded(null)
            }
        })
    }

    /**
     * The callback may arrive off the main thread, and posting to mainHandler keeps adapter and
     * view changes on the UI thread.
     */
    fun onDataLoaded(list: LPPlayMusicList?) {
        mainHandler.post { showList(list) }
    }

    private fun showList(list: LPPlayMusicList?) {
        dismissLoadingView()
        dataAdapter?.addList(list)
        recyclerAdapter?.notifyDataSetChanged()
        // Header rows of the wrapper do not count here; if dataAdapter is null, the comparison is
        // null == 0, which is false, so the empty view is hidden.
        if (dataAdapter?.itemCount == 0) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    fun setSourceType(type: Int) {
        sourceType = type
    }

    fun setSourceId(id: String) {
        sourceId = id
    }

    override fun updateMediaInfo(notification: LPNotification) {
        // Other notification types are ignored, and matching ones only redraw the existing rows
        // without reloading.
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
