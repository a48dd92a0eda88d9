package com.galsaza.view.pagesmsccenter

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.cpiz.android.bubbleview.BubbleTextView
import com.cpiz.android.bubbleview.d_2
import com.cpiz.android.bubbleview.g_2
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.AlbumInfoDao
import com.galsaza.action.AppFirstTimeSessions
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.model.DeviceInfoExt
import com.galsaza.model.DeviceProperty
import com.galsaza.model.menubar.MenuBarCapability
import com.galsaza.model.menubar.MenuBarUtils
import com.galsaza.service.delayvolume.DelayedTimer
import com.galsaza.utils.MrmGroupHelper
import com.galsaza.view.dlg.EnterNameDialog
import com.galsaza.view.dlg.PlayMoreDialog
import config.AppConfig
import config.ThemeColors
import `is`.SourceTypeUtils
import java.util.Observer
import v4.AppContext
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import logging.Logger2
import alarm.AlarmContextManager
import blur.ImageLoader
import threading.ThreadUtils2

class AllPlayViewFragment : LoadingBaseFragment(), Observer {

    companion object {
        /**
         * Held in the companion, so these bitmaps are shared by every instance of the fragment and
         * outlive any single one.
         */
        private var albumBitmap: Bitmap? = null
        private var coverBitmap: Bitmap? = null

        @JvmStatic
        fun getDeviceInfoExt(fragment: AllPlayViewFragment): DeviceInfoExt? {
            return fragment.getCurrentDeviceInfo()
        }

        @JvmStatic
        fun getDeviceProperty(fragment: AllPlayViewFragment): DeviceProperty? {
            return fragment.getCurrentDeviceProperty()
        }

        @JvmStatic
        fun getLastTitle(fragment: AllPlayViewFragment): String? {
            return fragment.lastTitle
        }

        @JvmStatic
        fun getLastTrackSource(fragment: AllPlayViewFragment): String? {
            return fragment.currentAlbum
        }

        @JvmStatic
        fun getShuffleButton(fragment: AllPlayViewFragment): ImageView? {
            return fragment.thumbDownView
        }

        @JvmStatic
        fun getNextButton(fragment: AllPlayViewFragment): ImageView? {
            return fragment.thumbUpView
        }

        @JvmStatic
        fun getFragmentMode(fragment: AllPlayViewFragment): Int {
            return fragment.fragmentMode
        }

        /**
         * Private, so only code inside this class can trigger the full refresh through it.
         */
        @JvmStatic
        private fun onBecomeVisible(fragment: AllPlayViewFragment) {
            Logger2.i("MUZO-UI", "${fragment.sourceName} setUserVisibleHint updateUIAll")
            fragment.refreshAllViews()
        }

    }
    private lateinit var sourceName: String
    private var fragmentMode = 0
    private var hasPendingRefresh = false
    private var container: ViewGroup? = null
    private var titleView: TextView? = null
    private var artistView: TextView? = null
    private var bottomText: TextView? = null
    private var currentTimeText: TextView? = null
    private var durationView: TextView? = null
    private var infoText: TextView? = null
    private var audioOutputText: TextView? = null
    private var albumArtView: ImageView? = null
    private var volumeSeekBar: SeekBar? = null
    private var likeIcon: ImageView? = null
    private var liveStopView: ImageView? = null
    private var shadowPercentView: ImageView? = null
    private var albumArtView2: ImageView? = null
    private var artistText: TextView? = null
    private var qualityText: TextView? = null
    private var thumbUpView: ImageView? = null
    private var thumbDownView: ImageView? = null
    private var artistText2: TextView? = null
    private var controlPanel: RelativeLayout? = null
    private var isSeeking = false
    private var currentDeviceUuid: String? = null
    private var lastTitle: String? = null
    private var currentAlbum: String? = null
    private var rootView: View? = null
    private var sourceIcon: ImageView? = null
    private var leftIcon: ImageView? = null
    private var previousButton: ImageView? = null
    private var loopButton: ImageView? = null
    private var bubbleDrawable: d_2? = null
    private lateinit var bubbleHelper: g_2

    private var bubbleOffsetX = 0
    private var bubbleOffsetY = 0
    private var bubbleTextView: BubbleTextView? = null
    private var actionController: AlbumInfoDao? = AlbumInfoDao()
    private var uiHandler: Handler? = null
    private var uiHandler2: Handler? = null
    private lateinit var delayedTimer: DelayedTimer

