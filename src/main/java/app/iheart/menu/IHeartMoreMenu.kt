/*
 * Shows a full-window bottom popup for one radio item, with its cover, title and Favorite, Preset
 * and Cancel actions. The init block does all the setup, and only when the fragment is attached.
 * It finds the views, binds clicks, builds the image config and requests the favorite list. The
 * request callbacks set the favorite flag and post the button update to the main thread. A
 * Favorite click calls one JalsaLinHelper method when that flag is set and another otherwise, then
 * toasts, broadcasts on success and dismisses. Preset fills a PresetModeItem and hands it to
 * PubPresetFuc.
 */
package app.iheart.menu

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.net.retry.ResponseCallback
import app.playitem.FavoriteItem
import app.playlist3.PlayMusicListFactory
import app.resources3.ResourceUtils
import p9.ThreadUtils2
import com.zentalia.baseui.LoadingPopupWindow
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.utils.glide.ImageLoadConfig
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.galsaza.AudioPro.R
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction
import com.galsaza.model.PresetModeItem
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc
import iheart.JalsaLinHelper
import v4.AppContext

/**
 * The constructor shows the popup itself, and callers get no instance back from show. When
 * fragment is null or detached, nothing is inflated and the popup is never shown.
 */
class IHeartMoreMenu(private val fragment: Fragment?, private val item: LPiHeartPlayItem?) : LoadingPopupWindow(AppContext.context), View.OnClickListener {
    /**
     * Main-looper handler, so view changes and dismissal started from request callbacks run on the
     * main thread whatever thread calls them.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var contentView: View? = null
    private var coverView: ImageView? = null
    private var titleView: TextView? = null
    private var splitView: View? = null
    private var favoriteButton: TextView? = null
    private var presetButton: TextView? = null
    /**
     * Set only in loadFavoriteState and never reset. It chooses which request a Favorite click
     * sends, and the button's icon and label.
     */
    private var favorite: Boolean = false
    private var closeButton: TextView? = null
    private var imageConfig: ImageLoadConfig? = null

    private fun bindClickListeners() {
        favoriteButton?.setOnClickListener(this)
        presetButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
    }

    /**
     * Does nothing when item is null, so the Favorite button keeps its layout state. Otherwise it
     * fills the cover and title, hides Preset in lite mode, and raises the loading indicator
     * before asking for the favorite list.
     */
    private fun loadFavoriteState() {
        val trackItem = item
        if (trackItem == null) {
            return
        }

        ImageLoader.displayImage(AppContext.context, coverView, trackItem.trackImage, imageConfig, null)
        titleView?.text = trackItem.trackName
        presetButton?.visibility = if (AppContext.isLiteMode) View.GONE else View.VISIBLE
        showLoading()

        // Both callbacks end with showFavoriteLater, so the button appears whether the lookup
        // succeeds or fails. On failure it keeps the not-favorite look.
        JalsaLinRequestAction.requestFavoriteList("", 999, 0, false, object : JalsaLinRequestAction.ListCallback {
            override fun onSuccess(data: MutableList<*>?, isLoadMore: Boolean) {
                dismissLoading()
                // favorites are matched by artist id, falling back to the track id
                val targetId = if (!trackItem.artistId.isNullOrEmpty()) {
                    trackItem.artistId
                } else {
                    trackItem.trackId
                }

                data?.forEach {
                    // Each element is cast to FavoriteItem, so a list holding another type throws
                    // ClassCastException. The scan has no early exit; null ids never match, and
                    // duplicate matches just set the flag again.
                    val favoriteId = (it as FavoriteItem).selectedId
                    if (favoriteId != null && favoriteId == targetId) {
                        favorite = true
                    }
                }

                showFavoriteLater()
            }

            override fun onFailure(error: Throwable?) {
                dismissLoading()
                showFavoriteLater()
            }
        })
    }

    /**
     * Placeholder and error images are the same station default, so a missing or failed cover
     * still shows a picture.
     */
    private fun buildImageConfig() {
        imageConfig = ImageLoadConfig.parseBuilder(ImageLoader.defaultConfig).setAsBitmap(true).setSkipMemoryCache(false).setCrossFade(true)
            .setPlaceHolderResId(R.mipmap.lpms_station_default).setErrorResId(R.mipmap.lpms_station_default)
            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build()
    }

    /**
     * Must run after contentView is inflated. With a null contentView every field stays null and
     * the later ?. calls do nothing.
     */
    private fun findViews() {
        coverView = contentView?.findViewById(R.id.jalsalin_more_cover)
        titleView = contentView?.findViewById(R.id.jalsalin_more_title)
        splitView = contentView?.findViewById(R.id.jalsalin_split_device)
        favoriteButton = contentView?.findViewById(R.id.jalsalin_more_favorite)
        presetButton = contentView?.findViewById(R.id.jalsalin_more_preset)
        closeButton = contentView?.findViewById(R.id.jalsalin_more_close)
        favoriteButton?.text = ResourceUtils.getString("jalsalin_Favorite")
        presetButton?.text = ResourceUtils.getString("jalsalin_Preset")
        closeButton?.text = ResourceUtils.getString("playview_Cancel")
    }

    /**
     * Only the favorite case swaps in the liked icon and the Unfavorite label. Otherwise the
     * button keeps the layout's icon and the Favorite text set in findViews.
     */
    private fun showFavoriteLater() {
        handler.post {
            favoriteButton?.visibility = View.VISIBLE
            if (favorite) {
                favoriteButton?.setCompoundDrawablesWithIntrinsicBounds(
                    AppContext.resources.getDrawable(R.drawable.lpms_icon_liked),
                    null,
                    null,
                    null
                )
                favoriteButton?.text = ResourceUtils.getString("jalsalin_Unfavorite")
            }
        }
    }

