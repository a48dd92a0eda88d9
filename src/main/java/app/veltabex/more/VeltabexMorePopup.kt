/*
 * A full-screen popup offering actions on the first track of a play list: project favorite, like
 * or unlike, delete from an owned playlist, add to playlist, play next, add to queue, and open the
 * artist or album. FACTORY.show sets the header quality and then builds the popup, whose init
 * block inflates, wires and shows it only when the host fragment is added. The fields trackLiked
 * and projectFavorite are filled by lookups after the popup appears, and onClick reads them to
 * choose between adding and removing. Callback results reach the views and dismiss() only through
 * a main-looper handler.
 */
package app.veltabex.more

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
import app.playback.PlaybackManager
import app.veltabex.VeltabexApi
import app.veltabex.VeltabexPlayerConfig
import app.pririlor.VeltabexHelper
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.LoadingPopupWindow
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.utils.glide.ImageLoadConfig
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.galsaza.AudioPro.R
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexPlayItem
import com.galsaza.model.AlbumInfo
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailTracks
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail
import com.galsaza.view.pagesmsccontent.veltabex.playlist.FragAddPlaylist
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper
import app.resources3.ResourceUtils
import p9.ThreadUtils2
import v4.AppContext
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Both arguments may be null. With a null or detached fragment nothing is inflated and the popup
 * is never shown, so every view field stays null.
 */
