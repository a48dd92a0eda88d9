/*
 * Builds and shows a full-screen popup for one station, but only when the fragment is added;
 * otherwise it creates an empty window that is never shown. The constructor inflates the layout,
 * looks up views, attaches click handling, prepares the image settings, fills in the station and
 * then anchors the window at the bottom. While the station is filled in, two lookups run: a
 * project-favorite check on a worker thread and a remote favorites query. Their results land in
 * inProjectFavorite and isFavorite, and onClick later reads these flags to choose between remove
 * and add. View changes made from worker threads or callbacks are posted through mainHandler.
 */
package app.bralavio.more

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zentalia.baseui.LoadingPopupWindow
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.utils.glide.ImageLoadConfig
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.galsaza.AudioPro.R
import com.galsaza.model.PresetModeItem
import com.galsaza.model.bralavio.BralaVioStationItem
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc
import app.telretia.BralaVioCallback
import app.telretia.BralaVioPlayListCallback
import app.telretia.BralaVioService
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo
import p9.ThreadUtils2
import v4.AppContext
import app.playlist3.PlayMusicListFactory
import app.resources3.ResourceUtils

/**
 * Bottom sheet for one bralaVio station that offers project favorite, favorite, preset and cancel
 * actions. Building it also shows it.
 */
class BralaVioMorePopup(
    private val fragment: Fragment?,
    private val station: BralaVioStationItem?,
) : LoadingPopupWindow(AppContext.context), View.OnClickListener {

    /**
     * Root of the inflated layout. It anchors the loading indicator and is the parent for preset
     * dialogs. It stays null when the constructor skips setup.
     */
    private var contentView: View? = null
    private var wrapperView: View? = null
    private var splitDeviceView: View? = null
    private var coverImage: ImageView? = null
    private var titleText: TextView? = null
    private var projectFavoriteText: TextView? = null
    private var favoriteText: TextView? = null
    private var presetText: TextView? = null
    private var closeText: TextView? = null
    /**
     * Written on a worker thread by scheduleProjectCheck and read by onClick. It stays false if
     * there is no account service or the check has not finished, so a click then adds.
     */
    private var inProjectFavorite = false
    /**
     * Set to true only when the favorites list contains the station. It is never reset to false,
     * so an error leaves the "add" state.
     */
    private var isFavorite = false
    private var imageConfig: ImageLoadConfig? = null
    /**
     * Posts work from worker threads and service callbacks back to the main thread before views
     * are touched.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        if (fragment != null && fragment.isAdded) {
            this.contentView = LayoutInflater.from(AppContext.context).inflate(R.layout.pop_bralavio_more, null as ViewGroup?)
            // Adds width_24 of bottom padding when needsBottomInset reports it for the host
            // activity.
            if (ThreadUtils2.needsBottomInset(fragment.activity)) {
                contentView?.setPadding(0, 0, 0, AppContext.resources.getDimensionPixelSize(R.dimen.width_24))
            }
            this.setContentView(contentView)
            this.setBackgroundDrawable(null)
            // The window covers the whole screen.
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            // Lets the window extend beyond the screen bounds instead of being pushed inside them.
            this.isClippingEnabled = false
            this.setOutsideTouchable(false)
            this.isFocusable = true
            this.animationStyle = R.style.dlg_favorite_anim_style
            // findViews must run first because later steps read the view fields. buildImageConfig
            // must come before bindStation, which passes imageConfig to loadImage.
            this.findViews()
            this.bindClickListeners()
            this.buildImageConfig()
            this.bindStation()
            // The sheet sits at the screen's lower edge.
            this.showAtLocation(fragment.view, Gravity.BOTTOM, 0, 0)
        }
    }

    /**
     * All four actions share onClick, which tells them apart by view id.
     */
    private fun bindClickListeners() {
        projectFavoriteText?.setOnClickListener(this)
        favoriteText?.setOnClickListener(this)
        presetText?.setOnClickListener(this)
        closeText?.setOnClickListener(this)
    }

    /**
     * Skipped when accountService is null. Only a positive result changes the icon and text; a
     * negative result keeps the layout's default look.
     */
    private fun scheduleProjectCheck() {
        if (AppContext.accountService != null) {
            ThreadUtils2.execute {
                inProjectFavorite = AppContext.favoriteManager.isFavorite(PlayMusicListFactory.createBralaVioList(station))
                if (inProjectFavorite) {
                    mainHandler.post {
                        projectFavoriteText?.setCompoundDrawablesWithIntrinsicBounds(
                            AppContext.resources.getDrawable(R.drawable.lpms_icon_liked),
                            null,
                            null,
                            null
                        )
                        projectFavoriteText?.setText(AppContext.getString(R.string.lpms_more_project_unfavorite))
                    }
                }
            }
        }
    }

    /**
     * Called from both getFavorites callbacks, so the work is posted. favoriteText is made visible
     * only here, after the query ends, even on error. It switches to the "remove" icon and text
     * only when isFavorite is true.
     */
    private fun scheduleFavoriteUpdate() {
        mainHandler.post {
            favoriteText?.visibility = View.VISIBLE
            if (isFavorite) {
                favoriteText?.setCompoundDrawablesWithIntrinsicBounds(
                    AppContext.resources.getDrawable(R.drawable.lpms_icon_liked),
                    null,
                    null,
                    null
                )
                favoriteText?.setText(ResourceUtils.getString("torraria_Remove_from_Favorites"))
            }
        }
    }

    /**
     * Posted so that service callbacks can call it. It runs after any view update already queued
     * on mainHandler.
     */
    private fun scheduleDismiss() {
        mainHandler.post {
            dismiss()
        }
    }

    /**
     * The station default image serves as both placeholder and error image. Results are loaded as
     * bitmaps, and the source is cached on disk.
     */
    private fun buildImageConfig() {
        imageConfig = ImageLoadConfig.builder(ImageLoader.defaultConfig)
            .setCrossFade(true)
            .setSkipMemoryCache(false)
            .setAsBitmap(true)
            .setPlaceHolderResId(R.mipmap.lpms_station_default)
            .setErrorResId(R.mipmap.lpms_station_default)
            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
            .build()
    }

    /**
     * Each lookup yields null when contentView is null. The labels set here are the default "add"
     * state that later updates may replace.
     */
    private fun findViews() {
        coverImage = contentView?.findViewById(R.id.bralavio_more_cover)
        titleText = contentView?.findViewById(R.id.bralavio_more_title)
        wrapperView = contentView?.findViewById(R.id.lpms_bralavio_wrapper)
        projectFavoriteText = contentView?.findViewById(R.id.bralavio_more_add_to_project_favorite)
        splitDeviceView = contentView?.findViewById(R.id.bralavio_split_device)
        favoriteText = contentView?.findViewById(R.id.bralavio_more_favorite)
        presetText = contentView?.findViewById(R.id.bralavio_more_preset)
        closeText = contentView?.findViewById(R.id.bralavio_more_close)
        favoriteText?.text = ResourceUtils.getString("torraria_Add_to_Favorites")
        presetText?.text = AppContext.getString(R.string.lpms_preset)
        closeText?.text = ResourceUtils.getString("playview_Cancel")
    }

    /**
     * With a null station, nothing is loaded or queried, no loading indicator is shown and
     * favoriteText visibility is left as inflated.
     */
    private fun bindStation() {
        station?.let { stationItem ->
            ImageLoader.loadImage(AppContext.context, coverImage, stationItem.getImage(), imageConfig, null)
            titleText?.text = stationItem.StationName
            // Hides the project-favorite section when the manager is not available. The project
            // check below still runs.
            wrapperView?.visibility = if (AppContext.favoriteManager.isAvailable()) View.VISIBLE else View.GONE
            presetText?.visibility = if (!AppContext.presetDisabled) View.VISIBLE else View.GONE
            scheduleProjectCheck()
            // The indicator stays up until getFavorites answers; both callbacks dismiss it.
            showLoading()
            BralaVioService.getFavorites(object : BralaVioPlayListCallback {
                override fun onError(e: Exception?) {
                    dismissLoading()
                    scheduleFavoriteUpdate()
                }

                // For example, a StationId of 42 becomes "42", and any item whose track id is "42"
                // sets isFavorite. Null items and null ids are skipped. The loop does not stop at
                // the first match, so duplicates change nothing.
                override fun onSuccess(list: LPPlayMusicList?) {
                    dismissLoading()
                    // The station counts as a favorite when its id is among the returned track ids
                    list?.let { playList ->
                        if (playList.getList() != null) {
                            for (item in playList.getList()) {
                                item?.let { playItem ->
                                    if (playItem.getTrackId() != null &&
                                        playItem.getTrackId() == stationItem.StationId.toString()
                                    ) {
                                        isFavorite = true
                                    }
                                }
                            }
                        }
                    }
                    scheduleFavoriteUpdate()
                }
            })
        }
    }

    /**
     * Converts the station to album info, then to XML metadata. It fills a radio preset whose
     * search fields are zero, empty or null, and hands it to doPresetRadios.
     */
    private fun addToPresets(item: BralaVioStationItem?) {
        val albumInfo = BralaVioStationItem.covert2AlbumInfo(item)
        val metadata = XmlAlbumInfo.convert2Xml(albumInfo, true)
        val presetItem = PresetModeItem()
        presetItem.activity = fragment?.activity
        // The inflated root serves as the parent view for whatever the preset flow shows.
        presetItem.parent = contentView
        presetItem.search_id = 0L
        presetItem.searchUrl = ""
        presetItem.title = albumInfo.title
        presetItem.search_page = 0
        presetItem.page_count = 0
        presetItem.strImgUrl = albumInfo.albumArtURI
        presetItem.albumlist = null
        // The title and the local time string are joined with no separator.
        presetItem.queueName = albumInfo.title + PresetModeItem.getLocalFormatTime()
        presetItem.sourceType = "bralaVio"
        presetItem.Url = albumInfo.playUri
        presetItem.Metadata = metadata
        presetItem.isRadio = true
        PubPresetFuc().doPresetRadios(presetItem)
    }

    /**
     * Anchors the loading indicator on the popup content. This is null when setup was skipped.
     */
    protected override fun getLoadingAnchor(): View? {
        return contentView
    }

    /**
     * Ids that match no branch do nothing and leave the popup open.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id
        when {
            viewId == R.id.bralavio_more_add_to_project_favorite -> {
                // With a null manager, nothing is added or removed, but the popup still closes.
                // The choice depends on the background check, so a click before that check
                // finishes always adds.
                AppContext.favoriteManager?.let { audioManager ->
                    if (inProjectFavorite) {
                        audioManager.removeFavorite(PlayMusicListFactory.createBralaVioList(station))
                    } else {
                        audioManager.addFavorite(PlayMusicListFactory.createBralaVioList(station))
                    }
                }
                scheduleDismiss()
            }

            viewId == R.id.bralavio_more_favorite -> {
                // The popup stays open behind the loading indicator until the service answers.
                // Success and failure both show a toast, hide loading and close.
                showLoading()
                if (isFavorite) {
                    // A null station sends -1 as the id.
                    BralaVioService.removeFavorite(
                        station?.StationId ?: -1L,
                        false,
                        object : BralaVioCallback {
                            override fun onError(e: Throwable) {
                                ToastUtils2.show(AppContext.context, ResourceUtils.getString("bralavio_Fail"))
                                dismissLoading()
                                scheduleDismiss()
                            }

                            override fun onSuccess() {
                                ToastUtils2.show(AppContext.context, ResourceUtils.getString("bralavio_Success"))
                                dismissLoading()
                                scheduleDismiss()
                            }
                        }
                    )
                } else {
                    BralaVioService.addFavorite(
                        station?.StationId ?: -1L,
                        false,
                        object : BralaVioCallback {
                            override fun onError(e: Throwable) {
                                ToastUtils2.show(AppContext.context, ResourceUtils.getString("bralavio_Fail"))
                                dismissLoading()
                                scheduleDismiss()
                            }

                            override fun onSuccess() {
                                ToastUtils2.show(AppContext.context, ResourceUtils.getString("bralavio_Success"))
                                dismissLoading()
                                scheduleDismiss()
                            }
                        }
                    )
                }
            }

            // Starts the preset flow and posts the dismiss straight away, without waiting for it.
            viewId == R.id.bralavio_more_preset -> {
                addToPresets(station)
                scheduleDismiss()
            }

            viewId == R.id.bralavio_more_close -> {
                scheduleDismiss()
            }
        }
    }

    /**
     * Constructing the popup is enough, because init shows it; the instance is discarded.
     */
    companion object {
        @JvmStatic
        fun show(fragment: Fragment?, item: BralaVioStationItem?) {
            BralaVioMorePopup(fragment, item)
        }
    }
}
