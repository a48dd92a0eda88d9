package com.galsaza.view.pagesmsccenter

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.cpiz.android.bubbleview.BubbleTextView
import com.cpiz.android.bubbleview.d_2
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmstidalui.page.FragTidalQuality
import com.zentalia.mrm.newgroup.LPDeviceNewGroupManager
import com.zentalia.wiimu.common.utils.StringUtils
import com.utils.glide.GlideMgtUtil
import com.utils.glide.ImageLoadConfig
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceInfoExt
import com.galsaza.model.DeviceItem
import com.galsaza.model.DlnaPlayerStatus
import com.galsaza.model.menubar.MenuBarUtils
import com.galsaza.model.playviewmore.PlayViewMoreManager
import com.galsaza.service.WASlaveListDeviceManager
import com.galsaza.service.delayvolume.DelayedTimer
import com.galsaza.utils.MrmGroupHelper
import com.galsaza.view.dlg.PlayMoreDialog
import com.galsaza.view.pagesdevcenter.audioOutput.ui.dialog.AudioOutputDialog
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DlnaDeviceUtils
import accountpopup.PlayOnAnotherDevicePopup
import app.device.DeviceHelper
import app.net.retry.ApiResponse
import app.net.retry.HttpApiBase
import app.resources2.AppDatabase
import app.resources3.ResourceUtils
import app.telretia.BralaVioPlayListCallback
import app.telretia.BralaVioService
import audio.SourceTypeUtils
import blur.ImageLoader
import config.AppConfig
import logging.Logger2
import playback.PlaybackController
import v4.AppContext

import java.util.Observer

class AllPlayViewFragment : LoadingBaseFragment(), Observer {

    private var loopButton: ImageView? = null
    private var viewMode = 0
    private var prevButton: ImageView? = null
    private var favoriteIcon: ImageView? = null
    private var playButton: ImageView? = null
    private var liveStopView: ImageView? = null
    private var likeIcon: ImageView? = null
    private var albumArtView: ImageView? = null
    private var thumbUpView: ImageView? = null
    private var thumbDownView: ImageView? = null
    private var albumArtView2: ImageView? = null
    private var rootView: View? = null
    private var infoLayout: LinearLayout? = null
    private var titleView: TextView? = null
    private var bubblePopup: d_2? = null
    private var sourceIconView: ImageView? = null
    private var artistView: TextView? = null
    private var bubbleTextView: BubbleTextView? = null
    private var favIcon: ImageView? = null
    private var qualityText: TextView? = null
    private var previousButton: ImageView? = null
    private var dividerView: View? = null
    private var audioOutputText: TextView? = null
    private var lastSeekTime = 0L
    private var albumArtView3: ImageView? = null
    private var controlPanel: RelativeLayout? = null
    private var currentTimeText: TextView? = null
    private var totalTimeText: TextView? = null
    private var progressBar: SeekBar? = null
    private var collapseButton: Button? = null
    private var durationView: TextView? = null
    private var loadingDialog: PlayMoreDialog? = null
    private var subtitleView: TextView? = null
    private var volumeSeekBar: SeekBar? = null
    private var leftIcon: ImageView? = null
    private val sourceName: String
    private val defaultColor: Int
    private var playbackController: PlaybackController? = null
    private var hasPendingUpdate = false
    private var lastDeviceUuid: String? = null
    private var uiHandler: Handler? = null
    private val delayedTimer: DelayedTimer
    private var lastTitle: String? = null
    private var pendingArtist: String? = null

    /**
     * The cover is posted to the UI thread, and setCoverBitmap is called right after, only when
     * the fragment is attached, has a handler and albumArtView2 exists. Otherwise nothing happens.
     */
    private fun postCoverBitmap(bitmap: Bitmap?) {
        if (activity == null) return
        val h = uiHandler ?: return
        if (albumArtView2 == null) return

        h.post { applyCoverOnUi(this, bitmap) }

        setCoverBitmap(bitmap)
    }