class VeltabexMorePopup(
        private val playMusicList: LPPlayMusicList?,
        private val fragment: Fragment?
) : LoadingPopupWindow(AppContext.context), View.OnClickListener {

    /**
     * show returns nothing, because constructing the popup is enough to display it.
     */
    companion object FACTORY {
        @JvmStatic
        fun show(playMusicList: LPPlayMusicList?, fragment: Fragment?) {
            // The header gets the quality from VeltabexHelper.getRequestQuality(); if that leaves
            // it null or empty, the config quality's string form is used instead. With no list or
            // no header this step is skipped.
            playMusicList?.header?.let {
                it.setQuality(VeltabexHelper.getRequestQuality())
                if (it.quality.isNullOrEmpty()) {
                    it.setQuality(VeltabexPlayerConfig.getInstance()
                            .getQuality().toString())
                }
            }

            // The instance is not kept; init does all the work, including showAtLocation.
            VeltabexMorePopup(playMusicList,fragment)
        }
    }

    /**
     * Bound to the main looper, so work posted from API callbacks runs on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var contentView: View? = null
    private var wrapperView: View? = null
    private var splitDeviceView: View? = null
    private var coverImage: ImageView? = null
    private var titleText: TextView? = null
    private var subtitleText: TextView? = null
    private var projectFavoriteView: TextView? = null
    private var deleteView: TextView? = null
    private var likeView: TextView? = null
    private var addPlaylistView: TextView? = null
    private var nextToPlayView: TextView? = null
    private var addToQueueView: TextView? = null
    private var goToArtistView: TextView? = null
    private var goToAlbumView: TextView? = null
    private var closeView: TextView? = null
    /**
     * Both stay false until their lookups finish. A tap before then is treated as "not liked" or
     * "not favorite", and the add path runs.
     */
    private var trackLiked = false
    private var projectFavorite: Boolean = false
    private var playItem: LPPlayItem? = null
    /**
     * Set only from a FragVeltabexDetail host; deletePlaylistTrack sends it along with
     * playlistTrackId.
     */
    private var itemId: String? = null
    /**
     * Filled only when the first item is a VeltabexPlayItem, so other item types send null on
     * delete.
     */
    private var playlistTrackId: String? = null

    /**
     * Built by initImageConfig, which init calls before bindPlayItem loads the cover with it.
     */
    private var imageLoadConfig: ImageLoadConfig? = null

    init {
        fragment?.let {
            // Inflating or showing against a fragment that is not added would have no window to
            // anchor to, so the whole setup is skipped.
            if (it.isAdded) {
                contentView = LayoutInflater
                        .from(AppContext.context)
                        .inflate(R.layout.pop_veltabex_more, null)
                // Tablet layouts get extra bottom padding of R.dimen.width_24.
                if (ThreadUtils2.isTabletLayout(fragment.activity)) {
                    contentView?.setPadding(0, 0, 0,
                            AppContext.resources.getDimensionPixelSize(R.dimen.width_24))
                }
                // With no background, MATCH_PARENT size and focus, the popup covers the host
                // window and takes input. Outside touches are off, so only its own controls
                // dismiss it.
                setContentView(contentView)
                setBackgroundDrawable(null)
                setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                setHeight(WindowManager.LayoutParams.MATCH_PARENT)
                isClippingEnabled = false
                isOutsideTouchable = false
                isFocusable = true
                animationStyle = R.style.dlg_favorite_anim_style
                // Order matters: findViews fills the fields that bindClickListeners and
                // bindPlayItem use, and initImageConfig must run before bindPlayItem loads the
                // cover.
                findViews()
                bindClickListeners()
                initImageConfig()
                bindPlayItem()
                // Anchored at the bottom of the fragment's root view with no offset.
                showAtLocation(fragment.view, Gravity.BOTTOM, 0, 0)
            }
        }
    }

    /**
     * All nine controls share this popup as listener, and onClick tells them apart by view id.
     */
    private fun bindClickListeners() {
        deleteView?.setOnClickListener(this)
        projectFavoriteView?.setOnClickListener(this)
        likeView?.setOnClickListener(this)
        addPlaylistView?.setOnClickListener(this)
        nextToPlayView?.setOnClickListener(this)
        addToQueueView?.setOnClickListener(this)
        goToArtistView?.setOnClickListener(this)
        goToAlbumView?.setOnClickListener(this)
        closeView?.setOnClickListener(this)
    }

    private fun bindPlayItem() {
        // Only the first item is used. An empty or null list leaves playItem null, so title, cover
        // and the like lookup are skipped.
        playItem = playMusicList?.list?.firstOrNull()
        // The favorite wrapper shows only when favoriteManager reports itself available.
        wrapperView?.visibility =
                if (AppContext.favoriteManager.isAvailable()) { View.VISIBLE } else { View.GONE }
        loadFavoriteState()
        if (fragment is FragVeltabexDetail) {
            // The playlist id is taken only from a FragVeltabexDetail host. Delete is shown only when
            // that id is non-empty.
            itemId = fragment.getOwnPlaylistId()
            itemId?.let { if (it.isNotEmpty()) {deleteView?.visibility = View.VISIBLE} }
        }
        // Lists with header type 4 offer no playlist, artist or album entries
        if (playMusicList?.header?.getHeadType() == 4) {
            addPlaylistView?.visibility = View.GONE
            goToArtistView?.visibility = View.GONE
            goToAlbumView?.visibility = View.GONE
        } else if (!AppContext.skipVeltabexCheck && PlaybackManager.getInstance().isServiceEnabled("Veltabex")) {
            VeltabexHelper.apply {
                if (isVersion15Supported()) {
                    splitDeviceView?.visibility = View.VISIBLE
                    nextToPlayView?.visibility = View.VISIBLE
                }
                if (isVersion16Supported()) {
                    splitDeviceView?.visibility = View.VISIBLE
                    addToQueueView?.visibility = View.VISIBLE
                }
            }
        }
        playItem?.let {
            if (it is VeltabexPlayItem) {
                playlistTrackId = it.playlistTrackId
                // Items whose real name is NewReleaseDetailTracks hide the album entry.
                if ("NewReleaseDetailTracks" == it.getItemRealName()) {
                    goToAlbumView?.visibility = View.GONE
                }
            }
            titleText?.text = it.trackName
            // An empty or null artist hides the subtitle row instead of showing blank text.
            if (TextUtils.isEmpty(it.trackArtist).not()) {
                subtitleText?.text = it.trackArtist
            } else {
                subtitleText?.visibility = View.GONE
            }
            ImageLoader.loadImage(AppContext.context, coverImage, it.trackImage, imageLoadConfig, null)

            // The loading overlay covers the like lookup. Both callbacks clear it and post the
            // like update. On error trackLiked stays false, so the "add to favorites" state shows.
            showLoading()
            VeltabexApi.checkTrackLiked("track", playItem?.trackId, object: VeltabexApi.LikeCallback {
                override fun onResult(arg: Boolean) {
                    dismissLoading()
                    trackLiked = arg
                    postLikeUpdate()
                }

                override fun onError(e: Exception) {
                    dismissLoading()
                    postLikeUpdate()
                }

            })
        }
    }

    private fun initImageConfig() {
        imageLoadConfig = ImageLoadConfig.builder(ImageLoader.defaultConfig)
                .skipMemoryCache(false)
                .crossFade(true)
                .placeholder(R.mipmap.play_cover)
                .error(R.mipmap.play_cover).diskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build()
    }

    private fun findViews() {
        coverImage = contentView?.findViewById(R.id.veltabex_more_cover)
        titleText = contentView?.findViewById(R.id.veltabex_more_title)
        subtitleText = contentView?.findViewById(R.id.veltabex_more_subtitle)
        wrapperView = contentView?.findViewById(R.id.lpms_veltabex_wrapper)
        projectFavoriteView = contentView?.findViewById(R.id.veltabex_more_add_to_project_favorite)
        deleteView = contentView?.findViewById(R.id.veltabex_more_delete)
        likeView = contentView?.findViewById(R.id.veltabex_more_like)
        addPlaylistView = contentView?.findViewById(R.id.veltabex_more_add_playlist)
        goToArtistView = contentView?.findViewById(R.id.veltabex_more_go_to_artist)
        goToAlbumView = contentView?.findViewById(R.id.veltabex_more_go_to_album)
        splitDeviceView = contentView?.findViewById(R.id.veltabex_split_device)
        nextToPlayView = contentView?.findViewById(R.id.veltabex_more_next_to_play)
        addToQueueView = contentView?.findViewById(R.id.veltabex_more_add_to_queue)
        closeView = contentView?.findViewById(R.id.veltabex_more_close)

        deleteView?.text = ResourceUtils.getString("veltabex_Delete")
        likeView?.setText(AppContext.getString(R.string.lpms_add_to_favorites))
        addPlaylistView?.setText(AppContext.getString(R.string.lpms_add_to_playlist))
        goToArtistView?.setText(AppContext.getString(R.string.lpms_view_artist))
        goToAlbumView?.setText(AppContext.getString(R.string.lpms_view_album))
        nextToPlayView?.setText(AppContext.getString(R.string.lpms_play_next))
        addToQueueView?.setText(AppContext.getString(R.string.lpms_play_last))
        closeView?.text = ResourceUtils.getString("playview_Cancel")
    }

    /**
     * The project-favorite lookup is skipped when accountService is null. Otherwise it runs
     * through ThreadUtils2.execute.
     */
    private fun loadFavoriteState() {
        if (AppContext.accountService != null) {
            ThreadUtils2.execute {
                applyFavoriteState()
            }
        }
    }

    /**
     * The view changes only when the list is a favorite: liked icon plus the unfavorite label.
     * Otherwise the layout's default look remains.
     */
    private fun applyFavoriteState() {
        projectFavorite = AppContext.favoriteManager.isFavorite(playMusicList)
        if (projectFavorite) {
            projectFavoriteView?.setCompoundDrawablesWithIntrinsicBounds(
                AppContext.resources.getDrawable(R.drawable.lpms_icon_liked), null, null, null
            )
            projectFavoriteView?.setText(AppContext.getString(R.string.lpms_more_project_unfavorite))
        }
    }

    /**
     * Callbacks may arrive off the UI thread, so the view change is posted to the handler.
     */
    private fun postLikeUpdate() {
        handler.post {
            applyLikeState()
        }
    }

    /**
     * likeView becomes visible only here, once the lookup has ended either way. The liked icon and
     * the "delete from favorites" text appear only when trackLiked is true.
     */
    private fun applyLikeState() {
        likeView?.visibility = View.VISIBLE
        if (trackLiked) {
            likeView?.setCompoundDrawablesWithIntrinsicBounds(
                AppContext.resources.getDrawable(R.drawable.lpms_icon_liked), null, null, null
            )
            likeView?.text = ResourceUtils.getString("veltabex_Delete_from_Favorites")
        }
    }

    /**
     * Dismissal is queued on the main looper, so it runs after messages already posted, such as a
     * pending like update.
     */
    private fun postDismiss() {
        handler.post {
            dismissOnUi()
        }
    }

    private fun dismissOnUi() {
        dismiss()
    }

    /**
     * Gives the loading overlay the inflated content as its anchor; this is null when the popup
     * was never set up.
     */
    override fun getLoadingAnchor(): View? {
        return contentView
    }

    /**
     * A null view gives a null id, so no branch matches and the popup stays open.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when {
            id == R.id.veltabex_more_add_to_project_favorite -> {
                // projectFavorite, from the lookup, picks remove or add. The popup closes either
                // way without waiting for a result.
                if (projectFavorite) {
                    AppContext.favoriteManager.removeFavorite(playMusicList)
                } else {
                    AppContext.favoriteManager.addFavorite(playMusicList)
                }
                postDismiss()
            }
            id == R.id.veltabex_more_delete -> {
                // The call sends the host playlist id and the item's playlist track id. On success
                // a FragVeltabexDetail host is told to update its adapter with the item's
                // trackSize. Both outcomes close the popup.
                showLoading()
                VeltabexApi.deletePlaylistTrack(itemId, playlistTrackId, object: VeltabexApi.ApiCallback {

                    override fun onSuccess(result: MutableList<Any?>?) {
                        dismissLoading()
                        playItem?.let {
                            val position = it.trackSize
                            if (fragment is FragVeltabexDetail) {
                                fragment.updateAdapterItem(position)
                            }
                        }
                        postDismiss()
                    }

                    override fun onError(e: Throwable?, code: Int) {
                        dismissLoading()
                        postDismiss()
                    }

                })
            }
            id == R.id.veltabex_more_like -> {
                showLoading()
                // trackLiked from the earlier lookup picks remove or add, both keyed by
                // "track_ids". Only the add path shows toasts.
                if (trackLiked) {
                    VeltabexApi.removeFavoriteTrack(
                        "track_ids",
                        playItem?.trackId,
                        object: VeltabexApi.ApiCallback{
                        override fun onSuccess(result: MutableList<Any?>?) {
                            dismissLoading()
                            postDismiss()
                        }

                        override fun onError(e: Throwable?, code: Int) {
                            dismissLoading()
                            postDismiss()
                        }

                    })
                } else {
                    VeltabexApi.addFavoriteTrack("track_ids",
                        playItem?.trackId,
                        object: VeltabexApi.ApiCallback{
                        override fun onSuccess(result: MutableList<Any?>?) {
                            ToastUtils2.show(AppContext.context,
                                "${playItem?.trackName} ${ResourceUtils.getString("veltabex_added_to_favorites")}")
                            dismissLoading()
                            postDismiss()
                        }

                        override fun onError(e: Throwable?, code: Int) {
                            ToastUtils2.show(AppContext.context,
                                "${playItem?.trackName} ${ResourceUtils.getString("veltabex_Added_failed").lowercase(Locale.getDefault())}")
                            dismissLoading()
                            postDismiss()
                        }

                    })
                }
            }
            id == R.id.veltabex_more_add_playlist -> {
                // The track is wrapped both as a release item, used as the album, and as a single
                // selected NewReleaseDetailTracks. FragAddPlaylist receives source type 2 before
                // navigation.
                val veltabexNewReleasesItem = VeltabexNewReleasesItem().apply {
                    artist_name = playItem?.trackArtist
                    title = playItem?.trackName
                    this.id = playItem?.trackId
                }
                val detailTracks: AlbumInfo = NewReleaseDetailTracks().apply {
                    this.id = playItem?.trackId
                    title = playItem?.trackName
                }

                val frag = FragAddPlaylist().apply {
                    setAlbum(veltabexNewReleasesItem)
                    setSourceType(2)
                    setSelectedItems(listOf(detailTracks))
                }

                var wakeFrag = WeakReference(frag)
                FragmentNavigator.replaceFragment(fragment, wakeFrag.get(), true)

                postDismiss()
            }
            id == R.id.veltabex_more_next_to_play -> {
                // With no accountService nothing is queued, but the popup still closes. The same
                // holds for add to queue.
                AppContext.accountService?.playNext(fragment?.activity, playMusicList)
                postDismiss()
            }
            id == R.id.veltabex_more_add_to_queue -> {
                AppContext.accountService?.addToQueue(fragment?.activity, playMusicList)
                postDismiss()
            }
            id == R.id.veltabex_more_go_to_artist -> {
                // Only the artist name and id are filled in, then
                // VeltabexPlayHelper.openNewRelease receives that item.
                val veltabexNewReleasesItem = VeltabexNewReleasesItem().apply {
                    artist_name = playItem?.trackArtist
                    artist_id = playItem?.artistId
                }
                VeltabexPlayHelper.openNewRelease(fragment, veltabexNewReleasesItem)
                postDismiss()
            }
            id == R.id.veltabex_more_go_to_album -> {
                // The album detail page gets an item with itemType 2, the album id and album name,
                // and the track image as its large image.
                var veltabexFrag = FragVeltabexDetail().apply {

                    val veltabexNewReleasesItem = VeltabexNewReleasesItem().apply {
                        title = playItem?.albumName
                        artist_name = playItem?.trackArtist
                        artist_id = playItem?.artistId
                        this.id = playItem?.albumId
                        image_large = playItem?.trackImage
                        itemType = 2
                    }

                    setCurrentItem(veltabexNewReleasesItem)
                }

                // this.fragment is the host. Plain fragment here would resolve to the
                // FragVeltabexDetail being built.
                FragmentNavigator.replaceFragment(this.fragment, veltabexFrag, true)
                postDismiss()
            }
            id == R.id.veltabex_more_close -> {
                // Cancel only dismisses, using the same posted path as every other action.
                postDismiss()
            }
        }
    }
}
