/*
 * Shows a full-screen, bottom-anchored action sheet for the first track of a play list, with local
 * favorite, remote like, add-to-playlist, artist, album, play-next and cancel actions. The
 * constructor does all the work: the init block inflates the views, wires the clicks, sets up
 * cover loading, fills the views and then shows the popup. Track details arrive in two stages,
 * first a provisional entry converted from the item and then a fetched entry, and both stages end
 * by posting applyEntryToViews to the main looper. The action URLs found there are kept in fields
 * that onClick later sends or hands to other fragments, and every action ends by posting
 * dismissal.
 */
package app.deezer.popup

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
import account.DeezerApi
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.LoadingPopupWindow
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.utils.glide.ImageLoadConfig
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.galsaza.AudioPro.R
import com.galsaza.action.lpmsdblib.bean.deezer.DeezerPlayItem
import com.galsaza.model.deezer.DeezerEntry
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerAddToPlaylist
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerAlbumDetail
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerArtistDetail
import p9.ThreadUtils2
import v4.AppContext

/**
 * The constructor both builds and shows the popup. When fragment is null or not added, nothing is
 * inflated, every view field stays null and nothing is shown.
 */
class DeezerMorePopup(
    private val playMusicList: LPPlayMusicList?,
    private val fragment: Fragment?
) : LoadingPopupWindow(AppContext.context), View.OnClickListener {

    private var contentView: View? = null

    private var coverImage: ImageView? = null
    private var titleText: TextView? = null
    private var subtitleText: TextView? = null
    private var wrapperView: View? = null
    private var favoriteButton: TextView? = null
    private var likeButton: TextView? = null
    private var addPlaylistButton: TextView? = null
    private var artistButton: TextView? = null
    private var albumButton: TextView? = null
    private var splitDeviceView: View? = null
    private var playNextButton: TextView? = null
    private var closeButton: TextView? = null
    /**
     * Local project favorite state. applyFavoriteState reads it, and onClick uses it to choose
     * between remove and add. It stays false when no account service exists.
     */
    private var isFavorite = false

    /**
     * Set once a favorite.remove action is seen and never cleared. It only switches the like
     * button to its remove look.
     */
    private var liked = false
    private var entryInfo: DeezerEntry? = null
    private var coverLoadConfig: ImageLoadConfig? = null
    /**
     * Both URLs stay empty until applyEntryToViews finds matching actions. onClick then sends
     * likeUrl and forwards playlistUrl as is.
     */
    private var likeUrl = ""
    private var playlistUrl = ""
    /**
     * Posts view updates and dismissal onto the main thread, whatever thread a fetch callback
     * arrives on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        if (fragment != null && fragment.isAdded) {
            contentView = LayoutInflater.from(AppContext.context)
                .inflate(R.layout.pop_deezer_more, null)
            // Tablets get extra bottom padding on the content view.
            if (ThreadUtils2.isTablet(fragment.activity)) {
                contentView?.setPadding(0, 0, 0, AppContext.resources.getDimensionPixelSize(R.dimen.width_24))
            }
            setContentView(contentView)
            setBackgroundDrawable(null)
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
            isClippingEnabled = false
            isOutsideTouchable = false
            isFocusable = true

            animationStyle = R.style.dlg_favorite_anim_style

            // The order matters. Views must be found before listeners are bound and before
            // bindEntryData writes to them. coverLoadConfig must also be built before
            // bindEntryData passes it to the image loader.
            findViews()
            bindClickListeners()
            buildCoverOptions()
            bindEntryData()

            // Shown at the bottom of the fragment's root view with zero offset. Because width and
            // height are MATCH_PARENT, it covers that window.
            showAtLocation(fragment.view, Gravity.BOTTOM, 0, 0)
        }
    }

    private fun bindClickListeners() {
        favoriteButton?.setOnClickListener(this)
        likeButton?.setOnClickListener(this)
        addPlaylistButton?.setOnClickListener(this)
        playNextButton?.setOnClickListener(this)
        artistButton?.setOnClickListener(this)
        albumButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
    }

    private fun bindEntryData() {
        val loggedIn = AppContext.isLoggedIn
        wrapperView?.visibility = if (loggedIn) View.VISIBLE else View.GONE
        loadFavoriteState()

        // Header type 4 hides the playlist, artist and album buttons up front. applyEntryToViews
        // only ever hides these buttons, so they stay hidden. Play next is shown only for other
        // headers, and only when a device is connected.
        val hasMediaFooter = playMusicList?.header?.headType == 4
        if (hasMediaFooter) {
            addPlaylistButton?.visibility = View.GONE
            artistButton?.visibility = View.GONE
            albumButton?.visibility = View.GONE
        } else {
            if (AppContext.accountService?.isDeviceConnected == true) {
                splitDeviceView?.visibility = View.VISIBLE
                playNextButton?.visibility = View.VISIBLE
            }
        }

        playMusicList?.list?.let { list ->
            val listBean = list.firstOrNull()
            listBean?.let {
                // A DeezerPlayItem gives a provisional entry, which stays in use if the fetch
                // below fails or returns null.
                if (listBean is DeezerPlayItem) entryInfo = listBean.covert2DeezerEntry()
                titleText?.text = it.trackName
                if (TextUtils.isEmpty(listBean.trackArtist)) {
                    subtitleText?.visibility = View.GONE
                } else {
                    subtitleText?.text = listBean.trackArtist
                }
                ImageLoader.load(
                    AppContext.context,
                    coverImage,
                    listBean.trackImage,
                    coverLoadConfig,

                    null,
                )

                // 初始化歌曲信息
                showLoading()
                // Both callbacks post applyEntryToViews rather than calling it, so the views are
                // updated on the main thread.
                DeezerApi.fetchEntry(it.trackUrl, object : DeezerApi.ResultCallback<DeezerEntry> {
                    override fun onFailure(throwable: Throwable?) {
                        dismissLoading()
                        applyEntryAsync()
                    }

                    override fun onSuccess(entry: DeezerEntry?) {
                        dismissLoading()
                        if (entry != null) {
                            entryInfo = entry
                        }
                        applyEntryAsync()
                    }
                })
            }
        }
    }

    private fun buildCoverOptions() {
        val coverPlaceholder = R.mipmap.play_cover
        // The same drawable serves as placeholder and error image, so a failed load still shows a
        // cover.
        coverLoadConfig = ImageLoadConfig.builder(ImageLoader.defaultConfig)
            .skipMemoryCache(false)
            .animate(true)
            .placeholder(coverPlaceholder)
            .error(coverPlaceholder)
            .diskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
            .build()
    }

    private fun findViews() {
        coverImage = contentView?.findViewById(R.id.deezer_more_cover);
        titleText = contentView?.findViewById(R.id.deezer_more_title);
        subtitleText = contentView?.findViewById(R.id.deezer_more_subtitle);
        wrapperView = contentView?.findViewById(R.id.lpms_deezer_wrapper);
        favoriteButton = contentView?.findViewById(R.id.deezer_more_add_to_project_favorite)
        likeButton = contentView?.findViewById(R.id.deezer_more_like)
        addPlaylistButton = contentView?.findViewById(R.id.deezer_more_add_playlist);
        artistButton = contentView?.findViewById(R.id.deezer_more_go_to_artist)
        albumButton = contentView?.findViewById(R.id.deezer_more_go_to_album)
        splitDeviceView = contentView?.findViewById(R.id.deezer_split_device);
        playNextButton = contentView?.findViewById(R.id.deezer_more_play_next);
        closeButton = contentView?.findViewById(R.id.deezer_more_close);


        // These labels are set in code, while the favorite button's label comes from the layout
        // until applyFavoriteState changes it.
        likeButton?.text = AppContext.getString(R.string.lpms_add_to_favorites)
        addPlaylistButton?.text = AppContext.getString(R.string.lpms_add_to_playlist)
        artistButton?.text = AppContext.getString(R.string.lpms_view_artist)
        albumButton?.text = AppContext.getString(R.string.lpms_view_album)
        playNextButton?.text = AppContext.getString(R.string.lpms_play_next)
        closeButton?.text = AppContext.getString(android.R.string.cancel)
    }

    private fun loadFavoriteState() {
        // Without an account service, the favorite button keeps its layout look and isFavorite
        // stays false, so a click adds the favorite.
        if (AppContext.accountService != null) {
            ThreadUtils2.runOnUiThread { applyFavoriteState() }
        }
    }

    private fun applyFavoriteState() {
        isFavorite = AppContext.favoriteManager.isFavorite(playMusicList)
        // Only the favorite case changes the button. The not-favorite look is whatever the layout
        // already shows.
        if (isFavorite) {
            favoriteButton?.setCompoundDrawablesWithIntrinsicBounds(
                AppContext.resources.getDrawable(R.drawable.lpms_icon_liked),
                null,
                null,
                null
            )
            favoriteButton?.text = AppContext.getString(R.string.lpms_more_project_unfavorite)
        }
    }

    private fun applyEntryAsync() = mainHandler.post { applyEntryToViews() }

    private fun applyEntryToViews() {
        var hasPlaylist = false
        // Action ids are matched by substring and checked in the order remove, insert, playlist.
        // Example: actions [favorite.remove at A, playlist.insert at B] give liked = true, likeUrl
        // = A and playlistUrl = B, and the playlist button stays visible. If both favorite ids
        // appear, the URL of the later one wins likeUrl.
        entryInfo?.actions?.forEach {
            if (it.id?.contains("favorite.remove") == true) {
                liked = true
                likeUrl = it.url
            } else if (it.id?.contains("favorite.insert") == true) {
                likeUrl = it.url
            } else if (it.id?.contains("playlist.insert") == true) {
                playlistUrl = it.url
                hasPlaylist = true
            }
        }
        if (!hasPlaylist) {
            addPlaylistButton?.visibility = View.GONE
        }
        // With no entry at all, these checks and the missing actions hide the playlist, artist and
        // album buttons.
        if (entryInfo?.artist == null) {
            artistButton?.visibility = View.GONE
        }
        if (entryInfo?.album == null) {
            albumButton?.visibility = View.GONE
        }
        // The like button is made visible only here, after the fetch has ended either way.
        likeButton?.visibility = View.VISIBLE
        if (liked) {
            likeButton?.setCompoundDrawablesWithIntrinsicBounds(
                AppContext.resources.getDrawable(R.drawable.lpms_icon_liked),
                null,
                null,
                null
            )
            likeButton?.text = AppContext.getString(R.string.lpms_remove_from_favorites)
        }
    }

    /**
     * Every click path ends here. Posting lets dismissal run on the main thread even when it is
     * called from a fetch callback.
     */
    private fun dismissAsync() = mainHandler.post { dismissNow() }

    private fun dismissNow() {
        dismiss()
    }

    /**
     * Gives the base class the inflated root as the anchor for its loading display. This is null
     * when init skipped inflation.
     */
    override fun getLoadingAnchor() = contentView

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.deezer_more_add_to_project_favorite -> {
                // Toggles based on the state read when the popup opened, not on a fresh check.
                if (isFavorite) {
                    AppContext.favoriteManager.removeFavorite(playMusicList)
                } else {
                    AppContext.favoriteManager.addFavorite(playMusicList)
                }
                dismissAsync()
            }

            R.id.deezer_more_like -> {
                showLoading()
                // Sends the stored like or unlike URL through the same fetch call. The returned
                // entry's description or the error message is shown as a toast, and the popup
                // closes in either case.
                DeezerApi.fetchEntry(likeUrl, object : DeezerApi.ResultCallback<DeezerEntry> {
                    override fun onFailure(throwable: Throwable?) {
                        dismissLoading()
                        ToastUtils2.show(AppContext.context, throwable?.message)
                        dismissAsync()
                    }

                    override fun onSuccess(entry: DeezerEntry?) {
                        dismissLoading()
                        ToastUtils2.show(AppContext.context, entry?.description)
                        dismissAsync()
                    }
                })
            }

            R.id.deezer_more_add_playlist -> {
                // The playlist picker receives a bare entry that carries only the playlist.insert
                // URL.
                val entry = DeezerEntry()
                entry.url = playlistUrl
                val pop = FragDeezerAddToPlaylist()
                pop.setEntry(entry)
                pop.setMode(0)
                FragmentNavigator.replaceFragment(fragment, pop, true)
                dismissAsync()
            }

            R.id.deezer_more_go_to_artist -> {
                val frag = FragDeezerArtistDetail()
                // Takes the artist from the fetched or the provisional entry. The button was
                // hidden earlier if it is null.
                frag.setArtistEntry(entryInfo?.artist)
                frag.setPageIndex(0)
                FragmentNavigator.replaceFragment(fragment, frag, true)
                dismissAsync()
            }

            R.id.deezer_more_go_to_album -> {
                val frag = FragDeezerAlbumDetail()
                // Takes the album from the same entry. The button was hidden earlier if it is
                // null.
                frag.setAlbumEntry(entryInfo?.album)
                frag.setPageIndex(0)
                FragmentNavigator.replaceFragment(fragment, frag, true)
                dismissAsync()
            }

            R.id.deezer_more_play_next -> {
                // Does nothing when no account service exists, but the popup still closes.
                AppContext.accountService?.playNext(fragment?.activity, playMusicList)
                dismissAsync()
            }

            R.id.deezer_more_close -> dismissAsync()
        }
    }

    companion object {
        /**
         * Constructing the popup is enough, because init shows it. No reference is returned to the
         * caller.
         */
        @JvmStatic
        fun show(playMusicList: LPPlayMusicList?, fragment: Fragment?) {
            DeezerMorePopup(playMusicList, fragment)
        }
    }
}