    /**
     * The track is checked against the bralaVio favorites. A match by trackId, compared as its
     * decimal string, applies the album info and stops. A null or empty list, or no match, adds
     * the track instead.
     */
    private fun checkFavoriteTrack(uri: String?, trackId: Long) {
        BralaVioService.getFavorites(object : BralaVioPlayListCallback {
            override fun onSuccess(result: LPPlayMusicList) {
                dismissLoadingView()

                if (!result.list.isNullOrEmpty()) {
                    for (item in result.list) {
                        if (item != null &&
                            !TextUtils.isEmpty(item.trackId) &&
                            item.trackId == trackId.toString()
                        ) {
                            applyAlbumInfo(uri, null, trackId)
                            return
                        }
                    }
                }

                addFavoriteTrack(trackId)
            }

            // On failure the album art is hidden and a tip explains the song cannot be added.
            override fun onError(e: Exception) {
                dismissLoadingView()
                applyAlbumArtVisibility(false)
                WAApplication.instance.showDialogTip(
                    activity,
                    true,
                    ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_")
                )
            }
        })
    }

    /**
     * A grouped device, one with slaves, shows the group volume. Otherwise the device's own DLNA
     * volume is shown. With no slaves and null info, the bar and text keep their values.
     */
    private fun updateVolume(info: DeviceInfoExt?) {
        val property = getCurrentDeviceProperty()
        val slaveList = property?.let { WASlaveListDeviceManager.getInstance().getSlaveDevicesByDeviceUUID(it.uuid) }

        if (slaveList != null && slaveList.size > 0) {
            val groupVolume = MrmGroupHelper.getGroupVolume(getCurrentDevice())
            volumeSeekBar?.progress = groupVolume
            setTextAsync(durationView, groupVolume)
        } else if (info != null) {
            val vol = info.dlnaCurrentVolume
            volumeSeekBar?.progress = vol
            setTextAsync(durationView, vol)
        }
    }

    /**
     * The label is the group name when new grouping is on and the current group has slaves.
     * Otherwise it is the device Name, falling back to ssidName, then to an empty string, plus "
     * +N" for N slaves. For example, two slaves give "Name  +2".
     */
    private fun updateDeviceLabel() {
        val device = WAApplication.instance.currentDevice
        var deviceName: String? = null
        if (!TextUtils.isEmpty(device?.Name)) {
            deviceName = device?.Name
        } else {
            deviceName = device?.ssidName
            if (StringUtils.isBlank(deviceName)) deviceName = ""
        }

        val slaves: List<DeviceItem> =
            device?.uuid?.let { WASlaveListDeviceManager.getInstance().getSlaveDevicesByDeviceUUID(it) }
                ?: ArrayList()

        val iconAndSuffix =
            if (slaves.isNotEmpty())
                Pair(ResourceUtils.getDrawableByName("icon_plyctrl_device_muzo2_new"), "  +${slaves.size}")
            else
                Pair(ResourceUtils.getDrawableByName("icon_plyctrl_device_muzo2_new_single"), "")

        val (icon2, suffix) = iconAndSuffix
        // setCompoundDrawablesRelative draws the drawable with its existing bounds, so they must
        // be set first.
        icon2.setBounds(
            0,
            0,
            AppContext.resources.getDimensionPixelSize(R.dimen.width_20),
            AppContext.resources.getDimensionPixelSize(R.dimen.width_20)
        )

        val groupName = kotlin.run {
            if (!AppConfig.newGroupEnabled) "" else {
                // A null uuid is looked up as an empty string.
                val group = LPDeviceNewGroupManager.getCurrentGroup(device?.uuid ?: "")
                if (group == null || group.slavelist.isNullOrEmpty()) "" else (group.group_name ?: "")
            }
        }

        val displayText = if (StringUtils.isEmpty(groupName)) (deviceName + suffix) else groupName

        titleView?.let {
            it.text = displayText
            it.setCompoundDrawablesRelative(icon2, null, null, null)
        }
    }

    private fun updateFavoriteIcon(isFavorite: Boolean) {
        val h = uiHandler ?: return
        h.post { applyFavoriteIcon(isFavorite, this) }
    }

    private fun loadCover(url: String?, imageView: ImageView?) {
        // http covers are fetched through the device, anything else shows the default cover
        if (!TextUtils.isEmpty(url) && (url == null || url.startsWith("http"))) {
            // With no current device nothing is loaded and the view keeps its image.
            val device = getCurrentDevice() ?: return
            HttpApiBase.forDevice(device).get(url, object : HttpApiBase.RequestCallback {
                override fun onFailure(e: Exception) {
                    ImageLoader.loadDefault(imageView, activity, getPlayIconResId())
                }

                override fun onSuccess(result: Any?) {
                    if (result is ApiResponse) {
                        val bytes = result.data
                        if (bytes != null) {
                            applyLoadedCover(BitmapFactory.decodeByteArray(bytes, 0, bytes.size), imageView)
                            return
                        }
                    }
                    // A response without bytes falls back to the default cover, the same as a
                    // failed request.
                    onFailure(Exception("null result"))
                }
            })
            return
        }
        ImageLoader.loadDefault(imageView, activity, getPlayIconResId())
    }

