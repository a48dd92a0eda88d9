/*
 * A SoundCloud detail page that shows one chosen item's tracks in a CustomDetailView, with its
 * title and cover, and lets the user subscribe, unsubscribe, delete their own playlist, play, or
 * open a track menu. setPlayItem supplies the item. initViews builds a PlayListAdapter wrapped in
 * a HeaderAdapter, and loadData then fetches the track list and, for items that are not the user's
 * own playlists, a collection used to learn the subscription state. Network callbacks hand their
 * results to mainHandler, which applies them to views on the main thread. NotificationCenter
 * events (refreshUI) and device media events (updateMediaInfo) edit or redraw the shared list.
 */
package com.zentalia.lpmssoundcloudui.page

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.dialog.ConfirmCallback
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager
import com.zentalia.lpmssoundcloud.bean.SoundCloudHeader
import com.zentalia.lpmssoundcloud.bean.SoundVelteFenItem
import com.zentalia.lpmssoundcloud.bean.SoundCloudRequestResult
import com.zentalia.lpmssoundcloudui.utils.SoundCloudBrowseUtil
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import com.zentalia.widget.CustomDetailView
import k7.HeaderAdapter
import p9.ThreadUtils2
import app.callback5.ListCallback
import app.callback5.TextCallback
import l6.ImageIds
import app.res.groupB.Drawables
import app.res.groupB.Ids
import com.zentalia.lpmsrecyclerview.LayoutIds
import app.res.groupB.StringIds
import app.playlist2.PlayListAdapter
import v4.AppContext
import listener.ItemClickHandler
import soundcloud.menu.SoundCloudMenuPopup

/**
 * Implementing LPDeviceMediaInfoObservable is what lets updateMediaInfo receive queue, source and
 * metadata changes from the device.
 */
class FragSoundCloudDetail : FragSoundCloudBase(), LPDeviceMediaInfoObservable {

    /**
     * The item whose detail is shown. Every use is null-checked: when it is null the title is
     * empty, no subscription check runs, and playCurrent builds a playlist with no tracks.
     */
    private var playItem: SoundVelteFenItem? = null
    /**
     * Starts false. FetchResultCallback sets it true when the item is found in the fetched
     * collection, and toggleSubscription flips it only after a request succeeds. It chooses both
     * the request toggleSubscription sends and the icon refreshMenuIcons draws.
     */
    private var subscribed = false
    /**
     * Created in initViews. Its first data element is the LPPlayMusicList that currentMusicList,
     * removeTrack and the menu actions read.
     */
    private var adapter: PlayListAdapter? = null
    /**
     * This wrapper is the adapter attached to the RecyclerView, so every redraw in this class
     * calls notifyDataSetChanged on it rather than on adapter.
     */
    private var detailAdapter: HeaderAdapter? = null
    private var detailView: CustomDetailView? = null
    private var recyclerView: LPRecyclerView? = null
    private var coverView: ImageView? = null
    /**
     * Posting through this handler runs view updates on the main looper, whatever thread a
     * callback arrives on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int =
        LayoutIds.fragSoundCloudDetail

    /**
     * Call this before initViews and loadData, because those read playItem for the title, cover
     * and requests.
     */
    fun setPlayItem(item: SoundVelteFenItem?) {
        playItem = item
    }

    fun isSubscribed(): Boolean {
        return subscribed
    }

    /**
     * Sends a new playlist that holds only a clone of playItem, not the loaded tracks. The search
     * and image URLs are set on the result of cloneHeader, not on the loaded list's header. If
     * that header is not a SoundCloudHeader, the playlist is sent with only its account set. The
     * method returns early when nothing has been loaded.
     */
    fun playCurrent() {
        val list = currentMusicList() ?: return
        val playList = LPPlayMusicList()
        playList.setAccount(LPMSSoundCloudManager.getAccount())
        val header = list.getHeader()
        if (header is SoundCloudHeader) {
            val clonedHeader = header.cloneHeader()
            clonedHeader.setSearchUrl(if (playItem != null) playItem!!.getPath() else null)
            clonedHeader.setImageUrl(if (playItem != null) playItem!!.getTrackImage() else null)
            playList.setHeader(clonedHeader)
            val arrayList = ArrayList<LPPlayItem>()
            if (playItem != null) {
                arrayList.add(playItem!!.cloneItem())
            }
            playList.setList(arrayList)
            playList.setIndex(0)
        }
        AppContext.accountService.playMusicList(this, playList)
    }

