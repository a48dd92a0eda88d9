package com.galsaza.view.pagesmsccenter

import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import audio.SourceTypeUtils
import veltefen.DeviceSourceLabels
import veltefen.StringResources
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.lpmdpkit.utils.TextFormatter
import com.zentalia.wiimu.common.utils.StringUtils
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.model.DeviceInfoExt
import com.galsaza.model.alexa.AlexaAlbumInfo
import com.galsaza.model.menubar.MenuBarUtils
import com.galsaza.utils.ImageUtils
import com.galsaza.view.dlg.PlayMoreDialog
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.RenameModel
import config.AppConfig
import config.ThemeColors
import app.device.DeviceHelper
import java.util.Locale
import java.util.Observer
import app.resources3.ResourceUtils
import v4.AppContext

class AllPlayViewFragment : LoadingBaseFragment(), Observer {

    private var coverContainer: RelativeLayout? = null
    private var controlPanel: RelativeLayout? = null
    private var titleView: TextView? = null
    private var artistText: TextView? = null
    private var artistText2: TextView? = null
    // Dolby mode icon
    private var atmosModeView: ImageView? = null
    // App name display (casting)
    private var appDisplayNameView: TextView? = null
    private var audioOutputText: TextView? = null
    // Progress seek bar
    private var progressBar: SeekBar? = null

    private var isPlayModeNormal = false
    private var delayedUpdatePending = false
    private var lastActionTime = 0L

    private val viewMode: Int = 1

    private var loadingDialog: PlayMoreDialog? = null
    private var leftIcon: ImageView? = null
    private var loopButton: ImageView? = null

    private var playButton: ImageView? = null

    private var isFirstLoad = true

    private var uiHandler2 = Handler()

