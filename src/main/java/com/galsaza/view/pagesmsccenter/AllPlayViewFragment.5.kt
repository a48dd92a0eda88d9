package com.galsaza.view.pagesmsccenter

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import android.webkit.URLUtil
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import amazon.callback.MusicListCallback
import app.resources2.AppDatabase
import blur.ImageLoader
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.model.DeviceInfoExt
import com.galsaza.service.DeviceService
import com.galsaza.service.DlnaServiceProviderPool
import com.galsaza.service.WASlaveListDeviceManager
import com.galsaza.utils.MrmGroupHelper
import com.galsaza.utils.TouchUtils
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive
import config.AppConfig
import config.ThemeColors
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import threading.ThreadUtils2
import v4.AppContext
import java.util.Observer

class AllPlayViewFragment : LoadingBaseFragment(), Observer {

    private var rootView: View? = null

    private var controlPanel: RelativeLayout? = null
    private var primeLayout: RelativeLayout? = null
    private var controlsLayout: LinearLayout? = null

    private var albumArtView3: ImageView? = null
    private var leftIcon: ImageView? = null
    private var previousButton: ImageView? = null
    private var playButton: ImageView? = null
    private var favoriteIcon: ImageView? = null
    private var alexaIcon: ImageView? = null
    private var liveStopView: ImageView? = null
    private var prevButton: ImageView? = null
    private var likeIcon: ImageView? = null
    private var thumbUpView: ImageView? = null
    private var thumbDownView: ImageView? = null
    private var loopButton: ImageView? = null
    private var atmosModeView: ImageView? = null

    private var titleView: TextView? = null
    private var artistView: TextView? = null
    private var bottomText: TextView? = null
    private var durationView: TextView? = null
    private var audioOutputText: TextView? = null

    private var collapseButton: Button? = null

    private var shadowPercentView: ImageView? = null
    private var albumArtView2: ImageView? = null

    private var hasPendingRefresh = false
    private val sourceName: String = ""
    private val defaultColor = 0

    private var lastDeviceUuid: String? = null
    private var currentArtist: String? = null
    private var currentAlbum: String? = null
    private var pendingArtist: String? = null

    private lateinit var uiHandler: Handler
    private lateinit var uiHandler2: Handler