    /**
     * Gives the first element of the adapter's data, or null when the adapter is not built yet,
     * its data is null, or the data is empty.
     */
    private fun currentMusicList(): LPPlayMusicList? {
        return if (adapter == null || adapter!!.getData() == null) {
            null
        } else adapter!!.getData()?.firstOrNull() as LPPlayMusicList?
    }

    fun currentItems(): List<LPPlayItem?>? {
        val list = currentMusicList()
        return if (list == null) {
            null
        } else list.getList()
    }

    /**
     * True only when the first loaded track has item type 5. For example, an empty track list
     * makes firstOrNull give null, so the result is false. applyListUpdate uses this result to
     * show or hide menu two and the play button.
     */
    fun isTrackListItem(): Boolean {
        val list = currentMusicList()
        if (list == null) {
            return false
        }
        val items = list.getList()
        if (items == null) {
            return false
        }
        val items1 = items.firstOrNull()
        return items1 != null && (items1).getItemType() == 5
    }

    /**
     * Takes one of three paths. An own playlist gets a confirm dialog and then deletePlaylist. A
     * subscribed item goes to deleteItem, and any other item to sendItemRequest. Each success
     * posts a SoundCloud notification carrying the item as JSON, of type 2, 5 or 4 respectively.
     */
    fun toggleSubscription() {
        val item = playItem ?: return
        if (item.isMyPlaylist()) {
            val title = AppContext.getSafeString(StringIds.deletePlaylistTitle)
            // The delete message template gets the item's track name as its only format argument.
            val message: String =
                String.format(AppContext.getSafeString(StringIds.deletePlaylistMessage), *arrayOf<Any?>(item.getTrackName()))
            val cancel = AppContext.getSafeString(StringIds.cancel)
            val confirm = AppContext.getSafeString(StringIds.confirm)
            ThreadUtils2.showConfirmDialog(
                getActivity(),
                title,
                message,
                cancel,
                confirm,
                object : ConfirmCallback {
                    override fun onConfirm() {
                        // The loading view appears only after confirmation; cancelling leaves the
                        // page untouched.
                        showLoadingView()
                        LPMSSoundCloudManager.deletePlaylist(item.getTrackId(), RemoveFromPlaylistCallback(this@FragSoundCloudDetail, item))
                    }

                    override fun onCancel() {}
                }
            )
            // This return keeps own playlists from ever reaching the subscribe or unsubscribe
            // requests below.
            return
        }
        // The loading view is shown before either request, and both callbacks dismiss it on
        // success and on error.
        showLoadingView()
        if (subscribed) {
            LPMSSoundCloudManager.deleteItem(
                item,
                object : TextCallback {
                    override fun onSuccess(response: String?) {
                        dismissLoadingView()
                        ToastUtils2.show(AppContext.context, AppContext.getSafeString(StringIds.deleteSuccess))
                        // The flag changes only after the server reports success, so a failed
                        // request leaves the flag and the icon unchanged.
                        subscribed = false
                        requestMenuRefresh()
                        NotificationCenter.getInstance().post(
                            LPMSNotification.builder().source("SoundCloud").type(5).payload(JsonUtils.toJson(item)).build()
                        )
                    }

                    override fun onError(t: Exception?) {
                        dismissLoadingView()
                        ToastUtils2.show(AppContext.context, AppContext.getSafeString(StringIds.deleteFailed))
                    }
                }
            )
            return
        }
        LPMSSoundCloudManager.sendItemRequest(
            item,
            object : TextCallback {
                override fun onSuccess(response: String?) {
                    dismissLoadingView()
                    ToastUtils2.show(AppContext.context, AppContext.getSafeString(StringIds.addSuccess))
                    subscribed = true
                    requestMenuRefresh()
                    NotificationCenter.getInstance().post(
                        LPMSNotification.builder().source("SoundCloud").type(4).payload(JsonUtils.toJson(item)).build()
                    )
                }

                override fun onError(t: Exception?) {
                    dismissLoadingView()
                    ToastUtils2.show(AppContext.context, AppContext.getSafeString(StringIds.addFailed))
                }
            }
        )
    }

