/*
 * Shows the detail page of one Deezer item: a header with title, cover, subtitle and menu buttons
 * above a list or grid of its content, filled through LPMSDeezerManager. Each load goes through
 * loadData2. It calls loadDetail for itemType 3 or genre items, and otherwise fetches the item's
 * URL or the saved next-page URL. Every result is posted to the main-thread handler and handled by
 * onDataLoaded, which stores the next-page URL, picks the layout and section title, fills or
 * appends the adapter, and picks the playable section that the play, popup and playlist buttons
 * build from. setItem must run before initViews, which reads currentItem; menu actions and
 * "Deezer2" notifications can later replace the item, reload the data or trim the list.
 */
package com.zentalia.lpmsdeezerui.page

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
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
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import com.zentalia.widget.CustomDetailView
import j6.DeezerResponseListener
import j6.DeezerDetailCallback
import app.resources.DrawableIds
import com.zentalia.lpmsrecyclerview.LayoutIds
import app.res.groupB.StringIds
import res.ViewIds
import m6.DeezerTrackAdapter
import k7.HeaderAdapter
import app.listview2.ListViewHolderFactory
import p9.ThreadUtils2
import peldarex.PeldaRexPopup
import v4.AppContext
import app.dialog.ConfirmCallback

class FragDeezerDetail : FragDeezerBase() {

    /**
     * Holds the toolbar, recycler, empty view and menu buttons; every use is null-safe, so a call
     * made before initViews does nothing.
     */
    private var detailView: CustomDetailView? = null

    private var recyclerView: LPRecyclerView? = null

    /**
     * Owns the loaded sections; contentAdapter wraps it and is the adapter set on the recycler, so
     * change notifications go to contentAdapter.
     */
    private var listAdapter: DeezerTrackAdapter? = null

    private var contentAdapter: HeaderAdapter? = null

    /**
     * Set by onLoadMore and cleared in onDataLoaded or on the early exit in loadData2; it decides
     * whether a result is appended or replaces the data.
     */
    private var loadingMore = false

    /**
     * Taken from the DeezerPlayHeader "next" of the latest result; load-more stays enabled only
     * while it is non-empty.
     */
    private var nextUrl: String? = null

    private var currentItem: DeezerPlayItem? = null

    /**
     * The last loaded section whose first item has itemType 5 or 8, or null; the play, popup and
     * playlist actions need it.
     */
    private var musicList: LPPlayMusicList? = null

    /**
     * Passed to the adapter by refreshAdapter; it keeps its earlier value when onDataLoaded cannot
     * inspect a first item.
     */
    private var sectionTitle = "Normal List"

    /**
     * Bound to the main looper, so callbacks from the manager reach views only through posted
     * tasks.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int {
        return LayoutIds.fragDeezerDetail
    }

    private fun loadData2(){
        // Paged loads continue from the next URL of the previous response
        val url = if (loadingMore) {
            // With no next page, the load-more spinner must still be stopped and the flag reset,
            // or the recycler stays in its loading state.
            if (nextUrl.isNullOrEmpty()){
                loadingMore = false
                dismissLoadingView()
                recyclerView?.refreshComplete(listAdapter?.itemCount?:0)
                return
            }
            nextUrl
        } else currentItem?.trackUrl
        // This branch ignores the computed url, so paging through nextUrl applies only to the
        // getDataOrFetch path.
        if (currentItem?.itemType == 3 || currentItem?.isGenre == true){
            LPMSDeezerManager.loadDetail(currentItem, object : DeezerDetailCallback<MutableList<*>?> {
                override fun onError(e: Exception?) {
                    postResult(null)
                }

                override fun onSuccess(list: MutableList<*>?) {
                    postResult(list)
                }

                // An item sent by loadDetail replaces currentItem and refreshes the header.
                override fun onItemLoaded(item: DeezerPlayItem?) {
                    if (item == null) return
                    applyItem(item)
                }
            })
            return
        }
        LPMSDeezerManager.getDataOrFetch(url,object :DeezerResponseListener(){
            override fun onSuccess(response: String) {
                // The first parsed item replaces currentItem before the list is built, so
                // getLPPlayMusicList is passed the updated item.
                JsonUtils.fromJson(response,DeezerResult::class.java)?.let { result ->
                    result.getDeezerPlayItem(0, url, result)?.let { applyItem(it) }
                    val list = result.getLPPlayMusicList(currentItem,url)
                    // A single section is wrapped in a one-element list, the same shape that
                    // loadDetail returns to postResult.
                    if (list != null){ postResult(mutableListOf(list));return }
                }
                // Reached when parsing fails or no list is built, so the page ends with an empty
                // result instead of waiting forever.
                onError(Exception(response))
            }

            override fun onError(e: Exception?) { postResult(null) }
        })
    }

    fun setItem(item: DeezerPlayItem?) {
        this.currentItem = item
    }

    /**
     * Returns null without a playable section; the menu handlers then return early through their
     * elvis returns.
     */
    private fun buildMusicList(): LPPlayMusicList? {
        val musicList = musicList ?: return null
        // The section header must be a DeezerPlayHeader, or this cast throws.
        val header = musicList.header as DeezerPlayHeader
        val first = getItemAt(0)
        val second = getItemAt(1)
        return LPMSDeezerManager.buildPlayList(header, first, second)
    }

