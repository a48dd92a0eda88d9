package com.galsaza.view.pagesmsccenter

import android.graphics.Color
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.cpiz.android.bubbleview.BubbleTextView
import com.zentalia.baseui.LoadingBaseFragment
import com.galsaza.AudioPro.R
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.model.DeviceInfoExt
import com.galsaza.model.deezer.DeezerAlbumInfo
import com.galsaza.model.newiheartradio.NIHeartRadioStreamUrlItem
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo
import com.galsaza.utils.HtmlTips
import com.galsaza.model.menubar.MenuBarUtils
import com.galsaza.view.dlg.MessageDialog
import config.AppConfig
import config.ThemeColors
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import v4.AppContext
import logging.Logger2
import audio.SourceTypeUtils
import iheart.ExplicitContentSetting
import playback.PlaybackController
import app.telretia.BralaVioCallback
import app.telretia.BralaVioService
import callback.ResultCallback
import java.util.Observer

class AllPlayViewFragment : LoadingBaseFragment(), Observer {

    private var rootView: View? = null
    private var controlsLayout: LinearLayout? = null
    private var albumArtView2: ImageView? = null
    private var titleView: TextView? = null
    private var artistText: TextView? = null
    private var atmosModeView: ImageView? = null
    private var appDisplayNameView: TextView? = null
    private var bubbleTextView: BubbleTextView? = null
    private var qualityText: TextView? = null
    private var formatText: TextView? = null
    private var shadowPercentView: ImageView? = null
    private var controlPanel: RelativeLayout? = null
    private var currentTimeText: TextView? = null
    private var progressBar: SeekBar? = null
    private var durationView: TextView? = null
    private var infoText: TextView? = null
    private var shuffleButton: ImageView? = null
    private var repeatButton: ImageView? = null
    private var prevButton: ImageView? = null
    private var nextButton: ImageView? = null
    private var playButton: ImageView? = null
    private val sourceName: String
    private var lastActionTime: Long = 0
    private var delayedUpdatePending: Boolean = false
    private val maxCodingLength: Int
    private var playbackController: PlaybackController? = null
    private var isFirstLoad: Boolean = false
    private var uiHandler: Handler
    private var hasPendingRefresh: Boolean = false
    private var formatSuffix: String? = null
    private var uiHandler2: Handler? = null

    private fun removeFromFavorites(trackId: Long) {
        // Both outcomes clear the favorite state. An error also shows the tip.
        BralaVioService.removeFavorite(trackId, false, object : BralaVioCallback {
            override fun onSuccess() {
                dismissLoadingView()
                updateFavoriteState(this@AllPlayViewFragment, false)
            }

            override fun onError(error: Throwable) {
                dismissLoadingView()
                updateFavoriteState(this@AllPlayViewFragment, false)
                WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"))
            }
        })
    }