    /**
     * Icon updates always go through mainHandler because the callbacks that trigger them may run
     * off the main thread.
     */
    private fun requestMenuRefresh() {
        mainHandler.post { refreshMenuIcons() }
    }

    /**
     * Chooses menu one's icon. An own playlist gets the delete icon; otherwise the subscribed or
     * unsubscribed icon, with its own variant for item type 3. For example, type 3 and not
     * subscribed gives icUnsubscribedType3, and a null playItem that is subscribed gives
     * icSubscribed.
     */
    private fun refreshMenuIcons() {
        if (playItem != null && playItem!!.isMyPlaylist()) {
            if (detailView != null) {
                detailView!!.setMenuOneImage(Drawables.icDelete)
            }
        } else if (subscribed) {
            if (playItem == null || playItem!!.getItemType() != 3) {
                if (detailView != null) {
                    detailView!!.setMenuOneImage(Drawables.icSubscribed)
                }
            } else if (detailView != null) {
                detailView!!.setMenuOneImage(Drawables.icSubscribedType3)
            }
        } else if (playItem == null || playItem!!.getItemType() != 3) {
            if (detailView != null) {
                detailView!!.setMenuOneImage(Drawables.icUnsubscribed)
            }
        } else if (detailView != null) {
            detailView!!.setMenuOneImage(Drawables.icUnsubscribedType3)
        }
    }

    /**
     * The menu is refreshed at once so the icon reflects the current flags before any fetch
     * returns. Own playlists skip the collection fetch because their menu shows delete, not
     * subscribe.
     */
    override fun loadData() {
        showLoadingView()
        loadDetail()
        val j = playItem
        if (j != null) {
            requestMenuRefresh()
            if (!j.isMyPlaylist()) {
                // The browse item built for this item type supplies the path to fetch.
                // FetchResultCallback then looks for playItem's track id among the results.
                val trackItem = SoundCloudBrowseUtil.createItem(j.getItemType())
                LPMSSoundCloudManager.fetchWithCache(trackItem.getPath(), FetchResultCallback(trackItem, j, this))
            }
        }
    }

    /** Loads the page's tracks again. */
    fun refreshDetail() {
        // Unlike loadData, this does not recheck the subscription state or refresh the menu icons.
        showLoadingView()
        loadDetail()
    }

    /**
     * Success and error both end in postListUpdate. An error passes null, which reaches
     * adapter.setData and can then trigger the no-content tip.
     */
    private fun loadDetail() {
        LPMSSoundCloudManager.getDetailData(
            playItem,
            AppContext.context,
            object : ListCallback {
                override fun onSuccess(entries: List<*>?) {
                    postListUpdate(entries)
                }

                override fun onError(t: Exception?) {
                    postListUpdate(null)
                }
            }
        )
    }

    /**
     * Makes applyListUpdate run on the main thread, since it touches views and adapters.
     */
    private fun postListUpdate(entries: List<*>?) {
        mainHandler.post { applyListUpdate(entries) }
    }

    private fun applyListUpdate(entries: List<*>?) {
        dismissLoadingView()
        if (recyclerView != null) {
            // The count given here is the adapter's count before setData below replaces the data.
            recyclerView!!.refreshComplete(if (adapter == null) 0 else adapter!!.getItemCount())
        }
        val imageUrl =
            if (playItem == null) null else playItem!!.getTrackImage()
        // When playItem has no artwork, the first track of the new entries supplies the cover
        // instead.
        if ((imageUrl == null || imageUrl.isEmpty()) && entries != null) {
            val musicList = entries.firstOrNull() as LPPlayMusicList?
            if (musicList != null) {
                val items = musicList.getList()
                if (items != null) {
                    val playItem = items.firstOrNull()
                    if (playItem != null) {
                        val url =
                            if (playItem == null) null else playItem.getTrackImage()
                        ImageLoader.loadImage(
                            AppContext.context,
                            coverView,
                            this.toCoverUrl(url),
                            ImageIds.placeholder,
                            null
                        )
                    }
                }
            }
        }
        if (adapter != null) {
            // Each entry is cast to LPPlayMusicList. The first one becomes what currentMusicList
            // and removeTrack read.
            adapter!!.setData(entries?.map { it as LPPlayMusicList? }?.toMutableList())
        }
        if (detailAdapter != null) {
            detailAdapter!!.notifyDataSetChanged()
        }
        // For a track list, menu two appears only outside the compact layout and the play button
        // appears; for any other list both are hidden.
        if (isTrackListItem()) {
            if (detailView != null) {
                detailView!!.setMenuTwoVisible(
                    !AppContext.compactLayout
                )
            }
            if (detailView != null) {
                detailView!!.setMenuPlayVisible(true)
            }
        } else {
            if (detailView != null) {
                detailView!!.setMenuTwoVisible(false)
            }
            if (detailView != null) {
                detailView!!.setMenuPlayVisible(false)
            }
        }
        // The tip is shown when the list is empty; nothing in this method hides it again.
        if (adapter != null && adapter!!.getItemCount() == 0) {
            showTip(true, AppContext.getSafeString(StringIds.noContent))
        }
    }

