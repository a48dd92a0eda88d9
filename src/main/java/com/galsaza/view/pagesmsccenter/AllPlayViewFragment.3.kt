package com.galsaza.view.pagesmsccenter

import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import audio.SourceTypeUtils
import com.cpiz.android.bubbleview.BubbleTextView
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceInfoExt
import com.galsaza.model.DlnaPlayerStatus
import com.galsaza.model.alexa.AlexaAlbumInfo
import com.galsaza.model.spotify.SpotifyAlbumInfo
import com.galsaza.service.delayvolume.DelayedTimer
import config.AppConfig
import config.ThemeColors
import java.util.Observer
import logging.Logger2
import playback.PlaybackController
import app.resources3.ResourceUtils
import v4.AppContext
import app.telretia.BralaVioPlayListCallback
import app.telretia.BralaVioService

class AllPlayViewFragment : LoadingBaseFragment(), Observer {
    private var currentIndex: Int = 0
    private var loopButton: ImageView? = null
    private var currentMode: Int = 0
    private var prevButton: ImageView? = null
    private var favoriteIcon: ImageView? = null
    private var playButton: ImageView? = null
    private var liveStopView: ImageView? = null
    private var artworkView: ImageView? = null
    private var coverBackground: ImageView? = null
    private var contentView: View? = null
    private var audioLayout: LinearLayout? = null
    private var titleText: TextView? = null
    private var sourceIcon: ImageView? = null
    private var tipBubble: BubbleTextView? = null
    private var currentTimeText: TextView? = null
    private var bottomText: TextView? = null
    private var progressBar: SeekBar? = null
    private var subtitleText: TextView? = null
    private var lastRefreshTick: Int = 0
    private var infoText: TextView? = null
    private var leftIcon: ImageView? = null
    private val logTag: String
    private var playbackController: PlaybackController? = null
    private var currentDeviceUuid: String? = null
    private var lastDeviceUuid: String? = null
    private val delayedTimer: DelayedTimer
    private var uiHandler2: Handler? = null
    private val nextMask: Int
    private val seekMask: Int

    /**
     * Looks the track up in the BralaVio favorites. A match sets album art visibility to true; an
     * error or no match sets it to false. The loading view is dismissed in both callbacks.
     */
    private fun checkTrackInPlaylist(trackId: Long) {
        BralaVioService.getFavorites(object : BralaVioPlayListCallback {
            override fun onError(e: Exception) {
                dismissLoadingView()
                applyAlbumArtVisibility(this@AllPlayViewFragment, false)
            }

            override fun onSuccess(list: LPPlayMusicList?) {
                dismissLoadingView()
                list?.list?.let { items ->
                    for (item in items) {
                        // Ids are compared as decimal strings, so 42 matches "42" but not "042".
                        // The first match returns at once.
                        if (item != null && !TextUtils.isEmpty(item.getTrackId()) && item.getTrackId() == trackId.toString()) {
                            applyAlbumArtVisibility(this@AllPlayViewFragment, true)
                            return
                        }
                    }
                }
                applyAlbumArtVisibility(this@AllPlayViewFragment, false)
            }
        })
    }

    private fun setControlEnabled(enabled: Boolean) {
        liveStopView?.setEnabled(enabled)
        if (enabled) {
            liveStopView?.setAlpha(1.0f)
        } else {
            // A disabled control stays on screen at 40% opacity.
            liveStopView?.setAlpha(0.4f)
        }
    }

    private fun onRootClick(fragment: AllPlayViewFragment, view: View) {
        fragment.activity?.hasWindowFocus()
    }

    private fun setTintedIcon(resId: Int, icon: ImageView?, selected: Boolean) {
        // Returns without changing the icon if the id is not positive or any step gives null.
        if (resId <= 0) return
        val drawable = AppContext.resources.getDrawable(resId) ?: return
        val mutated = ResourceUtils.mutateDrawable(drawable) ?: return
        val color = if (selected) ThemeColors.selectedTextColor else ThemeColors.titleTextColor
        val tinted = ResourceUtils.tintDrawable(WAApplication.instance, mutated, color)
        if (tinted != null && icon != null) {
            icon.setImageDrawable(tinted)
        }
    }

