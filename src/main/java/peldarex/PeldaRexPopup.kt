/*
 * Builds and shows a full-window action sheet for one Deezer entry, taken as the first item of a
 * play list. The constructor inflates the layout, looks up the views, wires clicks and fills in
 * the content, but only when the host fragment is attached. bindContent shows the title and cover,
 * reveals the rows that the entry's itemType and the account service allow, then fetches the
 * entry's searchUrl and swaps in a fresher item with the same trackId. Whether that fetch succeeds
 * or fails, scheduleRefresh then reveals the remove, collect and insert rows on the main thread.
 * onClick runs the chosen action and closes the sheet through scheduleDismiss; the companion
 * functions are the entry points, since constructing the object is what shows it.
 */
package peldarex

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.LoadingPopupWindow
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmsdeezer.LPMSDeezerManager
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader
import com.zentalia.lpmsdeezer.bean.DeezerPlayItem
import com.zentalia.lpmsdeezer.bean.DeezerResult
import com.zentalia.lpmsdeezerui.page.FragDeezerDetail
import com.zentalia.lpmsdeezerui.page.FragDeezerIndex
import com.utils.glide.ImageLoadConfig
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import j6.DeezerResponseListener
import l6.DialogStyleIds
import l6.DimenIds
import app.resources.DrawableIds
import l6.ImageIds
import com.zentalia.lpmsrecyclerview.LayoutIds
import app.res.groupB.StringIds
import res.ViewIds
import p9.ThreadUtils2
import v4.AppContext

/**
 * musicList supplies the entry and header shown here, while items, which may be null, is the list
 * handed to the link and download actions in preference to the current entry.
 */
class PeldaRexPopup(private val musicList: LPPlayMusicList?, private val items: List<LPPlayItem>?, private val fragment: Fragment?) : LoadingPopupWindow(AppContext.context), View.OnClickListener {

    private var coverImage: ImageView? = null
    private var titleText: TextView? = null
    private var artistText: TextView? = null
    private var removeButton: TextView? = null
    private var collectButton: TextView? = null
    private var insertButton: TextView? = null
    private var artistButton: TextView? = null
    private var albumButton: TextView? = null
    private var divider: View? = null
    private var queueButton: TextView? = null
    private var linkButton: TextView? = null
    private var downloadButton: TextView? = null
    private var cancelButton: TextView? = null