    // Swaps the artwork size suffix for the 500x variant.
    private fun toCoverUrl(url: String?): String {
        // A null URL gives an empty string. For example, "a-large.jpg" becomes "a-t500x.jpg"; URLs
        // without one of the three suffixes pass through unchanged.
        return if (url == null) {
            ""
        } else url.replace("-large.jpg", "-t500x.jpg")
            .replace("-original.jpg", "-t500x.jpg")
            .replace("-original.png", "-t500x.png")
    }

    /**
     * Nothing is wired when detailView is null, so initViews must run first. Menu one toggles the
     * subscription, menu three calls playCurrent, menu two opens SoundCloudMenuPopup, and the play
     * button calls playTrack.
     */
    override fun initListeners() {
        if (detailView != null) {
            detailView!!
                .setOnMenuItemClickListener(
                    object : CustomDetailView.OnMenuItemClickListener {
                        override fun onMenuOneClick() {
                            toggleSubscription()
                        }

                        override fun onMenuThreeClick() {
                            playCurrent()
                        }

                        override fun onBackClick() {}
                        override fun onTitleClick() {}
                        override fun onMenuTwoClick() {
                            // Returns early when ThreadUtils2.isFastClick(1000L) reports true, so
                            // that tap opens no popup.
                            if (ThreadUtils2.isFastClick(1000L)) {
                                return
                            }
                            val list: LPPlayMusicList =
                                currentMusicList() ?: return
                            // Builds the same single-item playlist as playCurrent, image URL
                            // included, but hands it to the popup instead of playing it.
                            val playList = LPPlayMusicList()
                            playList.setAccount(LPMSSoundCloudManager.getAccount())
                            val header = list.getHeader()
                            if (header is SoundCloudHeader) {
                                val clonedHeader = header.cloneHeader()
                                clonedHeader.setSearchUrl(
                                    if (playItem != null) playItem!!.getPath() else null
                                )
                                clonedHeader.setImageUrl(
                                    if (playItem != null) playItem!!.getTrackImage() else null
                                )
                                playList.setHeader(clonedHeader)
                                val arrayList = ArrayList<LPPlayItem>()
                                if (playItem != null) {
                                    arrayList.add(playItem!!.cloneItem())
                                }
                                playList.setList(arrayList)
                                playList.setIndex(0)
                            }
                            SoundCloudMenuPopup.open(this@FragSoundCloudDetail, playList)
                        }

                        // Differs from playCurrent in two ways: it sets no image URL on the
                        // header, and it passes the first loaded track's id to playTrack.
                        override fun onPlayClick() {
                            val list: LPPlayMusicList =
                                currentMusicList() ?: return
                            val playList = LPPlayMusicList()
                            playList.setAccount(LPMSSoundCloudManager.getAccount())
                            val header = list.getHeader()
                            if (header is SoundCloudHeader) {
                                val clonedHeader = header.cloneHeader()
                                clonedHeader.setSearchUrl(
                                    if (playItem != null) playItem!!.getPath() else null
                                )
                                playList.setHeader(clonedHeader)
                                val arrayList = ArrayList<LPPlayItem>()
                                if (playItem != null) {
                                    arrayList.add(playItem!!.cloneItem())
                                }
                                playList.setList(arrayList)
                                playList.setIndex(0)
                            }
                            AppContext.accountService
                                .playTrack(
                                    getActivity(),
                                    playList,
                                    list.getList().firstOrNull()?.getTrackId()
                                )
                        }
                    }
                )
        }
    }

