/*
 * Shows the tracks of one Plex item in a CustomDetailView. The caller sets the item through
 * setPlayItem, initViews picks a grid or a linear list from its itemType and fills the header, and
 * loadData starts fetchTracks. fetchTracks asks LPMSPlexManager for the track list, and both its
 * direct return value and the success callback end in onDataLoaded. onDataLoaded fills a
 * PlexMusicListAdapter wrapped in a HeaderAdapter, then updates the play button, subtitle and
 * empty panel. Failures show an error panel whose retry button fetches again, and Plex
 * notifications trigger a refetch or a redraw of the wrapped list.
 */
package com.zentalia.lpmsplexui.page

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import k7.HeaderAdapter
import v4.AppContext
import app.listview.ViewHolderFactory
import app.plex.list.PlexMusicListAdapter
import app.request2.Callback2
import app.resources.DrawableIds
import app.resources.DrawableRes
import com.zentalia.lpmsrecyclerview.LayoutIds
import app.res.groupB.StringIds
import res.ViewIds
import p9.ThreadUtils2
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmsplex.LPMSPlexManager
import com.zentalia.lpmsplex.bean.PlexPlayItem
import com.zentalia.lpmsplexui.utils.PlexSourceUtil
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.observer.LPMSNotification
import com.zentalia.widget.CustomDetailView
import com.zentalia.wiimu.common.widget.tablet.TabletUtils