    /**
     * Seek is only locked for STATION-NETWORK with album info. Deezer locks for freemium tracks,
     * Deezer2 follows behavior.seek.enabled, and everything else stays unlocked.
     */
    private fun isSeekLocked(ext: DeviceInfoExt?): Boolean {
        if (ext == null || !"STATION-NETWORK".equals(ext.dlnaPlayMedium, true) || ext.albumInfo == null) return false
        // Case-insensitive equality, so "Deezer" never matches a "Deezer2" source.
        if ("Deezer".equals(ext.dlnaTrackSource, true) && ext.albumInfo.isFreemium()) return true
        if ("Deezer2".equals(ext.dlnaTrackSource, true) && ext.albumInfo.behavior != null && ext.albumInfo.behavior.seek != null) {
            return !ext.albumInfo.behavior.seek.enabled
        }
        return false
    }

    private fun updateControlState(ext: DeviceInfoExt?) {
        if (ext == null) return
        // Every control is made visible again on each call because the Spotify branch hides some
        // of them; without this reset they would stay hidden after the source changes.
        leftIcon?.visibility = View.VISIBLE
        liveStopView?.visibility = View.GONE
        loopButton?.visibility = View.VISIBLE
        prevButton?.visibility = View.VISIBLE
        playButton?.visibility = View.VISIBLE
        favoriteIcon?.visibility = View.VISIBLE
        val medium = ext.dlnaPlayMedium
        val trackSource = ext.dlnaTrackSource
        // Full controls are only considered for wired or local inputs, Bluetooth, Cast, or a track
        // with a non-empty title; anything else falls to the Spotify-or-nothing branch below.
        if (isAuxSource() || medium == "BLUETOOTH" || medium == "CO_AXIAL" || medium == "SECOND_CO_AXIAL" || medium == "ARC" || medium == "CAST" || !TextUtils.isEmpty(ext.albumInfo.title)) {
            progressBar?.isEnabled = true
            // The thumb is set again on every refresh because the Spotify skip-limit branch swaps
            // it for a transparent one.
            if (!AppConfig.useCustomSeekThumb) {
                progressBar?.setThumb(WAApplication.appResources.getDrawable(R.drawable.selector_plyctrl_seektime_seekbar_thum))
            }
            if (ext.isTuneInPlay()) {
                if (ext.isLive()) {
                    setControlsEnabled(booleanArrayOf(true, false, false, false, true, false))
                } else {
                    setControlsEnabled(booleanArrayOf(true, false, false, true, true, true))
                }
            } else if (ext.isSpotifyPlay()) {
                val albumInfo = ext.albumInfo
                // A non-zero skiplimit turns off seeking and hides prev and favorite; podcasts
                // keep the left icon and loop button.
                if (albumInfo is SpotifyAlbumInfo && albumInfo.skiplimit != 0) {
                    progressBar?.isEnabled = false
                    progressBar?.setThumb(WAApplication.appResources.getDrawable(R.drawable.transparent))
                    if (!ext.isSpotifyPodcast()) {
                        leftIcon?.visibility = View.INVISIBLE
                        loopButton?.visibility = View.INVISIBLE
                    }
                    prevButton?.visibility = View.INVISIBLE
                    favoriteIcon?.visibility = View.INVISIBLE
                }
                setControlsEnabled(booleanArrayOf(false, true, true, true, true, true))
            } else if (ext.isAlexaOrPandora()) {
                val albumInfo = ext.albumInfo
                var canPrev: Boolean
                var canNext: Boolean
                var canSeek: Boolean
                if (albumInfo is AlexaAlbumInfo) {
                    val controls = albumInfo.controls
                    Logger2.e("BasePlayView", "controls: " + controls)
                    // controls is read as a bit set; a negative value turns off prev, next and
                    // seek together.
                    if (controls >= 0) {
                        canPrev = isBitSet(controls, lastRefreshTick)
                        canNext = isBitSet(controls, nextMask)
                        canSeek = isBitSet(controls, seekMask)
                    } else {
                        canSeek = false
                        canPrev = false
                        canNext = false
                    }
                    // The source is compared case-insensitively by upper-casing both sides.
                    // Audible, Kindle Books and plain ALEXA always get prev; only Kindle Books,
                    // Amazon Music and Audible turn the seek bar back on.
                    if (medium == "ALEXA_AUDIBLE" || ext.getDlnaTrackSource().toUpperCase().contains("Kindle Books".toUpperCase()) || medium == "ALEXA") {
                        if (ext.getDlnaTrackSource().toUpperCase().contains("Kindle Books".toUpperCase()) || ext.getDlnaTrackSource().toUpperCase().contains("Amazon Music".toUpperCase()) || medium == "ALEXA_AUDIBLE") {
                            progressBar?.isEnabled = true
                        }
                        canPrev = true
                    }
                } else {
                    canSeek = false
                    canNext = false
                    canPrev = true
                }
                // playType "4" overrides everything above and turns off prev, next and seek.
                if (TextUtils.equals(ext.playType, "4")) {
                    canSeek = false
                    canPrev = false
                    canNext = false
                }
                setControlsEnabled(booleanArrayOf(false, false, false, canNext, canPrev, canSeek))
            } else if (medium == "AIRPLAY") {
                setControlsEnabled(booleanArrayOf(false, false, false, true, true, true))
            } else if (medium == "Samba") {
                setControlsEnabled(booleanArrayOf(true, true, true, true, true, true))
            } else if ("SQUEEZELITE" == medium) {
                setControlsEnabled(booleanArrayOf(false, false, true, true, true, true))
            } else if ("ROON".equals(medium, ignoreCase = true)) {
                var enablePrev = true
                var enableNext = true
                var enableSeek = true
                val albumInfo = ext.albumInfo
                val behavior = albumInfo?.behavior
                if (albumInfo != null && behavior != null) {
                    // A missing behavior entry counts as enabled. The next entry is only obeyed
                    // when its message is empty.
                    enablePrev = if (behavior.prev != null) behavior.prev.enabled else true
                    enableNext = if (behavior.next != null && TextUtils.isEmpty(behavior.next.message)) behavior.next.enabled else true
                    enableSeek = if (behavior.seek != null) behavior.seek.enabled else true
                }
                progressBar?.isEnabled = enableSeek
                // The bar is moved back to 0 when seeking is off, so a stale position is not
                // shown.
                if (!enableSeek) progressBar?.progress = 0
                setControlsEnabled(booleanArrayOf(false, false, false, enablePrev, true, enableNext))
            } else if ("SONGLIST-LOCAL" == medium) {
                if (SourceTypeUtils.isLocalSongList(trackSource)) {
                    setControlsEnabled(booleanArrayOf(false, true, true, true, true, true))
                } else {
                    setControlsEnabled(booleanArrayOf(true, true, true, true, true, true))
                }
            } else if ("SONGLIST-LOCAL_TF" == medium) {
                if (SourceTypeUtils.isLocalSongList(trackSource)) {
                    setControlsEnabled(booleanArrayOf(false, true, true, true, true, true))
                } else {
                    setControlsEnabled(booleanArrayOf(true, true, true, true, true, true))
                }
            } else if ("THIRD-DLNA" == medium) {
                setControlsEnabled(booleanArrayOf(false, false, false, false, true, false))
            } else if (isAuxSource() || medium == "BLUETOOTH" || medium == "CO_AXIAL" || medium == "SECOND_CO_AXIAL" || medium == "ARC") {
                // NO_MEDIA_PRESENT turns off every control, whatever the input.
                if (ext.getDlnaPlayStatus() == "NO_MEDIA_PRESENT") {
                    setControlsEnabled(booleanArrayOf(false, false, false, false, false, false))
                } else {
                    setControlsEnabled(booleanArrayOf(false, false, false, false, true, false))
                    val currentDevice = getCurrentDeviceProperty()
                    // Bluetooth on hardware other than A28 or A31 gets the wider control set. If
                    // no device property is found, the narrow set stays.
                    if (currentDevice != null && currentDevice.hardware != "A28" && currentDevice.hardware != "A31" && medium == "BLUETOOTH") {
                        setControlsEnabled(booleanArrayOf(false, false, false, true, true, true))
                    }
                }
                // Other wired inputs reset the progress bar; Bluetooth keeps its bar but disables
                // it.
                if (medium != "BLUETOOTH") {
                    resetProgressBar()
                } else {
                    progressBar?.isEnabled = false
                }
            } else {
                // Only the SPOTIFY check uses the trimmed, upper-cased value; every later check
                // compares the raw medium.
                val trimmed = medium.trim { it <= ' ' }.toUpperCase()
                if (trimmed == "SPOTIFY") {
                    setControlsEnabled(booleanArrayOf(false, true, true, true, true, true))
                } else if (SourceTypeUtils.isTuneInSource(medium)) {
                    setControlsEnabled(booleanArrayOf(false, true, false, true, true, true))
                } else if (SourceTypeUtils.isPandoraSource(medium)) {
                    setControlsEnabled(booleanArrayOf(false, true, false, true, true, true))
                } else if (medium == "ALEXA") {
                    setControlsEnabled(booleanArrayOf(false, false, false, false, true, true))
                } else if (medium == "ALEXA_PANDORA") {
                    setControlsEnabled(booleanArrayOf(false, true, false, false, true, true))
                } else if (medium == "SONGLIST-NETWORK" || "TIDAL_CONNECT".equals(medium, ignoreCase = true)) {
                    applyDlnaRestrictions(ext)
                } else if (medium == "RADIO-NETWORK") {
                    applySourceControls(ext)
                } else if (medium == "STATION-NETWORK") {
                    applyChannelFlags(ext)
                } else if (TextUtils.equals(medium, "CAST") || TextUtils.equals(trackSource, "CAST")) {
                    progressBar?.isEnabled = false
                    if (ext.isLive()) {
                        setControlsEnabled(booleanArrayOf(false, false, false, false, true, false))
                    } else {
                        setControlsEnabled(booleanArrayOf(false, false, false, true, true, true))
                    }
                } else if (TextUtils.equals(medium, "EXTERNAL_USB")) {
                    setControlsEnabled(booleanArrayOf(false, false, false, true, true, true))
                } else {
                    setControlsEnabled(booleanArrayOf(false, false, false, false, false, false))
                }
            }
        } else {
            if (ext.isSpotifyPlay()) {
                setControlsEnabled(booleanArrayOf(false, false, false, true, true, true))
            } else {
                setControlsEnabled(booleanArrayOf(false, false, false, false, false, false))
            }
        }
    }