    /**
     * Only notifications whose source is "SoundCloud" count. Type 1 on an own playlist removes the
     * matching track locally. Type 0 on an own playlist reloads the list, and type 6 reloads it on
     * any page, because the condition groups as (type 0 and own playlist) or type 6.
     */
    override fun refreshUI(notification: LPMSNotification?) {
        if (notification == null || "SoundCloud" != notification.getSource()) {
            return
        }
        // The payload is parsed once. It may come back null, which blocks the removal but not a
        // type 6 reload.
        val item = JsonUtils.fromJson(notification.getPayload(), SoundVelteFenItem::class.java)
        if (item != null && playItem != null && playItem!!.isMyPlaylist() && notification.getType() == 1) {
            mainHandler.post { removeTrack(item) }
        }
        if (notification.getType() == 0 && playItem != null && playItem!!.isMyPlaylist() || notification.getType() == 6
        ) {
            loadDetail()
        }
    }

    /**
     * Searches the first list's tracks in order for the first one whose id equals the payload's
     * id, using TextUtils.equals, which also treats two null ids as equal. It removes only that
     * one track, in place inside the adapter's data, then posts a redraw. When there is no match,
     * nothing changes.
     */
    private fun removeTrack(item: SoundVelteFenItem) {
        if (adapter == null) {
            return
        }
        val data = adapter!!.getData()?.firstOrNull() ?: return
        val items = data.getList()
        if (items == null) {
            return
        }
        // -1 marks "not found" and skips the removal below.
        var index = -1
        var i = 0
        val size = items.size
        while (true) {
            if (i >= size) {
                break
            }
            if (TextUtils.equals(item.getTrackId(), items[i].getTrackId())) {
                index = i
                break
            }
            i++
        }
        if (index >= 0) {
            items.removeAt(index)
            mainHandler.post { notifyAdapter() }
        }
    }

