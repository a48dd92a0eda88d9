/*
 * Shows a full-screen popup of actions for the first item of a music list, built and displayed by
 * its own constructor. Construction calls findViews, setClickListeners and updateViews in that
 * order. updateViews chooses station or track mode from the list header, fills the cover and
 * texts, and starts lookups whose callbacks set isFavorite and isInMyMusic and post button
 * refreshes. onClick reads those flags to choose between add and remove calls on RhapsodyService,
 * the favorite manager or fragment navigation. Each handled button then posts dismiss through the
 * shared main-looper handler, straight away or once the service callback fires.
 */
package torraria.more

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.LoadingPopupWindow
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.galsaza.AudioPro.R
import com.galsaza.action.lpmsdblib.bean.torraria.TorrariaPlayItem
import com.galsaza.model.rhapsody.Station
import com.galsaza.model.rhapsody.Tracks
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyAlbumDetail
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyMyPlaylists
import com.galsaza.view.pagesmsccontent.search.utils.SearchSourceConfig

import app.net.retry.ResponseCallback

import app.callback7.BooleanCallback

import app.rhapsody.ListCallback
import app.rhapsody.RhapsodyService

import v4.AppContext

import app.resources3.ResourceUtils

import p9.ThreadUtils2

/**
 * All work happens in init, so constructing an instance shows it. When fragment is null or not
 * added, nothing is inflated or shown, and every view field stays null.
 */