open class FragPlexDetail : FragPlexBase() {
    private var emptyLayout: View? = null
    private var backButton: View? = null
    private var emptyImage: ImageView? = null
    private var emptyTitle: TextView? = null
    private var emptySubtitle: TextView? = null
    private var retryButton: Button? = null
    private var detailView: CustomDetailView? = null
    private var recyclerView: LPRecyclerView? = null
    private var adapter: PlexMusicListAdapter? = null
    private var wrapperAdapter: HeaderAdapter? = null
    private var playItem: PlexPlayItem? = null
    /**
     * Handler on the main looper. onDataLoaded and updateMediaInfo post their adapter and view
     * changes through it, so those changes run on the UI thread whatever thread the callback
     * arrives on.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reads playItem to choose the layout, so setPlayItem has to be called before the view is
     * built. The adapter is created before HeaderAdapter wraps it, which is why the non-null
     * assertion right after it holds.
     */
    override fun initViews() {
        emptyLayout = rootView.findViewById(ViewIds.emptyLayout)
        backButton = rootView.findViewById(ViewIds.backButton)
        emptyImage = rootView.findViewById(ViewIds.emptyImage)
        emptyTitle = rootView.findViewById(ViewIds.emptyTitle)
        emptySubtitle = rootView.findViewById(ViewIds.emptySubtitle)
        retryButton = rootView.findViewById(ViewIds.retryButton)
        detailView = rootView.findViewById(ViewIds.detailView)
        recyclerView = detailView?.recyclerView
        setTipView(detailView?.emptyView)
        adapter = PlexMusicListAdapter(ViewHolderFactory(this))
        wrapperAdapter = HeaderAdapter(adapter!!)
        // itemType 3 gets a "Gallery List" grid whose column count comes from TabletUtils. Every
        // other type, including a null item, gets a single-column "Normal List".
        if (playItem?.itemType == 3) {
            adapter?.setLayoutType("Gallery List")
            recyclerView?.setLayoutManager(
                GridLayoutManager(
                    AppContext.context,
                    TabletUtils.getColumnCount()
                )
            )
        } else {
            recyclerView?.setLayoutManager(LinearLayoutManager(AppContext.context))
            adapter?.setLayoutType("Normal List")
        }
        recyclerView?.setAdapter(wrapperAdapter)
        // Paging and pull-to-refresh are both off, so the list contents change only through
        // fetchTracks and onDataLoaded.
        recyclerView?.setLoadMoreEnabled(false)
        recyclerView?.setPullRefreshEnabled(false)
        detailView?.setMenuOneVisible(true)
        detailView?.setMenuOneImage(DrawableIds.menuIcon)
        val activity = getActivity()
        // The toolbar becomes the action bar only inside an AppCompatActivity. setHasOptionsMenu
        // lets the home arrow reach onOptionsItemSelected.
        if (activity is AppCompatActivity) {
            activity.setSupportActionBar(detailView?.toolbar)
            setHasOptionsMenu(true)
            // On non-tablet layouts the toolbar is pushed down by the status bar height. This
            // pairs with onViewCreated, which clears the root padding on the same layouts.
            if (!TabletUtils.isTabletLayout()) {
                val layoutParams = detailView?.toolbar?.getLayoutParams()
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.setMargins(0, ThreadUtils2.getStatusBarHeight(), 0, 0)
                    detailView?.toolbar?.requestLayout()
                }
            }
            activity.getSupportActionBar()?.setHomeAsUpIndicator(DrawableIds.backIcon)
            activity.getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        }
        // The title and cover come from playItem before any tracks arrive, and onSuccess calls
        // updateHeader again once they do.
        this.updateHeader()
    }

    override fun initListeners() {
        backButton?.setOnClickListener { v: View? ->
            FragmentNavigator.popFragmentBackStack(
                this
            )
        }
        // Hides the error panel before fetching again; fetchTracks puts up the loading view
        // itself.
        retryButton?.setOnClickListener { v: View? ->
            emptyLayout?.setVisibility(View.GONE)
            fetchTracks()
        }
        detailView?.setOnMenuItemClickListener(object : CustomDetailView.OnMenuItemClickListener {
            override fun onMenuTwoClick() {
            }

            override fun onMenuThreeClick() {
            }

            override fun onMenuOneClick() {
                // Passes the adapter's current items, which stay empty until onDataLoaded has run
                // at least once.
                PlexSourceUtil.showMoreOptions(this@FragPlexDetail, playItem, adapter?.getMusicItems())
            }

            override fun onMenuFourClick() {
            }

            override fun onMenuFiveClick() {
            }

            override fun onPlayClick() {
                adapter?.playMusicList(this@FragPlexDetail)
            }
        })
    }

    override fun loadData() {
        fetchTracks()
    }

    private fun fetchTracks() {
        // The loading view shown here is dismissed by onDataLoaded or by onError.
        this.showLoadingView()
        val trackListAny =
            LPMSPlexManager.fetchTrackList(playItem, object : Callback2 {
                override fun onSuccess(result: List<LPPlayMusicList>?) {
                    updateHeader()
                    onDataLoaded(result)
                }

                override fun onError(e: Exception?) {
                    this@FragPlexDetail.dismissLoadingView()
                    val icon = DrawableRes.icon_error
                    val title = AppContext.getSafeString(StringIds.loadFailedTitle)
                    val desc = AppContext.getSafeString(StringIds.loadFailedMessage)
                    showEmptyView(icon, title, desc, true)
                }
            })
        // fetchTrackList can also return a list directly. When its first entry has a non-empty
        // list, that list is shown at once, and onSuccess can later call onDataLoaded again with
        // the callback's data. A null or empty return, or one whose first entry has an empty list,
        // leaves the loading view up until the callback fires.
        if (trackListAny != null) {
            val firstOrNull = trackListAny.firstOrNull()
            if (firstOrNull != null) {
                val listDataItem = firstOrNull.list
                if (!listDataItem.isNullOrEmpty()) {
                    onDataLoaded(trackListAny)
                }
            }
        }
    }

    fun onDataLoaded(data: List<LPPlayMusicList>?) {
        // dismissLoadingView runs on the caller's thread, while everything after it is posted to
        // the main-looper handler.
        this.dismissLoadingView()
        handler.post {
            recyclerView?.refreshComplete(if (adapter != null) adapter!!.getItemCount() else 0)
            adapter?.setMusicLists(data)
            // With no items the play button is hidden, and for itemType 1 the more-options menu is
            // hidden too.
            if (adapter?.getMusicItems().isNullOrEmpty()) {
                if (playItem?.itemType == 1) {
                    detailView?.setMenuOneVisible(false)
                }
                detailView?.setMenuPlayVisible(false)
            } else {
                detailView?.setMenuPlayVisible(true)
            }
            wrapperAdapter?.notifyDataSetChanged()
            this.updateSubTitle()
            // An empty result shows the empty panel without a retry button, whereas onError shows
            // the failure panel with retry.
            if ((adapter?.getItemCount() ?: 0) == 0) {
                showEmptyView(
                    DrawableRes.icon_empty,
                    AppContext.getSafeString(StringIds.emptyTitle),
                    AppContext.getSafeString(StringIds.emptyMessage),
                    false
                )
            }
        }
    }

    fun setPlayItem(item: PlexPlayItem?) {
        playItem = item
    }

    private fun showEmptyView(iconRes: Int, title: String, desc: String, showRetry: Boolean) {
        ThreadUtils2.runOnUiThread {
            emptyLayout?.setVisibility(View.VISIBLE)
            emptyImage?.setImageResource(iconRes)
            emptyTitle?.setText(title)
            emptySubtitle?.setText(desc)
            retryButton?.setVisibility(if (showRetry) View.VISIBLE else View.GONE)
        }
    }

    /**
     * The subtitle is always made visible. For example, 12 adapter items on an itemType 3 item
     * read as 12 followed by the items label, and on any other type as 12 followed by the tracks
     * label.
     */
    private fun updateSubTitle() {
        if (playItem?.itemType == 3) {
            detailView?.setSubTitleVisible(true)
            detailView?.setSubTitle(adapter?.getItemCount().toString() + "  " + AppContext.getSafeString(StringIds.itemsLabel))
        } else {
            detailView?.setSubTitleVisible(true)
            detailView?.setSubTitle(
                adapter?.getItemCount()
                    .toString() + " " + AppContext.getSafeString(StringIds.tracksLabel)
            )
        }
    }

    private fun updateHeader() {
        // A missing item or track name gives an empty title rather than leaving the previous one.
        detailView?.setTitle(playItem?.trackName ?: "")
        detailView?.setCover(playItem?.trackImage)
    }

    override fun getLayoutId(): Int {
        return LayoutIds.fragPlexDetail
    }

    /**
     * Returns true for every menu item, so no other handler sees any selection; only the home
     * arrow pops the fragment.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            FragmentNavigator.popFragmentBackStack(this)
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Root padding is removed only on non-tablet layouts, where the toolbar margin set in
        // initViews takes its place.
        if (!TabletUtils.isTabletLayout()) {
            view.setPadding(0, 0, 0, 0)
        }
    }

    override fun refreshUI(lpmsNotification: LPMSNotification?) {
        // Only Plex notifications of type 0 or 1 matter, and only while an itemType 1 item is
        // shown. Each one reruns the whole fetch, loading view included.
        if ("Plex" == lpmsNotification?.source) {
            if (playItem?.itemType == 1) {
                if (lpmsNotification?.type == 0
                    || lpmsNotification?.type == 1
                ) {
                    fetchTracks()
                }
            }
        }
    }

    override fun updateMediaInfo(notification: LPNotification) {
        // A queue change redraws only when the current source is Plex, compared ignoring case.
        // Track-source and metadata changes redraw regardless of the source.
        if (notification.getType() === LPNotificationType.CURRENT_QUEUE_CHANGED) {
            if ("Plex".equals(AppContext.currentSource, ignoreCase = true)) {
                handler.post {
                    wrapperAdapter?.notifyDataSetChanged()
                }
            }
        } else if (notification.getType() === LPNotificationType.TRACK_SOURCE_CHANGED || notification.getType() === LPNotificationType.META_DATA_CHANGED) {
            handler.post {
                wrapperAdapter?.notifyDataSetChanged()
            }
        }
    }
}