    /**
     * 更新当前播放音频信息文字
     */
    private fun updateNowPlayingText() {
        val device = WAApplication.instance.currentDevice
        val deviceInfo: DeviceInfoExt? = device?.devInfoExt

        var trackName: String? = deviceInfo?.albumInfo?.title
        if (TabletUtils.isTabletLayout()) {
            artistText?.gravity = Gravity.LEFT
        } else {
            artistText?.gravity = Gravity.CENTER
        }
        // Gravity is applied before this check, so alignment follows the layout even when the
        // method returns early. Past this point it runs only when shouldHideTitle reports true;
        // otherwise both text lines keep whatever they last showed.
        if (!shouldHideTitle(deviceInfo)) {
            return
        }
        if (TextUtils.isEmpty(trackName)) {
            // This placeholder may be replaced further down by an input-source label when a play
            // medium is known.
            artistText?.text = ResourceUtils.getString("NewDeviceList_No_Music_Select")
        } else {
            // "unknown" and "un_known" in any case are treated as no title.
            if (trackName.equals("unknown", true) || trackName.equals("un_known", true)) {
                trackName = ""
            }
            // Writes only on a change, so an identical title does not re-set the view.
            if (trackName.toString() != artistText?.text.toString()) {
                artistText?.text = trackName
            }
        }

        // A station name is used only for Alexa or Pandora with an AlexaAlbumInfo. The empty
        // default makes the next steps fall back to the album name.
        var album: String? = if (deviceInfo?.isAlexaOrPandora == true && deviceInfo.albumInfo is AlexaAlbumInfo) {
            (deviceInfo.albumInfo as AlexaAlbumInfo).radioname
        } else {
            ""
        }
        if (album.equals("unknown", true) || album.equals("un_known", true)) {
            album = ""
        }
        var albumNew = album
        if (albumNew?.isEmpty() == true) {
            albumNew = deviceInfo?.albumInfo?.album
            if (albumNew.equals("unknown", true) || albumNew.equals("un_known", true)) {
                albumNew = ""
            }
        }
        var artist: String? = deviceInfo?.albumInfo?.artist
        val trackSource: String? = deviceInfo?.dlnaTrackSource
        if (trackSource != null) {
            // Locale.US keeps the case conversion independent of the device language. SiriusXM
            // tracks show no artist.
            if (trackSource.uppercase(Locale.US).contains("SIRIUSXM")) {
                artist = ""
            }
        }
        var subTitle: String? = deviceInfo?.albumInfo?.subtitle
        // A null or empty subtitle becomes "" before formatting.
        subTitle = TextFormatter.format(if (TextUtils.isEmpty(subTitle)) "" else subTitle)
        // For TuneIn the second line is album plus subtitle; for example "Jazz FM" and "Live" give
        // "Jazz FM, Live", or "Jazz FM / Live" when tuneInCommaSeparator is off. Otherwise it is
        // "artist, album", such as "Adele, 25".
        albumNew = if (deviceInfo?.isTuneInPlay == true) {
            if (TextUtils.isEmpty(albumNew)) {
                subTitle
            } else if (!TextUtils.isEmpty(subTitle)) {
                if (AppConfig.tuneInCommaSeparator) "$albumNew, $subTitle" else "$albumNew / $subTitle"
            } else {
                albumNew
            }
        } else {
            // Trimming every char <= ' ' means a whitespace-only album or artist counts as empty.
            if (!TextUtils.isEmpty(albumNew?.trim { it <= ' ' })) {
                if (!TextUtils.isEmpty(artist?.trim { it <= ' ' })) {
                    "$artist, $albumNew"
                } else {
                    albumNew
                }
            } else {
                artist
            }
        }
        // Null becomes "" so the toString() comparison below never compares the text "null".
        if (TextUtils.isEmpty(albumNew)) {
            albumNew = ""
        }

        if (albumNew.toString() != artistText2?.text.toString()) {
            artistText2?.text = albumNew
        }

        val dlnaPlayMedium: String? = deviceInfo?.dlnaPlayMedium
        // With no track title, the play medium decides the first line. HDMI and TV both read "TV".
        // Optical and line-in prefer the user's rename and fall back to a default name.
        if (TextUtils.isEmpty(trackName)) {
            if (TextUtils.equals(dlnaPlayMedium, "OPTICAL") || TextUtils.equals(dlnaPlayMedium, "HDMI")) {
                if (TextUtils.equals(dlnaPlayMedium, "HDMI")) {
                    artistText?.text = ResourceUtils.getString("TV")
                } else {
                    artistText?.text = StringUtils.defaultIfEmpty(
                        RenameModel.ofRenameSPDIFIn(device), StringResources.opticalInName)
                }
            } else if (TextUtils.equals(dlnaPlayMedium, "TV")) {
                artistText?.text = ResourceUtils.getString("TV")
            } else if (TextUtils.equals(dlnaPlayMedium, "LINE-IN")) {

                val dname1 = RenameModel.ofRenameLineIn(device)

                val dname2 = DeviceSourceLabels.getLineInSourceName(WAApplication.instance.currentDevice)

                artistText?.text = StringUtils.defaultIfEmpty(dname1, dname2)
            } else if (TextUtils.equals(dlnaPlayMedium, "BLUETOOTH")) {
                artistText?.text = StringResources.bluetoothName
            } else if (TextUtils.equals(dlnaPlayMedium, "PHONO")) {
                artistText?.text = "Phono In"
            } else {
                // "Aux In" is shown only when no known medium matched and the device reports aux
                // play.
                if (deviceInfo?.isAuxInPlay == true) {
                    artistText?.text = "Aux In"
                }
            }
        }
    }

    private var lastTitle: String? = null