    /**
     * Posted, so dismiss runs on the main thread after the current click or callback has returned.
     */
    private fun dismissLater() {
        handler.post { this.dismiss() }
    }

    /**
     * Hands the base class the inflated content view; it is null when the fragment was not
     * attached.
     */
    override fun getLoadingAnchor(): View? {
        return contentView
    }

    fun getFragment(): androidx.fragment.app.Fragment? {
        return fragment
    }

    /**
     * Dispatches by view id. A null view gives a null id, which matches no branch.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (R.id.jalsalin_more_favorite == id) {
            showLoading()
            // When already a favorite, the fetchStreamUrl call is the path whose toasts report
            // deletion; otherwise playItem is the path whose toasts report adding.
            if (favorite) {
                JalsaLinHelper.fetchStreamUrl(item, object : ResponseCallback() {
                    override fun onSuccess(result: Any?) {
                        ToastUtils2.showToast(AppContext.context, ResourceUtils.getString("jalsalin_Station_deleted_from_your_Favorite_Stations"))
                        dismissLoading()
                        // Sent only on success and only while the fragment still has an activity.
                        // Receivers must listen for this exact action string.
                        fragment?.activity?.sendBroadcast(Intent("jalsaLin Favorite changed"))
                        dismissLater()
                    }

                    override fun onFailure(ex: Exception?) {
                        ToastUtils2.showToast(AppContext.context, ResourceUtils.getString("jalsalin_Delete_fail"))
                        dismissLoading()
                        dismissLater()
                    }
                })
            } else {
                JalsaLinHelper.playItem(item, object : ResponseCallback() {
                    override fun onFailure(ex: Exception?) {
                        ToastUtils2.showToast(AppContext.context, ResourceUtils.getString("jalsalin_Added_fail"))
                        dismissLoading()
                        dismissLater()
                    }

                    override fun onSuccess(result: Any?) {
                        ToastUtils2.showToast(AppContext.context, ResourceUtils.getString("jalsalin_Station_added_to_your_Favorite_Stations"))
                        dismissLoading()
                        fragment?.activity?.sendBroadcast(Intent("jalsaLin Favorite changed"))
                        dismissLater()
                    }
                })
            }

            return
        }

        if (R.id.jalsalin_more_preset == id) {
            // Every field is set explicitly. Search id and paging are zero, the track name doubles
            // as title and queue name, and the track URL serves as the search URL.
            val presetItem = PresetModeItem()
            presetItem.activity = fragment?.activity
            presetItem.parent = fragment?.view
            presetItem.search_id = 0L
            presetItem.strImgUrl = item?.trackImage
            presetItem.albumlist = null
            presetItem.title = item?.trackName
            presetItem.search_page = 0
            presetItem.page_count = 0
            presetItem.queueName = item?.trackName
            presetItem.searchUrl = item?.trackUrl
            // The preset is filed under the jalsaLin account's user name and source.
            presetItem.loginUserName = PlayMusicListFactory.getAccountBySource("jalsaLin").userName
            presetItem.sourceType = "jalsaLin"
            presetItem.Url = null
            presetItem.Metadata = null
            presetItem.isRadio = false
            // The menu closes right after handing off the preset and does not wait for that flow.
            PubPresetFuc().doPresetRadios(presetItem)
            dismissLater()
        } else if (R.id.jalsalin_more_close == id) {
            dismissLater()
        }
    }

    companion object IHeartMoreMenuLauncher {
        @JvmStatic
        fun show(fragment: Fragment?, item: LPiHeartPlayItem?) {
            IHeartMoreMenu(fragment, item)
        }
    }

    /**
     * Shown only when the fragment is attached. The menu fills the window from the bottom.
     */
    init {
        if (fragment != null) {
            if (fragment.isAdded) {
                // Inflated with a null parent, so the root's XML layout params are not applied.
                contentView = LayoutInflater.from(AppContext.context).inflate(R.layout.pop_jalsalin_more, null)
                // extra bottom space on screens that need it
                if (ThreadUtils2.needsBottomPadding(fragment.activity)) {
                    contentView?.setPadding(0, 0, 0, AppContext.resources.getDimensionPixelSize(R.dimen.width_24))
                }

                setContentView(contentView)
                // No background drawable, and both sizes are MATCH_PARENT, so the popup covers the
                // whole window.
                this.setBackgroundDrawable(null as Drawable?)
                this.width = ViewGroup.LayoutParams.MATCH_PARENT
                this.height = ViewGroup.LayoutParams.MATCH_PARENT
                // Clipping off lets the window extend past the screen bounds. It is focusable and
                // ignores outside touches, so it closes through its own buttons.
                this.isClippingEnabled = false
                this.isOutsideTouchable = false
                this.isFocusable = true
                this.animationStyle = R.style.dlg_favorite_anim_style
                // Order matters: the views must exist before listeners are bound, and imageConfig
                // must be built before loadFavoriteState passes it to the loader.
                findViews()
                bindClickListeners()
                buildImageConfig()
                loadFavoriteState()
                // Shown last, anchored to the fragment's root view at the bottom, after all setup
                // is done.
                this.showAtLocation(fragment.view, Gravity.BOTTOM, 0, 0)
            }
        }
    }
}
