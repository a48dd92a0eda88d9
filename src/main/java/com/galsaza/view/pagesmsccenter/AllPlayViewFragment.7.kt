package com.galsaza.view.pagesmsccenter

import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import callback.TuneInCallback
import com.cpiz.android.bubbleview.d_2
import com.cpiz.android.bubbleview.g_2
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager
import com.zentalia.linkplaytuneinsdk.bean.TuneInPlayItem
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import com.zentalia.wiimu.common.utils.StringUtils
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceGroupActions
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceInfoExt
import com.galsaza.model.DeviceItem
import com.galsaza.model.DlnaPlayerStatus
import com.galsaza.model.deezer.DeezerAlbumInfo
import com.galsaza.service.WASlaveListDeviceManager
import com.galsaza.service.delayvolume.DelayedTimer
import com.galsaza.utils.CountdownTimeUtils
import com.galsaza.view.dlg.PlayMoreDialog
import config.AppConfig
import config.ThemeColors
import favorite.FavoriteStateHelper
import java.util.Locale
import java.util.Observer
import playback.PlaybackController
import app.resources2.AppDatabase
import app.resources3.ResourceUtils
import v4.AppContext

class AllPlayViewFragment : LoadingBaseFragment(), Observer {

    private var lastDeviceUuid: String? = null
    private var lastActionTime: Long = 0L
    private var hasPendingRefresh: Boolean = false
    private var delayedUpdatePending: Boolean = false
    private var alexaIcon: ImageView? = null
    private var atmosModeView: ImageView? = null
    private var qualityText: TextView? = null

    private var rootView: View? = null
    private var uiHandler: Handler = Handler(Looper.getMainLooper())
    private var currentDeviceUuid: String? = null

    companion object {
        /**
         * Kept in the companion, so one bitmap is shared by every instance of this fragment.
         */
        private var mShareBmp: Bitmap? = null

        /**
         * Sets the volume of a group member.
         *
         * @param source the source [DeviceItem]
         * @param target the target [DeviceItem]
         * @param volume the new volume to set
         */
        private fun sendDeviceVolume(source: DeviceItem, target: DeviceItem?, volume: Int) {
            DeviceGroupActions.setSlaveVolume(source, target, volume)
        }

        private fun startLooping(mp: MediaPlayer) {
            // Looping is switched on only after playback has started.
            mp.start()
            mp.isLooping = true
        }

        private fun restorePlayStatus(fragment: AllPlayViewFragment, info: DeviceInfoExt) {
            fragment.delayedUpdatePending = false
            fragment.updatePlayStatus(info)
        }

        fun getBitmap(): Bitmap? = mShareBmp

        private fun stopCountdown(fragment: AllPlayViewFragment) {
            // The shared countdown timer is stopped only when this fragment holds a loading
            // dialog.
            if (null != fragment.loadingDialog) {
                CountdownTimeUtils.getTimer().stop()
            }
        }
    }

    private val defaultColor: Int = 0
    private var favIcon: ImageView? = null
    private var container: ViewGroup? = null
    private var sourceIcon: ImageView? = null
    private var shadowPercentView: ImageView? = null
    private var titleView: TextView? = null
    private var artistText: TextView? = null

    // Cover Container
    private var coverContainer: RelativeLayout? = null
    private var albumArtView2: ImageView? = null

    private var controlsLayout: LinearLayout? = null

    // Control Panel
    private var controlPanel: RelativeLayout? = null
    private var currentTimeText: TextView? = null
    private var lastSeekTime: Long = 0L
    private var progressBar: SeekBar? = null

    // Bubble
    private var bubbleDrawable: d_2? = null
    // Bubble helper
    private val bubbleHelper: g_2 = g_2()

    // Playback controller
    private var playbackController: PlaybackController? = null
    private val sourceName: String = "PLAY"
    private var loadingDialog: PlayMoreDialog? = null
    private val progressTimer: DelayedTimer = DelayedTimer()