    /**
     * Returns null when the section is missing or shorter than i + 1; e.g. a one-track section
     * gives null for getItemAt(1).
     */
    private fun getItemAt(i: Int): DeezerPlayItem? {
        musicList?.list?.let {
            if (it.size <= i) return null
            return it[i] as DeezerPlayItem
        }
        return null
    }

    override fun initViews() {
        detailView = contentView.findViewById(ViewIds.detailView)
        recyclerView = detailView?.recyclerView

        setTipView(detailView?.emptyView)

        val factory = ListViewHolderFactory(this)
        val trackAdapter = DeezerTrackAdapter(factory)
        listAdapter = trackAdapter
        contentAdapter = HeaderAdapter(trackAdapter)

        recyclerView?.layoutManager = LinearLayoutManager(AppContext.context)
        recyclerView?.adapter = contentAdapter
        recyclerView?.setLoadMoreEnabled(false)
        recyclerView?.setPullRefreshEnabled(false)

        // A null item gives false here, so the first menu button stays hidden until
        // updateMenuState decides again.
        detailView?.setMenuOneVisible(currentItem?.isGenre == false)
        // Later tightened by onDataLoaded, which also requires a playable section.
        detailView?.setMenuTwoVisible(!AppContext.isVoiceOnly)

        detailView?.setMenuThreeVisible(canInsertPlaylist())

        detailView?.setMenuTwoImage(DrawableIds.menuTwoIcon)
        detailView?.setMenuThreeImage(DrawableIds.menuThreeIcon)

        activity?.let {
            if (it is AppCompatActivity) {
                it.setSupportActionBar(detailView?.toolbar)
                setHasOptionsMenu(true)

                // With an opaque status bar the toolbar is pushed down by the status bar height,
                // while onViewCreated clears the root padding.
                if (!AppContext.isStatusBarTransparent) {
                    val layoutParams = detailView?.toolbar?.layoutParams
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        layoutParams.setMargins(0, ThreadUtils2.getStatusBarHeight(), 0, 0)
                        detailView?.toolbar?.requestLayout()
                    }
                }

                it.supportActionBar?.setHomeAsUpIndicator(DrawableIds.backIcon)
                it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }

        updateSubTitle()
        detailView?.setTitle((currentItem?.trackName) ?: "")
        detailView?.setCover(currentItem?.trackImage)
    }

    override fun loadData() {
        showLoadingView()
        loadData2()
        // Menu images are refreshed only when isGenre is exactly false, so genre items and a null
        // item skip it.
        if (currentItem?.isGenre != false) return
        refreshMenuImage()
    }

    private fun onLoadMore() {
        loadingMore = true
        loadData2()
    }

