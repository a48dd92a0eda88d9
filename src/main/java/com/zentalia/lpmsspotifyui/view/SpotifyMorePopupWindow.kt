/*
 * Shows a full-screen bottom popup of actions for one Spotify play item over a fragment, and runs
 * the chosen action through SpotifyService. Construction does all the work: when the fragment is
 * added, it inflates the layout, looks up the views, applies the optional visibility config and
 * wires every action view to onClick. It then fills the header and cover and starts a request that
 * decides how the delete and public options appear. The isOwned and isPublic flags set by those
 * responses steer later clicks, so a click before a response arrives sees their false defaults.
 * Each network action shows the loading indicator, and its callbacks hide it, toast the result,
 * dismiss the popup through the main-thread handler and, on some successes, post a notification
 * carrying the item as JSON.
 */
package com.zentalia.lpmsspotifyui.view

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.reflect.TypeToken
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.LoadingPopupWindow
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.utils.glide.ImageLoadConfig
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.lpmsspotify.bean.ItemBean
import com.zentalia.lpmsspotify.bean.SpotifyHeader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotifyui.page.FragSpotifyDetail
import com.zentalia.lpmsspotifyui.utils.PaddingDimens
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import app.callback.StringResultCallback
import v4.AppContext
import res.ids.SpotifyService
import app.resources.DrawableRes
import res.PlaceholderRes
import res.SpotifyLayouts
import res.SpotifyStrings
import res.spotify.SpotifyStyles
import res.SpotifyViewIds
import spotify.callback.SpotifyItemListener
import p9.ThreadUtils2
import app.dialog.ConfirmCallback

/**
 * The companion show only calls this constructor, and the constructor both builds and shows the
 * popup, so there is no separate show step to call.
 */