    /**
     * Stays null when the list is empty or its first entry is not a DeezerPlayItem, and then
     * nearly every optional row stays hidden. It may be replaced once the fetch in bindContent
     * returns.
     */
    private var currentItem: DeezerPlayItem? = null
    private var header: DeezerPlayHeader? = null
    /**
     * Read from the collection entry in scheduleRefresh; the collect click uses it to choose
     * action code 5 when true and 4 when false.
     */
    private var collected = false
    /**
     * Bound to the main looper, so work posted from the fetch callbacks touches views on the UI
     * thread, whatever thread the listener runs on.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var contentView: View? = null

    init {
        // With a null or detached fragment nothing is inflated or shown, and the object does
        // nothing further.
        if (fragment != null && fragment.isAdded) {
            this.contentView = LayoutInflater.from(AppContext.context).inflate(LayoutIds.peldaRex, null)
            // On tablets the content gets extra bottom padding from the popupBottomPadding
            // dimension.
            if (ThreadUtils2.isTablet(fragment.activity)) {
                val contentView = this.contentView
                contentView?.setPadding(0, 0, 0, AppContext.resources.getDimensionPixelSize(DimenIds.popupBottomPadding))
            }
            setContentView(this.contentView)
            setBackgroundDrawable(null)
            // The popup covers the whole window.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            // Turning clipping off lets the window extend past the screen bounds.
            isClippingEnabled = false
            isOutsideTouchable = false
            isFocusable = true
            animationStyle = DialogStyleIds.popupAnimation
            // The views must be looked up first, because the binding steps after this use those
            // fields; any view missing from the layout is skipped through the safe calls.
            findViews()
            bindClickListeners()
            bindContent()
            // Anchors the sheet to the bottom of the fragment's view.
            showAtLocation(fragment.view, Gravity.BOTTOM, 0, 0)
        }
    }

    private fun findViews() {
        coverImage = contentView?.findViewById(ViewIds.coverImage)
        titleText = contentView?.findViewById(ViewIds.titleText)
        artistText = contentView?.findViewById(ViewIds.artistText)
        removeButton = contentView?.findViewById(ViewIds.removeButton)
        collectButton = contentView?.findViewById(ViewIds.collectButton)
        insertButton = contentView?.findViewById(ViewIds.insertButton)
        artistButton = contentView?.findViewById(ViewIds.artistButton)
        albumButton = contentView?.findViewById(ViewIds.albumButton)
        divider = contentView?.findViewById(ViewIds.divider)
        queueButton = contentView?.findViewById(ViewIds.queueButton)
        linkButton = contentView?.findViewById(ViewIds.linkButton)
        downloadButton = contentView?.findViewById(ViewIds.downloadButton)
        cancelButton = contentView?.findViewById(ViewIds.cancelButton)
    }

    private fun bindClickListeners() {
        removeButton?.setOnClickListener(this)
        collectButton?.setOnClickListener(this)
        insertButton?.setOnClickListener(this)
        artistButton?.setOnClickListener(this)
        albumButton?.setOnClickListener(this)
        queueButton?.setOnClickListener(this)
        linkButton?.setOnClickListener(this)
        downloadButton?.setOnClickListener(this)
        cancelButton?.setOnClickListener(this)
    }

    private fun bindContent() {
        // Only index 0 is read; any further entries are ignored here.
        if (musicList != null && musicList.list != null && musicList.list?.isNotEmpty() == true) {
            val item = musicList.list?.get(0)
            if (item is DeezerPlayItem) {
                currentItem = item
            }
        }
        // The header is kept only when it is a DeezerPlayHeader; it supplies fatherItem for the
        // fetch below and is cloned by the link and download actions.
        if (musicList != null && musicList.header != null && musicList.header is DeezerPlayHeader) {
            header = musicList.header as DeezerPlayHeader?
        }
        titleText?.text = currentItem?.trackName
        // Artist "A" with album "B" gives "A · B"; artist "A" with an empty album gives "A"; an
        // empty or null artist gives the album name alone.
        var subtitle: String? = currentItem?.trackArtist
        if (subtitle != null && subtitle.isNotEmpty()) {
            if (currentItem?.albumName != null && currentItem?.albumName?.isNotEmpty() == true) {
                subtitle = subtitle + " · " + currentItem?.albumName
            }
        } else {
            subtitle = currentItem?.albumName
        }
        artistText?.text = subtitle

        //图片
        val res: Int
        val type = currentItem?.itemType
        // Types 1, 2, 3, 4 and 6 each get their own image; any other type, including 5 or null,
        // falls back to the placeholder.
        res = when {
            type != null && type == 2 -> {
                ImageIds.imageType2
            }
            type != null && type == 1 -> {
                ImageIds.imageType1
            }
            type != null && type == 6 -> {
                ImageIds.imageType6
            }
            type != null && type == 3 -> {
                ImageIds.imageType3
            }
            type != null && type == 4 -> {
                ImageIds.imageType4
            }
            else -> {
                ImageIds.placeholder
            }
        }
        // The chosen resource serves as both placeholder and error image while trackImage loads.
        ImageLoader.load(AppContext.context, coverImage, currentItem?.trackImage, buildImageOptions(res), null)
        // These rows are only ever made visible here, never hidden, so the layout decides their
        // starting state.
        if (artistButton != null && currentItem?.artist != null) {
            artistButton?.visibility = View.VISIBLE
            artistButton?.text = AppContext.getString(StringIds.artistLabel)
        }
        if (albumButton != null && currentItem?.album != null) {
            albumButton?.visibility = View.VISIBLE
            albumButton?.text = AppContext.getString(StringIds.albumLabel)
        }
        // The queue row is offered only for itemType 4, and the divider is shown along with it.
        if (queueButton != null && currentItem != null && currentItem?.itemType == 4) {
            divider?.visibility = View.VISIBLE
            queueButton?.visibility = View.VISIBLE
            queueButton?.text = AppContext.getString(StringIds.queueLabel)
        }
        // Link requires itemType 5, the manager's search mode, and an account service that reports
        // "Deezer2" as enabled.
        if (linkButton != null && currentItem != null && currentItem?.itemType == 5
                && LPMSDeezerManager.isSearchType && AppContext.accountService != null
                && AppContext.accountService.isServiceEnabled("Deezer2")) {
            divider?.visibility = View.VISIBLE
            linkButton?.visibility = View.VISIBLE
            linkButton?.text = AppContext.getString(StringIds.linkLabel)
        }
        // Download is considered for itemType 5 or for a non-empty items list, but still needs the
        // same search-mode and service check as link.
        if (downloadButton != null && ((currentItem != null && currentItem?.itemType == 5) ||
                        (items != null && items.isNotEmpty()))) {
            if (LPMSDeezerManager.isSearchType && AppContext.accountService != null &&
                    AppContext.accountService.isServiceEnabled("Deezer2")) {
                divider?.visibility = View.VISIBLE
                downloadButton?.visibility = View.VISIBLE
                downloadButton?.text = AppContext.getString(StringIds.downloadLabel)
            }
        }
        // Each callback below dismisses this indicator.
        showLoading()
        LPMSDeezerManager.getDataOrFetch(currentItem?.searchUrl, object : DeezerResponseListener() {
            override fun onSuccess(data: String?) {
                dismissLoading()
                val result = JsonUtils.fromJson(data, DeezerResult::class.java)
                if (result != null) {
                    // The response is turned into a list using the header's fatherItem. Every
                    // entry whose trackId matches replaces currentItem and takes over its old
                    // position (0 if that was null); if several match, the last one wins.
                    val musicList = result.getLPPlayMusicList(header?.fatherItem, currentItem?.searchUrl)
                    if (musicList != null && musicList.list != null && musicList.list?.isNotEmpty() == true) {
                        for (item in musicList.list!!) {
                            if (item?.trackId == currentItem?.trackId && item is DeezerPlayItem) {
                                item.position = currentItem?.position ?: 0
                                currentItem = item
                            }
                        }
                    }
                }
                // Called even when the result is null, so the rows still refresh from whatever
                // currentItem holds.
                scheduleRefresh()
            }

            override fun onError(e: Exception) {
                dismissLoading()
                // On failure the rows are refreshed from the unfetched item.
                scheduleRefresh()
            }
        })
    }

    private fun scheduleRefresh() {
        handler.post(Runnable {
            // Remove and collect depend on the itemType of the possibly replaced item, and appear
            // only for type 5.
            if (currentItem != null && currentItem?.itemType == 5) {
                val removeTrack = currentItem?.playlistRemove
                if (removeButton != null && removeTrack != null) {
                    removeButton?.visibility = View.VISIBLE
                    removeButton?.text = removeTrack.trackName
                }
                val collectTrack = currentItem?.collection
                if (collectButton != null && collectTrack != null) {
                    collectButton?.visibility = View.VISIBLE
                    collectButton?.text = collectTrack.trackName
                    // The collected icon is only ever set, never cleared.
                    collected = collectTrack.isStatus
                    if (collected) {
                        collectButton?.setCompoundDrawablesWithIntrinsicBounds(AppContext.resources.getDrawable(DrawableIds.collectedIcon), null, null, null)
                    }
                }
            }
            // Insert is offered for any type that carries a playlistInsert entry.
            val insertTrack = currentItem?.playlistInsert
            if (insertButton != null && insertTrack != null) {
                insertButton?.visibility = View.VISIBLE
                insertButton?.text = insertTrack.trackName
            }
        })
    }

    /**
     * Takes the defaults, keeps memory caching, cross-fades, and caches the source image on disk.
     */
    private fun buildImageOptions(fail: Int): ImageLoadConfig {
        return ImageLoadConfig.builder(ImageLoader.defaultConfig)
                .setSkipMemoryCache(false)
                .setCrossFade(true)
                .setErrorResId(fail)
                .setPlaceholderResId(fail)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.removeButton -> {
                showLoading()
                // Passes a null URL when the item has no playlistRemove entry.
                LPMSDeezerManager.getDataOrFetch(
                        if (currentItem?.playlistRemove == null) null else currentItem?.playlistRemove?.trackUrl,
                        object : DeezerResponseListener() {
                            override fun onSuccess(data: String?) {
                                dismissLoading()
                                scheduleDismiss()
                                // Only a successful request posts the change, as action 1 with the
                                // current item serialized to JSON; an error just closes the sheet.
                                NotificationCenter.getInstance().post(
                                        LPMSNotification.builder()
                                                .source("Deezer2")
                                                .action(1)
                                                .data(JsonUtils.toJson(currentItem))
                                                .build())
                            }

                            override fun onError(e: Exception) {
                                dismissLoading()
                                scheduleDismiss()
                            }
                        })
            }
            ViewIds.collectButton -> {
                showLoading()
                LPMSDeezerManager.getDataOrFetch(
                        if (currentItem?.collection == null) null else currentItem?.collection?.trackUrl,
                        object : DeezerResponseListener() {
                            override fun onSuccess(data: String?) {
                                dismissLoading()
                                scheduleDismiss()
                                NotificationCenter.getInstance().post(
                                        LPMSNotification.builder()
                                                .source("Deezer2")
                                                .action(if (collected) 5 else 4)
                                                .data(JsonUtils.toJson(currentItem))
                                                .build())
                            }

                            override fun onError(e: Exception) {
                                dismissLoading()
                                scheduleDismiss()
                            }
                        })
            }
            ViewIds.insertButton -> {
                scheduleDismiss()
                // The page opens 500 ms after the dismiss is posted.
                handler.postDelayed({
                    FragDeezerIndex.launch(fragment!!, currentItem?.playlistInsert)
                }, 500.toLong())
            }
            ViewIds.artistButton -> {
                scheduleDismiss()
                // Opens a detail page for the entry's artist, replacing the host fragment with the
                // flag set to true.
                val fragment2 = FragDeezerDetail()
                fragment2.setItem(currentItem?.artist)
                FragmentNavigator.replaceFragment(fragment, fragment2, true)
            }
            ViewIds.albumButton -> {
                scheduleDismiss()
                val fragment2 = FragDeezerDetail()
                fragment2.setItem(currentItem?.album)
                FragmentNavigator.replaceFragment(fragment, fragment2, true)
            }
            ViewIds.queueButton -> {
                scheduleDismiss()
                // Queues the whole musicList passed in, not just the current entry.
                AppContext.accountService.addToQueue(fragment, musicList)
            }
            ViewIds.linkButton -> {
                // These locals shadow the musicList and header fields. Without a header the list
                // carries only the account. Otherwise items is used when present, with the
                // header's searchUrl taken from its first entry if that is a DeezerPlayItem. If no
                // list was set, a single clone of currentItem is used, with the index set to its
                // position.
                val musicList = LPPlayMusicList()
                musicList.setAccount(LPMSDeezerManager.getAccount())
                val header = header?.cloneHeader()
                if (header != null) {
                    musicList.setHeader(header)
                    // A non-null but empty items list is still set, so the single-item fallback
                    // below does not run.
                    if (items != null) {
                        if (items.isNotEmpty() && items[0] != null && items[0] is DeezerPlayItem) {
                            val playItem = items[0] as DeezerPlayItem
                            header.setSearchUrl(playItem.searchUrl)
                        }
                        musicList.setList(items)
                    }
                    if (musicList.list == null) {
                        header.setSearchUrl(currentItem?.searchUrl)
                        musicList.setHeader(header)
                        val list = ArrayList<LPPlayItem>()
                        if (currentItem != null) {
                            list.add(currentItem?.cloneItem()!!)
                            musicList.setIndex(currentItem?.position!!)
                        }
                        musicList.setList(list)
                    }
                }
                AppContext.accountService.linkPlaylist(fragment?.activity, musicList)
                // The dismiss is posted only after the link request has been handed to the account
                // service.
                scheduleDismiss()
            }
            ViewIds.downloadButton -> {
                // Builds its list exactly as the link branch does, then passes it to
                // downloadPlaylist instead.
                val musicList = LPPlayMusicList()
                musicList.setAccount(LPMSDeezerManager.getAccount())
                val header = header?.cloneHeader()
                if (header != null) {
                    musicList.setHeader(header)
                    if (items != null) {
                        if (items.isNotEmpty() && items[0] != null && items[0] is DeezerPlayItem) {
                            val playItem = items[0] as DeezerPlayItem
                            header.setSearchUrl(playItem.searchUrl)
                        }
                        musicList.setList(items)
                    }
                    // Reached only when items was null.
                    if (musicList.list == null) {
                        header.setSearchUrl(currentItem?.searchUrl)
                        musicList.setHeader(header)
                        val list = ArrayList<LPPlayItem>()
                        if (currentItem != null) {
                            list.add(currentItem?.cloneItem()!!)
                            musicList.setIndex(currentItem?.position!!)
                        }
                        musicList.setList(list)
                    }
                }
                AppContext.accountService.downloadPlaylist(fragment?.activity, musicList)
                scheduleDismiss()
            }
            ViewIds.cancelButton -> {
                // Cancel just closes the sheet.
                scheduleDismiss()
            }
        }
    }

    private fun scheduleDismiss() {
        // Posting delays the dismiss until the current click or callback has returned on the main
        // thread.
        handler.post(Runnable { dismiss() })
    }

    override fun getLoadingAnchor(): View? {
        // The loading indicator is anchored to the inflated sheet, which is null when nothing was
        // inflated.
        return contentView
    }

    companion object {
        fun show(fragment: Fragment?, musicList: LPPlayMusicList?) {
            // With no items, the download row can only appear for itemType 5.
            PeldaRexPopup(musicList, null, fragment)
        }

        fun showWithItems(fragment: Fragment?, musicList: LPPlayMusicList?, items: List<LPPlayItem>?) {
            PeldaRexPopup(musicList, items, fragment)
        }

        /** The menu of a page's own entry (e.g. the open play list). */
        fun showMenu(fragment: Fragment?, item: DeezerPlayItem) {
            // The wrapper list has an account and the single item but no header, so link and
            // download send a list that carries only the account.
            show(fragment, LPPlayMusicList().apply {
                list = mutableListOf<LPPlayItem>(item)
                account = LPMSDeezerManager.getAccount()
            })
        }
    }
}