    override fun initListeners() {
        recyclerView?.setOnLoadMoreListener { this@FragDeezerDetail.onLoadMore() }

        detailView?.setOnMenuItemClickListener(object : CustomDetailView.OnMenuItemClickListener {
            override fun onTitleClick() { }

            override fun onCoverClick() { }

            // Deletes the playlist when the item carries a delete link, otherwise calls the
            // collection link.
            override fun onMenuOneClick() {
                if (currentItem?.playlistDelete != null){
                    ThreadUtils2.showConfirmDialog(activity,
                        AppContext.getSafeString(StringIds.deletePlaylistTitle),
                        String.format(AppContext.getSafeString(StringIds.deletePlaylistMessage), currentItem?.trackName),
                        AppContext.getSafeString(StringIds.dialogCancel),
                        AppContext.getSafeString(StringIds.dialogConfirm),
                        object :ConfirmCallback{
                            override fun onConfirm() {
                                showLoadingView()
                                LPMSDeezerManager.getDataOrFetch(currentItem?.playlistDelete?.trackUrl,object : DeezerResponseListener(){
                                    override fun onSuccess(response: String) {
                                        dismissLoadingView()
                                        // Type 2 with the item as payload tells other "Deezer2"
                                        // listeners about the deletion before the page is popped.
                                        NotificationCenter.getInstance().post(LPMSNotification.builder()
                                            .source("Deezer2")
                                            .type(2)
                                            .payload(JsonUtils.toJson(currentItem)).build())
                                        FragmentNavigator.popFragmentBackStack(this@FragDeezerDetail)
                                    }

                                    override fun onError(e: Exception?) {
                                        dismissLoadingView()
                                    }

                                })
                            }

                            override fun onCancel() { }

                        })
                    return
                }
                showLoadingView()
                LPMSDeezerManager.getDataOrFetch(currentItem?.collection?.trackUrl,object : DeezerResponseListener(){
                    override fun onSuccess(response: String) {
                        dismissLoadingView()
                        NotificationCenter.getInstance().post(
                            LPMSNotification.builder().source("Deezer2")
                                .type(if (currentItem?.collection?.isStatus == true) 5 else 4)
                                .payload(JsonUtils.toJson(currentItem)).build())
                        // The response context yields the updated item, which applyItem uses to
                        // redraw the menu icon and header.
                        JsonUtils.fromJson(response,DeezerResult::class.java)?.context?.let { context ->
                            context.getDeezerPlayItem(0, currentItem?.searchUrl, context)?.let { applyItem(it) }
                        }
                    }

                    override fun onError(e: Exception?) {
                        dismissLoadingView()
                    }

                })
            }

            override fun onMenuTwoClick() {
                PeldaRexPopup.showWithItems(this@FragDeezerDetail,buildMusicList() ?: return ,musicList?.list)
            }

            override fun onMenuThreeClick() {
                AppContext.accountService.openMusicList(this@FragDeezerDetail,buildMusicList() ?: return)
            }

            override fun onPlayClick() {
                // Playback starts at the first track of the playable section.
                AppContext.accountService.playMusicList(activity,buildMusicList()?:return,musicList?.list?.firstOrNull()?.trackId)
            }

        })
    }

    /**
     * Only "Deezer2" notifications count; type 1 removes an item from a deletable playlist, and
     * type 6 (or type 0 on a deletable playlist) reloads.
     */
    override fun refreshUI(notification: LPMSNotification?) {
        if (notification == null || "Deezer2" != notification.source)return
        JsonUtils.fromJson(notification.payload,DeezerPlayItem::class.java)?.let {
            // Removal is posted to the main thread because it edits adapter data and notifies the
            // adapter.
            if (currentItem?.playlistDelete != null && notification.type == 1)handler.post { removeItem(it) }
        }
        // Reloads only when (type 0 and the item has a delete link) or type 6; loadingMore decides
        // whether the reload replaces or appends.
        if (!(notification.type == 0 && currentItem?.playlistDelete != null) && notification.type != 6)return
        loadData2()
    }

    override fun updateMediaInfo(notification: LPNotification) {
        if (notification.type == LPNotificationType.CURRENT_QUEUE_CHANGED){
            // Queue changes matter only while the player source is "Deezer2", compared ignoring
            // case; metadata changes always redraw the rows.
            if ("Deezer2".equals(AppContext.currentSource,ignoreCase = true)) {
                handler.post { notifyQueueChanged(this)}
            }
        }else if (notification.type == LPNotificationType.TRACK_SOURCE_CHANGED || notification.type == LPNotificationType.META_DATA_CHANGED){
            handler.post { notifyMetaChanged(this) }
        }
    }