class TorrariaMorePopup(private val musicList: LPPlayMusicList?, private val fragment: Fragment?) :
    LoadingPopupWindow(AppContext.context),
    View.OnClickListener {

    private var contentView: View? = null
    /**
     * Bound to the main looper, so refreshes and dismiss posted from service callbacks run on the
     * main thread whichever thread delivers the callback.
     */
    private var handler = Handler(Looper.getMainLooper())

    /**
     * content
     */
    private var cover: ImageView? = null
    private var title: TextView? = null
    private var subtitle: TextView? = null

    /*wrapper*/
    private var wrapper: View? = null
    private var addToProjectFavorite: TextView? = null

    /*split device*/
    private var splitDevice: View? = null
    private var like: TextView? = null

    /**
     * context menu options
     */
    private var addPlaylist: TextView? = null

    /*Track*/
    private var playNext: TextView? = null
    private var play: TextView? = null
    private var addToMyMusic: TextView? = null

    /*Album*/
    private var goToAlbum: TextView? = null
    private var close: TextView? = null

    /**
     * Filled from playItem in updateViews. If the list is empty or the item has no id, it stays
     * empty and is passed as is to every service call.
     */
    private var trackId: String = ""
    /**
     * Set from the fetchTorrariaItem result. It decides whether tapping like calls the unlike path
     * or addTracksToFavorites.
     */
    private var isFavorite: Boolean = false
    /**
     * Set from the station library scan or from isFavoriteTrack. It picks the remove or add branch
     * for the my-music button.
     */
    private var isInMyMusic: Boolean = false
    /**
     * Written only by refreshProjectFavoriteButton. It stays false when that refresh never runs,
     * so the button then always adds.
     */
    private var isProjectFavorite: Boolean = false
    private var playItem: TorrariaPlayItem? = null

    /**
     * The order matters: views must be found before listeners are attached and before updateViews
     * writes to them, and the window is shown last, with its contents already set.
     */
    init {
        if (fragment != null && fragment.isAdded) {
            contentView = LayoutInflater.from(AppContext.context).inflate(R.layout.pop_torraria_more, null)
            // On tablets, bottom padding of width_24 keeps the actions off the bottom edge.
            if (ThreadUtils2.isTablet(fragment.activity)) {
                contentView?.setPadding(0, 0, 0, AppContext.resources.getDimensionPixelSize(R.dimen.width_24))
            }

            // set width and height
            contentView?.let { contentView ->
                /* Set the View for popupWindow */
                setContentView(contentView)
                /* Set background for popupWindow */
                setBackgroundDrawable(null)
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                // With clipping disabled and MATCH_PARENT sizes, the popup may extend past the
                // screen bounds. Being focusable lets it take key events such as back.
                isClippingEnabled = false
                isOutsideTouchable = false
                isFocusable = true
                animationStyle = R.style.dlg_favorite_anim_style
            }
            findViews()
            setClickListeners()
            updateViews()
            // Anchored to the fragment's root view with bottom gravity and zero offsets.
            showAtLocation(fragment.view, Gravity.BOTTOM, 0, 0)
        }
    }

    companion object {
        @JvmStatic
        fun showMore(list: LPPlayMusicList?, fragment: Fragment?) {
            TorrariaMorePopup(list, fragment)
        }

        /**
         * Only switches the button to its "remove" icon and text when isFavorite is true.
         * Otherwise the "add" text set in updateViews remains.
         */
        private fun refreshLikeButton(popup: TorrariaMorePopup) {
            popup.like?.visibility = View.VISIBLE
            if (popup.isFavorite) {
                popup.like?.setCompoundDrawablesWithIntrinsicBounds(AppContext.resources.getDrawable(R.drawable.lpms_icon_liked), null, null, null)
                popup.like?.text = ResourceUtils.getString("torraria_Remove_from_Favorites")
            }
        }

        /**
         * When isInMyMusic is true, shows the liked icon with a remove label chosen by mode:
         * Stations for a station, My Music for a track.
         */
        private fun refreshMyMusicButton(popup: TorrariaMorePopup) {
            popup.addToMyMusic?.visibility = View.VISIBLE
            if (popup.isInMyMusic) {
                popup.addToMyMusic?.setCompoundDrawablesWithIntrinsicBounds(AppContext.resources.getDrawable(R.drawable.lpms_icon_liked), null, null, null)
                popup.addToMyMusic?.text =
                    ResourceUtils.getString(if (popup.isStation()) "torraria_Remove_from_My_Stations" else "torraria_Remove_from_My_Music")
            }
        }

        /**
         * Re-reads the favorite manager for the whole musicList rather than the single item, and
         * caches the answer for onClick.
         */
        private fun refreshProjectFavoriteButton(popup: TorrariaMorePopup) {
            popup.isProjectFavorite = AppContext.favoriteManager.isFavorite(popup.musicList)
            if (popup.isProjectFavorite) {
                popup.addToProjectFavorite?.setCompoundDrawablesWithIntrinsicBounds(AppContext.resources.getDrawable(R.drawable.lpms_icon_liked), null, null, null)
                popup.addToProjectFavorite?.text = AppContext.getString(R.string.lpms_more_project_unfavorite)
            }
        }
    }

    /**
     * Looks up views by id in contentView. If contentView is null, every field stays null and
     * later calls are skipped through the safe calls.
     */
    private fun findViews() {
        cover = contentView?.findViewById(R.id.torraria_more_cover)
        title = contentView?.findViewById(R.id.torraria_more_title)
        subtitle = contentView?.findViewById(R.id.torraria_more_subtitle)

        wrapper = contentView?.findViewById(R.id.lpms_torraria_wrapper)
        addToProjectFavorite = contentView?.findViewById(R.id.torraria_more_add_to_project_favorite)
        like = contentView?.findViewById(R.id.torraria_more_like)
        addPlaylist = contentView?.findViewById(R.id.torraria_more_add_playlist)
        addToMyMusic = contentView?.findViewById(R.id.torraria_more_add_to_my_music)
        goToAlbum = contentView?.findViewById(R.id.torraria_more_go_to_album)
        splitDevice = contentView?.findViewById(R.id.torraria_split_device)
        play = contentView?.findViewById(R.id.torraria_more_play)
        playNext = contentView?.findViewById(R.id.torraria_more_play_next)
        close = contentView?.findViewById(R.id.torraria_more_close)
    }

    /**
     * One listener, this popup, serves every button; onClick tells them apart by view id.
     */
    private fun setClickListeners() {
        addToProjectFavorite?.setOnClickListener(this)
        like?.setOnClickListener(this)
        addPlaylist?.setOnClickListener(this)
        addToMyMusic?.setOnClickListener(this)
        play?.setOnClickListener(this)
        playNext?.setOnClickListener(this)
        goToAlbum?.setOnClickListener(this)
        close?.setOnClickListener(this)
    }

    /**
     * Only runs the project-favorite refresh when accountService exists, passing it to
     * ThreadUtils2.runOnMainThread.
     */
    private fun loadProjectFavoriteState() {
        if (AppContext.accountService != null) {
            ThreadUtils2.runOnMainThread {
                refreshProjectFavoriteButton(this)
            }
        }
    }

    /**
     * Sets up the views for station or track mode, then starts the state lookups for the first
     * list item. Mode comes from isStation, and wrapper visibility comes from
     * favoriteManager.isAvailable.
     */
    private fun updateViews() {
        //handle wrapper
        playItem = musicList?.list?.firstOrNull() as TorrariaPlayItem?
        wrapper?.visibility = if (AppContext.favoriteManager.isAvailable()) View.VISIBLE else View.GONE
        // Station mode hides the track-only actions and relabels the my-music button for stations.
        loadProjectFavoriteState()
        if (isStation()) {
            /*Station*/
            //hide items
            addPlaylist?.visibility = View.GONE
            like?.visibility = View.GONE
            goToAlbum?.visibility = View.GONE
            splitDevice?.visibility = View.GONE
            //hide Play item
            play?.visibility = View.GONE
            addToMyMusic?.text = ResourceUtils.getString("torraria_Add_to_My_Stations")

        } else {
            /*track*/
            addPlaylist?.text = ResourceUtils.getString("torraria_Add_to_Playlist")
            like?.text = ResourceUtils.getString("torraria_Add_to_Favorites")
            goToAlbum?.text = ResourceUtils.getString("torraria_View_Album")
            playNext?.text = AppContext.getString(R.string.lpms_play_next)
            play?.text = ResourceUtils.getString("torraria_Play_Track_Radio")
            addToMyMusic?.text = ResourceUtils.getString("torraria_Add_to_My_Music")
            // playNext is only made visible when the account service reports ready; otherwise it
            // keeps its layout visibility.
            if (AppContext.accountService?.isReady == true) {
                playNext?.visibility = View.VISIBLE
            }
        }
        close?.text = ResourceUtils.getString("playview_Cancel")

        // With no first item, none of the texts, the cover or the lookups below are set up, and
        // trackId stays empty.
        playItem?.let {
            trackId = it.trackId.orEmpty()
            title?.text = it.trackName

            // An empty or null artist hides the subtitle row instead of showing a blank line.
            if (TextUtils.isEmpty(it.trackArtist)) {
                subtitle?.visibility = View.GONE
            } else {
                subtitle?.text = it.trackArtist
            }

            // If the image fails to load, the icon mapped to the header type is shown, from
            // getHeaderIconRes.
            Glide.with(AppContext.context)
                .load(it.trackImage)
                .error(getHeaderIconRes())
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(cover)

            // A single loading indicator covers this lookup. Each callback below dismisses it on
            // both success and failure.
            showLoading()
            if (isStation()) {
                // Station mode fetches every station in the library and scans for one whose id
                // equals trackId.
                RhapsodyService.getAllStationsInLibrary(
                    "",
                    object : ListCallback<Station> {
                        override fun onSuccess(contents: MutableList<Station>?) {
                            dismissLoading()
                            // Tracks whether a match was found; a miss falls through to the
                            // failure path.
                            var result = false
                            contents?.forEach { station ->
                                if (station?.id == trackId) {
                                    //是否在my stations
                                    result = true
                                    isInMyMusic = true
                                    scheduleMyMusicRefresh()
                                    // This return leaves onSuccess from inside the inline forEach,
                                    // so the scan stops at the first match.
                                    return
                                }
                            }
                            if (!result) {
                                // Reusing onFailure gives a miss the same handling as an error:
                                // loading dismissed and a refresh posted with isInMyMusic still
                                // false.
                                onFailure(Exception("error"))
                            }

                        }

                        override fun onFailure(e: Throwable?) {
                            dismissLoading()
                            scheduleMyMusicRefresh()
                        }

                    },
                    false
                )
            } else {

                /*检查是否已Favorite*/
                RhapsodyService.fetchTorrariaItem(
                    "",
                    trackId,
                    object : BooleanCallback {
                        // Result of the fetchTorrariaItem lookup for trackId. It stores the liked
                        // state and posts the like-button refresh. An error posts the refresh with
                        // isFavorite unchanged, so the button keeps its add label.
                        override fun onResult(isLiked: Boolean) {
                            dismissLoading()
                            isFavorite = isLiked
                            scheduleLikeRefresh()
                        }

                        override fun onError(exception: Exception) {
                            dismissLoading()
                            scheduleLikeRefresh()
                        }
                    }
                )

                // In track mode, my-music state is read directly from isFavoriteTrack, and its
                // refresh is posted right away, apart from the async like lookup.
                isInMyMusic = RhapsodyService.isFavoriteTrack(trackId)
                scheduleMyMusicRefresh()
            }

        }
    }

    /**
     * Dispatches on the clicked view id. An id not listed here does nothing and leaves the popup
     * open.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            /*通用*/
            R.id.torraria_more_add_to_project_favorite -> {
                // Toggles by the cached isProjectFavorite. It then dismisses without waiting,
                // because the favorite manager calls take no callback.
                if (isProjectFavorite) {
                    AppContext.favoriteManager.removeFavorite(musicList)
                } else {
                    AppContext.favoriteManager.addFavorite(musicList)
                }
                scheduleDismiss()
            }
            /*track相关项*/
            R.id.torraria_more_like -> {
                // The branch follows isFavorite as found at open time. Both branches dismiss
                // loading and the popup in success and failure alike.
                showLoading()
                if (isFavorite) {
                    //do unlike
                    RhapsodyService.fetchArtistDetail(
                        "",
                        trackId,
                        object : ResponseCallback() {
                            override fun onFailure(e: Exception) {
                                dismissLoading()
                                scheduleDismiss()
                            }

                            override fun onSuccess(response: Any) {
                                dismissLoading()
                                scheduleDismiss()
                            }
                        }
                    )
                } else {
                    RhapsodyService.addTracksToFavorites(
                        "",
                        AppContext.context,
                        trackId,
                        object : ResponseCallback() {
                            override fun onFailure(e: Exception) {
                                // Only this add path calls the ResponseCallback super methods
                                // before its own handling.
                                super.onFailure(e)
                                dismissLoading()
                                scheduleDismiss()
                            }

                            override fun onSuccess(response: Any) {
                                super.onSuccess(response)
                                dismissLoading()
                                scheduleDismiss()
                            }
                        }
                    )
                }

            }
            // Opens the playlist picker with the first item converted to Tracks, which
            // getFirstTracks may return as null.
            R.id.torraria_more_add_playlist -> {
                val df = FragRhapsodyMyPlaylists()
                df.setAddMode(1, getFirstTracks(), null)
                FragmentNavigator.replaceFragment(fragment, df, true)
                scheduleDismiss()
            }
            // Chooses among four service calls. Example: a track with isInMyMusic false goes to
            // addFavoriteTrack, while a station with isInMyMusic true goes to deleteFavoriteTrack.
            R.id.torraria_more_add_to_my_music -> {
                showLoading()
                if (isStation()) {
                    if (isInMyMusic) {
                        // The station remove path calls deleteFavoriteTrack with the station id
                        // held in trackId.
                        RhapsodyService.deleteFavoriteTrack(
                            "",
                            trackId,
                            object : ResponseCallback() {
                                override fun onFailure(e: Exception) {
                                    dismissLoading()
                                    scheduleDismiss()
                                }

                                override fun onSuccess(response: Any) {
                                    dismissLoading()
                                    scheduleDismiss()
                                }
                            }
                        )
                    } else {
                        // The station add path calls addFavoriteAlbum with trackId.
                        RhapsodyService.addFavoriteAlbum(
                            "",
                            trackId,
                            object : ResponseCallback() {
                                override fun onFailure(e: Exception) {
                                    dismissLoading()
                                    scheduleDismiss()
                                }

                                override fun onSuccess(response: Any) {
                                    dismissLoading()
                                    scheduleDismiss()
                                }
                            }
                        )
                    }
                } else {
                    if (isInMyMusic) {
                        RhapsodyService.removeFavoriteTrack(
                            "",
                            trackId,
                            object : ResponseCallback() {
                                override fun onFailure(e: Exception) {
                                    dismissLoading()
                                    scheduleDismiss()
                                }

                                override fun onSuccess(response: Any) {
                                    dismissLoading()
                                    // After a removal, the favorite track list is fetched again
                                    // with a null callback, so nothing here waits for or reads its
                                    // result.
                                    RhapsodyService.getFavoriteTracks(
                                        "",
                                        999,
                                        0,
                                        null,
                                        false
                                    )
                                    scheduleDismiss()
                                }
                            }
                        )
                    } else {
                        RhapsodyService.addFavoriteTrack(
                            "",
                            trackId,
                            object : ResponseCallback() {
                                override fun onFailure(e: Exception) {
                                    dismissLoading()
                                    scheduleDismiss()
                                }

                                override fun onSuccess(response: Any) {
                                    // After a successful add, the favorites are reloaded the same
                                    // way, then a toast pairs the first item's name with the
                                    // added-to-library text.
                                    RhapsodyService.getFavoriteTracks(
                                        "",
                                        999,
                                        0,
                                        null,
                                        false
                                    )
                                    ToastUtils2.show(
                                        AppContext.context,
                                        "${musicList?.list?.firstOrNull()?.trackName} ${ResourceUtils.getString(
                                            "torraria_added_to_library"
                                        )}"
                                    )
                                    dismissLoading()
                                    scheduleDismiss()
                                }
                            }

                        )
                    }
                }
            }
            /*track with Metadata相关项*/
            R.id.torraria_more_go_to_album -> {
                // Passes the album of the converted first track; that album is null when
                // getFirstTracks returns null.
                val frag = FragRhapsodyAlbumDetail()
                frag.setAlbum(getFirstTracks()?.album)
                FragmentNavigator.replaceFragment(fragment, frag, true)
                scheduleDismiss()
            }
            // With no header, nothing is played, but the popup still closes.
            R.id.torraria_more_play -> {
                musicList?.let {
                    val header = it.header
                    if (header != null) {
                        // A JSON round trip copies the header, and the original header is used if
                        // parsing returns null. Setting headType to 4 and writing it back into
                        // musicList changes the caller's list, and isStation then reads true for
                        // it.
                        val realHeader = JsonUtils.fromJson(
                            JsonUtils.toJson(header),
                            LPPlayHeader::class.java
                        )

                        val tempHeader = realHeader ?: header
                        tempHeader.headType = 4
                        musicList.header = tempHeader
                        // Starts the list at the item whose id is trackId.
                        AppContext.accountService.playMusicList(
                            fragment?.activity,
                            musicList,
                            trackId
                        )
                    }
                }
                scheduleDismiss()
            }
            R.id.torraria_more_play_next -> {
                // Queues the whole musicList as next, not only the first item.
                AppContext.accountService?.playNext(fragment?.activity, musicList)
                scheduleDismiss()
            }
            R.id.torraria_more_close -> {
                scheduleDismiss()
            }
        }
    }


    /**
     * Looks up the icon by header type. A missing header, a null type or an unmapped type falls
     * back to lpms_song_default.
     */
    private fun getHeaderIconRes(): Int {
        val map = SearchSourceConfig.getContentIcons()
        return map.get(musicList?.header?.headType) ?: R.mipmap.lpms_song_default
    }

    /**
     * A null list or null header counts as not a station.
     */
    private fun isStation(): Boolean {
        return musicList?.header?.headType == 4
    }

    /**
     * This returns null when the list is empty, the first item is not a TorrariaPlayItem, or its
     * converted item is not a Tracks.
     */
    private fun getFirstTracks(): Tracks? {
        val tracks = musicList?.list?.firstOrNull()
        return (tracks as? TorrariaPlayItem)?.convertToRealItem() as? Tracks
    }

    /**
     * Returned as the anchor for the loading indicator from LoadingPopupWindow. It is null when
     * the popup was never inflated.
     */
    override fun getLoadingAnchor(): View? {
        return contentView
    }

    /**
     * Posting defers the refresh to the main-looper handler, after the flag has already been set.
     */
    private fun scheduleMyMusicRefresh() {
        handler.post { refreshMyMusicButton(this) }
    }

    /**
     * Posted the same way, so the like button is updated on the main thread after isFavorite is
     * set.
     */
    private fun scheduleLikeRefresh() {
        handler.post { refreshLikeButton(this) }
    }

    /**
     * Every action closes the popup through this post instead of calling dismiss directly from a
     * callback.
     */
    private fun scheduleDismiss() {
        handler.post { dismiss() }
    }
}