    private fun updateLosslessIcon(sel: DeviceInfoExt?) {

        if (alexaIcon == null || sel == null) return
        val dlnaTrackSource = sel.dlnaTrackSource
        if (StringUtils.isBlank(dlnaTrackSource)) {
            alexaIcon?.visibility = View.GONE
            return
        }
        if (dlnaTrackSource.contains("Deezer", ignoreCase = false)) {
            val infoDz = sel.albumInfo
            if (infoDz is DeezerAlbumInfo) {
                // Deezer tracks count as lossless when quality is 4 or actualQuality is "lossless"
                // in any case. The source match on "Deezer" is case-sensitive.
                if (infoDz.quality == 4 || "lossless".equals(infoDz.actualQuality, ignoreCase = true)) {
                    alexaIcon?.visibility = View.VISIBLE
                } else {
                    alexaIcon?.visibility = View.GONE
                }
                // A Deezer source whose albumInfo is not a DeezerAlbumInfo falls through to the
                // Alexa/Pandora rule below.
                return
            }
        }
        if (sel.isAlexaOrPandora) {
            alexaIcon?.visibility = View.VISIBLE
        } else {
            alexaIcon?.visibility = View.GONE
        }
    }

    /**
     * Seeks forward.
     * Moves the locally shown position 15 seconds ahead.
     */
    private fun seekForward() {
        val service = WAApplication.instance.getServerProvider() ?: return
        // prepareSeek runs even when progressBar is null and nothing else happens.
        service.prepareSeek()
        val progress = progressBar ?: return
        // This only moves the shown time and the local tick by 15 seconds; nothing is sent to the
        // device here. For example, 100 becomes 115.
        var currentProgress = progress.progress + 15L
        
        // A position that would reach or pass max is ignored, so the display never runs beyond the
        // track length.
        if (currentProgress < progress.max || currentProgress == 0L) {
            // Update the UI to show the new position
            currentTimeText?.let { text ->
                val timeString = DlnaPlayerStatus.getTimeTick(currentProgress)
                text.text = timeString
            }
            
            // Update the device's local position
            getCurrentDeviceInfo()?.setDlnaTickTimeByLocal(currentProgress)
        }
    }

    /**
     * Sets the image of the specified image view to the specified drawable resource,
     * tinted with the theme colors.
     * 
     * @param resId The drawable resource ID to show
     * @param target The ImageView to set the image of
     */
    private fun setTintedIcon(resId: Int, target: ImageView?) {
        if (resId <= 0 || target == null) return
        
        // Get the drawable using the resources
        val drawable = AppContext.resources.getDrawable(resId) ?: return
        
        // Wrap the drawable so that it can be tinted
        val themedDrawable = ResourceUtils.wrapDrawable(drawable) ?: return
        
        val pressed = ThemeColors.searchBarColor
        val normal = ThemeColors.switchOffColor
        
        // Determine color based on enabled state
        val colorState = if (!target.isEnabled) {
            val disabledColor = ThemeColors.volumeTrackColor
            ResourceUtils.createColorStateList(disabledColor, disabledColor)
        } else {
            ResourceUtils.createColorStateList(pressed, normal)
        }
        
        // Apply tinting if color state list is available
        val tintedDrawable = if (colorState != null) ResourceUtils.tintDrawable(themedDrawable, colorState) else themedDrawable
        
        // Set the tinted drawable as the target's image
        tintedDrawable?.let { target.setImageDrawable(it) }
    }