    /**
     * Callable from any thread; the result is always handled on the main looper.
     */
    fun postResult(list: MutableList<*>?) {
        handler.post { onDataLoaded(list) }
    }

    private fun onDataLoaded(list: MutableList<*>?) {
        // refreshComplete gets the item count from before this result is applied.
        dismissLoadingView()
        recyclerView?.refreshComplete(listAdapter?.itemCount?:0)
        nextUrl = null
        // The first element must be an LPPlayMusicList, or the cast throws.
        list?.firstOrNull()?.let {
            it as LPPlayMusicList
            it.header?.let { if (it is DeezerPlayHeader) nextUrl = it.next }
        }

        if (loadingMore) listAdapter?.appendData(list?.firstOrNull() as LPPlayMusicList?)
        else {
            // itemType 3 and genre pages never page, so nextUrl is cleared and a plain list titled
            // "Reveal" is used.
            if (currentItem?.itemType == 3 || currentItem?.isGenre == true) {
                nextUrl = null
                recyclerView?.layoutManager = LinearLayoutManager(AppContext.context)
                sectionTitle = "Reveal"
            }else list?.firstOrNull()?.let {
                it as LPPlayMusicList
                it.list?.firstOrNull()?.let {
                    if (it !is DeezerPlayItem) return@let
                    val deezerPlayItem = it
                    // The first row's type picks the layout: e.g. itemType 8 gives a linear
                    // "Episode" list, 4 or 5 a linear "Normal List", and 2 a two-column grid
                    // titled "Gallery", or "Genres" for a genre item.
                    if (deezerPlayItem.itemType == 5||deezerPlayItem.itemType == 4 || deezerPlayItem.itemType == 8) {
                        recyclerView?.layoutManager = LinearLayoutManager(AppContext.context)
                        sectionTitle =if (deezerPlayItem.itemType == 8)"Episode" else "Normal List"
                    } else{
                        recyclerView?.layoutManager = GridLayoutManager(AppContext.context, 2)
                        sectionTitle = if (deezerPlayItem.isGenre) "Genres" else "Gallery"
                    }
                }
            }
            // The list type is set before the data so the adapter renders the new rows in the
            // chosen style.
            refreshAdapter()
            listAdapter?.setData(list)
        }
        loadingMore = false
        // The last section whose first item is a track or an episode becomes the playable list
        musicList = null
        listAdapter?.data?.forEach lit@ {
            val list = it?.list
            if (list == null || list.firstOrNull() == null)return@lit
            val item = list.firstOrNull()
            // Later matches overwrite earlier ones, so for sections [albums, tracks, episodes] the
            // episodes section becomes musicList.
            if (item?.itemType != 5&&item?.itemType != 8) return@lit
            this.musicList = it
        }
        detailView?.setMenuPlayVisible(musicList != null)
        detailView?.setMenuTwoVisible(!AppContext.isVoiceOnly && musicList != null)
        // Load-more is allowed only with a non-empty next URL, so the last page ends paging.
        recyclerView?.setLoadMoreEnabled(!nextUrl.isNullOrEmpty())
        contentAdapter?.notifyDataSetChanged()
        // The empty tip shows when the adapter has no items after this result.
        showTip(listAdapter?.itemCount == 0, AppContext.getSafeString(StringIds.emptyTip))
    }

    private fun refreshAdapter() {
        // Re-setting the adapter makes the recycler bind all views again under the new layout
        // manager.
        listAdapter?.setListType(sectionTitle)
        recyclerView?.adapter = contentAdapter
        contentAdapter?.notifyDataSetChanged()
    }

    /**
     * Searches only the first section and removes the first row whose trackId matches.
     */
    private fun removeItem(item: DeezerPlayItem) {
        var idx = -1
        listAdapter?.data?.firstOrNull()?.let {
            it.list?.let {
                 for (i in 0 until it.size){
                     // TextUtils.equals is null-safe, so two null ids also count as a match.
                     if (TextUtils.equals(item.trackId, it[i].trackId)) {
                        idx = i
                        break
                    }
                }
                if (idx>=0&&it.size>idx) {
                    it.removeAt(idx)
                    handler.post { notifyAdapter(this) }
                }
            }
        }
    }

