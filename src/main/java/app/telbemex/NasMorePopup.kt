/*
 * Shows a full-screen popup anchored to the bottom of a fragment's view for one NAS track, with
 * its cover, title and artist and actions to favorite, add to playlist, play next, play last or
 * cancel. Constructing the popup does all the work: setUp inflates and wires the views, fills in
 * the track and shows the popup, so the companion show only has to create an instance. onClick
 * runs the chosen action and then posts dismiss to a main-thread handler. Play next either hands a
 * one-item music list to PlaybackManager or, when a queue is active, looks for the track in the
 * device's current queue and asks PlaybackQueueHelper to play it from there.
 */
package app.telbemex

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import callback.ResultCallback
import app.playback.PlaybackManager
import app.playback.StreamServiceManager
import app.resources3.ResourceUtils
import p9.ThreadUtils2
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.LoadingPopupWindow
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.utils.glide.ImageLoadConfig
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.galsaza.AudioPro.R
import com.galsaza.action.AlbumInfoDao
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.service.DeviceService
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import v4.AppContext

/**
 * Both constructor arguments are nullable. A null or detached fragment makes setUp return before
 * anything is inflated or shown. A null item leaves the track views at their layout defaults.
 */
class NasMorePopup(private val item: LPPlayItem?, private val fragment: Fragment?) : LoadingPopupWindow(AppContext.context), View.OnClickListener {
    private var contentView: View? = null
    private var coverView: ImageView? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var likeButton: TextView? = null
    private var addPlaylistButton: TextView? = null
    private var splitDivider: View? = null
    private var playNextButton: TextView? = null
    private var playLastButton: TextView? = null
    private var closeButton: TextView? = null
    private var coverConfig: ImageLoadConfig? = null
    /**
     * Bound to the main looper. It delays the like-button update and every dismiss, and it carries
     * the failure callbacks of the queue requests.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var favoriteAction: AlbumInfoDao? = null
    /**
     * Set once in bindItemInfo from the favorites store and never changed afterwards. With a null
     * item it stays false. It decides whether the like action inserts or deletes.
     */
    private var liked = false
    init {
        setUp()
    }

    private fun setUp() {
        // Guard so that no view is inflated or shown for a fragment that is not attached to an
        // activity.
        if (fragment == null || !fragment.isAdded) {
            return
        }
        contentView = LayoutInflater.from(AppContext.context).inflate(R.layout.pop_nas_more, null)
        // The bottom padding is added only while the fragment's activity is alive.
        if (ThreadUtils2.isActivityAlive(fragment.activity)) {
            contentView?.setPadding(0, 0, 0, AppContext.resources.getDimensionPixelSize(R.dimen.width_24))
        }
        contentView?.let { setContentView(it) }
        setBackgroundDrawable(null)
        setWidth(WindowManager.LayoutParams.MATCH_PARENT)
        setHeight(WindowManager.LayoutParams.MATCH_PARENT)
        setClippingEnabled(false)
        isOutsideTouchable = false
        isFocusable = true
        animationStyle = R.style.dlg_favorite_anim_style
        // Order matters here. findViews fills the fields that bindClicks and bindItemInfo use,
        // initCoverConfig builds the config that loadImage reads, and showAtLocation runs last
        // with everything bound.
        findViews()
        bindClicks()
        initCoverConfig()
        bindItemInfo()
        showAtLocation(fragment.view, Gravity.BOTTOM, 0, 0)
    }

    /**
     * The loading indicator anchors to the inflated content, which is null if setUp returned early.
     */
    override fun getLoadingAnchor(): View? {
        return contentView
    }

    private fun bindClicks() {
        likeButton?.setOnClickListener(this)
        addPlaylistButton?.setOnClickListener(this)
        playNextButton?.setOnClickListener(this)
        playLastButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
    }

    /**
     * Wraps the single item as a one-element list under a header titled with its track name, with
     * the account source "UPnPServer". It is used for play last and for play next when no queue is
     * active.
     */
    private fun buildPlayMusicList(): LPPlayMusicList {
        val musicList = LPPlayMusicList()
        val account = LPAccount()
        account.source = "UPnPServer"
        musicList.account = account
        val header = LPPlayHeader()
        header.headTitle = item?.trackName
        header.headType = 5
        header.mediaType = "SONGLIST-NETWORK"
        header.quality = "0"
        musicList.header = header
        musicList.list = arrayListOf(item)
        return musicList
    }

