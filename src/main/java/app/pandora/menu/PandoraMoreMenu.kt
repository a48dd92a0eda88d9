/*
 * Shows a full-window bottom popup for one Pandora track, with its cover, title, artist and Like,
 * Add to playlist and Cancel actions. The init block builds it only for an attached fragment: it
 * finds views, binds clicks and fills the data. Like runs a station-details request under the
 * loading indicator. On success it sends a NotificationCenter notification of type 5, from source
 * "Pandora2", carrying the item as JSON. Add to playlist loads a music list and opens it for the
 * fragment. Every outcome closes the popup through the main-thread handler.
 */
package app.pandora.menu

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
import app.callback6.MusicListCallback
import app.callback6.StringCallback
import p9.ThreadUtils2
import com.zentalia.baseui.LoadingPopupWindow
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.lpmspandora.bean.LPPandoraPlayItem
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import pandora.service.PandoraService
import v4.AppContext
import l6.DimenIds
import v6.IdRes
import v6.LayoutRes
import res.StringRes
import v6.StyleRes

class PandoraMoreMenu(private val fragment: Fragment?, private val item: LPPandoraPlayItem?) : LoadingPopupWindow(AppContext.context), View.OnClickListener {
    /**
     * Main-looper handler, so a dismiss from a service callback runs on the main thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var coverView: ImageView? = null
    private var titleView: TextView? = null
    private var artistView: TextView? = null
    private var likeButton: TextView? = null
    private var dividerView: View? = null
    private var addToPlaylistButton: TextView? = null
    private var cancelButton: TextView? = null
    private var contentView: View? = null

    private fun bindClickListeners() {
        likeButton?.setOnClickListener(this)
        addToPlaylistButton?.setOnClickListener(this)
        cancelButton?.setOnClickListener(this)
    }

    /**
     * The divider and Add to playlist are made visible only outside lite mode. In lite mode they
     * keep the layout's visibility. A null item leaves the title and artist empty and passes a
     * null image URL to the loader.
     */
    private fun bindData() {
        if (!AppContext.isLiteMode) {
            dividerView?.visibility = View.VISIBLE
            addToPlaylistButton?.visibility = View.VISIBLE
        }
        titleView?.text = item?.trackName
        artistView?.text = item?.trackArtist
        val context = AppContext.context

        ImageLoader.loadImage(context, coverView, item?.trackImage, ThreadUtils2.imageLoadConfig(item), null)
    }

    private fun findViews() {
        coverView = contentView?.findViewById(IdRes.grid_view_item_img)
        titleView = contentView?.findViewById(IdRes.more_menu_title)
        artistView = contentView?.findViewById(IdRes.more_menu_artist)
        likeButton = contentView?.findViewById(IdRes.more_menu_like)
        dividerView = contentView?.findViewById(IdRes.more_menu_divider)
        addToPlaylistButton = contentView?.findViewById(IdRes.more_menu_add_to_playlist)
        cancelButton = contentView?.findViewById(IdRes.more_menu_cancel)
        likeButton?.text = AppContext.getString(StringRes.saved)
        addToPlaylistButton?.text = AppContext.getString(StringRes.add_to_playlist)
    }

    private fun dismissLater() {
        handler.post { this.dismiss() }
    }

    override fun getLoadingAnchor(): View? {
        return contentView
    }

    /**
     * Read-only view of the constructor item, serialized as the notification content on a
     * successful like.
     */
    val pandoraItem: LPPandoraPlayItem?
        get() = item

    override fun onClick(v: View?) {
        val id = v?.id
        if (IdRes.more_menu_like == id) {
            showLoading()
            // Both outcomes clear the loading indicator and post the dismiss. Errors show nothing
            // to the user.
            PandoraService.fetchStationDetails(item, object : StringCallback {
                override fun onSuccess(json: String?) {
                    dismissLoading()
                    dismissLater()
                    // Sent after the dismiss is posted. Listeners keyed on this source and type
                    // receive the item as JsonUtils JSON, and a null item is serialized as given.
                    NotificationCenter.getInstance().send(
                        LPMSNotification.builder()
                            .source("Pandora2")
                            .type(5)
                            .content(JsonUtils.toJson(pandoraItem))
                            .build())
                }

                override fun onError(e: Exception?) {
                    dismissLoading()
                    dismissLater()
                }
            })

            return
        }

        if (IdRes.more_menu_add_to_playlist == id) {
            // No loading indicator here. On success the list is opened for the fragment right
            // after the dismiss is posted; on error the popup just closes.
            PandoraService.loadPlaylist(item, object : MusicListCallback {
                override fun onMusicListLoaded(musicList: LPPlayMusicList) {
                    dismissLater()
                    AppContext.accountService.openMusicList(fragment, musicList)
                }

                override fun onError(e: Exception?) {
                    dismissLater()
                }
            })

            return
        }

        if (IdRes.more_menu_cancel == id) {
            dismissLater()
        }
    }

    companion object PandoraMoreMenuLauncher {
        fun show(fragment: Fragment?, item: LPPandoraPlayItem?) {
            PandoraMoreMenu(fragment, item)
        }
    }

    /**
     * A null or detached fragment leaves contentView null, and no popup is shown.
     */
    init {
        if (fragment != null) {
            if (fragment.isAdded) {
                contentView = LayoutInflater.from(AppContext.context).inflate(LayoutRes.pandora_more_menu, null)
                // extra bottom space on screens that need it
                if (ThreadUtils2.needsBottomPadding(fragment.activity)) {
                    contentView?.setPadding(0, 0, 0, AppContext.resources.getDimensionPixelSize(DimenIds.width_24))
                }

                setContentView(contentView)
                this.setBackgroundDrawable(null as Drawable?)
                // Both sizes match the parent, so the popup covers the whole window.
                this.width = ViewGroup.LayoutParams.MATCH_PARENT
                this.height = ViewGroup.LayoutParams.MATCH_PARENT
                // It is focusable, ignores outside touches and fills the window, so it closes
                // through its own buttons.
                this.isClippingEnabled = false
                this.isOutsideTouchable = false
                this.isFocusable = true
                this.animationStyle = StyleRes.dlg_favorite_anim_style
                // findViews must come first, because bindClickListeners and bindData work through
                // the fields it sets.
                findViews()
                bindClickListeners()
                bindData()
                // The sheet sits at the bottom over the fragment's view.
                this.showAtLocation(fragment.view, Gravity.BOTTOM, 0, 0)
            }
        }
    }
}