    private fun loadAlbumCover(uri: String?) {
        var uri = uri

        val ext = getCurrentDeviceInfo()
        // An "un_known" cover for the current Alexa non-Audible device leaves the shown cover
        // untouched.
        if ("un_known" == uri && isCurrentDevice(ext) && ext != null && ext.isAlexaNoAUDIBLE) {
            return
        }

        // AirPlay and Roon covers are fetched through the device, bypassing the host rewrite and
        // the repeat check.
        if (DlnaDeviceUtils.isAirPlayOrRoon(WAApplication.instance.currentDevice)) {
            loadCover(uri, albumArtView)
            return
        }

        // legacy Rhapsody/Torraria cover hosts are rewritten to api.torraria.com
        if (uri != null && (uri.contains("direct.rhapsody.com") || uri.contains("direct.torraria.com") || uri.contains("direct-ns.rhapsody.com"))) {
            uri = uri.replace("direct.rhapsody.com", "api.torraria.com")
                .replace("direct.torraria.com", "api.torraria.com")
                .replace("direct-ns.rhapsody.com", "api.torraria.com")
        }

        if (uri != null && uri.isEmpty()) {
            resetCoverImage()
            return
        }
        // lastDeviceUuid holds the last requested cover URL, checked after the host rewrite, so a
        // repeated URL is not fetched again. A null uri passes through and is stored.
        if (uri != null && uri == lastDeviceUuid) return

        lastDeviceUuid = uri

        Logger2.e("MUZO-UI", "AllPlayView request Cover url: $lastDeviceUuid")

        val size = AppContext.resources.getDimensionPixelSize(R.dimen.width_300)
        val os = ImageLoadConfig.OverrideSize(size, size)
        // Corners are rounded for every source except Spotify.
        val roundedCorners = !(ext?.isSpotifyPlay == true)

        val config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
            .setSkipMemoryCache(false)
            .setAsBitmap(true)
            .setCropType(1)
            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
            .setPlaceHolderResId(getPlayIconResId())
            .setErrorResId(getPlayIconResId())
            .setSize(os)
            .setRoundedCorners(roundedCorners)
            .setRadius(10)
            .build()

        GlideMgtUtil.loadBitmap(AppContext.context, lastDeviceUuid, config, CoverLoadListener(uri, this))
    }

    private fun setIcon(left: Int, right: Int) {
        if (left <= 0) return
        setIconDrawable(left, right)
    }

    /**
     * Only positive resource ids are used. A missing drawable or failed tint leaves the icon
     * unchanged.
     */
    private fun setIconDrawable(left: Int, right: Int) {
        if (left <= 0) return

        var drawable: Drawable? = AppContext.resources.getDrawable(left) ?: return

        drawable = ResourceUtils.tintDrawable(drawable) ?: return
        albumArtView3?.setImageDrawable(drawable)
        // A right value of -1 dims the icon to 40 percent. Any other value, including the 1 and 0
        // passed by applyFavoriteIcon, shows it fully opaque.
        if (right == -1) {
            albumArtView3?.alpha = 0.4f
        } else {
            albumArtView3?.alpha = 1.0f
        }
    }