    /**
     * 更新状态模块
     * */
    private fun updatePlayStatus(deviceInfoExt: DeviceInfoExt?) {
        // Throttle refreshes to one per two seconds while a delayed update is pending
        if (delayedUpdatePending) {
            if (System.currentTimeMillis() - lastActionTime <= 2000) return
            // The stamp moves only when a call gets through. For example, with a stamp of 10 000
            // ms, a call at 11 500 is dropped, and one at 12 001 runs and becomes the new stamp.
            lastActionTime = System.currentTimeMillis()
        }
        // Padding is cleared first because only TRANSITIONING adds it, and every other state must
        // drop it.
        playButton?.setPadding(0, 0, 0, 0)
        // With no device info or no play button, only the paused icon is shown.
        if (deviceInfoExt == null || playButton == null) {
            this.updateShuffleIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2)
            return
        }
        // dlnaPlayStatus must be non-null here; `!!` throws otherwise.
        val currentStatus = deviceInfoExt.dlnaPlayStatus!!
        updatePlayStatusAnimation(coverContainer, currentStatus)
        if (currentStatus.isNotEmpty()) {
            playButton?.setPadding(0, 0, 0, 0)
            setSkipEnabled(true, deviceInfoExt)
            if (AppConfig.titleViewEnabled) {
                titleView?.isEnabled = true
                titleView?.alpha = 1.0f
                // The titleView state set here may be overridden in PLAYING for streaming sources.
                postDelayedCoverCallback(titleView)
            } else {
                titleView?.isEnabled = false
                titleView?.alpha = 0.4f
            }
            if (deviceInfoExt.isAmazonMusic) {
                // Amazon Music blocks seeking in every state except PLAYING, which turns it back
                // on.
                progressBar?.isEnabled = false
            }
            when (currentStatus) {

                "TRANSITIONING" -> {
                    val padding = AppContext.resources.getDimensionPixelSize(R.dimen.width_12)
                    // The transition graphic is inset by width_12 on all sides.
                    playButton?.setPadding(padding, padding, padding, padding)

                    ImageUtils.loadResource(
                        R.drawable.play_transitioning_muzo2,
                        playButton
                    )

                    playButton?.setBackgroundResource(R.drawable.icon_play_transitioning_muzo2)
                    setControlEnabled(true)
                }

                "STOPPED" -> {
                    /*停止状态*/
                    setSkipEnabled(false, deviceInfoExt)
                    // A stopped player has skip and the other controls disabled.
                    updateShuffleIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2)
                    setControlEnabled(false)
                }
                "PAUSED_PLAYBACK" -> {
                    updateShuffleIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2)
                    setControlEnabled(true)
                }