    private var loadingDialog: PlayMoreDialog? = null

    private fun updateCoverVisibility(deviceInfo: DeviceInfoExt?) {
        val showAlways = deviceInfo?.isBluetoothPlay == true ||
                deviceInfo?.albumInfo?.title?.isNotEmpty() == true ||
                deviceInfo?.albumInfo?.artist?.isNotEmpty() == true ||
                deviceInfo?.albumInfo?.album?.isNotEmpty() == true

        if (showAlways) {
            shadowPercentView?.visibility = View.VISIBLE
        } else {
            shadowPercentView?.visibility = View.GONE
        }

        // Runs after the metadata check so Spotify playback always ends with the shadow and second
        // artwork hidden, even when metadata exists.
        if (deviceInfo?.isSpotifyPlay == true) {
            albumArtView2?.visibility = View.GONE
            shadowPercentView?.visibility = View.GONE
        }
    }

    private fun getCurrentDeviceInfo(): DeviceInfoExt? {
        return WAApplication.instance.currentDevice?.devInfoExt
    }

    private fun updateSongCover(deviceInfo: DeviceInfoExt?) {
        Logger2.e(sourceName,"updateSongCover")
        // With no device info the current cover is left unchanged.
        if (deviceInfo == null) return
        var bitmap: Bitmap

        // Alexa/Pandora is tested before the empty-metadata case, so it still tries to load art
        // when title, artist and album are all empty. Bluetooth always shows the bundled drawable,
        // whatever the metadata.
        when {
            deviceInfo.isAlexaOrPandora() -> {
                Logger2.e(sourceName,"updateSongCover --- isAlexaOrPandora")
                loadAlbumArt(deviceInfo.albumInfo.albumArtURI)
            }

            deviceInfo.isBluetoothPlay -> {
                val drawableId = ResourceIds.getDrawableId("audioplay_playhome_bt")
                bitmap = BitmapFactory.decodeResource(AppContext.resources, drawableId)

                showBitmapOnView(bitmap, albumArtView)
                applyBlurBackground(bitmap)
            }

            deviceInfo.albumInfo.title.isNullOrEmpty() && deviceInfo.albumInfo.artist.isNullOrEmpty() && deviceInfo.albumInfo.album.isNullOrEmpty() -> {
                resetCoverImage()
            }

            else -> {
                loadAlbumArt(deviceInfo.albumInfo.albumArtURI)
            }
        }

    }

    private fun updateNormalTheme() {
        artistText?.setTextColor(getPrimaryTextColor())
        artistText?.alpha = 0.8f
        artistText2?.setTextColor(ResourceUtils.withAlpha(0.5f, getPrimaryTextColor()))
        qualityText?.setTextColor(getPrimaryTextColor())
        currentTimeText?.setTextColor(ResourceUtils.withAlpha(0.65f, ThemeColors.titleTextColor))
        artistView?.setTextColor(ResourceUtils.withAlpha(0.65f, ThemeColors.titleTextColor))
        bottomText?.setTextColor(getPrimaryTextColor())
        infoText?.setTextColor(ResourceUtils.withAlpha(0.65f, ThemeColors.titleTextColor))
        titleView?.setTextColor(getPrimaryTextColor())

        updatePlaylistIcon(R.drawable.icon_playview_playlist)

        refreshMuteIcon()
        updateMoreButton()
    }

    private fun updateTheme() {
        val exist = rootView?.findViewById<View>(R.id.play_view_header)
        // The header must sit in a LinearLayout; any other layout params type makes this cast
        // throw. A missing header leaves lp null and skips the margin.
        val lp = if (exist != null) exist.layoutParams as LinearLayout.LayoutParams else null

        if (AppConfig.useTopMargin) {
            lp?.topMargin = AppContext.resources.getDimensionPixelSize(R.dimen.width_24)
        }

        updateNormalTheme()
        setTintedIcon(R.drawable.select_icon_playtrl_cvtlooplist_main_muzo2, loopButton)
        bottomText?.visibility = View.GONE
        infoText?.visibility = View.VISIBLE
        durationView?.setTextColor(ThemeColors.titleTextColor)

        updateCollapseBackground()
    }