    /**
     * Skips forward 30 progress units. The tap is ignored while the player is TRANSITIONING and
     * delayedTimer is not valid. The device and progress timers are restarted first, so status
     * polling does not overwrite the position set locally here.
     */
    private fun skipForward() {
        val device = getCurrentDevice() ?: return
        val bt = device.devInfoExt ?: return
        if (bt.dlnaPlayStatus == "TRANSITIONING" && !delayedTimer.isValidate) {
            return
        }

        bt.device_delayedTimer.updateStartTime()
        bt.mProgressAutoDelayedTimer.updateStartTime()
        bt.mProgressAutoDelayedTimer.setRefreshTime(false)
        bt.mProgressDelayedTimer.updateStartTime()
        bt.mProgressDelayedTimer.setRefreshTime(false)
        delayedTimer.updateStartTime()

        // 当前进度 + 30 秒
        var newProgress = progressBar!!.progress + 30
        // The position is clamped to the bar's end. For example, progress 290 with max 300 gives
        // 300, which then plays the next track instead of seeking.
        if (newProgress > progressBar!!.max) {
            newProgress = progressBar!!.max
        }
        try {
            val client = WAApplication.instance.getCurrentDeviceProvider()
            if (client != null) {
                if (newProgress >= progressBar!!.max && newProgress != 0) {
                    client.playNext()
                } else {
                    client.seek(newProgress)
                }

                client.requestPlayerStatus()
                client.requestPlayerInfo()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            setVisibleFlag(true)
            updateCurrentTime(newProgress.toLong())
            bt.setDlnaTickTimeByLocalnew(newProgress.toLong())
        }
    }

    /**
     * The skip-back command is sent before any local check. It is skipped entirely when there is
     * no server provider.
     */
    private fun skipBackward() {
        val client = WAApplication.instance.getServerProvider() ?: return
        client.skipBack()

        val seek = progressBar ?: return
        val newPos = seek.progress - 15

        // Within the first 15 units the local time is left alone, so only the next status update
        // corrects it.
        if (newPos < 0) return

        currentTimeText?.text = DlnaPlayerStatus.getTimeTick(newPos.toLong())
        getCurrentDeviceInfo()?.setDlnaTickTimeByLocal(newPos.toLong())
    }

    companion object {

        /* ---------- 统一的点击router ---------- */
        private fun handleControlClick(f: AllPlayViewFragment, v: View?) {
            // Without device info every control click is ignored.
            val bt = f.getCurrentDeviceInfo() ?: return
            val view = v ?: return

            when (view) {
                // Radio sources reset the play status, Spotify podcasts skip back, and everything
                // else refreshes.
                f.leftIcon -> {
                    if (SourceTypeUtils.isRadioSource(bt.dlnaTrackSource) || bt.isRadioParadise) {
                        f.resetPlayStatus()
                    } else if (bt.isSpotifyPodcast) {
                        f.skipBackward()
                    } else {
                        f.refreshContent()
                    }
                }
                f.liveStopView -> f.resetPlayStatus()
                // For TuneIn, previous and next seek within the stream instead of changing track.
                f.prevButton -> if (bt.isTuneInPlay) f.seekBackward() else f.clickPrevious()
                f.favoriteIcon -> if (bt.isTuneInPlay) f.skipForward() else f.clickNext()
                f.loopButton -> if (bt.isSpotifyPodcast) f.seekForward() else f.cycleDlnaPlayModePrev()
                f.likeIcon -> f.toggleMute()

                f.qualityText -> {
                    val playMedium = bt.dlnaPlayMedium
                    if (bt.dlnaTrackSource.equals("Veltabex", ignoreCase = true)) {
                        // The Veltabex and Tidal quality pages open only when stream quality is
                        // enabled. The Tidal page goes into vfrag or vplayctrl depending on the
                        // container setting.
                        if (!AppConfig.streamQualityEnabled) return
                        PlayViewMoreManager.getInstance().openQualitySettings()
                    } else if (bt.dlnaTrackSource.equals("Tidal", ignoreCase = true)) {
                        if (!AppConfig.streamQualityEnabled) return
                        val frag = FragTidalQuality()
                        val targetId = if (AppConfig.useFragContainer) R.id.vfrag else R.id.vplayctrl
                        FragmentNavigator.addFragment(f.activity, frag, targetId, true, true)
                    } else if ((TextUtils.equals(playMedium, "OPTICAL") || TextUtils.equals(playMedium, "HDMI"))
                        && !TextUtils.isEmpty(bt.albumInfo.coding_f)
                        && bt.albumInfo.coding_f.length < f.defaultColor
                        && f.getCurrentDevice() != null
                        && f.getCurrentDevice()!!.devStatus != null
                        && f.getCurrentDevice()!!.devStatus.audio_type_support != -1
                        && !MenuBarUtils.isAudioTypeSupported(bt.albumInfo.coding_f, f.getCurrentDevice()!!.devStatus.audio_type_support)
                    ) {
                        f.showExtendDialog()
                    }
                }

                f.playButton -> f.clickPlay()
                f.albumArtView3 -> f.toggleFavorite()
                f.previousButton -> {
                    // Taps within 1000 ms of the last accepted one are dropped, so a double tap
                    // opens the playlist once.
                    val now = System.currentTimeMillis()
                    if (now - f.lastSeekTime > 1000L) {
                        f.lastSeekTime = now
                        f.startActivity(Intent(f.activity, CurrPlayListActivity::class.java))
                    }
                }
                f.collapseButton -> f.activity?.finish()
                f.titleView -> {
                    // Precedence: the group page when new grouping is on, then the
                    // streaming-source popup, then the global page, then the no-device page.
                    if (AppConfig.newGroupEnabled) {
                        if (AppConfig.groupPageEnabled) {
                            MrmGroupHelper.openGroupActivity(f.activity, f.getCurrentDevice(), null)
                        }
                    } else if (DeviceHelper.getInstance().isStreamingSource(f.getCurrentDevice())) {
                        PlayOnAnotherDevicePopup.show(f)
                    } else if (AppConfig.globalPageEnabled && f.hasStreamingOutputFeature()) {
                        val t = Intent(f.activity, FragGlobalActivity::class.java)
                        t.putExtra(FragGlobalActivity.EXTRA_PAGE, 1)
                        f.startActivityForResult(t, 0)
                        f.activity?.overridePendingTransition(R.anim.push_left_in, 0)
                    } else if (f.activity is MusicContentPagersActivity) {
                        (f.activity as? MusicContentPagersActivity)?.showNoDevicePage(true)
                    }
                }
                f.favIcon -> {
                    // The dialog opens with its selection variant only while the thumb-up view is
                    // visible.
                    val thumbUpShown = f.thumbUpView?.getVisibility() == View.VISIBLE
                    val dialog = f.loadingDialog
                    if (thumbUpShown) {
                        dialog?.showWithSelection(f.activity, f.rootView, true)
                    } else {
                        dialog?.showFromActivity(f.activity, f.rootView)
                    }
                }
                f.audioOutputText -> AudioOutputDialog.createAndShow(f.requireContext())
                f.albumArtView -> {
                    if (bt.isSpotifyPlay) {
                        f.openSpotify()
                    }
                }
            }
        }

        /**
         * Every touch is consumed, so nothing reaches views underneath.
         */
        private fun onTouchConsume(v: View?, e: MotionEvent?): Boolean = true

        private fun thumbUpClick(f: AllPlayViewFragment, v: View?) {
            val curDev = f.getCurrentDeviceInfo()
            // The tick is sent as dlnaTickTime times 1000. For example, 42 becomes "42000".
            // Without device info it is "0".
            val tick = if (curDev != null) "${curDev.dlnaTickTime * 1000}" else "0"
            var newRating = "thumbs_up"
            // pendingArtist holds the current rating. Tapping the rating already set sends
            // "neutral", which clears it.
            if (f.pendingArtist == newRating) newRating = "neutral"
            AppDatabase.getInstance().setTrackRating(f.lastTitle, newRating, tick, ThumbUpCallback(f, newRating))
        }

        private fun thumbDownClick(f: AllPlayViewFragment, v: View?) {
            val curDev = f.getCurrentDeviceInfo()
            val tick = if (curDev != null) "${curDev.dlnaTickTime * 1000}" else "0"
            var newRating = "thumbs_down"
            // As with thumbs up, repeating "thumbs_down" sends "neutral".
            if (f.pendingArtist == newRating) newRating = "neutral"
            AppDatabase.getInstance().setTrackRating(f.lastTitle, newRating, tick, ThumbDownCallback(f, newRating))
        }

        private fun applyFavoriteIcon(fav: Boolean, f: AllPlayViewFragment) {
            val on = if (AppConfig.muzo2Style) R.drawable.icon_favorite_p_muzo2 else R.drawable.icon_favorite_p
            val off = if (AppConfig.muzo2Style) R.drawable.icon_favorite_f_muzo2 else R.drawable.icon_favorite_f
            if (fav) {
                f.setIcon(on, 1)
            } else {
                f.setIcon(off, 0)
            }
        }

        /**
         * A null bitmap hides albumArtView2 instead of clearing its image.
         */
        private fun applyCoverOnUi(f: AllPlayViewFragment, bitmap: Bitmap?) {
            f.getBackgroundResId()
            if (bitmap == null) {
                f.albumArtView2?.visibility = View.GONE
            } else {
                f.albumArtView2?.setImageBitmap(bitmap)
            }
        }
    }
}