    private fun bindItemInfo() {
        favoriteAction = AlbumInfoDao()
        // Play next appears only outside the tablet layout with the UPnPServer service enabled.
        // Play last also needs service version 1.2 or later. For example, on a phone with the
        // service enabled and version 1.1, the divider and play next are shown and play last keeps
        // its layout visibility.
        if (!TabletUtils.isTabletLayout() && PlaybackManager.getInstance().isServiceEnabled("UPnPServer")) {
            splitDivider?.visibility = View.VISIBLE
            playNextButton?.visibility = View.VISIBLE
        }
        if (!TabletUtils.isTabletLayout() && StreamServiceManager.isServiceVersionAtLeast("1.2") && PlaybackManager.getInstance().isServiceEnabled("UPnPServer")) {
            splitDivider?.visibility = View.VISIBLE
            playLastButton?.visibility = View.VISIBLE
        }
        // The visibility changes above still apply when item is null. The title, subtitle, cover
        // and like button are then left untouched, so the like button is never made visible.
        val currentItem = item ?: return
        titleView?.text = currentItem.trackName
        // An empty or null artist hides the subtitle instead of showing a blank line.
        if (TextUtils.isEmpty(currentItem.trackArtist)) {
            subtitleView?.visibility = View.GONE
        } else {
            subtitleView?.text = currentItem.trackArtist
        }
        ImageLoader.loadImage(AppContext.context, coverView, currentItem.trackImage, coverConfig, null)
        // The favorites lookup runs right away on the calling thread. A null favoriteAction counts
        // as not liked.
        liked = favoriteAction?.existsFavorite(AlbumInfo.convertFromItem(item)) ?: false
        // Posted to the main loop. Only the liked state swaps the icon and the text to "remove".
        // Otherwise the "add" text set in findViews remains.
        handler.post {
            likeButton?.visibility = View.VISIBLE
            if (liked) {
                likeButton?.setCompoundDrawablesWithIntrinsicBounds(AppContext.resources.getDrawable(R.drawable.lpms_icon_liked), null, null, null)
                likeButton?.text = AppContext.getString(R.string.lpms_remove_from_favorites)
            }
        }
    }

    private fun initCoverConfig() {
        coverConfig = ImageLoadConfig.builder(ImageLoader.defaultConfig)
            .setAnimate(false)
            .setCenterCrop(true)
            .setPlaceholder(R.mipmap.play_cover)
            .setErrorImage(R.mipmap.play_cover)
            .setDiskCache(ImageLoadConfig.DiskCache.SOURCE)
            .build()
    }

    private fun findViews() {
        coverView = contentView?.findViewById(R.id.nas_more_cover)
        titleView = contentView?.findViewById(R.id.nas_more_title)
        subtitleView = contentView?.findViewById(R.id.nas_more_subtitle)
        likeButton = contentView?.findViewById(R.id.nas_more_like)
        addPlaylistButton = contentView?.findViewById(R.id.nas_more_add_playlist)
        splitDivider = contentView?.findViewById(R.id.nas_split_device)
        playNextButton = contentView?.findViewById(R.id.nas_more_play_next)
        playLastButton = contentView?.findViewById(R.id.nas_more_play_last)
        closeButton = contentView?.findViewById(R.id.nas_more_close)
        // Default labels. bindItemInfo may later replace the like label.
        likeButton?.text = AppContext.getString(R.string.lpms_add_to_favorites)
        addPlaylistButton?.text = AppContext.getString(R.string.lpms_add_to_playlist)
        playNextButton?.text = AppContext.getString(R.string.lpms_play_next)
        playLastButton?.text = AppContext.getString(R.string.lpms_play_last)
        closeButton?.text = ResourceUtils.getString("content_Cancel")
    }

