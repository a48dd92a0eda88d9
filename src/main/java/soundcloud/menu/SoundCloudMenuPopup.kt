/*
 * Shows a full-screen bottom menu for the first entry of a SoundCloud play list and runs whichever
 * row the user taps. Construction does all the work: init inflates the layout, looks up the rows,
 * wires clicks, and then calls bindPlayItem. bindPlayItem picks the visible rows and works out the
 * liked state, either from the detail page or from a loadTracks request. onClick sends each row to
 * an LPMSSoundCloudManager call, to page navigation or to the account service. Results show a
 * toast and post an LPMSNotification, and dismissal and icon updates are queued on a main-thread
 * handler.
 */
package soundcloud.menu

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.callback5.TextCallback
import v4.AppContext
import app.dialog.ConfirmCallback
import l6.ImageIds
import l6.DimenIds
import app.res.groupB.Drawables
import app.res.groupB.Ids
import com.zentalia.lpmsrecyclerview.LayoutIds
import app.res.groupB.StringIds
import app.res.groupB.Styles
import p9.ThreadUtils2
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.LoadingPopupWindow
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.utils.glide.ImageLoadConfig
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.lpmssoundcloud.LPMSSoundCloudManager
import com.zentalia.lpmssoundcloud.bean.SoundCloudHeader
import com.zentalia.lpmssoundcloud.bean.SoundVelteFenItem
import com.zentalia.lpmssoundcloud.bean.SoundCloudRequestResult
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudDetail
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudIndex
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter

/**
 * Nothing happens outside the constructor, so Launcher.open only has to create an instance for the
 * menu to appear.
 */