    private fun notifyAdapter() {
        if (detailAdapter != null) {
            detailAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Finds the CustomDetailView and guards every later view call against it being null.
     * Pull-to-refresh is turned off. The toolbar becomes the support action bar, with an options
     * menu enabled, so onOptionsItemSelected receives the home arrow.
     */
    override fun initViews() {
        detailView =
            rootView.findViewById<View>(Ids.detailView) as CustomDetailView?
        recyclerView =
            if (detailView == null) null else detailView!!.getRecyclerView()
        setTipView(if (detailView == null) null else detailView!!.getEmptyView())
        // The handler gets this fragment, and the string "Reveal" is passed to the adapter as it
        // stands.
        val listAdapter = PlayListAdapter(ItemClickHandler(this), "Reveal")
        adapter = listAdapter
        detailAdapter = HeaderAdapter(listAdapter)
        if (recyclerView != null) {
            recyclerView!!.setLayoutManager(LinearLayoutManager(AppContext.context))
        }
        if (recyclerView != null) {
            recyclerView!!.setAdapter(detailAdapter)
        }
        if (recyclerView != null) {
            recyclerView!!.setPullRefreshEnabled(false)
        }
        if (detailView != null) {
            detailView!!.setMenuOneVisible(true)
        }
        if (detailView != null) {
            detailView!!.setMenuTwoVisible(
                !AppContext.compactLayout
            )
        }
        if (detailView != null) {
            detailView!!.setMenuTwoImage(Drawables.icMenuTwo)
        }
        if (detailView != null) {
            detailView!!.setMenuThreeVisible(true)
        }
        if (detailView != null) {
            detailView!!.setMenuThreeImage(Drawables.icMenuThree)
        }
        val activity = getActivity()
        if (activity != null && activity is AppCompatActivity) {
            activity.setSupportActionBar(
                if (detailView == null) null else detailView!!.getToolbar()
            )
            setHasOptionsMenu(true)
            // When the app does not fit system windows, the toolbar is pushed down by the status
            // bar height. onViewCreated clears the root padding under the same flag.
            if (!AppContext.fitsSystemWindows) {
                val layoutParams =
                    if (detailView == null) null else detailView!!.getToolbar()?.getLayoutParams()
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.setMargins(0, ThreadUtils2.getStatusBarHeight(), 0, 0)
                    if (detailView != null) {
                        detailView!!.getToolbar()?.requestLayout()
                    }
                }
            }
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar()!!.setHomeAsUpIndicator(Drawables.icBack)
            }
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
            }
        }
        if (detailView != null) {
            detailView!!.setTitle(
                if (playItem == null) "" else playItem!!.getTrackName() ?: ""
            )
        }
        if (detailView != null) {
            detailView!!.setCover(
                this.toCoverUrl(if (playItem == null) null else playItem!!.getTrackImage())
            )
        }
    }

    /**
     * The home arrow pops this page. The method returns true for every item, so all selections
     * count as handled.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.getItemId() == android.R.id.home) {
            FragmentNavigator.popFragmentBackStack(this)
        }
        return true
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        if (!AppContext.fitsSystemWindows) {
            view.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * A queue change redraws only when the current source equals "SoundCloud", ignoring case.
     * Source and metadata changes always redraw. Both redraws are posted to the main thread.
     */
    override fun updateMediaInfo(notification: LPNotification) {
        if (notification.getType() == LPNotificationType.CURRENT_QUEUE_CHANGED) {
            if ("SoundCloud".equals(AppContext.currentSource, ignoreCase = true)) {
                mainHandler.post { notifyAdapterOnQueueChanged() }
            }
        } else if (notification.getType() == LPNotificationType.TRACK_SOURCE_CHANGED || notification.getType() == LPNotificationType.META_DATA_CHANGED
        ) {
            mainHandler.post { notifyAdapterOnMetaChanged() }
        }
    }

    private fun notifyAdapterOnQueueChanged() {
        if (detailAdapter != null) {
            detailAdapter!!.notifyDataSetChanged()
        }
    }

    private fun notifyAdapterOnMetaChanged() {
        if (detailAdapter != null) {
            detailAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * On success it posts a type 2 notification and pops the page, because the playlist shown was
     * deleted. On error the page stays open with a failure toast.
     */
    private class RemoveFromPlaylistCallback(
        private val detail: FragSoundCloudDetail,
        private val item: SoundVelteFenItem
    ) : TextCallback {

        override fun onSuccess(response: String?) {
            detail.dismissLoadingView()
            ToastUtils2.show(AppContext.context, AppContext.getSafeString(StringIds.deleteSuccess))
            NotificationCenter.getInstance().post(
                LPMSNotification.builder().source("SoundCloud").type(2)
                    .payload(JsonUtils.toJson(item)).build()
            )
            FragmentNavigator.popFragmentBackStack(detail)
        }

        override fun onError(t: Exception?) {
            detail.dismissLoadingView()
            ToastUtils2.show(AppContext.context, AppContext.getSafeString(StringIds.deleteFailed))
        }
    }

    // Marks the item as subscribed when it appears in the fetched collection.
    private class FetchResultCallback(
        private val item: SoundVelteFenItem,
        private val playItem: SoundVelteFenItem,
        private val detail: FragSoundCloudDetail
    ) : TextCallback {

        override fun onError(t: Exception?) {}

        /**
         * Parses the response, converts it using the browse item and its path, and scans the first
         * list's tracks. The first id match sets subscribed and refreshes the menu. A parse
         * failure, an empty result or a null list just returns, and onError does nothing, so
         * subscribed keeps its value.
         */
        override fun onSuccess(response: String?) {
            val result: SoundCloudRequestResult =
                JsonUtils.fromJson(response, SoundCloudRequestResult::class.java) ?: return
            val items = result.getLPPlayMusicList(item, item.getPath())
            val musicList = items?.firstOrNull() ?: return
            if (musicList.getList() == null) {
                return
            }
            for (track in musicList.getList()) {
                // Kotlin's == calls equals, so two null track ids also count as a match here.
                if (track.getTrackId() == playItem.getTrackId()) {
                    detail.subscribed = true
                    detail.requestMenuRefresh()
                    return
                }
            }
        }
    }
}