    private fun updateTimeVisibility(ext: DeviceInfoExt?) {
        if (ext == null) return
        // INVISIBLE rather than GONE keeps the layout space, so the rows do not shift when the
        // source changes.
        if (isAuxSource() || ext.isKindlePlay()) {
            progressBar?.visibility = View.INVISIBLE
            currentTimeText?.visibility = View.INVISIBLE
            infoText?.visibility = View.INVISIBLE
        } else {
            progressBar?.visibility = View.VISIBLE
            currentTimeText?.visibility = View.VISIBLE
            infoText?.visibility = View.VISIBLE
        }
    }

    /**
     * Returns true when there is no device info, for Radio Paradise, or for a live or stream track
     * source; otherwise false.
     */
    private fun isSourcePlayable(): Boolean {
        val ext = getCurrentDeviceInfo()
        var result = true
        if (ext != null && !ext.isRadioParadise()) {
            if (!SourceTypeUtils.isLiveTrackSource(getCurrentDeviceInfo()?.dlnaTrackSource)) {
                if (!SourceTypeUtils.isStreamTrackSource(getCurrentDeviceInfo()?.dlnaTrackSource)) {
                    result = false
                }
            }
        }
        return result
    }

    private fun refreshAlbumInfo(fragment: AllPlayViewFragment) {
        fragment.updateNowPlayingText()
    }