    private fun playNext() {
        // With no active queue, the list is handed to playListNext and none of the queue checks
        // below run.
        val queueActive = PlaybackManager.getInstance().isQueueActive()
        if (!queueActive) {
            PlaybackManager.getInstance().playListNext(fragment?.activity, buildPlayMusicList())
            return
        }
        val song = AlbumInfo.convertFromItem(item)
        val accountService = AppContext.accountService
        // An account service that exists while the user is not logged in stops the operation with
        // a tip before any loading is shown.
        if (accountService != null && !AppContext.isLoggedIn) {
            WAApplication.instance.showDialogTip(fragment?.activity, true, ResourceUtils.getString("content_Unable_to_complete_this_operation"))
            return
        }
        val currentAlbumInfo = WAApplication.instance.currentDevice.devInfoExt.albumInfo
        // If the device's current album info matches the song on title, album and artist, the song
        // is already playing. A tip is shown and the queue is left alone.
        if (currentAlbumInfo.title == song.title && currentAlbumInfo.album == song.album && currentAlbumInfo.artist == song.artist) {
            WAApplication.instance.showDialogTip(fragment?.activity, true, ResourceUtils.getString("content_The_music_is_playing"))
            return
        }
        // Every callback path below calls dismissLoading, so the indicator does not outlive the
        // request chain.
        showLoading()
        val items = ArrayList<AlbumInfo>()
        PlaybackQueueHelper.browseCurrentQueue(object : DeviceService.PlayQueueCallback {
            override fun onSuccess(item: SourceCurrentQueueItem?) {
                if (item != null && item.tracksList != null) {
                    for (track in item.tracksList) {
                        // Tracks without creator and artist get a placeholder for both
                        if (track != null && (track.creator == null || track.creator.isEmpty()) && (track.artist == null || track.artist.isEmpty())) {
                            track.creator = "<unknown>"
                            track.artist = "<unknown>"
                        }
                        items.add(track)
                    }
                }
                // Queue positions are counted from 1
                var startIndex = 1
                for (queueItem in items) {
                    // Title and album must be equal, and either artist or creator must match.
                    // Tracks given the "<unknown>" placeholder above are compared with those
                    // placeholder values.
                    if (queueItem.title == song.title && queueItem.album == song.album && (queueItem.artist == song.artist || queueItem.creator == song.creator)) {
                        // The fetched range map is not read. Only a successful fetch leads on to
                        // playAlbumFromQueue.
                        PlaybackQueueHelper.fetchQueueRange(startIndex, startIndex, object : ResultCallback<Map<*, *>?> {
                            override fun onSuccess(result: Map<*, *>?) {
                                val source = SourceItemBase()
                                source.Name = "CurrentQueue"
                                source.Source = ""
                                source.SearchUrl = ""
                                source.isRadio = false
                                source.Quality = "2"
                                PlaybackQueueHelper.playAlbumFromQueue(source, song, 1, object : ResultCallback<Map<*, *>?> {
                                    override fun onSuccess(result: Map<*, *>?) {
                                        dismissLoading()
                                        WAApplication.instance.showDialogTip(fragment?.activity, true, ResourceUtils.getString("content_Next_To_Play") + " " + song.title)
                                    }

                                    override fun onFailure(reason: Throwable) {
                                        dismissLoading()
                                        WAApplication.instance.showDialogTip(fragment?.activity, true, ResourceUtils.getString("content_Added_failed"))
                                    }
                                })
                            }

                            override fun onFailure(reason: Throwable) {
                                // This failure path posts to the main handler before touching the
                                // loading UI and showing the tip. The success callbacks call
                                // dismissLoading directly.
                                handler.post {
                                    dismissLoading()
                                    WAApplication.instance.showDialogTip(fragment?.activity, true, ResourceUtils.getString("content_Added_failed"))
                                }
                            }
                        })
                        // Scanning stops at the first match, so at most one range fetch and one
                        // play request are issued.
                        return
                    }
                    startIndex++
                }
                // With no match in the queue (or an empty queue), the same playAlbumFromQueue call is
                // made without the range fetch.
                val source = SourceItemBase()
                source.Name = "CurrentQueue"
                source.Source = ""
                source.SearchUrl = ""
                source.isRadio = false
                source.Quality = "2"
                PlaybackQueueHelper.playAlbumFromQueue(source, song, 1, object : ResultCallback<Map<*, *>?> {
                    override fun onSuccess(result: Map<*, *>?) {
                        dismissLoading()
                        WAApplication.instance.showDialogTip(fragment?.activity, true, ResourceUtils.getString("content_Next_To_Play") + " " + song.title)
                    }

                    override fun onFailure(reason: Throwable) {
                        dismissLoading()
                        WAApplication.instance.showDialogTip(fragment?.activity, true, ResourceUtils.getString("content_Added_failed"))
                    }
                })
            }

            // Browsing the queue failed, so no play request is made. The loading indicator and tip
            // are handled on the main handler.
            override fun onFailure(reason: Throwable) {
                handler.post {
                    dismissLoading()
                    WAApplication.instance.showDialogTip(fragment?.activity, true, ResourceUtils.getString("content_Added_failed"))
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.nas_more_like -> {
                // Delete and insert use the same favorites key string. Only the insert shows a
                // success tip. liked is not updated because the popup is dismissed next.
                if (liked) {
                    favoriteAction?.deleteAlbumInfo(AlbumInfo.convertFromItem(item), "@Favorite5_@_2_@_0Default")
                } else {
                    favoriteAction?.insertAlbumInfo(AlbumInfo.convertFromItem(item), "@Favorite5_@_2_@_0Default")
                    WAApplication.instance.showDialogTip(fragment?.activity, true, ResourceUtils.getString("content_Added_successfully"))
                }
                handler.post { dismiss() }
            }
            R.id.nas_more_add_playlist -> {
                // Opens the local folder fragment in add mode and playlist mode with the converted
                // item, through FragmentNavigator.replaceFragment with true as its last argument.
                val fragMyLocalFolder = FragTabMyLocalFolder()
                fragMyLocalFolder.setAddMode(true)
                fragMyLocalFolder.setAlbumInfo(AlbumInfo.convertFromItem(item))
                fragMyLocalFolder.setPlaylistMode(true)
                FragmentNavigator.replaceFragment(fragment, fragMyLocalFolder, true)
                handler.post { dismiss() }
            }
            R.id.nas_more_play_next -> {
                // playNext only starts its requests, and dismiss is posted without waiting for
                // their callbacks.
                playNext()
                handler.post { dismiss() }
            }
            R.id.nas_more_play_last -> {
                // Sends the same one-item list as the inactive-queue play next path to
                // addToPlayLast.
                PlaybackManager.getInstance().addToPlayLast(fragment?.activity, buildPlayMusicList())
                handler.post { dismiss() }
            }
            // Cancel runs no action. It only posts dismiss.
            R.id.nas_more_close -> handler.post { dismiss() }
        }
    }

    companion object {
        fun show(item: LPPlayItem?, fragment: Fragment?) {
            // The constructor shows the popup itself, so the new instance is not kept.
            NasMorePopup(item, fragment)
        }
    }
}