    /**
     * Shows the thumb rating controls for Prime tracks whose metadata carries a valid rating URI.
     */
    private fun updatePrimeRating(ext: DeviceInfoExt?) {
        if (ext == null) {
            return
        }
        if (ext.getDlnaTrackSource() == "Prime") {
            val msg = ext.getDlnaTrackMetaData()!!
            var volumn = ""
            // A metadata string without "ratingURI", or a source other than "Prime", hides both
            // thumbs.
            if (msg.contains("ratingURI")) {
                try {
                    // The offset 16 is the length of "<upnp:ratingURI>", so the slice starts right
                    // after the opening tag and ends at the last closing tag. If the tags are
                    // absent or out of order, substring throws, volumn stays empty, and the thumbs
                    // are hidden below.
                    volumn = msg.substring(msg.indexOf("<upnp:ratingURI>") + 16, msg.lastIndexOf("</upnp:ratingURI>"))
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
                if (TextUtils.isEmpty(volumn)) {
                    thumbUpView?.setVisibility(View.GONE)
                    thumbDownView?.setVisibility(View.GONE)
                    return
                }
                // currentArtist keeps the device UUID and currentAlbum the rating URI for this
                // track.
                currentArtist = ext.getDeviceUUID()
                currentAlbum = volumn
                // A URI is accepted if either the WEB_URL pattern or URLUtil accepts it. Anything
                // else hides both thumbs.
                if (Patterns.WEB_URL.matcher(volumn).matches() || URLUtil.isValidUrl(currentAlbum)) {
                    thumbUpView?.setVisibility(View.VISIBLE)
                    thumbDownView?.setVisibility(View.VISIBLE)
                    AppDatabase.getInstance().loadMusicList(currentAlbum, false, object : MusicListCallback {
                        override fun onFailure(e: Exception) {
                        }

                        override fun onMusicList(lpPlayMusicList: LPPlayMusicList) {
                            // The list callback may arrive off the main thread, so all view
                            // changes are posted to the UI thread.
                            ThreadUtils2.runOnUiThread {
                                try {
                                    rootView?.findViewById<View>(R.id.rl_prime_thumb)?.setVisibility(View.VISIBLE)
                                    // The first list item is taken as the current track. An empty
                                    // list or a non-AmazonPlayItem throws and is caught below,
                                    // after rl_prime_thumb has already been made visible.
                                    setPendingTitle(getLastTrackSource() + (lpPlayMusicList.getList()[0] as AmazonPlayItem).ratingURI)
                                    // A rating saved under the key built from track source plus
                                    // rating URI wins over the server value. Only an empty string
                                    // falls back to thumbRating; null matches no branch below.
                                    var config: String? = readPrimeConfig(getLastTitle())
                                    if (config == "") {
                                        config = (lpPlayMusicList.getList()[0] as AmazonPlayItem).thumbRating
                                    }
                                    // Any value other than these three leaves the icons and
                                    // pendingArtist unchanged. The third argument of setThumbIcon
                                    // marks which thumb is shown as selected.
                                    when (config) {
                                        "thumbs_up" -> {
                                            if (nextButton != null) {
                                                setThumbIcon(R.drawable.icon_thumb_up_normal_muzo2_new, nextButton, true)
                                            }
                                            if (shuffleButton != null) {
                                                setThumbIcon(R.drawable.icon_thumb_down_normal_muzo2_new, shuffleButton, false)
                                            }
                                            pendingArtist = "thumbs_up"
                                        }
                                        "thumbs_down" -> {
                                            if (nextButton != null) {
                                                setThumbIcon(R.drawable.icon_thumb_up_normal_muzo2_new, nextButton, false)
                                            }
                                            if (shuffleButton != null) {
                                                setThumbIcon(R.drawable.icon_thumb_down_normal_muzo2_new, shuffleButton, true)
                                            }
                                            pendingArtist = "thumbs_down"
                                        }
                                        "neutral" -> {
                                            if (nextButton != null) {
                                                setThumbIcon(R.drawable.icon_thumb_up_normal_muzo2_new, nextButton, false)
                                            }
                                            if (shuffleButton != null) {
                                                setThumbIcon(R.drawable.icon_thumb_down_normal_muzo2_new, shuffleButton, false)
                                            }
                                            pendingArtist = "neutral"
                                        }
                                    }
                                } catch (e1: Exception) {
                                    e1.printStackTrace()
                                }
                            }
                        }

                        override fun onToken(token: String) {
                        }

                        override fun onIndex(index: Int) {
                        }
                    })
                } else {
                    thumbUpView?.setVisibility(View.GONE)
                    thumbDownView?.setVisibility(View.GONE)
                }
                return
            }
            thumbUpView?.setVisibility(View.GONE)
            thumbDownView?.setVisibility(View.GONE)
            return
        }
        thumbUpView?.setVisibility(View.GONE)
        thumbDownView?.setVisibility(View.GONE)
    }

    private fun showAudioOutputTitle(audioOutput: AudioOutputModeAsActive) {
        audioOutputText?.setText(audioOutput.title())
    }

    private fun showDolbyLogo(isDolby: Boolean) {
        // Posting through uiHandler lets this be called from any thread. The logo is re-tinted on
        // every call, then shown only for Dolby content.
        uiHandler.post {
            atmosModeView?.setImageDrawable(ResourceUtils.getTintedDrawable("dolby_logo_player", ThemeColors.titleTextColor))
            if (isDolby) {
                atmosModeView?.setVisibility(View.VISIBLE)
            } else {
                atmosModeView?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * 音量图标的更新
     */
    private fun setVolumeIcon(iconResId: Int) {
        setTintedIcon(iconResId, likeIcon)
    }

    private fun openSpotify() {
        val intent: Intent? =
            WAApplication.instance.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.spotify.music")
        // If the app is not installed, the store listing is opened with ACTION_VIEW instead.
        if (intent != null) {
            startActivity(intent)
        } else {
            val intent2 = Intent()
            intent2.setAction(Intent.ACTION_VIEW)
            intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.spotify.music"))
            startActivity(intent2)
        }
    }

    /**
     * 音量图标的更新
     */
    private fun updateVolumeIcon(view: ImageView) {
        getCurrentDeviceProperty()
        var drawable: Drawable?
        drawable = if (MrmGroupHelper.allDlnaMuted(getCurrentDevice())) {
            // getDrawableId returns -1 when the skin has no such image, so the plain volume icon
            // is used instead.
            if (ResourceIds.getDrawableId("icon_playview_mute") == -1) ResourceUtils.getDrawable("icon_playtrl_volume_normal") else ResourceUtils.getDrawable(
                "icon_playview_mute"
            )
        } else if (MrmGroupHelper.allVolumeControllable(getCurrentDevice())) {
            ResourceUtils.getDrawable("icon_playview_fixvolume")
        } else {
            ResourceUtils.getDrawable("icon_playtrl_volume_normal")
        }
        var selectedColor = ThemeColors.searchBarColor
        var unSelectedColor = ThemeColors.switchOffColor
        // A disabled view uses one color for both states, so selection does not change its tint.
        if (!view.isEnabled()) {
            selectedColor = ThemeColors.volumeTrackColor
            unSelectedColor = selectedColor
        }
        val tintColorList: ColorStateList? = ResourceUtils.createColorStateList(selectedColor, unSelectedColor)
        // Without a color list, the untinted drawable is used.
        if (tintColorList != null) {
            drawable = ResourceUtils.tintDrawable(drawable, tintColorList)
        }
        if (drawable != null) {
            view.setImageDrawable(drawable)
        }
    }

    /**
     * 设置静音
     */
    private fun toggleMute() {
        val deviceInfoExt = getCurrentDeviceInfo()
        if (deviceInfoExt != null) {
            // Nothing is sent unless mute is supported and a current device exists.
            if (!AppConfig.supportMute) {
                return
            }
            if (getCurrentDevice() == null) {
                return
            }
            val isMute: Boolean = MrmGroupHelper.allDlnaMuted(getCurrentDevice())
            val mute = !isMute
            val iInterface: DeviceService? = WAApplication.instance.getCurrentDeviceProvider()
            if (iInterface != null) {
                iInterface.setMute(mute)
            }
            // The desired mute is stored as the string "1" or "0" and is the inverse of the
            // current state. refreshVolumeIcon reads this value, not the live device state.
            deviceInfoExt.setDlnaDesireMute(if (isMute) "0" else "1")
            // Every related device gets the same mute value as the current one. A device with no
            // DLNA helper is skipped and its desired mute is left untouched.
            val slaveList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(getCurrentDevice()!!.devStatus.uuid)
            if (slaveList != null && slaveList.size > 0) {
                for (slave in slaveList) {
                    val dlnaService: DeviceService? = DlnaServiceProviderPool.getInstance()
                        .getDlnaHelper(slave.uuid)
                    if (dlnaService != null) {
                        dlnaService.setMute(mute)
                        slave.devInfoExt.setDlnaDesireMute(if (isMute) "0" else "1")
                    }
                }
            }
        }
    }

    private fun refreshVolumeIcon() {
        if (getCurrentDeviceInfo() != null) {
            val ext = getCurrentDeviceInfo()
            // Only the desired-mute value "1" selects the mute icon. Missing info or any other
            // value shows the normal icon.
            if ("1" == ext?.getDlnaDesireMute()) {
                val muteIconResId = ResourceIds.getDrawableId("icon_playview_mute")
                // When the skin has no mute image, a muted device still shows the normal volume
                // icon.
                if (muteIconResId == -1) {
                    setVolumeIcon(R.drawable.icon_playtrl_volume_normal)
                    return
                }
                setVolumeIcon(muteIconResId)
                return
            }
        }
        setVolumeIcon(R.drawable.icon_playtrl_volume_normal)
    }

    private fun showQualityTipIfEnabled() {
        // The tip needs both the enabled and the supported flag.
        if (AppConfig.qualityTipEnabled && AppConfig.qualityTipSupported) {
            showQualityTip()
        }
    }

    /**
     * 功能按钮是否可用设置
     */
    private fun setControlsEnabled(prop: BooleanArray?) {
        // A null or empty array is a no-op. Index 0 is never read, and a shorter array only
        // updates the buttons whose indices it has.
        if (prop == null || 0 == prop.size) {
            return
        }
        for (i in prop.indices) {
            when (i) {
                1 -> if (null != previousButton) {
                    previousButton?.setEnabled(prop[1])
                }
                // Index 2 drives both leftIcon and loopButton.
                2 -> {
                    if (null != leftIcon) {
                        leftIcon?.setEnabled(prop[2])
                    }
                    if (null != loopButton) {
                        loopButton?.setEnabled(prop[2])
                    }
                }
                3 -> if (null != prevButton) {
                    prevButton?.setEnabled(prop[3])
                }
                4 -> if (null != favoriteIcon) {
                    favoriteIcon?.setEnabled(prop[4])
                }
                5 -> if (null != playButton) {
                    playButton?.setEnabled(prop[5])
                }
            }
        }
        if (getCurrentDeviceInfo()?.isAlexaOrPandora() == true
            || getCurrentDeviceInfo()?.isNewJalsaLin() == true
            || getCurrentDeviceInfo()?.isZentaliaRadioPlay() == true
            || getCurrentDeviceInfo()?.isTuneInPlay() == true
            || getCurrentDeviceInfo()?.isSpotifyPlay() == true
        ) {
            // For these sources the previous button is always hidden. INVISIBLE keeps its layout
            // space so the other buttons do not shift.
            if (previousButton != null) {
                previousButton!!.setVisibility(View.INVISIBLE)
            }
        } else {
            if (previousButton != null) {
                previousButton!!.setVisibility(if (previousButton!!.isEnabled()) View.VISIBLE else View.INVISIBLE)
            }
        }
        if (getCurrentDeviceInfo()?.isSpotifyPlay() == true) {
            liveStopView?.setVisibility(View.GONE)
        } else if (getCurrentDeviceInfo()?.isTuneInPlay() == true
            || getCurrentDeviceInfo()?.isZentaliaRadioPlay() == true
            || getCurrentDeviceInfo()?.isvTunerPlay() == true
            || getCurrentDeviceInfo()?.isRadioParadise() == true
        ) {
            leftIcon?.setVisibility(View.GONE)
            liveStopView?.setVisibility(View.VISIBLE)
            loopButton?.setVisibility(if (loopButton!!.isEnabled()) View.VISIBLE else View.GONE)
        } else {
            liveStopView?.setVisibility(View.GONE)
            leftIcon?.setVisibility(if (leftIcon!!.isEnabled()) View.VISIBLE else View.GONE)
            loopButton?.setVisibility(if (loopButton!!.isEnabled()) View.VISIBLE else View.GONE)
        }
        // An AUX source hides prevButton and playButton but keeps their space.
        if (isAuxSource()) {
            if (prevButton != null) prevButton!!.setVisibility(View.INVISIBLE)
            if (playButton != null) playButton!!.setVisibility(View.INVISIBLE)
        } else {
            if (prevButton != null) prevButton!!.setVisibility(View.VISIBLE)
            if (playButton != null) playButton!!.setVisibility(View.VISIBLE)
        }
    }

    private fun updateSeekBarStyle(bar: SeekBar?, showThumb: Boolean) {
        var progressColor = ThemeColors.titleTextColor
        // Background and secondary tints are 20% alpha of the title color. They are computed
        // before the disabled check, so only the progress layer and thumb turn to the track color
        // when disabled.
        val backgroundColor = ResourceUtils.alphaColor(0.2f, progressColor)
        val secondaryColor = ResourceUtils.alphaColor(0.2f, ThemeColors.titleTextColor)
        val layers = bar?.getProgressDrawable() as? LayerDrawable
        val progressLayer: Drawable? = layers?.findDrawableByLayerId(android.R.id.progress)
        val backgroundLayer: Drawable? = layers?.findDrawableByLayerId(android.R.id.background)
        val secondaryLayer: Drawable? = layers?.findDrawableByLayerId(android.R.id.secondaryProgress)
        if (bar != null && !bar.isEnabled()) {
            progressColor = ThemeColors.volumeTrackColor
        }
        progressLayer?.setTint(progressColor)
        backgroundLayer?.setTint(backgroundColor)
        secondaryLayer?.setTint(secondaryColor)
        val thumb = ResourceUtils.getTintedDrawable("plyctrl_volume_operate_v2", progressColor)
        if (showThumb) {
            bar?.setThumb(thumb)
        } else {
            // A null thumb removes the handle, so the bar shows progress only.
            bar?.setThumb(null)
        }
        TouchUtils.setupSeekBar(bar)
    }

    private fun refreshViews() {
        refreshAllViews()
    }

    private fun setCollapseBackground(drawable: Drawable?) {
        // A null drawable keeps the current background rather than clearing it.
        if (drawable == null) {
            return
        }
        collapseButton?.setBackground(drawable)
    }

    private fun showBitmapOnView(bitmap: Bitmap?, view: ImageView?) {
        if (view != null && getActivity() != null) {
            // The cover callback runs before the post, even with a null bitmap. A null bitmap
            // shows the play-icon placeholder instead.
            onCoverLoaded(bitmap)
            uiHandler.post {
                val iconResId = getPlayIconResId()
                if (bitmap == null) {
                    ImageLoader.loadPlaceholder(view, getActivity(), iconResId)
                } else {
                    view.setImageBitmap(bitmap)
                }
            }
        }
    }

    private fun updateCollapseButton() {
        if (collapseButton != null) {
            val drawable = ResourceUtils.wrapDrawable(AppContext.context.getDrawable(R.drawable.select_playcontroll_view_collapse_muzo2))
            val tintColorList: ColorStateList? = ResourceUtils.createColorStateList(getIconColor(), ThemeColors.highlightColor)
            // If no color list can be built, the untinted collapse drawable is used.
            setCollapseBackground(if (tintColorList != null) ResourceUtils.tintDrawable(drawable, tintColorList) else drawable)
        }
    }

    // Consumes every touch event.
    private fun consumeTouchEvent(view: View, event: MotionEvent): Boolean {
        return true
    }

    private fun updateInfoView(deviceInfo: DeviceInfoExt?) {
        if (deviceInfo == null) {
            return
        }
        if (deviceInfo.isvTunerPlay()) {
            albumArtView3?.setVisibility(View.VISIBLE)
            // bralaVio checks playlist membership by the album's song_id.
            checkTrackInPlaylist(deviceInfo.albumInfo.song_id)
        } else if (deviceInfo.isTuneInPlay()) {
            albumArtView3?.setVisibility(View.VISIBLE)
            val info: AlbumInfo? = deviceInfo.albumInfo
            // Without album info or a TuneIn song id, the favorite button keeps its previous
            // enabled and favorite state.
            if (info == null) {
                return
            }
            if (info.tuneIn_songid == null) {
                return
            }
            // A TuneIn item with no play URI and a STOPPED player cannot be followed, so the
            // button is disabled.
            if (TextUtils.isEmpty(info.playUri) && deviceInfo.getDlnaPlayStatus() == "STOPPED") {
                albumArtView3?.setEnabled(false)
            } else {
                albumArtView3?.setEnabled(true)
            }
            val state = deviceInfo.albumInfo.isFollowing
            val mIsfollowed = state != null && state == "1"
            // Favorite state is 1 when isFollowing is "1" and 0 otherwise. A disabled button gets
            // -1.
            if (albumArtView3?.isEnabled() == true) {
                if (mIsfollowed) {
                    updateFavoriteState(1)
                } else {
                    updateFavoriteState(0)
                }
            } else {
                updateFavoriteState(-1)
            }
        } else {
            // For other sources the current DLNA track URI is copied into albumInfo.playUri and
            // the favorite button is hidden.
            val uri: String? = deviceInfo.getDlnaTrackURI()
            deviceInfo.albumInfo.playUri = uri
            albumArtView3?.setVisibility(View.GONE)
        }
    }
}