    private fun updateCurrentTime(position: Long) {
        // The elapsed time is only written when isSourcePlayable() is false.
        if (isSourcePlayable()) return
        if (currentTimeText == null) return
        // Zero is written as "00:00" directly instead of going through getTimeTick.
        if (position == 0L) {
            currentTimeText?.text = "00:00"
        } else {
            currentTimeText?.text = DlnaPlayerStatus.getTimeTick(position)
        }
        // The remaining time is refreshed from the same position after the elapsed text.
        updateRemainingTime(position)
    }

    private fun onDeviceUpdated(fragment: AllPlayViewFragment, deviceInfoExt: DeviceInfoExt) {
        fragment.updateProgress(deviceInfoExt)
    }

    private fun updateTotalTime(position: Long) {
        if (bottomText == null) return
        // Zero shows "00:00", like the elapsed time.
        if (position == 0L) {
            bottomText?.text = "00:00"
        } else {
            bottomText?.text = DlnaPlayerStatus.getTimeTotal(position)
        }
    }

    private fun onDeviceChanged(fragment: AllPlayViewFragment, deviceInfoExt: DeviceInfoExt) {
        fragment.refreshDevice(deviceInfoExt)
    }

    private fun updateStatusIcon(ext: DeviceInfoExt?) {
        if (sourceIcon == null || ext == null) return
        // The icon is resolved first, and the selected state is applied before the icon is set.
        val iconRes = resolveSourceIcon(ext)
        if (ext.isAlexaOrPandora()) showSourceIconSelected()
        setSourceIcon(iconRes)
    }

    private fun onDeviceStatusChanged(fragment: AllPlayViewFragment, deviceInfoExt: DeviceInfoExt) {
        fragment.updatePlayStatus(deviceInfoExt)
    }

    private fun onReconnected(fragment: AllPlayViewFragment) {
        fragment.refreshAllViews()
    }

    private fun updateSourceInfo(ext: DeviceInfoExt?) {
        if (ext == null) return
        updateInfoView(ext)
    }

}