    private fun addToFavorites(trackId: Long) {
        // The favorite state is set only on success. An error leaves it cleared and shows the tip.
        BralaVioService.addFavorite(trackId, false, object : BralaVioCallback {
            override fun onSuccess() {
                dismissLoadingView()
                WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("playview_collect_success"))
                updateFavoriteState(this@AllPlayViewFragment, true)
            }

            override fun onError(error: Throwable) {
                dismissLoadingView()
                updateFavoriteState(this@AllPlayViewFragment, false)
                WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"))
            }
        })
    }

    private fun showSkipLimitDialog(message: String) {
        // No activity means no host for the dialog, so the call does nothing.
        if (activity == null) {
            return
        }

        // An empty message falls back to the default Deezer subscribe prompt.
        val displayMessage = if (TextUtils.isEmpty(message)) {
            ResourceUtils.getLocalString(WAApplication.instance, 0, "deezer_Subscribe_to_Premium__to_get_unlimited_skip")
        } else {
            message
        }

        MessageDialog(activity, R.style.CustomDialog).apply {
            show()
            this.titleView.isSingleLine = false
            setTitleText("")
            setMessageText(displayMessage)
            setCancelButtonText(ResourceUtils.getString("playview_Cancel"))
            setOptionText(ResourceUtils.getLocalString(WAApplication.instance, 0, "deezer_Subscribe"))
            setTwoButtonMode(true)
            setCanceledOnTouchOutside(false)
            setCallback(AirableLinkListener(this, this@AllPlayViewFragment))
        }
    }

    private fun onNextClicked() {
        val item = currentDeviceItem()
        if (item == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn currentDeviceItem is null.")
            return
        }
        val devInfoExt = item.devInfoExt
        if (devInfoExt == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn devInfoExt is null.")
            return
        }
        // The non-null assertion throws when the device reports no track source. Every path below
        // relies on it being set.
        val dlnaTrackSource = devInfoExt.dlnaTrackSource!!
        if (dlnaTrackSource.contains("Deezer") && devInfoExt.dlnaPlayMedium == "STATION-NETWORK") {
            // A click while the device is TRANSITIONING is dropped, so one track change cannot be
            // queued on top of another.
            if ("TRANSITIONING" == devInfoExt.dlnaPlayStatus) {
                return
            }
            // For Deezer2 the skip rule comes from behavior.next. If album info, behavior or next
            // is missing, the click does nothing and still returns. A disabled next with an empty
            // message still skips.
            if ("Deezer2" == dlnaTrackSource) {
                val albumInfo = devInfoExt.albumInfo
                if (albumInfo != null) {
                    val behavior = albumInfo.behavior
                    if (behavior != null && behavior.next != null) {
                        val next = devInfoExt.albumInfo.behavior.next
                        if (!next.enabled && !TextUtils.isEmpty(next.message)) {
                            val message = next.message
                            showSkipLimitDialog(message)
                        } else {
                            // A missing service ends the click without skipping.
                            val service = WAApplication.instance.getCurrentService()
                            if (service == null) {
                                Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn provider is null.")
                                return
                            }
                            service.playNext()
                        }
                    }
                }
                return
            }
            val albumInfo = devInfoExt.albumInfo
            // Other Deezer stations use skiplimit. Any positive value blocks the skip and shows
            // the default subscribe text. Album info of any other type makes the click do nothing.
            if (albumInfo is DeezerAlbumInfo) {
                val info = albumInfo as DeezerAlbumInfo
                Logger2.e("MUZO-UI", "Deezer skiplimit:" + info.skiplimit)
                if (info.skiplimit > 0) {
                    showSkipLimitDialog("")
                } else {
                    val service = WAApplication.instance.getCurrentService()
                    if (service == null) {
                        Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn provider is null.")
                        return
                    }
                    service.playNext()
                }
            }
        } else {
            // Sources outside Deezer stations that are not new jalsaLin skip at once.
            if (!devInfoExt.isNewJalsaLin) {
                val service = WAApplication.instance.getCurrentService()
                if (service == null) {
                    Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn provider is null.")
                    return
                }
                service.playNext()
                return
            }
            // This cast throws if the album info of a new jalsaLin track is not an
            // JalsaLinAlbumInfo, so every such track must carry that type.
            val info = devInfoExt.albumInfo as JalsaLinAlbumInfo
            if (devInfoExt.isJalsaLinCustom) {
                // Custom stations ask for the stream item first to read the skip counters. A
                // failed request still skips. A successful reply of any other type does nothing.
                JalsaLinRequestAction.requestStreamUrl(info.featuredStationId, "" + devInfoExt.albumInfo.song_id, "182",
                    object : JalsaLinRequestAction.JalsaLinNetResponse {
                        override fun onFailure(e: Throwable) {
                            WAApplication.instance.getCurrentService()?.playNext()
                        }

                        override fun onSuccess(obj: Any) {
                            if (obj is NIHeartRadioStreamUrlItem) {
                                // The daily limit is checked before the hourly one, so only the
                                // daily message shows when both are used up. Gravity 17 is
                                // Gravity.CENTER.
                                if (obj.daySkipsRemaining <= 0) {
                                    val message = ResourceUtils.getString("jalsalin_Sorry__you_ve_reached_your_daily_skip_limit__Want_to_know_more__Visit_help_jalsalin_com_")
                                    WAApplication.instance.showDialogTipWithGravity(activity, true, message, 17)
                                    return
                                }
                                if (obj.hourSkipsRemaining <= 0) {
                                    val message = ResourceUtils.getString("jalsalin_Sorry__you_ve_reached_your_skip_limit_for_this_station__Want_to_know_more__Visit_help_jalsalin_co")
                                    WAApplication.instance.showDialogTipWithGravity(activity, true, message, 17)
                                    return
                                }
                                WAApplication.instance.getCurrentService()?.playNext()
                            }
                        }
                    })
            } else if (devInfoExt.isJalsaLinLive) {
                // Live stations browse the current queue first, then skip whether or not the
                // browse succeeds.
                WAApplication.instance.getMasterService()?.browseQueue("CurrentQueue", object : ResultCallback {
                    override fun onFailure(e: Throwable) {
                        WAApplication.instance.getCurrentService()?.playNext()
                    }

                    override fun onSuccess(map: Map<*, *>?) {
                        WAApplication.instance.getCurrentService()?.playNext()
                    }
                })
            } else {
                WAApplication.instance.getCurrentService()?.playNext()
            }
        }
    }

    /**
     * Only -1, 0 and 1 are mapped. Any other state leaves the icon as it is.
     */
    private fun updateFavoriteIcon(state: Int) {
        when (state) {
            -1 -> setFavoriteIcon(R.drawable.icon_favorite_none, -1)
            0 -> setFavoriteIcon(R.drawable.icon_favorite_f_muzo2, 0)
            1 -> setFavoriteIcon(R.drawable.icon_favorite_p_muzo2, 1)
        }
    }

    private fun setNextIcon(iconRes: Int) {
        // The next icon changes only when the config enables it.
        if (AppConfig.showNextIcon) {
            setButtonIcon(iconRes, nextButton)
        }
    }

    private fun onPlayClicked() {
        val item = currentDeviceItem()
        if (item == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPlayBtn currentDeviceItem is null.")
            return
        }
        val devInfoExt = item.devInfoExt
        if (devInfoExt == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPlayBtn devInfoExt is null.")
            return
        }
        val service = WAApplication.instance.getCurrentService()
        if (service == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPlayBtn provider is null.")
            return
        }
        // The pause/play timer restarts before the status checks, so a dropped TRANSITIONING click
        // still restarts it.
        devInfoExt.mPausePlayDelayedTimer.updateStartTime()
        var dlnaPlayStatus = devInfoExt.dlnaPlayStatus
        if (dlnaPlayStatus == "PLAYING") {
            service.pause()
            dlnaPlayStatus = "PAUSED_PLAYBACK"
        } else {
            if (dlnaPlayStatus == "TRANSITIONING") {
                return
            }
            // New jalsaLin tracks that are not live send play from any state except PLAYING and
            // TRANSITIONING, unless the explicit setting is 0. In that case the options dialog
            // shows and nothing plays.
            if (devInfoExt.isNewJalsaLin && !devInfoExt.isJalsaLinLive) {
                if (devInfoExt.isNewJalsaLin && !devInfoExt.isJalsaLinLive && ExplicitContentSetting.getExplicitState() == 0) {
                    Logger2.e("MUZO-UI", "IHEART_NEW \u64ad\u653e\u65f6\u5224\u65adExplicit Content\u7684\u8bbe\u7f6e")
                    val title = ResourceUtils.getString("jalsalin_Explicit_Content_Restricted")
                    val message = ResourceUtils.getString("jalsalin_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_")
                    val cancelText = ResourceUtils.getString("playview_Cancel")
                    val confirmText = ResourceUtils.getString("jalsalin_Options")
                    showExplicitContentDialog(title, message, cancelText, confirmText)
                    return
                }
                service.play()
                dlnaPlayStatus = "PLAYING"
            } else if (dlnaPlayStatus == "STOPPED") {
                service.play()
                dlnaPlayStatus = "PLAYING"
            } else if (dlnaPlayStatus == "PAUSED_PLAYBACK") {
                service.play()
                dlnaPlayStatus = "PLAYING"
            }
        }
        // The expected status is stored locally so the button flips at once, before the device
        // confirms it. The flag marks the two-second window until the second refresh below.
        devInfoExt.setDlnaPlayStatusByLocal(dlnaPlayStatus)
        lastActionTime = 0L
        delayedUpdatePending = true
        refreshPlayStatus(devInfoExt)
        // Refresh again once the device has had time to report its real state
        uiHandler.postDelayed({
            delayedUpdatePending = false
            refreshPlayStatus(devInfoExt)
        }, 2000L)
    }

    private fun resetProgress() {
        // Disabling the bar and dropping the thumb stops seeking until progress is set up again.
        progressBar?.isEnabled = false
        progressBar?.progress = 0
        progressBar?.thumb = null
    }

    private fun setPlayIcon(iconRes: Int) {
        if (playButton != null) {
            // The background is cleared so only the new icon shows on the play button.
            playButton?.background = null
        }
        setButtonIcon(iconRes, playButton)
    }

    private fun removeFavoriteIfSupported(source: String?, albumInfo: AlbumInfo?, trackId: Long) {
        // Only bralaVio sources are handled. For any other source this does nothing.
        if (SourceTypeUtils.isBralaVioSource(source)) {
            removeFromFavorites(trackId)
        }
    }

    private fun updateQualityLabel(ext: DeviceInfoExt?) {
        if (!TextUtils.equals(ext?.dlnaTrackSource, "Veltabex")) {
            return
        }
        // Veltabex only. A known actualQuality overrides albumInfo.quality: 5→1, 6→2, 7→3, 27→4. Any
        // other value keeps the stored quality. For example, "27" gives 4, which shows "Hi-RES".
        // An empty label hides the view.
        var quality: Int? = ext?.albumInfo?.quality
        val actualQuality: String? = ext?.albumInfo?.actualQuality
        if (!TextUtils.isEmpty(actualQuality)) {
            if ("5" == actualQuality) {
                quality = 1
            } else if ("6" == actualQuality) {
                quality = 2
            } else if ("7" == actualQuality) {
                quality = 3
            } else if ("27" == actualQuality) {
                quality = 4
            }
        }
        val label = if (quality == 1) {
            "MP3"
        } else if (quality == 2) {
            "CD"
        } else if (quality == 3 || quality == 4) {
            "Hi-RES"
        } else {
            ""
        }
        if (qualityText != null) {
            if (!TextUtils.isEmpty(label)) {
                qualityText?.visibility = View.VISIBLE
                qualityText?.setBackgroundResource(R.drawable.shape_quality_bg)
                qualityText?.textSize = 10.0f
                qualityText?.setTextColor(AppContext.context.getColor(R.color.white))
                val paint = qualityText?.paint
                paint?.isFakeBoldText = false
                qualityText?.text = label
                qualityText?.setAllCaps(true)
            } else {
                qualityText?.visibility = View.GONE
            }
        }
    }

    private fun updateModeButtons(shuffleIcon: Int, shuffleActive: Boolean, repeatIcon: Int, repeatActive: Boolean) {
        val shuffle = shuffleButton
        // Active modes are tinted only while the button is enabled. Spotify playback uses a fixed
        // green, and other sources use the theme accent. Anything else falls back to the plain
        // icon.
        if (shuffleActive && shuffle != null && shuffle.isEnabled) {
            val drawable = AppContext.resources.getDrawable(shuffleIcon)
            val color = ThemeColors.accentColor
            val ext = currentDeviceInfoExt()
            val tinted = ResourceUtils.tintDrawable(drawable,
                if (ext != null && ext.isSpotifyPlay) Color.parseColor("#1ED75F") else color)
            shuffleButton?.setImageDrawable(tinted)
        } else {
            setButtonIcon(shuffleIcon, shuffleButton)
        }
        if (repeatActive) {
            val view = repeatButton
            if (view != null && view.isEnabled) {
                val drawable = AppContext.resources.getDrawable(repeatIcon)
                val color = ThemeColors.accentColor
                val ext = currentDeviceInfoExt()
                val tinted = ResourceUtils.tintDrawable(drawable,
                    if (ext != null && ext.isSpotifyPlay) Color.parseColor("#1ED75F") else color)
                repeatButton?.setImageDrawable(tinted)
                // The return skips the plain repeat icon below once the tinted one is set.
                return
            }
        }
        setButtonIcon(repeatIcon, repeatButton)
    }

    private fun onPrevClicked() {
        val item = currentDeviceItem()
        if (item == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPrevBtn currentDeviceItem is null.")
            return
        }
        val devInfoExt = item.devInfoExt
        if (devInfoExt == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPrevBtn devInfoExt is null.")
            return
        }
        // Previous is debounced: clicks are ignored while the timer is not valid. The timer
        // restarts before the service check, so a click with no service still uses up the window.
        if (!devInfoExt.mPreviousDelayedTimer.isValidate) {
            return
        }
        devInfoExt.mPreviousDelayedTimer.updateStartTime()
        val service = WAApplication.instance.getCurrentService()
        if (service == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPrevBtn provider is null.")
            return
        }
        service.playPrevious()
    }

    private fun onRefresh() {
        refreshViews()
    }

    private fun updateFormatInfo(ext: DeviceInfoExt?) {
        // A null device info leaves the format text unchanged.
        if (ext == null) {
            return
        }
        val albumInfo = ext.albumInfo
        val title = albumInfo.title
        val dlnaPlayMedium = ext.dlnaPlayMedium
        val property = currentDeviceProperty()
        // The coding line is only written when the track has no title, so titled tracks keep the
        // old format text.
        if (TextUtils.isEmpty(title)) {
            val isOptical = TextUtils.equals(dlnaPlayMedium, "OPTICAL")
            val codingF: String?
            if (!isOptical && !TextUtils.equals(dlnaPlayMedium, "HDMI")) {
                if (TextUtils.equals(dlnaPlayMedium, "TV")) {
                    val isShortFormat: Boolean? = albumInfo?.coding_f?.let { it.length < maxCodingLength }
                    val audioTypeSupport: Int? = property?.audio_type_support
                    if (!TextUtils.isEmpty(ext.albumInfo.coding_f)) {
                        // The coding shows only when it is shorter than maxCodingLength and
                        // audio_type_support is not -1. A missing device property gives null,
                        // which passes the -1 check and leads to the not-supported form.
                        if (isShortFormat == true && audioTypeSupport != -1) {
                            val supported: Boolean? = audioTypeSupport?.let {
                                MenuBarUtils.isFormatSupported(albumInfo.coding_f, it)
                            }
                            codingF = if (supported == true) {
                                ext.albumInfo.coding_f
                            } else {
                                ext.albumInfo.coding_f + " (" + ResourceUtils.getString("NewPlayView_Not_supported") + ")"
                            }
                        } else {
                            codingF = ""
                        }
                    } else {
                        codingF = ""
                    }
                } else {
                    codingF = ""
                }
            } else {
                val isShortFormat: Boolean? = albumInfo?.coding_f?.let { it.length < maxCodingLength }
                val audioTypeSupport: Int? = property?.audio_type_support
                if (!TextUtils.isEmpty(ext.albumInfo.coding_f)) {
                    if (isShortFormat == true && audioTypeSupport != -1) {
                        val supported: Boolean? = audioTypeSupport?.let {
                            MenuBarUtils.isFormatSupported(albumInfo.coding_f, it)
                        }
                        // OPTICAL and HDMI build HTML with an inline icon for unsupported formats.
                        // TV below uses plain text.
                        val formatHtml: String = if (supported == true) {
                            albumInfo.coding_f
                        } else {
                            val icon = " <img src='" + ResourceIds.getDrawableId("icon_no_support_info") + "'/> "
                            albumInfo.coding_f + " (" + ResourceUtils.getString("NewPlayView_Not_supported") + "%" + icon + ")"
                        }
                        codingF = Html.fromHtml(formatHtml, HtmlTips.getImageGetter(AppContext.context, false), null).toString()
                    } else {
                        codingF = ""
                    }
                } else {
                    codingF = ""
                }
            }
            formatText?.setAllCaps(false)
            // The space between coding and suffix is always written, even when both parts are
            // empty.
            formatText?.text = "${codingF ?: ""} ${formatSuffix ?: ""}"
        }
    }

    private fun setPrevIcon(iconRes: Int) {
        setButtonIcon(iconRes, prevButton)
    }

    private fun setFirstLoad(isFirstLoad: Boolean) {
        this.isFirstLoad = isFirstLoad
    }

}
