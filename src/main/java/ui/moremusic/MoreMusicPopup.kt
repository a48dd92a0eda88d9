/*
 * Shows a full-screen bottom popup of actions for a music list: add to queue, add to preset, add
 * to favourite and close. The constructor does all the work. When the fragment is attached, the
 * init block inflates the layout, finds the views, wires the clicks, builds the cover image
 * config, fills the header from the list's header and then shows the popup at the fragment's view.
 * Clicks go through onClick, and every action ends by posting a dismissal to the main looper. The
 * queue action also shows the base class's loading state while the queue browse and play-queue
 * calls run.
 */
package ui.moremusic

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.resources3.ResourceUtils
import com.zentalia.baseui.LoadingPopupWindow
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.utils.glide.ImageLoadConfig
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.PresetModeItem
import com.galsaza.service.DeviceService
import com.galsaza.service.PlaybackQueueHelper
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc
import callback.ResultCallback
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase
import p9.ThreadUtils2
import v4.AppContext
import playlist.PlaylistPlayer

class MoreMusicPopup(
    private val playMusicList: LPPlayMusicList?,
    private val presetItem: PresetModeItem?,
    private val fragment: Fragment?
) : LoadingPopupWindow(AppContext.context), View.OnClickListener {

    /**
     * These view and config fields stay null when the fragment is null or not added, because the
     * init block then skips inflation and the popup is never shown.
     */
    private var contentView: View? = null
    private var wrapperView: View? = null
    private var coverImage: ImageView? = null
    private var titleText: TextView? = null
    private var subtitleText: TextView? = null
    private var addToFavoriteView: TextView? = null
    private var addQueueView: TextView? = null
    private var addPresetView: TextView? = null
    private var closeView: TextView? = null
    private var imageConfig: ImageLoadConfig? = null
    /**
     * It is bound to the main looper so that scheduleDismiss can be called from the queue
     * callbacks and still dismiss on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // A fragment that is not added has no view to anchor to, so nothing is inflated or shown
        // in that case.
        if (fragment != null && fragment.isAdded) {
            contentView = LayoutInflater.from(AppContext.context).inflate(R.layout.pop_my_music_more, null)
            // On a pad the content gets bottom padding equal to the width_24 dimension.
            if (ThreadUtils2.isPad(fragment.activity)) {
                contentView?.setPadding(0, 0, 0, AppContext.resources.getDimensionPixelSize(R.dimen.width_24))
            }
            setContentView(contentView)
            setBackgroundDrawable(null)
            setWidth(RelativeLayout.LayoutParams.MATCH_PARENT)
            setHeight(RelativeLayout.LayoutParams.MATCH_PARENT)
            setClippingEnabled(false)
            setOutsideTouchable(false)
            setFocusable(true)
            setAnimationStyle(R.style.dlg_favorite_anim_style)
            // The order of these calls matters: the views must be found before the listeners are
            // bound, and imageConfig must be built before bindHeader hands it to the image loader.
            initViews()
            bindClickListeners()
            buildImageConfig()
            bindHeader()
            showAtLocation(fragment.view, Gravity.BOTTOM, 0, 0)
        }
    }

    /**
     * This gives the base class the inflated content view as the anchor for its loading state; it
     * is null when nothing was inflated.
     */
    override fun getLoadingAnchor(): View? {
        return contentView
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when {
            id == R.id.my_music_more_add_to_project_favorite -> {
                scheduleDismiss()
            }

            id == R.id.my_music_more_add_preset -> {
                // The dismissal is posted first, and the preset action is queued on ThreadUtils2
                // to run 200 ms later through the companion helper.
                scheduleDismiss()
                ThreadUtils2.postDelayed({ addToPresetAlbums(this@MoreMusicPopup) }, 200L)
            }

            id == R.id.my_music_more_add_queue -> {
                // Each of the four outcomes below (browse failure, no server provider, play-queue
                // failure and play-queue success) hides the loading state, shows a toast and
                // dismisses the popup.
                showLoading()
                PlaybackQueueHelper.browseCurrentQueue(object : DeviceService.PlayQueueCallback {
                    override fun onSuccess(items: SourceCurrentQueueItem) {
                        // This is a fixed source descriptor named CurrentQueue, with an empty
                        // source and search URL, not a radio source and with quality "2";
                        // buildPlayList pairs it with the list's items.
                        val sourceItemBase = SourceItemBase().apply {
                            Name = "CurrentQueue"
                            Source = ""
                            SearchUrl = ""
                            isRadio = false
                            Quality = "2"
                        }
                        val playback = WAApplication.instance.getServerProvider()
                        if (playback != null) {
                            // If playMusicList is null, a null item list is passed on to
                            // buildPlayList.
                            val playList = PlaylistPlayer.buildPlayList(sourceItemBase, playMusicList?.list)
                            // The playlist goes to the server provider with the arguments 0 and 1;
                            // the result map is not read, and only success or failure decides
                            // which toast appears.
                            playback.playQueueFrom(playList, 0, 1, object : ResultCallback<Map<*, *>?> {
                                override fun onFailure(throwable: Throwable) {
                                    dismissLoading()
                                    ToastUtils2.showToast(AppContext.context, ResourceUtils.getString("content_Added_failed"))
                                    scheduleDismiss()
                                }

                                override fun onSuccess(result: Map<*, *>?) {
                                    dismissLoading()
                                    ToastUtils2.showToast(AppContext.context, ResourceUtils.getString("content_Added_successfully"))
                                    scheduleDismiss()
                                }
                            })
                        } else {
                            // With no server provider available, the add is reported as failed
                            // right away.
                            dismissLoading()
                            ToastUtils2.showToast(AppContext.context, ResourceUtils.getString("content_Added_failed"))
                            scheduleDismiss()
                        }
                    }

                    override fun onFailure(throwable: Throwable) {
                        dismissLoading()
                        ToastUtils2.showToast(AppContext.context, ResourceUtils.getString("content_Added_failed"))
                        scheduleDismiss()
                    }
                })
            }

            id == R.id.my_music_more_close -> {
                scheduleDismiss()
            }
        }
    }

    private fun initViews() {
        coverImage = contentView?.findViewById(R.id.my_music_more_cover)
        titleText = contentView?.findViewById(R.id.my_music_more_title)
        subtitleText = contentView?.findViewById(R.id.my_music_more_subtitle)
        wrapperView = contentView?.findViewById(R.id.lpms_my_music_wrapper)
        addToFavoriteView = contentView?.findViewById(R.id.my_music_more_add_to_project_favorite)
        addQueueView = contentView?.findViewById(R.id.my_music_more_add_queue)
        addPresetView = contentView?.findViewById(R.id.my_music_more_add_preset)
        closeView = contentView?.findViewById(R.id.my_music_more_close)
        addPresetView?.text = ResourceUtils.getString("Add to Preset")
        addQueueView?.text = ResourceUtils.getString("Add to Queue")
        val accountService = AppContext.accountService
        // The queue action is disabled and dimmed to 40% alpha only when an account service exists
        // and no user is logged in; with no account service it stays enabled.
        if (accountService != null && !AppContext.isLoggedIn) {
            addQueueView?.isEnabled = false
            addQueueView?.alpha = 0.4f
        }
        // Hiding the preset action when presetItem is null keeps the user from reaching
        // addToPresetAlbums without an item.
        addPresetView?.visibility = if (presetItem == null) View.GONE else View.VISIBLE
    }

    private fun bindClickListeners() {
        addToFavoriteView?.setOnClickListener(this)
        addPresetView?.setOnClickListener(this)
        addQueueView?.setOnClickListener(this)
        closeView?.setOnClickListener(this)
    }

    private fun bindHeader() {
        val playMusicList = playMusicList
        if (playMusicList != null) {
            val header = playMusicList.header
            // Without a header, the title, subtitle and cover keep whatever the layout sets.
            if (header != null) {
                titleText?.text = header.headTitle
                // A null or empty creator hides the subtitle instead of leaving a blank line.
                if (TextUtils.isEmpty(header.creator)) {
                    subtitleText?.visibility = View.GONE
                } else {
                    subtitleText?.text = header.creator
                }
                ImageLoader.load(AppContext.context, coverImage, header.imageUrl, imageConfig, null)
            }
        }
    }

    private fun buildImageConfig() {
        var placeholderResId = R.mipmap.lpms_playlist_default
        val playMusicList = playMusicList
        if (playMusicList != null) {
            val header = playMusicList.header
            if (header != null) {
                val headType = header.headType
                // Header type 2 picks the album placeholder and type 3 the artist one. Any other
                // type, or a missing header, keeps the playlist placeholder. The same drawable is
                // also used as the error image.
                if (headType == 2) {
                    placeholderResId = R.mipmap.lpms_album_default
                } else if (headType == 3) {
                    placeholderResId = R.mipmap.lpms_artist_default
                }
            }
        }
        // The config starts from the loader's default config, loads the image as a bitmap without
        // cross-fade and caches the source data on disk.
        imageConfig = ImageLoadConfig.parseBuilder(ImageLoader.defaultConfig)
            .setCrossFade(false)
            .setAsBitmap(true)
            .setPlaceHolderResId(placeholderResId)
            .setErrorResId(placeholderResId)
            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
            .build()
    }

    private fun scheduleDismiss() {
        // Posting instead of calling dismiss directly makes the dismissal run on the main thread,
        // after the current click or callback returns.
        mainHandler.post { dismissOnMain(this) }
    }

    companion object {
        @JvmStatic
        fun showMoreMenu(list: LPPlayMusicList?, presetItem: PresetModeItem?, fragment: Fragment?) {
            // The constructor shows the popup itself, so no instance is returned.
            MoreMusicPopup(list, presetItem, fragment)
        }

        @JvmStatic
        private fun addToPresetAlbums(popup: MoreMusicPopup) {
            // This runs the preset flow for the popup's presetItem.
            PubPresetFuc().doPresetAlbums(popup.presetItem)
        }

        @JvmStatic
        private fun dismissOnMain(popup: MoreMusicPopup) {
            popup.dismiss()
        }
    }
}