    private fun seekBackward() {
        val dev = getCurrentDevice() ?: return
        val deviceInfoExt = dev.devInfoExt ?: return
        // These timers are restarted before the seek. Their refresh flag is also cleared, so the
        // device keeps the local position.
        deviceInfoExt.device_delayedTimer.updateStartTime()
        deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime()
        deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false)
        deviceInfoExt.mProgressDelayedTimer.updateStartTime()
        deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false)
        
        // While the device reports TRANSITIONING, a new seek is refused until progressTimer's own
        // check passes again.
        if (!progressTimer.isValidate()) {
            if (deviceInfoExt.dlnaPlayStatus == "TRANSITIONING") {
                return
            } 
        }
        progressTimer.updateStartTime()
        
        // This throws if the seek bar has not been set. Stepping back 30 clamps at 0, so 45
        // becomes 15 and 20 becomes 0.
        val progress = progressBar!!.progress
        var newProgress = 0
        if (progress > 30) {
            newProgress = (progress - 30)
        }
        
        try {
            val service = WAApplication.instance.getCurrentDeviceProvider()
            service?.apply {
                // Landing exactly on a non-zero max stops playback instead of seeking.
                if (newProgress == progressBar!!.max && newProgress != 0) {
                    stopPlayback()
                } else {
                    seekTo(newProgress)
                }
                commitSeek()
                resumePlayback()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            setVisibleFlag(true)
            updateCurrentTime(newProgress.toLong())
            deviceInfoExt.setDlnaTickTimeByLocalnew(newProgress.toLong())
        }
    }

    /**
     * Inflates the control layout into [container], replacing the previous one.
     *
     * @param inflater [LayoutInflater]
     * @param layoutRsId ResId of Layout
     */
    private fun inflateView(
            inflater: LayoutInflater,
            layoutRsId: Int) {
        val v = inflateControlView(inflater, layoutRsId)
        // The previous control view is detached from its current parent before the new one
        // replaces it.
        if (rootView?.parent != null) {
            (rootView?.parent as ViewGroup).removeView(rootView)
        }
        container?.addView(v)
        rootView = v
    }

    /**
     * Sets volume.
     *
     * @param vol the new volume
     */
    private fun setVolume(vol: Int) {
        getCurrentDevice()?.let { device ->
            val slavePendingFlag = device.pendSlave
            val serverProvider = WAApplication.instance.getServerProvider()
            
            // A master sends the volume to each related device, skipping any whose uuid contains
            // "FF28F010". It then sets its own volume, whether or not there is network.
            if (slavePendingFlag == "master") {
                WASlaveListDeviceManager.getInstance()
                        .getRelatedDevices(device.uuid).forEach { slaveDevice ->
                            slaveDevice?.let {
                                if (it.uuid != null && it.uuid.contains("FF28F010")) return@forEach
                            }
                            // The local volume is set first so the UI shows the new value before
                            // the device answers.
                            slaveDevice?.devInfoExt?.setDlnaCurrentVolumeByLocal(vol)
                            // Each slave update is posted to the main-thread handler instead of
                            // running inline inside the loop.
                            uiHandler.post { sendDeviceVolume(device, slaveDevice, vol) }
                        }
                device.devInfoExt.setDlnaCurrentVolumeByLocal(vol)
                serverProvider?.setVolume(vol)
            } else if (!WAApplication.instance.isNoNetwork) {
                // A device that is not a master is left unchanged when there is no network.
                device.devInfoExt.setDlnaCurrentVolumeByLocal(vol)
                serverProvider?.setVolume(vol)
            }
        }
    }

    /**
     * Shows the source icon as selected.
     */
    private fun showSourceIconSelected() {
        sourceIcon?.setImageDrawable(ResourceUtils.getDrawableByName("sourcemanage_sourcehome_023_selected"))
    }

    /**
     * Checks if a specific bit is set in the given value.
     * @param value The value to check
     * @param i The bit position to check (0-5)
     * @return True if the bit is set, false otherwise
     */
    private fun isBitSet(value: Int, i: Int): Boolean = when {
        i >= 6 -> false
        ((value and (1 shl i)) == 1 shl i) -> true
        else -> false
    }

    private fun resetPlayStatus() {
        // An empty uuid makes the next comparison against a real uuid differ.
        lastDeviceUuid = ""
        val info = getCurrentDeviceInfo() ?: return
        var status = info.dlnaPlayStatus
        if (status != "STOPPED") {
            // Without a server provider the method returns before the local status and UI are
            // touched.
            val service = WAApplication.instance.getServerProvider() ?: return
            service.stop()
            status = "STOPPED"
        }
        info.setDlnaPlayStatusByLocal(status)
        lastActionTime = 0L
        // The pending flag stays set for 2 seconds. After that, restorePlayStatus clears it and
        // redraws from the same info object.
        delayedUpdatePending = true
        updatePlayStatus(info)
        uiHandler.postDelayed({ restorePlayStatus(this@AllPlayViewFragment, info) }, 2000L)
    }

    /**
     * Fits the cover container to the height of the image area (not on tablets).
     */
    private fun adjustCoverSize() {
        // On tablets, or when the fragment is detached, the cover keeps its current size.
        activity ?: return
        if (!isAdded || TabletUtils.isSupported()) return

        val targetSize: Int = (rootView?.findViewById<View>(R.id.rl_images) as RelativeLayout?)?.let {
            var coverSize = it.height
            val screenWidth = AppContext.resources.displayMetrics.widthPixels
            // A square cover is capped at the screen width. Otherwise it becomes 80% of the width
            // when taller than that, else 90% of its height. With width 1080, height 1000 gives
            // 864 and height 700 gives 630.
            if (AppConfig.squareCover) {
                if (coverSize > screenWidth) coverSize = screenWidth
            } else {
                coverSize = if (coverSize > 0.8f * screenWidth) {
                    (0.8f * screenWidth).toInt()
                } else {
                    (coverSize * 0.9f).toInt()
                }
            }
            // Before layout the height is 0, which makes the cover 0 by 0.
            coverSize
        } ?: return

        coverContainer?.let {
            val params = it.layoutParams as RelativeLayout.LayoutParams?
            params?.height = targetSize
            params?.width = targetSize
            it.layoutParams = params
        }
    }

    /**
     * Adds the currently-playing TuneIn track to the favourites or removes it from them.
     *
     * Decision is based on the album's isFollowing flag:
     *   "1" → track is in favourites → remove it
     *   otherwise → add it
     *
     * For bralaVio the station is handed to [playBralaVioStation].
     */
    private fun toggleFavorite() {
        val currentDevice = getCurrentDevice() ?: return
        val deviceInfoExt = currentDevice.devInfoExt
        if (deviceInfoExt?.albumInfo == null) return
        
        when {
            deviceInfoExt.isTuneInPlay -> {
                showLoadingView()
                val follow = deviceInfoExt.albumInfo.isFollowing
                // Only the exact string "1" counts as a favourite; null or any other value means
                // it is not one.
                val isFavorite = follow != null && follow == "1"
                val songId = deviceInfoExt.albumInfo.realSongId
                
                val playItem = TuneInPlayItem()
                playItem.trackId = songId
                
                if (isFavorite) {
                    // Remove from favorites
                    LPMSTuneInManager.getInstance().removeFavorite(songId, object : TuneInCallback {
                        override fun onError() {
                            dismissLoadingView()
                            WAApplication.instance
                                .showDialogTip(
                                    activity, true,
                                    ResourceUtils.getStringByName("newtuneIn_Removed_Favorite_Fail")
                                )
                        }

                        override fun onSuccess() {
                            dismissLoadingView()
                            WAApplication.instance
                                .showDialogTip(
                                    activity, true,
                                    ResourceUtils.getStringByName("newtuneIn_Removed_Favorite_Successfully")
                                )
                            FavoriteStateHelper.request(
                                LPMSTuneInManager.getInstance().getFavoriteStateUrl(songId, "0")
                            )
                            // Code 5 tells listeners a TuneIn favourite was removed. The payload
                            // carries only the track id.
                            NotificationCenter.getInstance().postNotification(
                                LPMSNotification.builder()
                                    .type("newTuneIn")
                                    .code(5)
                                    .content(JsonUtils.toJson(playItem))
                                    .build()
                            )
                            // The cached flag and index are changed only after the server
                            // confirms. A failure leaves both unchanged.
                            deviceInfoExt.albumInfo.isFollowing = "0"
                            updateIndex(0)
                        }
                    })
                } else {
                    // Add to favorites
                    LPMSTuneInManager.getInstance().addFavorite(songId, object : TuneInCallback {
                        override fun onError() {
                            dismissLoadingView()
                            WAApplication.instance.showDialogTip(
                                activity, true,
                                ResourceUtils.getStringByName("newtuneIn_Favorites_Fail")
                            )
                        }

                        override fun onSuccess() {
                            dismissLoadingView()
                            WAApplication.instance.showDialogTip(
                                activity, true,
                                ResourceUtils.getStringByName("newtuneIn_Favorites_Success")
                            )
                            FavoriteStateHelper.request(
                                LPMSTuneInManager.getInstance().getFavoriteStateUrl(songId, "1")
                            )
                            // Code 4 tells listeners a TuneIn favourite was added.
                            NotificationCenter.getInstance().postNotification(
                                LPMSNotification.builder()
                                    .type("newTuneIn")
                                    .code(4)
                                    .content(JsonUtils.toJson(playItem))
                                    .build()
                            )
                            deviceInfoExt.albumInfo.isFollowing = "1"
                            updateIndex(1)
                        }
                    })
                }
            }
            deviceInfoExt.isvTunerPlay() -> {
                // The loading view shown here is not dismissed in this method.
                showLoadingView()
                val curSource: String = deviceInfoExt.dlnaTrackSource
                playBralaVioStation(curSource, deviceInfoExt.albumInfo.song_id)
            }
        }
    }

    /**
     * Shows the HD quality badge for Prime / Amazon Music tracks (or an unknown source)
     * when HD is supported:
     *  - "HD" shows "HD", "UHD" shows "ULTRA HD", anything else hides the badge.
     *
     * For other sources the badge is left unchanged.
     */
    private fun updateHdBadge(sel: DeviceInfoExt?) {
        val curSource = sel?.dlnaTrackSource

        // Only Prime, a null source, or a source containing "Amazon Music" in any case gets past
        // this check. Every other source keeps its badge as it was.
        if (!TextUtils.equals(curSource, "Prime")) {
            if (curSource != null && !curSource.uppercase(Locale.getDefault())
                    .contains(
                        "Amazon Music".uppercase(Locale.getDefault()), ignoreCase = false)
            ) {
                return
            }
        }

        if (!AppDatabase.getInstance().isHdSupported) return

        // Quality matching is case-sensitive, so "hd" hides the badge.
        val quality = sel?.albumInfo?.actualQuality ?: ""
        val badgeLabel = when (quality) {
            "HD" -> "HD"
            "UHD" -> "ULTRA HD"
            else -> ""
        }

        if (!TextUtils.isEmpty(badgeLabel)) {
            qualityText?.visibility = View.VISIBLE
            qualityText?.setBackgroundResource(R.drawable.shape_play_view_hd_bg)
            qualityText?.setTextColor(
                    AppContext.context.getColor(R.color.color_prime_play_view_hd)
            )
            qualityText?.textSize = 12f
            qualityText?.getPaint()?.isFakeBoldText = true
            qualityText?.text = badgeLabel
        } else {
            qualityText?.visibility = View.GONE
        }
    }

    /**
     * Sets the more button icon, tinted with the theme colors according to
     * the button's enabled state.
     */
    private fun updateMoreButton() {

        if (favIcon != null) {
            // Get the original drawable
            val originalDrawable = AppContext.resources.getDrawable(R.drawable.plyctrl_more_btn_muzo2_new)
            
            // Get theme colors
            val colorPressed = ThemeColors.searchBarColor
            val colorNormal = ThemeColors.switchOffColor
            
            // Determine which color to use based on enabled state
            val colorToUse = if (favIcon?.isEnabled == false) {
                ThemeColors.volumeTrackColor
            } else {
                colorPressed
            }
            
            // Create a color state list for the drawable
            val tintList = ResourceUtils.createColorStateList(colorToUse, colorNormal)
            
            // Apply tint if we have a valid color state list
            val tintedDrawable = if (tintList != null) {
                ResourceUtils.tintDrawable(originalDrawable, tintList)
            } else {
                originalDrawable
            }
            
            favIcon?.setImageDrawable(tintedDrawable)
        }
    }
}