                "PLAYING" -> {
                    if (deviceInfoExt.isAmazonMusic) {
                        //亚马逊音乐特殊处理
                        progressBar?.isEnabled = true
                    }
                    if (DeviceHelper.getInstance().isStreamingSource(getDeviceItem())) {
                        titleView?.isEnabled = true
                        titleView?.alpha = 1.0F
                        postDelayedCoverCallback(titleView)
                    }
                    updateShuffleIcon(R.drawable.select_icon_playtrl_cvtplay_main_muzo2)
                    setControlEnabled(true)
                }
                else -> {
                    updateShuffleIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2)
                    setControlEnabled(true)
                }
            }

            // Sources that keep their skip icons, and Radio Paradise, leave prev and next
            // untouched.
            if (SourceTypeUtils.keepsSkipIcons(
                    deviceInfoExt.dlnaTrackSource
                ) || deviceInfoExt.isRadioParadise) {
            } else {
                updatePrevIcon(deviceInfoExt)
                updateNextIcon(deviceInfoExt)
            }

        } else {
            // An empty status shows the paused icon and leaves control state as it was.
            updateShuffleIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2)
        }
    }

    private fun updatePlayModeIcons(ext: DeviceInfoExt?) {
        if (ext == null || leftIcon == null || loopButton == null) return
        val marginLeftDp24 = AppContext.resources.getDimensionPixelOffset(R.dimen.width_24)
        val marginRightDp24 = AppContext.resources.getDimensionPixelOffset(R.dimen.width_24)
        if (ext.isSpotifyPodcast) {
            // Spotify podcasts replace both mode icons and drop the 8 dp top padding that other
            // sources use.
            setTintedIcon(R.drawable.sourcemanage_spotify_017_default_muzo2, leftIcon)
            setTintedIcon(R.drawable.sourcemanage_spotify_018_default_muzo2, loopButton)
            // 间距 24dp，上下间距 0dp
            leftIcon?.setPadding(marginLeftDp24, 0, 0, 0)
            loopButton?.setPadding(0, 0, marginRightDp24, 0)
        } else {
            val marginDp8 = AppContext.resources.getDimensionPixelOffset(R.dimen.width_8)
            leftIcon?.setPadding(marginLeftDp24, marginDp8, 0, 0)
            loopButton?.setPadding(0, marginDp8, marginRightDp24, 0)

            val type = ext.getDlnaPlayMode()
            // From upnp_version 1005 the modes map as follows: 0 is loop all, 1 single repeat, 2
            // shuffle with loop, 3 shuffle only, 4 neither, and 5 shuffle with single repeat.
            if (ext.upnp_version >= 1005) {
                when (type) {
                    0 -> updateControlIcons(
                        R.drawable.icon_playview_shuffle_normal, false,
                        R.drawable.icon_playview_loop_checked, true
                    )

                    1 -> updateControlIcons(
                        R.drawable.icon_playview_shuffle_normal, false,
                        R.drawable.icon_playview_single_repeat, true
                    )

                    2 -> updateControlIcons(
                        R.drawable.icon_playview_shuffle_checked, true,
                        R.drawable.icon_playview_loop_checked, true
                    )

                    3 -> updateControlIcons(
                        R.drawable.icon_playview_shuffle_checked, true,
                        R.drawable.icon_playview_loop_normal, false
                    )

                    4 -> updateControlIcons(
                        R.drawable.icon_playview_shuffle_normal, false,
                        R.drawable.icon_playview_loop_normal, false
                    )

                    5 -> updateControlIcons(
                        R.drawable.icon_playview_shuffle_checked, true,
                        R.drawable.icon_playview_single_repeat, true
                    )

                    else -> {
                        // An unknown mode is stored locally as 0, so later reads agree with the
                        // icons shown.
                        ext.setDlnaPlayModeByLocal(0)
                        updateControlIcons(
                            R.drawable.icon_playview_shuffle_normal, false,
                            R.drawable.icon_playview_loop_checked, true
                        )
                    }
                }
            } else {
                // Older versions have no single-repeat modes, so 1 and 5 fall through to the reset
                // to 0 below.
                when (type) {
                    0 -> updateControlIcons(
                        R.drawable.icon_playview_shuffle_normal, false,
                        R.drawable.icon_playview_loop_checked, true
                    )

                    2 -> updateControlIcons(
                        R.drawable.icon_playview_shuffle_checked, true,
                        R.drawable.icon_playview_loop_checked, true
                    )

                    3 -> updateControlIcons(
                        R.drawable.icon_playview_shuffle_checked, true,
                        R.drawable.icon_playview_loop_normal, false
                    )

                    4 -> updateControlIcons(
                        R.drawable.icon_playview_shuffle_normal, false,
                        R.drawable.icon_playview_loop_normal, false
                    )

                    else -> {
                        ext.setDlnaPlayModeByLocal(0)
                        updateControlIcons(
                            R.drawable.icon_playview_shuffle_normal, false,
                            R.drawable.icon_playview_loop_checked, true
                        )
                    }
                }
            }
        }
    }

    private fun updateCastingLabel(deviceInfoExt: DeviceInfoExt?) {
        if (deviceInfoExt == null) return

        val dlnaPlayMedium: String? = deviceInfoExt.dlnaPlayMedium

        // The medium is matched ignoring case. An empty app name leaves the previous label text in
        // place.
        if ("CAST".equals(dlnaPlayMedium, true)) {
            val appName: String? = deviceInfoExt.albumInfo.appDisplayName
            if (!TextUtils.isEmpty(appName)) {
                appDisplayNameView?.text = String.format(ResourceUtils.getString("Casting__"), appName)
            }
            appDisplayNameView?.setTextColor(ThemeColors.hintTextColor)
            appDisplayNameView?.visibility = View.VISIBLE
        } else {
            appDisplayNameView?.visibility = View.GONE
        }
    }

    private fun updateDolbyIcon() {
        val device = WAApplication.instance.currentDevice
        val deviceInfo: DeviceInfoExt? = device?.devInfoExt

        if (atmosModeView == null || deviceInfo == null) return

        val source = deviceInfo.dlnaPlayMedium
        val albumInfo: AlbumInfo? = deviceInfo.albumInfo
        val title = albumInfo?.title
        // The Dolby icon appears only with no track title, an optical or HDMI source, and AC3 or
        // EAC3 coding.
        val isDolbyMode = TextUtils.isEmpty(title)
                && (TextUtils.equals(source, "OPTICAL") || TextUtils.equals(source, "HDMI"))
                && (MenuBarUtils.matchesCoding(albumInfo?.coding_f, "AC3") || MenuBarUtils.matchesCoding(albumInfo?.coding_f, "EAC3"))
        postDolbyLogo(isDolbyMode)
    }

}