class SpotifyMorePopupWindow(
    private val playItem: SpotifyPlayItem?,
    private val menuConfig: PaddingDimens?,
    private val fragment: Fragment?,
    private val callback: SpotifyItemListener?
) : LoadingPopupWindow(AppContext.context), View.OnClickListener {
    /**
     * View references filled by findViews. They stay null when the fragment was not added, and
     * every use goes through a safe call, so such an instance changes no views.
     */
    private var coverImage: ImageView? = null
    private var copyLinkView: TextView? = null
    private var deleteView: TextView? = null
    private var publicView: TextView? = null
    private var showDetailView: TextView? = null
    private var artistView: TextView? = null
    private var playView: TextView? = null
    private var addToQueueView: TextView? = null
    private var radioView: TextView? = null
    private var infoView: TextView? = null
    private var divider: View? = null
    private var followView: TextView? = null
    private var albumView: TextView? = null
    private var openDetailView: TextView? = null
    private var closeView: TextView? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    /**
     * True for the user's own playlist, or when the fetchItem response's first element is true. In
     * onClick it decides whether delete goes through confirmDelete or through updateItemState.
     */
    private var isOwned = false
    /**
     * Public state taken from the playlist request or from the item's own flag. It is written back
     * onto the item before createPlaylist when the public option is tapped.
     */
    private var isPublic = false
    /**
     * Handler on the main looper, so dismissals and view updates requested from callbacks run on
     * the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Inflated layout, also returned as the loading anchor. It stays null when the fragment was
     * not added.
     */
    private var rootView: View? = null

    init {
        // Only an added fragment has a view to anchor to. Otherwise the window gets no content and
        // is never shown.
        if (fragment != null && fragment.isAdded) {
            rootView =
                LayoutInflater.from(AppContext.context).inflate(SpotifyLayouts.morePopup, null)
            contentView = rootView
            // With no background drawable and MATCH_PARENT in both directions, the popup covers
            // the whole window, and outside touches do not close it.
            setBackgroundDrawable(null)
            this.width = ViewGroup.LayoutParams.MATCH_PARENT
            this.height = ViewGroup.LayoutParams.MATCH_PARENT
            this.isOutsideTouchable = false
            this.isFocusable = true
            animationStyle = SpotifyStyles.popupAnimation
            // Order matters here: bindClickListeners and bindData use the views that findViews
            // stores. Also, the GONE settings in bindData override the config visibilities applied
            // in findViews.
            findViews()
            bindClickListeners()
            bindData()
            // Anchored at the bottom of the fragment's view with no offset.
            showAtLocation(fragment.view, Gravity.BOTTOM , 0, 0)
        }
    }

    /**
     * Reached only when isOwned is true. For the user's own playlist it first asks for
     * confirmation, with the item's track name formatted into the message, and deletes only on
     * confirm; cancel leaves the popup open. Any other owned item is deleted at once.
     */
    private fun confirmDelete() {
        val b : SpotifyPlayItem? = playItem
        if (b != null && b.isMyPlaylist()) {
            val title = AppContext.getSafeString(SpotifyStrings.confirmTitle)
            val positive = AppContext.getSafeString(SpotifyStrings.positiveButton)
            val negative = AppContext.getSafeString(SpotifyStrings.negativeButton)
            val message = String.format(AppContext.getSafeString(SpotifyStrings.confirmDeleteMessage), b.getTrackName())
            ThreadUtils2.showConfirm(
                this.fragment?.getActivity(),
                title,
                message,
                positive,
                negative,
                object : ConfirmCallback {
                    override fun onConfirm() {
                        deletePlaylist()
                    }

                    override fun onCancel() {
                    }
                })
        } else {
            deletePlaylist()
        }
    }

    /**
     * Posts dismiss to the main looper instead of calling it directly, so it runs on the main
     * thread after the current callback or click handler returns.
     */
    private fun dismissLater() {
        mainHandler.post(Runnable { dismiss() })
    }

    /**
     * Unlikes the item through SpotifyService. Both outcomes hide the loading indicator, dismiss
     * the popup and show a toast; only success goes on to navigation and the type 5 notification.
     */
    private fun deletePlaylist() {
        showLoading()
        SpotifyService.unlikeItem(playItem, object : StringResultCallback {
            override fun onSuccess(response: String?) {
                dismissLoading()
                dismissLater()
                ToastUtils2.show(
                    AppContext.context,
                    AppContext.getSafeString(SpotifyStrings.operationSucceeded)
                )
                val item: SpotifyPlayItem? = playItem
                // A null item still gets the toast and the dismissal, but no navigation and no
                // notification.
                if (item == null) {
                    return
                }
                // For an item of type 1 that is the user's playlist, the hosting fragment is also
                // popped off the back stack.
                if (item.getItemType() == 1 && item.isMyPlaylist()) {
                    FragmentNavigator.popFragmentBackStack(this@SpotifyMorePopupWindow.fragment)
                }
                // 发送通知
                NotificationCenter.getInstance().post(
                    LPMSNotification.builder().setSource("ZentaliaSpotify").setType(5)
                        .setContent(JsonUtils.toJson(item)).build()
                )
            }

            override fun onError(exception: Exception?) {
                dismissLoading()
                dismissLater()
                ToastUtils2.show(
                    AppContext.context,
                    AppContext.getSafeString(SpotifyStrings.operationFailed)
                )
            }
        })
    }

    /**
     * Every action view, close included, routes to onClick. The info view, divider, title,
     * subtitle and cover get no listener.
     */
    private fun bindClickListeners() {
        copyLinkView?.setOnClickListener(this)
        showDetailView?.setOnClickListener(this)
        addToQueueView?.setOnClickListener(this)
        deleteView?.setOnClickListener(this)
        radioView?.setOnClickListener(this)
        playView?.setOnClickListener(this)
        publicView?.setOnClickListener(this)
        followView?.setOnClickListener(this)
        artistView?.setOnClickListener(this)
        albumView?.setOnClickListener(this)
        openDetailView?.setOnClickListener(this)
        closeView?.setOnClickListener(this)
    }

    /**
     * Starts from ImageLoader's default config, keeps memory caching, cross-fades, uses the same
     * placeholder while loading and on error, and caches the source image on disk.
     */
    private fun buildImageConfig(placeholder: Int): ImageLoadConfig {
        return ImageLoadConfig.builderFrom(ImageLoader.defaultConfig).setSkipMemoryCache(false).setCrossFade(true)
            .setPlaceholderResId(placeholder).setErrorResId(placeholder).setDiskCacheStrategy(
                ImageLoadConfig.DiskCache.SOURCE
            ).build()
    }

    /**
     * Returns at once for a null item, leaving the views as findViews set them. Otherwise it fills
     * the header and cover, then starts one of two requests whose callbacks make the delete or
     * public option visible.
     */
    private fun bindData() {
        val b : SpotifyPlayItem = playItem ?: return
        titleView?.text = b.getTrackName()
        subtitleView?.text = b.getSubTitle()
        // The artist and album entries are hidden when the item has none, whatever the config set.
        if (b.getArtist() ==null) {
            artistView?.visibility = View.GONE
        }
        if (b.getAlbum() ==null) {
            albumView?.visibility = View.GONE
        }
        var placeholder = PlaceholderRes.defaultPlaceholder
        // Type 1 uses the playlist placeholder, 2 the artist one and 6 the show one. Any other
        // type, for example 3, keeps defaultPlaceholder.
        when (b.getItemType()) {
            1 -> placeholder = PlaceholderRes.playlistPlaceholder
            2 -> placeholder = PlaceholderRes.artistPlaceholder
            6 -> placeholder = PlaceholderRes.showPlaceholder
            else -> {}
        }
        ImageLoader.load(
            AppContext.context,
            coverImage,
            b.getTrackImage(),
            buildImageConfig(placeholder),
            null
        )
        // For the user's own playlist, ownership is known without a request: the delete option
        // shows at once with the delete icon and text. Only the public state is fetched, from the
        // item's href.
        if (b.isMyPlaylist()) {
            isOwned = true
            deleteView?.visibility = View.VISIBLE
            if (isOwned) {
                deleteView?.setCompoundDrawablesWithIntrinsicBounds(
                    AppContext.resources.getDrawable(
                        DrawableRes.deleteIcon
                    ), null, null, null
                )
                deleteView?.text = "Delete playlist"
            }

            showLoading()
            SpotifyService.getRequest(b.getHref(), object : StringResultCallback {
                override fun onSuccess(response: String?) {
                    dismissLoading()
                    val itemBean: ItemBean? = JsonUtils.fromJson(response, ItemBean::class.java)
                    if (itemBean != null) {
                        // A parsed body supplies the public flag. A null parse is routed to
                        // onError, which falls back to the item's stored flag.
                        isPublic = itemBean.isPublicX()
                        updatePublicOption()
                    } else {
                        onError(null)
                    }
                }

                override fun onError(exception: Exception?) {
                    dismissLoading()
                    // The fallback still shows the public option, using the item's own flag.
                    isPublic = b.isPublic()
                    updatePublicOption()
                }
            })
        } else {
            showLoading()
            // For any other item, the response is parsed as a JSON list of booleans, and only its
            // first element is read.
            SpotifyService.fetchItem(b, object : StringResultCallback {
                override fun onSuccess(response: String?) {
                    dismissLoading()
                    val list: List<Boolean?>? = JsonUtils.fromJsonType(
                        response, object : TypeToken<List<Boolean?>>() {
                        }
                    )
                    if (list != null) {
                        // An empty list or a null first element counts as not owned. For example,
                        // [] or [null] give false, and [true] gives true.
                        isOwned = list.firstOrNull() ?: false
                        updateDeleteOption()
                    } else {
                        onError(null)
                    }
                }

                override fun onError(exception: Exception?) {
                    // On failure the delete option is still shown, and isOwned stays false, so a
                    // tap goes to updateItemState.
                    updateDeleteOption()
                    dismissLoading()
                }
            })
        }
    }

    /**
     * Looks up every view in rootView, then applies the config and then the parent-item rules, so
     * the parent rules override the config.
     */
    private fun findViews() {
        coverImage = rootView?.findViewById<ImageView?>(SpotifyViewIds.coverImage)
        titleView = rootView?.findViewById<TextView?>(SpotifyViewIds.titleView)
        subtitleView = rootView?.findViewById<TextView?>(SpotifyViewIds.subtitleView)
        divider = rootView?.findViewById<View?>(SpotifyViewIds.divider)
        infoView = rootView?.findViewById<TextView?>(SpotifyViewIds.infoView)
        copyLinkView = rootView?.findViewById<TextView?>(SpotifyViewIds.copyLinkView)
        showDetailView = rootView?.findViewById<TextView?>(SpotifyViewIds.showDetailView)
        addToQueueView = rootView?.findViewById<TextView?>(SpotifyViewIds.addToQueueView)
        deleteView = rootView?.findViewById<TextView?>(SpotifyViewIds.deleteView)
        radioView = rootView?.findViewById<TextView?>(SpotifyViewIds.radioView)
        playView = rootView?.findViewById<TextView?>(SpotifyViewIds.playView)
        publicView = rootView?.findViewById<TextView?>(SpotifyViewIds.publicView)
        followView = rootView?.findViewById<TextView?>(SpotifyViewIds.followView)
        artistView = rootView?.findViewById<TextView?>(SpotifyViewIds.artistView)
        albumView = rootView?.findViewById<TextView?>(SpotifyViewIds.albumView)
        openDetailView = rootView?.findViewById<TextView?>(SpotifyViewIds.openDetailView)
        closeView = rootView?.findViewById<TextView?>(SpotifyViewIds.closeView)
        // Each config field is assigned directly as a visibility value, so it must hold
        // View.VISIBLE, INVISIBLE or GONE. The play view is hidden whenever a config is given;
        // with no config, the layout's own visibilities stay.
        if (menuConfig != null) {
            copyLinkView?.visibility = menuConfig.paddingTop
            showDetailView?.visibility = menuConfig.paddingBottom
            addToQueueView?.visibility = menuConfig.paddingLeft
            deleteView?.visibility = menuConfig.paddingRight
            radioView?.visibility = menuConfig.marginTop
            playView?.visibility = View.GONE
            publicView?.visibility = menuConfig.marginLeft
            followView?.visibility = menuConfig.marginRight
            artistView?.visibility = menuConfig.itemSpacing
            albumView?.visibility = menuConfig.cornerRadius
            openDetailView?.visibility = menuConfig.elevation
        }
        // Inside the user's own playlist, the copy-link view, whose click calls
        // removeFromPlaylist, is shown even when the config hid it.
        if (playItem != null && (playItem!!.getFatherItem() ?.isMyPlaylist() == true)
        ) {
            copyLinkView?.visibility = View.VISIBLE
        }
        // Under an artist, album or podcast-show parent, the artist, album or show-detail entry is
        // hidden respectively.
        if (playItem != null && (playItem!!.getFatherItem() ?.isArtist() == true)
        ) {
            artistView?.visibility = View.GONE
        }
        if (playItem != null && (playItem!!.getFatherItem() ?.isAlbum() == true)
        ) {
            albumView?.visibility = View.GONE
        }
        if (playItem != null && (playItem!!.getFatherItem() ?.isPodcastShow() == true)
        ) {
            showDetailView?.visibility = View.GONE
        }
    }

    /**
     * The option is always made visible. Only an owned item gets the remove icon and the
     * removeFromLibrary text; others keep the layout's text.
     */
    private fun updateDeleteOption() {
        mainHandler.post(Runnable {
            deleteView?.visibility = View.VISIBLE
            if (isOwned) {
                deleteView?.setCompoundDrawablesWithIntrinsicBounds(
                    AppContext.resources
                        .getDrawable(DrawableRes.removeIcon), null, null, null
                )
                deleteView?.text =
                    AppContext.getSafeString(SpotifyStrings.removeFromLibrary)
            }
        })
    }

    /**
     * The public option is always shown, and its text changes only when isPublic is true;
     * otherwise it keeps the layout's text.
     */
    private fun updatePublicOption() {
        mainHandler.post(Runnable {
            publicView?.visibility = View.VISIBLE
            if (isPublic) {
                publicView?.text = "Make private"
            }
        })
    }

    override fun getLoadingAnchor(): View? {
        return rootView
    }

    /**
     * Dispatches on the clicked view's id. A null view gives a null id, which matches no branch.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == SpotifyViewIds.copyLinkView) {
            showLoading()
            // The parent item's track id is passed along with the item to removeFromPlaylist;
            // without a parent, null is passed.
            val id: kotlin.String? = if ((playItem != null && (playItem!!.getFatherItem() != null))
            ) playItem!!.getFatherItem()!!.getTrackId() else null
            SpotifyService.removeFromPlaylist(
                playItem,
                id,
                object : StringResultCallback {
                        override fun onSuccess(response: String?) {
                            dismissLoading()
                            dismissLater()
                            ToastUtils2.show(
                                AppContext.context,
                                AppContext.getSafeString(SpotifyStrings.operationSucceeded)
                            )
                            // Success posts a type 1 notification carrying the item as JSON.
                            NotificationCenter.getInstance().post(
                                LPMSNotification.builder().setSource("ZentaliaSpotify").setType(1)
                                    .setContent(JsonUtils.toJson(playItem)).build()
                            )
                        }

                        override fun onError(exception: Exception?) {
                            dismissLoading()
                            dismissLater()
                            ToastUtils2.show(
                                AppContext.context,
                                AppContext.getSafeString(SpotifyStrings.operationFailed)
                            )
                        }
                    })
        } else if (id == SpotifyViewIds.showDetailView) {
            // Opens a detail page built from the item's show in place of the hosting fragment,
            // then dismisses the popup. The addToQueue, artist and album branches do the same with
            // the item itself, its artist and its album.
            val showDetaildFragment: FragSpotifyDetail =
                FragSpotifyDetail(playItem ?.getShow())
            FragmentNavigator.replaceFragment(this.fragment, showDetaildFragment, true)
            dismissLater()
        } else if (id == SpotifyViewIds.addToQueueView) {
            val fragment: FragSpotifyDetail = FragSpotifyDetail(playItem)
            FragmentNavigator.replaceFragment(this.fragment, fragment, true)
            dismissLater()
        } else if (id == SpotifyViewIds.deleteView) {
            // Owned items go through confirmDelete and unlikeItem. Others go through
            // updateItemState, whose success posts a type 4 notification with the item.
            if (isOwned) {
                confirmDelete()
            } else {
                showLoading()
                SpotifyService.updateItemState(playItem, object : StringResultCallback {
                    override fun onSuccess(response: String?) {
                        dismissLoading()
                        dismissLater()
                        ToastUtils2.show(
                            AppContext.context,
                            AppContext.getSafeString(SpotifyStrings.removeSucceeded)
                        )
                        NotificationCenter.getInstance().post(
                            LPMSNotification.builder().setSource("ZentaliaSpotify").setType(4)
                                .setContent(JsonUtils.toJson(getPlayItem())).build()
                        )
                    }

                    override fun onError(exception: Exception?) {
                        dismissLoading()
                        dismissLater()
                        ToastUtils2.show(
                            AppContext.context,
                            AppContext.getSafeString(SpotifyStrings.removeFailed)
                        )
                    }
                })
            }
        } else if (id == SpotifyViewIds.radioView) {
            // The dismiss is queued first and PlaylistPopup is shown 500 ms later, so this popup
            // is gone before the next one appears.
            dismissLater()
            mainHandler.postDelayed(Runnable {
                PlaylistPopup.show(this.fragment, playItem)
            }, 500)
        } else if (id == SpotifyViewIds.playView) {
            // Plays only this one item: the list holds just b, and the header title is the
            // parent's track name, or empty without a parent.
            val b : SpotifyPlayItem? = playItem
            if (b != null) {
                val playlist = LPPlayMusicList()
                playlist.setAccount(SpotifyService.getAccount())
                val header = SpotifyHeader()
                header.setHeadTitle(b.getFatherItem()?.getTrackName() ?: "")
                playlist.setHeader(header)
                // The index is -1 when the parent is recently played, else 1 if the new header
                // reports a search result, else the item's position. For example, a non-recent
                // parent, a non-search header and position 4 give 4.
                playlist.setIndex(if (b.getFatherItem() != null && b.getFatherItem()!!.isRecentlyPlayed()) -1 else (if (header.isSearchResult()) 1 else b.getPosition()))
                val itemList = mutableListOf<LPPlayItem?>()
                itemList.add(b)
                val list: List<LPPlayItem?>? = itemList
                playlist.setList(list)
                // Nothing plays when accountService is null. The activity passed is null when
                // there is no fragment.
                AppContext.accountService?.playMusicList(
                    if (this.fragment != null) this.fragment.getActivity() else null,
                    playlist
                )
            }
        } else if (id == SpotifyViewIds.publicView) {
            showLoading()
            if (playItem != null) {
                // The current public flag is copied onto the item before createPlaylist sends it.
                playItem!!.setPublic(isPublic)
            }
            SpotifyService.createPlaylist(
                playItem, object : StringResultCallback {
                        override fun onSuccess(response: String?) {
                            dismissLoading()
                            dismissLater()
                            ToastUtils2.show(
                                AppContext.context,
                                "Successfully"
                            )
                        }

                        override fun onError(exception: Exception?) {
                            dismissLoading()
                            dismissLater()
                            ToastUtils2.show(
                                AppContext.context,
                                "Failed"
                            )
                        }
                    })
        } else if (id == SpotifyViewIds.followView) {
        } else if (id == SpotifyViewIds.artistView) {
            val detailFragment: FragSpotifyDetail = FragSpotifyDetail(playItem ?.getArtist())
            FragmentNavigator.replaceFragment(this.fragment, detailFragment, true)
            dismissLater()
        } else if (id == SpotifyViewIds.albumView) {
            val detailFragment: FragSpotifyDetail = FragSpotifyDetail(playItem ?.getAlbum())
            FragmentNavigator.replaceFragment(this.fragment, detailFragment, true)
            dismissLater()
        } else if (id == SpotifyViewIds.openDetailView) {
        } else if (id == SpotifyViewIds.closeView) {
            dismissLater()
        }
    }

    /**
     * Used by the updateItemState callback to put the item into its notification.
     */
    fun getPlayItem(): SpotifyPlayItem? {
        return playItem
    }

    companion object {
        /**
         * Constructing is enough, because the constructor inflates and shows the popup. With a
         * null or unattached fragment, nothing appears.
         */
        fun show(
            fragment: Fragment?,
            playItem: SpotifyPlayItem?,
            menuConfig: PaddingDimens?,
            callback: SpotifyItemListener?
        ) {
            SpotifyMorePopupWindow(playItem, menuConfig, fragment, callback)
        }
    }
}