class SoundCloudMenuPopup(
    private val musicList: LPPlayMusicList?,
    private val fragment: Fragment?
) : LoadingPopupWindow(
    AppContext.context
), View.OnClickListener {
    /**
     * Row views filled by findViews; each stays null if the layout lacks its id, and every use
     * goes through ?. so missing rows are skipped.
     */
    private var coverImage: ImageView? = null
    private var titleText: TextView? = null
    private var artistText: TextView? = null
    private var openPlaylistButton: TextView? = null
    private var likeButton: TextView? = null
    private var indexButton: TextView? = null
    private var moreButton: TextView? = null
    private var artistButton: TextView? = null
    private var dividerView: View? = null
    private var detailButton: TextView? = null
    private var removeButton: TextView? = null
    private var addToPlaylistButton: TextView? = null
    private var closeButton: TextView? = null
    /**
     * Main-looper handler used by scheduleDismiss, scheduleFavoriteRefresh and the index delay, so
     * view work runs on the main thread whatever thread a manager callback uses.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var contentView: View? = null
    /**
     * List handed to openPlayer by the add-to-playlist row: a one-item list for type 5 entries,
     * the detail page's current items for other types, otherwise null.
     */
    private var playItems: ArrayList<LPPlayItem>? = null
    /**
     * Null unless the first list entry is a SoundVelteFenItem; every action then passes that null
     * on to the manager or the new pages.
     */
    private var playItem: SoundVelteFenItem? = null
    /**
     * Computed once in init and false when AppContext.accountService is null; gates the remove and
     * add-to-playlist rows.
     */
    private var soundCloudEnabled = false
    /**
     * Starts false and is set either from the detail page's subscription state or from the
     * loadTracks result. The like row uses it to choose between showAddConfirm and
     * sendItemRequest.
     */
    private var liked = false
    
    init {
        // When the fragment is null or not added, nothing is inflated or shown, and the popup
        // object is simply dropped.
        if (fragment != null && fragment.isAdded) {
        
            contentView = LayoutInflater.from(AppContext.context).inflate(LayoutIds.soundCloudMenu, null)
            // The bottom padding is added only when the fragment's activity passes
            // isActivityValid; otherwise the content has no padding.
            if (ThreadUtils2.isActivityValid(fragment.activity)) {
                contentView?.setPadding(0, 0, 0, 
                    AppContext.resources.getDimensionPixelSize(DimenIds.bottomPadding))
            }
        
            setContentView(contentView)
            setBackgroundDrawable(null)
            // The popup covers the whole window and places its menu with its own layout.
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
            // Clipping is off so the full-screen window may extend past the screen bounds; being
            // focusable lets it receive key input ahead of the page.
            setClippingEnabled(false)
            isOutsideTouchable = false
            isFocusable = true
            animationStyle = Styles.menuAnimation
        
            val accountService = AppContext.accountService
            soundCloudEnabled = accountService != null && 
                accountService.isServiceEnabled("SoundCloud")
        
            // Order matters: bindClickListeners and bindPlayItem read the view fields that
            // findViews fills, and showAtLocation comes last so the rows are set before the menu
            // appears.
            findViews()
            bindClickListeners()
            bindPlayItem()
        
            // Anchored at the bottom of the fragment's view; with MATCH_PARENT size, the zero
            // offsets leave it covering the window.
            showAtLocation(fragment.view, Gravity.BOTTOM, 0, 0)
        }
    }
    
    /**
     * Only the first entry of the list is shown. If it is not a SoundVelteFenItem, playItem stays
     * null and only the header-based rows below are set.
     */
    private fun bindPlayItem() {
        val musicList = musicList
        if (musicList != null) {
            val list = musicList.list
            if (!list.isNullOrEmpty()) {
                val playItem = list.first()
                if (playItem is SoundVelteFenItem) {
                    this.playItem = playItem
                    titleText?.text = playItem.trackName
                    artistText?.text = playItem.trackArtist
                    
                    // The chosen id is both placeholder and error image. For example, itemType 2
                    // uses ImageIds.imageType2, while type 5, like any type not listed, uses
                    // ImageIds.placeholder.
                    val imageSize = when (playItem.itemType) {
                        1 -> ImageIds.imageType1
                        2 -> ImageIds.imageType2
                        6 -> ImageIds.imageType6
                        else -> ImageIds.placeholder
                    }
                    ImageLoader.load(AppContext.context, coverImage, 
                        playItem.trackImage, buildImageOptions(imageSize), null)
                    
                    // Type 5 entries show the index and artist rows. The remove row needs the
                    // service enabled, and the add-to-playlist row also needs sandbox mode. This
                    // branch then falls through to loadTracks below.
                    if (playItem.itemType == 5) {
                        playItems = arrayListOf(playItem)
                        indexButton?.visibility = View.VISIBLE
                        artistButton?.visibility = View.VISIBLE
                        
                        if (soundCloudEnabled) {
                            dividerView?.visibility = View.VISIBLE
                            removeButton?.visibility = View.VISIBLE
                            if (LPMSSoundCloudManager.isSandboxEnabled()) {
                                addToPlaylistButton?.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        // For other types on a FragSoundCloudDetail page, playItems and liked come
                        // from the page. Both returns skip the loadTracks request and the header
                        // rows after this block. Example: a track-list item on a normal screen,
                        // with the service on and sandbox on, shows the divider, detail and
                        // add-to-playlist rows.
                        val fragment = fragment
                        if (fragment is FragSoundCloudDetail) {
                            playItems = fragment.currentItems() as ArrayList<LPPlayItem>
                            liked = fragment.isSubscribed()
                            scheduleFavoriteRefresh()
                            
                            if (fragment.isTrackListItem()) {
                                // The detail row is offered only when AppContext.isLargeScreen is
                                // false.
                                if (!AppContext.isLargeScreen) {
                                    dividerView?.visibility = View.VISIBLE
                                    detailButton?.visibility = View.VISIBLE
                                }
                                
                                if (soundCloudEnabled) {
                                    if (LPMSSoundCloudManager.isSandboxEnabled()) {
                                        dividerView?.visibility = View.VISIBLE
                                        addToPlaylistButton?.visibility = View.VISIBLE
                                        return
                                    }
                                }
                            }
                            return
                        }
                    }
                    
                    // Reached for type 5 entries and for other types outside a detail page. The
                    // request is used only to read isLiked from the first result entry. Only
                    // updateFavoriteIcon makes the like row visible, so that row stays hidden
                    // until the answer arrives.
                    showLoading()
                    LPMSSoundCloudManager.loadTracks(playItem, object : TextCallback {
                        override fun onSuccess(result: String?) {
                            dismissLoading()
                            val requestResult = JsonUtils.fromJson(result, SoundCloudRequestResult::class.java)
                            if (requestResult != null) {
                                val item = requestResult.getSoundVelteFenItem(0, "", requestResult)
                                if (item != null) {
                                    liked = item.isLiked
                                    scheduleFavoriteRefresh()
                                }
                            }
                        }
                        
                        // On failure liked stays false and no refresh is scheduled, so the like
                        // row is not shown.
                        override fun onError(error: Exception?) {
                            dismissLoading()
                        }
                    })
                }
            }
        }
        
        // Runs even when playItem is null. A parent that is the user's own playlist reveals the
        // open-playlist row, and a parent of type 3 hides the artist row that a type 5 entry
        // turned on.
        musicList?.let {
            if (it.header is SoundCloudHeader) {
                val header = it.header as SoundCloudHeader
                val parent = header.fatherItem
                if (parent != null && parent.isMyPlaylist) {
                    openPlaylistButton?.visibility = View.VISIBLE
                } else if (parent != null && parent.itemType == 3) {
                    artistButton?.visibility = View.GONE
                }
            }
        }
    }
    
    private fun findViews() {
        coverImage = contentView?.findViewById(Ids.coverImage)
        titleText = contentView?.findViewById(Ids.titleText)
        artistText = contentView?.findViewById(Ids.artistText)
        openPlaylistButton = contentView?.findViewById(Ids.openPlaylistButton)
        likeButton = contentView?.findViewById(Ids.likeButton)
        indexButton = contentView?.findViewById(Ids.indexButton)
        moreButton = contentView?.findViewById(Ids.moreButton)
        artistButton = contentView?.findViewById(Ids.artistButton)
        dividerView = contentView?.findViewById(Ids.divider)
        detailButton = contentView?.findViewById(Ids.detailButton)
        removeButton = contentView?.findViewById(Ids.removeButton)
        addToPlaylistButton = contentView?.findViewById(Ids.addToPlaylistButton)
        closeButton = contentView?.findViewById(Ids.closeButton)
        
        // The like label set here is replaced by updateFavoriteIcon in every case except an
        // unliked item that isn't type 3.
        openPlaylistButton?.text = AppContext.getSafeString(StringIds.openPlaylist)
        indexButton?.text = AppContext.getSafeString(StringIds.index)
        detailButton?.text = AppContext.getSafeString(StringIds.detail)
        removeButton?.text = AppContext.getSafeString(StringIds.remove)
        addToPlaylistButton?.text = AppContext.getSafeString(StringIds.addToPlaylist)
        likeButton?.text = AppContext.getSafeString(StringIds.like)
    }
    
    /**
     * Every row goes to onClick, which dispatches on the view id.
     */
    private fun bindClickListeners() {
        openPlaylistButton?.setOnClickListener(this)
        likeButton?.setOnClickListener(this)
        indexButton?.setOnClickListener(this)
        detailButton?.setOnClickListener(this)
        removeButton?.setOnClickListener(this)
        addToPlaylistButton?.setOnClickListener(this)
        moreButton?.setOnClickListener(this)
        artistButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
    }
    
    /**
     * Builds on ImageLoader.defaultConfig: memory cache stays on, images cross-fade, and the disk
     * cache keeps the source image. The same resource serves as placeholder and error image.
     */
    private fun buildImageOptions(placeholderRes: Int): ImageLoadConfig {
        return ImageLoadConfig.newBuilder(ImageLoader.defaultConfig)
            .setSkipMemoryCache(false)
            .setCrossFade(true)
            .setPlaceholder(placeholderRes)
            .setErrorImage(placeholderRes)
            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
            .build()
    }
    
    /**
     * Gives the base class the view to anchor its loading indicator; this is null when init
     * skipped setup.
     */
    override fun getLoadingAnchor(): View? {
        return contentView
    }
    
    override fun onClick(view: View?) {
        when (view?.id) {
            // Calls deleteTrackFromPlaylist with the item's urn and the urn of the header's parent
            // item; either is null without an item or a SoundCloudHeader. Success posts action 1
            // with the item as JSON; both outcomes close the menu and show a toast.
            Ids.openPlaylistButton -> {
                showLoading()
                val urn = playItem?.urn
                var playlistUrn: String? = null
                val header = findSoundCloudHeader()
                if (header != null) {
                    header.fatherItem?.let { playlistUrn = it.urn }
                }
                LPMSSoundCloudManager.deleteTrackFromPlaylist(urn, playlistUrn, object : TextCallback {
                    override fun onSuccess(result: String?) {
                        dismissLoading()
                        scheduleDismiss()
                        ToastUtils2.show(AppContext.context, AppContext.getSafeString(StringIds.removeSucceeded))
                        NotificationCenter.getInstance().post(
                            LPMSNotification.builder()
                                .source("SoundCloud")
                                .action(1)
                                .data(JsonUtils.toJson(playItem))
                                .build()
                        )
                    }
                    
                    override fun onError(error: Exception?) {
                        dismissLoading()
                        scheduleDismiss()
                        ToastUtils2.show(AppContext.context, AppContext.getSafeString(StringIds.removeFailed))
                    }
                })
            }
            
            Ids.likeButton -> {
                val fragment = fragment
                // On a detail page of anything but a single track, this button hands over to the page
                if (playItem?.itemType != 5 && fragment is FragSoundCloudDetail) {
                    scheduleDismiss()
                    fragment.toggleSubscription()
                    return
                }
                
                // When already liked, control goes to showAddConfirm and from there to deleteItem.
                // Otherwise sendItemRequest runs, and success posts action 4.
                if (liked) {
                    showAddConfirm()
                } else {
                    showLoading()
                    LPMSSoundCloudManager.sendItemRequest(playItem, object : TextCallback {
                        override fun onSuccess(result: String?) {
                            dismissLoading()
                            scheduleDismiss()
                            ToastUtils2.show(AppContext.context, 
                                AppContext.getSafeString(StringIds.likeSucceeded))
                            NotificationCenter.getInstance().post(
                                LPMSNotification.builder()
                                    .source("SoundCloud")
                                    .action(4)
                                    .data(JsonUtils.toJson(playItem))
                                    .build()
                            )
                        }
                        
                        override fun onError(error: Exception?) {
                            dismissLoading()
                            scheduleDismiss()
                            ToastUtils2.show(AppContext.context, 
                                AppContext.getSafeString(StringIds.likeFailed))
                        }
                    })
                }
            }
            
            Ids.indexButton -> {
                scheduleDismiss()
                // Give the popup time to close before switching pages
                handler.postDelayed({ openIndexPage() }, 500L)
            }
            
            Ids.artistButton -> {
                showLoading()
                // Loads the artist's data and opens its first result in a new FragSoundCloudDetail
                // in place of the current fragment. The replace is wrapped in runOnMainThread
                // because it starts from a network callback.
                LPMSSoundCloudManager.loadTracks(playItem?.artist, object : TextCallback {
                    override fun onSuccess(result: String?) {
                        dismissLoading()
                        scheduleDismiss()
                        val requestResult = JsonUtils.fromJson(result, SoundCloudRequestResult::class.java)
                        if (requestResult != null) {
                            val item = requestResult.getSoundVelteFenItem(0, "", requestResult)
                            if (item != null) {
                                ThreadUtils2.runOnMainThread {
                                    val detailFragment = FragSoundCloudDetail()
                                    detailFragment.setPlayItem(item)
                                    FragmentNavigator.replaceFragment(fragment, detailFragment, true)
                                }
                            }
                        }
                    }
                    
                    override fun onError(error: Exception?) {
                        dismissLoading()
                        scheduleDismiss()
                    }
                })
            }
            
            // The page refreshes only when it is a FragSoundCloudDetail; the menu closes either
            // way.
            Ids.detailButton -> {
                val fragment = fragment
                if (fragment is FragSoundCloudDetail) {
                    fragment.refreshDetail()
                }
                scheduleDismiss()
            }
            
            Ids.removeButton -> {
                // Builds a fresh list for the account service: a cloned header whose searchUrl is
                // the item's path, plus one cloned item whose position becomes the list index.
                // Without a SoundCloudHeader only the account is set.
                val musicList = LPPlayMusicList()
                musicList.setAccount(LPMSSoundCloudManager.getAccount())
                val header = findSoundCloudHeader()
                if (header != null) {
                    val newHeader = header.cloneHeader()
                    newHeader.searchUrl = playItem?.path
                    musicList.header = newHeader
                    val items = ArrayList<LPPlayItem>()
                    playItem?.let {
                        items.add(it.cloneItem())
                        musicList.index = it.position
                    }
                    musicList.list = items
                }
                AppContext.accountService.openPlaylistPage(fragment?.activity, musicList)
                scheduleDismiss()
            }
            
            Ids.addToPlaylistButton -> {
                // Same construction as the remove row, but the list is playItems itself rather
                // than a copy, and the player opens instead of the playlist page.
                val musicList = LPPlayMusicList()
                musicList.setAccount(LPMSSoundCloudManager.getAccount())
                val header = findSoundCloudHeader()
                if (header != null) {
                    val newHeader = header.cloneHeader()
                    newHeader.searchUrl = playItem?.path
                    musicList.header = newHeader
                    musicList.list = playItems
                }
                AppContext.accountService.openPlayer(fragment?.activity, musicList)
                scheduleDismiss()
            }
            
            Ids.closeButton -> {
                scheduleDismiss()
            }
        }
    }
    
    /**
     * Runs 500 ms after the tap, on the handler; it uses the fragment and playItem held by this
     * popup.
     */
    private fun openIndexPage() {
        val indexFragment = FragSoundCloudIndex()
        indexFragment.setPlayItem(playItem)
        FragmentNavigator.replaceFragment(fragment, indexFragment, true)
    }
    
    /**
     * Calls deleteItem on playItem. On success it leaves the current page for type 1 items that
     * are the user's own playlist, and it posts action 5 whenever an item exists.
     */
    private fun addToLibrary() {
        showLoading()
        LPMSSoundCloudManager.deleteItem(playItem, object : TextCallback {
            override fun onSuccess(result: String?) {
                dismissLoading()
                scheduleDismiss()
                ToastUtils2.show(AppContext.context, AppContext.getSafeString(StringIds.removeSucceeded))
                val item = playItem
                if (item != null) {
                    if (item.itemType == 1 && item.isMyPlaylist) {
                        FragmentNavigator.popFragmentBackStack(fragment)
                    }
                    NotificationCenter.getInstance().post(
                        LPMSNotification.builder()
                            .source("SoundCloud")
                            .action(5)
                            .data(JsonUtils.toJson(item))
                            .build()
                    )
                }
            }
            
            override fun onError(error: Exception?) {
                dismissLoading()
                scheduleDismiss()
                ToastUtils2.show(AppContext.context, AppContext.getSafeString(StringIds.removeFailed))
            }
        })
    }
    
    /**
     * Only the user's own playlists ask for confirmation, with trackName filled into the message;
     * other items go straight to addToLibrary. Cancel does nothing and the menu stays open.
     */
    private fun showAddConfirm() {
        val item = playItem
        if (item != null && item.isMyPlaylist) {
            val title = AppContext.getSafeString(StringIds.deletePlaylistTitle)
            val message = String.format(AppContext.getSafeString(StringIds.deletePlaylistMessage), playItem?.trackName)
            val positive = AppContext.getSafeString(StringIds.confirm)
            val negative = AppContext.getSafeString(StringIds.cancel)
            val callback = object : ConfirmCallback {
                override fun onConfirm() {
                    addToLibrary()
                }
                
                override fun onCancel() {
                }
            }
            ThreadUtils2.showConfirmDialog(fragment?.activity, title, message, positive, negative, callback)
        } else {
            addToLibrary()
        }
    }
    
    /**
     * dismiss is queued rather than called directly, so in a success callback the toast and
     * notification calls that follow still run before the window closes.
     */
    private fun scheduleDismiss() {
        handler.post { dismiss() }
    }
    
    /**
     * Own playlist takes priority over liked. Otherwise a liked item gets unfollow wording for
     * type 3 and unlike wording for other types. An unliked type 3 item gets follow wording, and
     * any other unliked item keeps the like text from findViews.
     */
    private fun updateFavoriteIcon() {
        likeButton?.visibility = View.VISIBLE
        
        val item = playItem
        if (item != null && item.isMyPlaylist) {
            likeButton?.setCompoundDrawablesWithIntrinsicBounds(
                AppContext.resources.getDrawable(Drawables.deletePlaylistIcon), null, null, null
            )
            likeButton?.text = AppContext.getSafeString(StringIds.deletePlaylist)
        } else if (liked) {
            val currentItem = playItem
            if (currentItem != null && currentItem.itemType == 3) {
                likeButton?.setCompoundDrawablesWithIntrinsicBounds(
                    AppContext.resources.getDrawable(Drawables.unfollowIcon), null, null, null
                )
                likeButton?.text = AppContext.getSafeString(StringIds.unfollow)
            } else {
                likeButton?.setCompoundDrawablesWithIntrinsicBounds(
                    AppContext.resources.getDrawable(Drawables.unlikeIcon), null, null, null
                )
                likeButton?.text = AppContext.getSafeString(StringIds.unlike)
            }
        } else {
            val currentItem = playItem
            if (currentItem != null && currentItem.itemType == 3) {
                likeButton?.setCompoundDrawablesWithIntrinsicBounds(
                    AppContext.resources.getDrawable(Drawables.followIcon), null, null, null
                )
                likeButton?.text = AppContext.getSafeString(StringIds.follow)
            }
        }
    }
    
    /**
     * Queued on the main handler because it may be called from the loadTracks callback.
     */
    private fun scheduleFavoriteRefresh() {
        handler.post { updateFavoriteIcon() }
    }
    
    /**
     * Returns null when musicList is null or its header is some other type; the remove, add and
     * open-playlist rows all rely on this.
     */
    private fun findSoundCloudHeader(): SoundCloudHeader? {
        musicList?.let {
            if (it.header is SoundCloudHeader) {
                return it.header as SoundCloudHeader
            }
        }
        return null
    }
    
    companion object Launcher {
        /**
         * The argument order is swapped relative to the constructor; the popup shows itself, so
         * nothing is returned.
         */
        fun open(fragment: Fragment?, musicList: LPPlayMusicList?) {
            SoundCloudMenuPopup(musicList, fragment)
        }
    }
}