    private fun getCurrentDeviceProperty(): DeviceProperty? {
        return WAApplication.instance.currentDevice?.devStatus
    }

    private fun setSkipEnabled(enabled: Boolean, deviceInfo: DeviceInfoExt?) {
        // Does nothing when DLNA controls are turned off. Only live sources and Radio Paradise
        // have their stop control changed.
        if (!AppConfig.showDlnaControls) return
        if (deviceInfo != null && (SourceTypeUtils.isLiveSource(deviceInfo.dlnaTrackSource) || deviceInfo.isRadioParadise)) {
            liveStopView?.alpha = if (enabled) 1f else 0.4f
            liveStopView?.isEnabled = enabled
        }
    }

    // Each track source enables its own set of playback controls.
    private fun applyDlnaRestrictions(deviceInfo: DeviceInfoExt?) {
        if (deviceInfo == null) return
        val dlnaTrackSource = deviceInfo.dlnaTrackSource
        // A null play medium is read as empty, so the TIDAL_CONNECT comparisons below are simply
        // false.
        val dlnaPlayMedium = deviceInfo.dlnaPlayMedium ?: ""

        // A blank track source returns without calling setControlsEnabled, so the controls keep
        // whatever state they had before.
        if (StringUtils.isBlank(dlnaTrackSource)) return


        // The first matching branch wins, so order matters. The SourceTypeUtils checks run before
        // any substring match, and broad contains() tests such as "Deezer" or "Prime" would also
        // catch longer source names placed after them.
        when {
            SourceTypeUtils.isStationSource(dlnaTrackSource) -> {
                setControlsEnabled(booleanArrayOf(true, true, false, false, true, false))
            }

            SourceTypeUtils.isFullControlSource(dlnaTrackSource) -> {
                setControlsEnabled(booleanArrayOf(true, true, true, true, true, true))
            }

            SourceTypeUtils.isRemoteControlSource(dlnaTrackSource) -> {
                setControlsEnabled(booleanArrayOf(true, true, true, true, true, true))
            }

            SourceTypeUtils.isPlayOnlySource(dlnaTrackSource) -> {
                setControlsEnabled(booleanArrayOf(false, false, false, false, true, false))
            }

            dlnaTrackSource.contains("Ximalaya") -> {
                setControlsEnabled(booleanArrayOf(true, true, true, true, true, true))
            }

            dlnaTrackSource.contains("Qingtingfm") -> {
                setControlsEnabled(booleanArrayOf(false, true, true, true, true, true))
            }

            // This branch also matches when only the play medium is TIDAL_CONNECT, even if the
            // source name lacks "Tidal". The second flag is switched off only in that
            // TIDAL_CONNECT case.
            dlnaTrackSource.contains("Tidal") || "TIDAL_CONNECT".equals(dlnaPlayMedium, true) -> {
                setControlsEnabled(
                    booleanArrayOf(
                        false,
                        !("TIDAL_CONNECT".equals(dlnaPlayMedium, true)),
                        true,
                        true,
                        true,
                        true
                    )
                )
            }

            dlnaTrackSource.contains("_RemoteLocal") -> {
                setControlsEnabled(booleanArrayOf(true, true, true, true, true, true))
            }

            dlnaTrackSource.contains("IxsaVex") -> {
                setControlsEnabled(booleanArrayOf(false, false, false, false, true, true))
            }

            dlnaTrackSource.contains("Rhapsody") || dlnaTrackSource.contains("AldiLife") -> {
                setControlsEnabled(booleanArrayOf(false, true, true, true, true, true))
            }

            dlnaTrackSource.contains("Veltabex") -> {
                setControlsEnabled(booleanArrayOf(false, true, true, true, true, true))
            }

            dlnaTrackSource.contains("Deezer") -> {
                // Only the exact source "Deezer2" reads per-track behaviour. A missing albumInfo,
                // behavior, prev or next leaves that control enabled. Other Deezer names get the
                // fixed set.
                if ("Deezer2" == dlnaTrackSource) {
                    val albumInfo = deviceInfo.albumInfo
                    var prevEnabled = true
                    var nextEnabled = true

                    if (albumInfo != null) {
                        val behavior = albumInfo.behavior
                        if (behavior != null) {
                            prevEnabled = behavior.prev?.enabled ?: true
                            nextEnabled = behavior.next?.enabled ?: true
                        }
                    }

                    setControlsEnabled(booleanArrayOf(false, true, true, prevEnabled, true, nextEnabled))
                } else {
                    setControlsEnabled(booleanArrayOf(false, true, true, true, true, true))
                }
            }

            dlnaTrackSource.contains("Prime") -> {
                setControlsEnabled(booleanArrayOf(false, true, true, true, true, true))
                val dlnaTrackMetaData = deviceInfo.dlnaTrackMetaData

                // A null dlnaTrackMetaData fails the !! here and lands in the same catch, so the
                // control set from line 324 stays in effect.
                try {
                    // 16 is the length of "<upnp:ratingURI>", so start points just past the
                    // opening tag. If the tag is missing, indexOf gives -1, so start is 15 and end
                    // is -1. substring then throws, and the catch leaves the full control set
                    // applied above.
                    val start = dlnaTrackMetaData!!.indexOf("<upnp:ratingURI>") + 16
                    val end = dlnaTrackMetaData.lastIndexOf("</upnp:ratingURI>")
                    val ratingUrl = dlnaTrackMetaData.substring(start, end)

                    val isUrlValid = Patterns.WEB_URL.matcher(ratingUrl).matches() ||
                            URLUtil.isValidUrl(ratingUrl)

                    // Tracks carrying a valid rating URI get a reduced control set
                    if (isUrlValid) {
                        setControlsEnabled(booleanArrayOf(false, false, false, true, true, true))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            dlnaTrackSource.contains("UPnPServer") -> {
                setControlsEnabled(booleanArrayOf(true, true, true, true, true, true))
            }

            dlnaTrackSource.contains("jalsaLin") -> {
                setControlsEnabled(booleanArrayOf(false, false, false, false, true, true))
            }

            else -> {

                // Any source not matched above gets every control except the first.
                setControlsEnabled(booleanArrayOf(false, true, true, true, true, true))
            }
        }
    }

    private fun inflateControlView(inflater: LayoutInflater, orientation: Int): View {
        // Landscape uses its own layout. The container supplies layout params without the view
        // being attached to it.
        return if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            inflater.inflate(R.layout.frag_play_control_v2_land, container, false)
        } else {
            inflater.inflate(R.layout.frag_play_control_v2, container, false)
        }
    }

    private fun resetCoverImage() {
        val device = getCurrentDeviceInfo()
        if (device?.isBluetoothPlay == true) {
            shadowPercentView?.visibility = View.VISIBLE
        } else {
            shadowPercentView?.visibility = View.GONE
        }

        // Visibility is set at once, but the images change only when the posted block runs. With a
        // null uiHandler nothing is posted, yet the cover bitmap below is still cleared.
        uiHandler?.post {
            albumArtView?.setImageResource(getPlayIconResId())

            if (device?.isBluetoothPlay == true) {
                val pngRes = BitmapFactory.decodeResource(
                    AppContext.resources, getPlayIconResId()
                )
                applyBlurBackground(pngRes)
            } else {
                val backgroundResId = getBackgroundResId()
                ImageLoader.loadBlurredImage(albumArtView2, activity, backgroundResId)
            }
        }
        // Runs before the posted block, so observers receive a null cover before the default
        // artwork is drawn.
        setCoverBitmap(null)
    }

    private fun updateNextIcon(deviceInfo: DeviceInfoExt) {
        val iconRes = when {
            deviceInfo.isJalsaLinLive -> R.drawable.select_icon_playctrl_niheartradio_next_muzo2
            deviceInfo.isTuneInPlay -> R.drawable.podcast_30s_right_normal_muzo2_new
            else -> R.drawable.select_icon_playtrl_cvtnext_muzo2
        }
        refreshFavoriteIcon(iconRes)
    }

    private fun updatePrevIcon(deviceInfo: DeviceInfoExt?) {
        // A null device gets the standard previous icon.
        val isTuneIn = deviceInfo != null && deviceInfo.isTuneInPlay

        val iconRes = if (isTuneIn) R.drawable.podcast_30s_left_normal_muzo2_new
        else R.drawable.select_icon_playtrl_cvtprev_main_muzo2

        updateRepeatIcon(iconRes)
    }

    private fun getPrimaryTextColor(): Int {
        return if (AppConfig.useAltTextColor) ThemeColors.searchTextColor else ThemeColors.titleTextColor
    }

    private fun showRemoveDialog(
        sourceType: String?,
        albumInfo: AlbumInfo?,
        itemId: Long
    ) {
        // Without an attached activity no dialog is built.
        if (activity == null) return
        val dialog = EnterNameDialog(activity).apply {
            if (SourceTypeUtils.isStationSource(sourceType)) {
                setAliasText(
                    ResourceUtils.getString("playview_Confirm_to_cancel_collection_of_stations") +
                            ": " + albumInfo?.title
                )
            } else {
                setAliasText(ResourceUtils.getString("playview_Remove_from_the_list_"))
            }
            setAliasTextColor(AppContext.resources.getColor(R.color.black))
            setButtonTexts(ResourceUtils.getString("playview_Cancel"), ResourceUtils.getString("devicelist_Confirm"))
            setOnButtonClickListener(AlbumActionListener(this, this@AllPlayViewFragment, sourceType, albumInfo, itemId))
        }
        dialog.show()
    }

    private fun updatePlaylistIcon(iconRes: Int) {
        setTintedIcon(iconRes, previousButton)
    }

    fun updateDlnaIconVisibility() {
        val deviceInfo = getCurrentDeviceInfo()

        // Hidden when there is no track source and the medium is blank, UNKNOWN or NONE, or during
        // Bluetooth or any aux-style input.
        val shouldHide = (StringUtils.isBlank(deviceInfo?.dlnaTrackSource) &&
                (StringUtils.isBlank(deviceInfo?.dlnaPlayMedium) ||
                        deviceInfo?.dlnaPlayMedium == "UNKNOWN" ||
                        deviceInfo?.dlnaPlayMedium == "NONE")) ||
                (deviceInfo?.isBluetoothPlay == true) ||
                isAuxSource()

        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        sourceIcon?.visibility = if (shouldHide) View.INVISIBLE else View.VISIBLE
    }

    fun getUiHandler(): Handler? {
        return uiHandler
    }

    /**
     * Shown at most once per install. The flag is saved after the first attempt and needs window
     * focus and a visible quality label. If showBubble has not run yet, bubble is null and nothing
     * appears, but the flag is still saved.
     */
    fun showQualityTip() {
        val currentActivity = activity
        if (currentActivity != null && currentActivity.hasWindowFocus()) {
            val qualityTextView = qualityText
            if (qualityTextView != null && qualityTextView.visibility == View.VISIBLE) {
                if (!AppFirstTimeSessions.getQualityTips()) {
                    val bubble = bubbleDrawable
                    bubble?.k(qualityText, bubbleHelper, bubbleOffsetX, bubbleOffsetY)
                    AppFirstTimeSessions.saveQualityTips(true)
                }
            }
        }
    }

    fun postDelayedCoverCallback(view: View?) {
        // Calls onRootClick with the same view after one second.
        ThreadUtils2.postDelayed({
            onRootClick(view)
        }, 1000L)
    }

    fun showBubble() {
        // Inflated with a null parent, so layout params on the bubble's root element are not
        // applied.
        val bubbleView = LayoutInflater.from(activity)
            .inflate(R.layout.simple_text_bubble, null)

        val bubbleText = bubbleView.findViewById<View>(R.id.popup_bubble) as BubbleTextView
        bubbleTextView = bubbleText

        val bubblePopup = d_2(bubbleView, bubbleText)
        bubbleDrawable = bubblePopup

        bubblePopup.h(5000L)
        bubbleHelper.f(2)
    }

    fun isAuxSource(): Boolean {
        val info = getCurrentDeviceInfo()
        return (info?.isLineInPlay == true) ||
                (info?.isOpticalPlay == true) ||
                (info?.isPhonoPlay == true) ||
                (info?.isAuxInPlay == true) ||
                (info?.isHDMIPlay == true)
    }

    fun hasStreamingOutputFeature(): Boolean {
        val device = getCurrentDevice() ?: return false
        val status = device.devStatus ?: return false

        val capability = status.capability
        val plmSupport = status.plm_support
        val streams = status.streams

        val menuCapability = MenuBarCapability(capability, plmSupport, streams)
        // Either of the two menu-bar capabilities counts, as does a non-empty usb field. No device
        // or no status means false.
        val hasFeature = MenuBarUtils.hasCapability(menuCapability, 1) || MenuBarUtils.hasCapability(menuCapability, 2)

        return hasFeature || !TextUtils.isEmpty(status.usb)
    }

    fun isLoaded(): Boolean {
        return isSeeking
    }

    /**
     * Order matters here. updateSongCover runs after updateCoverVisibility, and when it falls back
     * to resetCoverImage, that method's shadow visibility is the one that stays.
     */
    fun refreshAllViews() {
        val deviceInfo = getCurrentDeviceInfo()
        currentDeviceUuid = deviceInfo?.getDeviceUUID()
        refreshDeviceHeader()
        updateNowPlayingText()
        updateDolbyIcon()
        refreshQueueButton()
        updateControlVisibility()
        updateDlnaIconVisibility()
        updateDeviceInfo(deviceInfo)
        updateLosslessIcon(deviceInfo)
        updateTimeVisibility(deviceInfo)
        updateLiveControls(deviceInfo)
        updateControlState(deviceInfo)
        updateStatusIcon(deviceInfo)
        updatePlayStatus(deviceInfo)
        updateCoverVisibility(deviceInfo)
        updateSongCover(deviceInfo)
        updatePlayModeIcons(deviceInfo)
        updatePrimeRating(deviceInfo)
        updateSourceInfo(deviceInfo)
        updateProgress(deviceInfo)
        updateVolumeControls(volumeSeekBar, likeIcon)
        updatePlayerControls()
        updateMoreButton()
        updateCastingLabel(deviceInfo)
        updateShuffleState(deviceInfo)
    }

    /**
     * Returns false only when the title is present but empty, the device is the current one, and
     * the medium is ALEXA (any case). A null title or null device gives true.
     */
    fun shouldHideTitle(deviceInfoExt: DeviceInfoExt?): Boolean {
        if (deviceInfoExt == null) return true

        val albumInfo = deviceInfoExt.albumInfo

        return when {
            albumInfo?.title?.isEmpty() == true
                    && isCurrentDevice(deviceInfoExt)
                    && deviceInfoExt.getDlnaPlayMedium().equals("ALEXA", true) -> false

            else -> true
        }
    }

    /**
     * The bitmap is stored even with no current device. Observers of that device's uuid are
     * notified only when one exists, with a one-element array that may hold null.
     */
    fun setCoverBitmap(bitmap: Bitmap?) {
        coverBitmap = bitmap
        val currentDevice = WAApplication.instance.currentDevice
        if (currentDevice != null) {
            val manager = AlarmContextManager.getInstance()
            val uuid = WAApplication.instance.currentDevice.uuid
            manager.notifyDevice(uuid, arrayOf<Any?>(bitmap))
        }
    }

    fun setPendingBitmap(bitmap: Bitmap?) {
        albumBitmap = bitmap
        // Listeners are notified without a payload.
        AlarmContextManager.getInstance().notifyGlobal(null)
    }

    fun setAudioOutputHint() {
        if (audioOutputText != null && activity != null) {
            // setCompoundDrawablesRelative draws with the drawable's own bounds, so they are set
            // to a square of width_20 first.
            val icon = ResourceUtils.getDrawable("playview_audio_output_icon").apply {
                val size = AppContext.resources.getDimensionPixelSize(R.dimen.width_20)
                setBounds(0, 0, size, size)
            }
            audioOutputText?.setCompoundDrawablesRelative(icon, null, null, null)
            getCurrentDeviceProperty()
            // Whatever the device state, the hint always ends up hidden.
            audioOutputText?.visibility = View.GONE

        }
    }

    fun updateVolumeControls(volumeBar: SeekBar?, muteBtn: ImageView?) {
        // With no device property the controls are left as they were.
        getCurrentDeviceProperty() ?: return
        val allControllable = MrmGroupHelper.allVolumeControllable(getCurrentDevice())

        // A true result from allVolumeControllable disables both the bar and the mute button. The
        // seek bar style below gets the opposite flag, matching the enabled state.
        if (allControllable) {
            volumeBar?.isEnabled = false; muteBtn?.isEnabled = false
        } else {
            volumeBar?.isEnabled = true; muteBtn?.isEnabled = true
        }

        volumeBar?.let { setSeekBarStyle(it, !allControllable) }
        muteBtn?.let { updateVolumeIcon(it) }
    }
}