    /**
     * True for itemType 1 or 2; itemType 3 needs an insert link, or search mode plus a logged-in
     * "Deezer2" account.
     */
    private fun canInsertPlaylist(): Boolean {
        return currentItem?.itemType == 2 || currentItem?.itemType == 1 || (currentItem?.itemType == 3&&(currentItem?.playlistInsert != null||(LPMSDeezerManager.isSearchType&&AppContext.accountService?.isSourceLoggedIn("Deezer2")==true)))
    }

    private fun refreshMenuImage() {
        handler.post { updateMenuImage(this) }
    }

    /**
     * Branches are checked in order and each only turns the subtitle on, so text set by an earlier
     * call stays when nothing matches now.
     */
    private fun updateSubTitle() {
        if (currentItem?.itemType == 3) {
            // Artists show their follower count only when it is above zero, e.g. "12K fans" from
            // formatFollowers.
            if ((currentItem?.followers ?: 0L) > 0L) {
                detailView?.setSubTitleVisible(true)
                detailView?.setSubTitle((currentItem?.formatFollowers) + " fans")
            }
        } else if (currentItem?.itemType == 6) {
            if (currentItem?.description?.isNotEmpty() == true) {
                detailView?.setSubTitleVisible(true)
                detailView?.setSubTitle(currentItem?.description)
            }
        } else if (!TextUtils.isEmpty(currentItem?.trackArtist)) {
            detailView?.setSubTitleVisible(true)
            detailView?.setSubTitle(currentItem?.trackArtist)
        } else if (currentItem?.itemType == 1) {
            if (currentItem?.playlistDelete != null) {
                // A deletable playlist shows its track count, e.g. size 14 gives "14 tracks", and
                // shows nothing at size 0.
                if ((currentItem?.size ?:0) > 0) {
                    detailView?.setSubTitleVisible(true)
                    detailView?.setSubTitle((currentItem?.size?.toString()) + " tracks")
                }
            } else if (!TextUtils.isEmpty(currentItem?.creator)) {
                detailView?.setSubTitleVisible(true)
                detailView?.setSubTitle(currentItem?.creator)
            }
        }
    }

    /**
     * Replaces the current item, then posts icon and header refreshes so views change on the main
     * thread.
     */
    private fun applyItem(item: DeezerPlayItem) {
        setItem(item)
        refreshMenuImage()
        handler.post { updateMenuState(this) }
    }

    /**
     * Every menu item counts as handled; only the home button pops the fragment.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home){
            FragmentNavigator.popFragmentBackStack(this)
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!AppContext.isStatusBarTransparent){
            view.setPadding(0, 0, 0, 0)
        }
    }

    companion object{
        private fun updateMenuState(instance: FragDeezerDetail) {
            // A deletable playlist leaves the first button as it is; otherwise the button needs a
            // non-genre item that has a collection link.
            if (instance.currentItem?.playlistDelete == null) instance.detailView?.setMenuOneVisible(instance.currentItem?.isGenre == false && instance.currentItem?.collection != null)
            instance.updateSubTitle()
            instance.detailView?.setMenuThreeVisible(instance.canInsertPlaylist())
            instance.detailView?.setCover(instance.currentItem?.trackImage)
        }

        private fun updateMenuImage(instance: FragDeezerDetail) {
            // Delete icon first, then collected or collect by collection status.
            if (instance.currentItem?.playlistDelete != null) instance.detailView?.setMenuOneImage(DrawableIds.menuDeleteIcon)else if (instance.currentItem?.collection?.isStatus == true) instance.detailView?.setMenuOneImage(DrawableIds.menuCollectedIcon)
            else instance.detailView?.setMenuOneImage(DrawableIds.menuCollectIcon)
        }

        private fun notifyAdapter(instance: FragDeezerDetail) {
            instance.contentAdapter?.notifyDataSetChanged()
        }

        private fun notifyQueueChanged(instance: FragDeezerDetail) {
            instance.contentAdapter?.notifyDataSetChanged()
        }

        private fun notifyMetaChanged(instance: FragDeezerDetail) {
            instance.contentAdapter?.notifyDataSetChanged()
        }
    }
}
