/*
 * Shows the favorites page: a title, a swipe-to-refresh layout and a vertical recycler whose
 * HeaderAdapter wraps a FavoritesAdapter. LPMSFavoritesManager loads and refreshes the sections,
 * and reloadAdapterData pushes its buildFavoriteLists result into the adapter. LPMS notifications
 * choose which sections to refresh by their numeric type, while playback notifications only
 * re-notify the nested adapters. The companion helpers take the fragment explicitly and reach its
 * private views.
 */
package com.galsaza.view.pagesmsccontent.menu_favorites.page

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import k7.HeaderAdapter
import app.favorites.FavoritesAdapter
import app.menu.favorites.FavoritesViewHolderFactory
import app.playback.PlaybackManager
import p9.ThreadUtils2
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.RootFragment
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.observer.LPMSNotification
import com.galsaza.AudioPro.R
import com.galsaza.utils.ThemeUtils
import com.galsaza.view.pagesmsccontent.menu_favorites.LPMSFavoritesManager
import app.resources3.ResourceUtils
import v4.AppContext

open class FragMenuContentFavorites : BaseFragment() {
    companion object{
        /**
         * A fixed 2000 ms timer hides the spinner, not the end of refreshAll, so it may stop
         * before or after the data arrives.
         */
        private fun startRefresh(mFragment : FragMenuContentFavorites){
            LPMSFavoritesManager.refreshAll(mFragment)
            mFragment.favoritesRefreshLayout?.isRefreshing = true
            ThreadUtils2.postDelayed({
                endRefresh(mFragment)
            }, 2000)
        }

        private fun endRefresh(mFragment : FragMenuContentFavorites){
            mFragment.favoritesRefreshLayout?.isRefreshing = false
        }

        /**
         * Replaces the adapter's lists with a fresh build, then notifies the wrapper, since the
         * recycler is attached to the HeaderAdapter rather than to favoritesMusicAdapter.
         */
        private fun reloadAdapterData(mFragment : FragMenuContentFavorites){
            mFragment.favoritesMusicAdapter?.setFavoriteLists(LPMSFavoritesManager.buildFavoriteLists(mFragment))
            mFragment.favoritesWrapperAdapter?.notifyDataSetChanged()
        }

        /**
         * Keeps the current lists and only has favoritesMusicAdapter notify its nested adapters.
         */
        private fun clearAdapterData(mFragment : FragMenuContentFavorites){
            mFragment.favoritesMusicAdapter?.notifyNestedAdapters()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_menu_content_favorites
    }

    override fun loadData() {
        LPMSFavoritesManager.loadLocalMusicList()
        LPMSFavoritesManager.refreshRecently(this)
    }

    override fun initListeners() {
        // If this runs before initViews, favoritesRefreshLayout is still null and the ?. skips
        // attaching the listener.
        favoritesRefreshLayout?.setOnRefreshListener {
            startRefresh(this)
        }
    }

    private var favoritesRefreshLayout: SwipeRefreshLayout? = null
    private var favoritesRecyclerView: LPRecyclerView? = null
    private var favoritesMusicAdapter: FavoritesAdapter? = null
    private var favoritesWrapperAdapter : HeaderAdapter? = null
    override fun initViews() {
        val title = contentView?.findViewById<TextView>(R.id.favorites_title)
        title?.text = ResourceUtils.getString("favorite_Favorites")

        favoritesRefreshLayout = contentView.findViewById(R.id.favorites_refresh)
        favoritesRecyclerView = contentView.findViewById(R.id.favorites_rv)

        // The top-level adapter uses the "Reveal List" layout and is wrapped in a HeaderAdapter
        // before being attached.
        favoritesMusicAdapter = FavoritesAdapter(FavoritesViewHolderFactory(this))
        favoritesMusicAdapter?.setLayoutType("Reveal List")
        favoritesWrapperAdapter = HeaderAdapter(favoritesMusicAdapter)
        favoritesRecyclerView?.layoutManager = LinearLayoutManager(AppContext.context)
        favoritesRecyclerView?.adapter = favoritesWrapperAdapter
        // Paging and the recycler's own pull refresh are off, so only favoritesRefreshLayout
        // handles pulling.
        favoritesRecyclerView?.setLoadMoreEnabled(false)
        favoritesRecyclerView?.setPullRefreshEnabled(false)
    }

    /**
     * Queues the reload through ThreadUtils2.post instead of running it inline.
     */
    fun postReloadAdapterData(){
        ThreadUtils2.post({
            reloadAdapterData(this)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a RootFragment parent is bound to PlaybackManager; any other parent, or none, is
        // ignored.
        parentFragment?.let {
            if (it is RootFragment) {
                PlaybackManager.getInstance().bindRootFragment(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        ThemeUtils.applyDarkBackground(contentView)
    }

    // Reload the favorites sections that the notification type affects
    override fun refreshUI(notification: LPMSNotification?) {
        // Type 3 calls refreshSource(source, true), and type 7 does the same with false. Type 9
        // reloads the local list, then posts an adapter reload. A null notification or an unlisted
        // type does nothing.
        when(notification?.type){
            9 -> {
                LPMSFavoritesManager.loadLocalMusicList()
                postReloadAdapterData()
            }
            10 -> {
                LPMSFavoritesManager.loadLocalMusicList()
                LPMSFavoritesManager.refreshPresets(this)
                LPMSFavoritesManager.refreshBralaVio(this)
            }
            11 -> {
                LPMSFavoritesManager.refreshPresets(this)
            }
            8 -> {
                LPMSFavoritesManager.refreshRecently(this)
            }
            7 -> {
                LPMSFavoritesManager.refreshSource(notification.source, false, this)
            }
            2, 3, 4, 5 -> {
                LPMSFavoritesManager.refreshSource(notification.source, true, this)
            }
        }
    }

    /**
     * 更新媒体信息触发方法
     * @param notification LPNotification 通知参数
     */
    override fun updateMediaInfo(notification: LPNotification) {
        // Queue, track source and metadata changes post a nested-adapter re-notify; every other
        // type is ignored.
        when (notification.type) {
            LPNotificationType.CURRENT_QUEUE_CHANGED, LPNotificationType.TRACK_SOURCE_CHANGED, LPNotificationType.META_DATA_CHANGED -> {
                ThreadUtils2.post {
                    clearAdapterData(this)
                }
            }
            else -> {
            }
        }
    }
}
