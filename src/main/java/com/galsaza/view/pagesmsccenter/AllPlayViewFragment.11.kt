package com.galsaza.view.pagesmsccenter

import android.media.MediaPlayer
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import audio.SourceTypeUtils
import audiooutput2.AudioOutputClient
import callback.ResultCallback
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.lpmscalmradio.utils.ElmeTecVideoManager
import com.zentalia.lpmscalmradioui.view.CustomVideoView
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceInfoExt
import com.galsaza.model.DeviceProperty
import com.galsaza.view.dlg.LoadingPopupWindow
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive
import config.AppConfig
import logging.Logger2
import playback.PlaybackController
import volume.SeekBarChangeAdapter
import volume.SeekListener
import java.util.Observer

class AllPlayViewFragment : LoadingBaseFragment(), Observer {
    private var containerViewRef: ViewGroup? = null

    private var previousImageView: ImageView? = null
    private var nextImageView: ImageView? = null
    private var playPauseImageView: ImageView? = null
    private var volumeIconImageView: ImageView? = null
    private var settingsImageView: ImageView? = null
    private var operateMoreImageView: ImageView? = null
    private var playbackModeImageView: ImageView? = null
    private var songListImageView: ImageView? = null
    private var favoriteImageView: ImageView? = null
    private var sourceImageView: ImageView? = null
    private var singerNameTextView: TextView? = null
    private var nameTextView: TextView? = null
    private var atmosModeImageView: ImageView? = null
    private var appDisplayNameView: TextView? = null
    private var timeBoxLayout: RelativeLayout? = null
    private var albumArtImageView: ImageView? = null
    private var elmeTecVideoView: CustomVideoView? = null
    private var backgroundImageView: ImageView? = null
    private var overlayImageView: ImageView? = null
    private var musicQualityTextView: TextView? = null
    private var remainingTimeTextView: TextView? = null
    private var musicSeekBar: SeekBar? = null
    private var totalTimeTextView: TextView? = null
    private var musicQualityValueTxtView: TextView? = null
    private var subSourceImageView: ImageView? = null
    private var coverContainerView: RelativeLayout? = null
    private var qualityContainerView: RelativeLayout? = null
    private var volumeSeekBar: SeekBar? = null
    private var volumeValueTextView: TextView? = null
    private var volumeBoxView: View? = null
    private var currentProgressTextView: TextView? = null
    private var collapseButton: Button? = null
    private var titleTextView: TextView? = null
    private var controlPanel: LinearLayout? = null
    private var currentPlaybackModeIndex: Int = 0
    private var hasPendingRefresh: Boolean = false
    private var playbackController: PlaybackController? = null
    private var lastPlayState: String? = null
    private var currentDeviceUuid: String? = null
    private var loadingPopup: LoadingPopupWindow? = null
    private var currentTitleDisplayText: String? = null
    private var volumeProgressHandler: SeekListener? = null
    private var musicProgressChangeListener: SeekBar.OnSeekBarChangeListener? = null
    private var coverTouchListener: View.OnTouchListener? = null
    private var clickListener: View.OnClickListener? = null

    private var rootViewRef: View? = null

    private var elmeTecVideoControlView: ImageView? = null
    private var thumbsUpImageView: ImageView? = null
    private var thumbsDownImageView: ImageView? = null
    private var audioOutputModeTextView: TextView? = null

    // Shrinks the view while playback is paused or stopped and restores it while playing.
    fun updateViewScaleByPlayStatus(view: View?, playStatus: String) {
        // TRANSITIONING never updates lastPlayState, so a pause-transition-pause sequence does not
        // animate twice. The first real status always passes while lastPlayState is still null.
        // Other statuses are recorded but do not animate.
        if (!lastPlayState.equals(playStatus, ignoreCase = true) &&
            !playStatus.equals("TRANSITIONING", ignoreCase = true)
        ) {
            lastPlayState = playStatus
            when (playStatus) {
                "PLAYING" -> {
                    // Skips the animation when the view is already at full scale, so repeated
                    // PLAYING updates do not restart it.
                    if (view?.scaleX != 1.0f) {
                        view?.animate()?.scaleX(1.0f)?.scaleY(1.0f)?.setDuration(500L)?.start()
                    }
                }
                "PAUSED_PLAYBACK", "STOPPED" -> {
                    if (view?.scaleX != 0.8f) {
                        view?.animate()?.scaleX(0.8f)?.scaleY(0.8f)?.setDuration(500L)?.start()
                    }
                }
            }
        }
    }

    fun updatePlayerControls() {
        val deviceItem = getCurrentDeviceInfo()
        val device =
            if (deviceItem != null) deviceItem.getDlnaTrackSource() else null
        // A null deviceItem counts as not a live TuneIn play. Only a live stream or a live TuneIn
        // play reaches the else branch.
        if (!SourceTypeUtils.isLiveStream(device) &&
            (deviceItem == null || !deviceItem.isTuneInPlay() || !deviceItem.isLive())
        ) {
            if (SourceTypeUtils.isElmeTec(device)) {
                val elmeTecSelectedVideo = ElmeTecVideoManager.getInstance().getSelectedPath()
                if (!TextUtils.isEmpty(elmeTecSelectedVideo)) {
                    // Visibility 0 is View.VISIBLE. The video is loaded and started only when it
                    // is not already shown, so repeated refreshes do not reload it. With a null
                    // view all these calls do nothing.
                    if (elmeTecVideoView == null || elmeTecVideoView?.getVisibility() != 0) {
                        elmeTecVideoView?.setVisibility(0)
                        elmeTecVideoView?.setVideoPath(elmeTecSelectedVideo)
                        // Each prepared player loops the background video.
                        elmeTecVideoView?.setOnPreparedListener { mediaPlayer: MediaPlayer ->
                            startLooping(
                                mediaPlayer
                            )
                        }
                        elmeTecVideoView?.start()
                    }
                }
                // Calm Radio has no track length, so the seek bar loses its thumb, is disabled and
                // is held at 0.
                musicSeekBar?.setThumb(null)
                currentProgressTextView?.text = "Live"
                musicSeekBar?.isEnabled = false
                musicSeekBar?.progress = 0
                totalTimeTextView?.text = ""
                remainingTimeTextView?.text = ""
            } else if (deviceItem != null && deviceItem.isRadioParadise() ||
                deviceItem != null && deviceItem.isZentaliaRadioPlay()
            ) {
                setPreviousButtonIcon(R.drawable.podcast_30s_left_normal_muzo2_new)
                setTintedIcon(
                    R.drawable.podcast_30s_right_normal_muzo2_new,
                    nextImageView
                )
                currentProgressTextView?.text = "Live"
                totalTimeTextView?.text = ""
                remainingTimeTextView?.text = ""
                musicSeekBar?.setThumb(null)
                musicSeekBar?.isEnabled = false
                musicSeekBar?.progress = 0
                settingsImageView?.visibility = View.GONE
            }
        } else {
            setPreviousButtonIcon(R.drawable.podcast_30s_left_normal_muzo2_new)
            setTintedIcon(
                R.drawable.podcast_30s_right_normal_muzo2_new,
                nextImageView
            )
            currentProgressTextView?.text = "Live"
            totalTimeTextView?.text = ""
            remainingTimeTextView?.text = ""
            musicSeekBar?.setThumb(null)
            musicSeekBar?.isEnabled = false
            musicSeekBar?.progress = 0
            settingsImageView?.visibility = View.GONE
        }
        // Hides the video for every non-Calm Radio source, including live streams. When the Calm
        // Radio path is empty, the video keeps its current state.
        if (!SourceTypeUtils.isElmeTec(device)) {
            val videoView: CustomVideoView? = this.elmeTecVideoView
            videoView?.visibility = View.GONE
        }
    }

    fun refreshAudioOutputMode() {
        val currentDevice = WAApplication.instance.currentDevice ?: return

        // The result arrives asynchronously and replaces the title text. A failure is only logged
        // and the old title stays.
        AudioOutputClient.requestAsActive(
            currentDevice,
            false,
            object : ResultCallback<AudioOutputModeAsActive> {
                override fun onSuccess(data: AudioOutputModeAsActive) {
                    getTitleView(this@AllPlayViewFragment)?.text = data.title()
                }

                override fun onFailure(throwable: Throwable) {
                    Logger2.e(
                        "UI",
                        "getNewAudioOutputHardwareMode e:$throwable"
                    )
                }
            })
    }

    fun setTouchListeners(touchViews: List<View?>) {
        controlPanel?.setOnTouchListener(playbackController)
        albumArtImageView?.setOnTouchListener(playbackController)
    }

    override fun bindSlots() {
        // Every button shares one click listener, which must tell the views apart itself.
        collapseButton?.setOnClickListener(this.clickListener)

        settingsImageView?.setOnClickListener(this.clickListener)

        playbackModeImageView?.setOnClickListener(this.clickListener)

        nextImageView?.setOnClickListener(this.clickListener)

        playPauseImageView?.setOnClickListener(this.clickListener)

        previousImageView?.setOnClickListener(this.clickListener)

        elmeTecVideoControlView?.setOnClickListener(this.clickListener)

        controlPanel?.setOnClickListener(this.clickListener)

        songListImageView?.setOnClickListener(this.clickListener)

        titleTextView?.setOnClickListener(this.clickListener)

        volumeIconImageView?.setOnClickListener(this.clickListener)

        audioOutputModeTextView?.setOnClickListener(this.clickListener)

        operateMoreImageView?.setOnClickListener(this.clickListener)

        musicQualityTextView?.setOnClickListener(this.clickListener)

        musicSeekBar?.setOnSeekBarChangeListener(this.musicProgressChangeListener)

        albumArtImageView?.setOnClickListener(this.clickListener)

        favoriteImageView?.setOnClickListener(this.clickListener)

        setTouchListeners(listOf(backgroundImageView, overlayImageView))

        // The uuid-bound adapter is used only when a current device property exists. Otherwise the
        // plain adapter gets just the progress handler.
        val currentDeviceProperty: DeviceProperty? = this.getCurrentDeviceProperty()
        if (currentDeviceProperty != null) {
            volumeSeekBar?.setOnSeekBarChangeListener(
                SeekBarChangeAdapter(
                    true,
                    currentDeviceProperty.uuid,
                    volumeProgressHandler
                )
            )
        } else {
            volumeSeekBar?.setOnSeekBarChangeListener(
                SeekBarChangeAdapter(
                    volumeProgressHandler
                )
            )
        }

        rootViewRef?.setOnTouchListener { view, event -> onRootViewTouch(view, event) }

        volumeBoxView?.setOnTouchListener(coverTouchListener)

        // Runs refreshView once layout has given the views their sizes.
        rootViewRef?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                refreshView(this@AllPlayViewFragment)
                getBackgroundView(this@AllPlayViewFragment)?.viewTreeObserver
                    ?.removeOnGlobalLayoutListener(this)
            }
        })

        thumbsDownImageView?.let { imageView ->
            val fragmentRef: AllPlayViewFragment = this
            imageView.setOnClickListener { onThumbsDownClick(fragmentRef, it) }
        }

        thumbsUpImageView?.let { imageView ->
            val fragmentRef: AllPlayViewFragment = this
            imageView.setOnClickListener { onThumbsUpClick(fragmentRef, it) }
        }

        loadingPopup?.let { popup ->
            val fragmentRef: AllPlayViewFragment = this
            // Dismissing the loading popup always stops the countdown.
            popup.setOnDismissListener { stopCountdown(fragmentRef) }
        }
    }

    /**
     * Synchronized so two quick taps cannot both read the same mode and send the same result. With
     * upnp_version 1005 or higher, next swaps modes in pairs: 0 and 2, 1 and 5, 3 and 4. For
     * example, from 1 next gives 5, and next again gives 1.
     */
    @Synchronized
    fun cycleDlnaPlayModeNext() {
        val ext = getCurrentDeviceInfo() ?: return
        ext.mLoopModeDelayedTimer.updateStartTime()
        var playMode = ext.getDlnaPlayMode()
        if (ext.upnp_version >= 1005) {
            when (playMode) {
                0 -> playMode = 2
                1 -> playMode = 5
                2 -> playMode = 0
                3 -> playMode = 4
                4 -> playMode = 3
                5 -> playMode = 1
            }
        } else {
            // Below upnp_version 1005 only 0 and 2, and 3 and 4, swap. Modes 1 and 5 pass through
            // unchanged but are still sent to the provider.
            when (playMode) {
                0 -> playMode = 2
                2 -> playMode = 0
                3 -> playMode = 4
                4 -> playMode = 3
            }
        }
        ext.mLoopModeDelayedTimer.updateStartTime()
        // With no server provider this returns after the timer was touched, so nothing is sent and
        // the local mode is not changed.
        val provider = WAApplication.instance.getServerProvider() ?: return
        provider.setPlayMode(playMode)
        // The local copy is set only after the request is issued, so updatePlayModeIcons shows the
        // mode just sent.
        ext.setDlnaPlayModeByLocal(playMode)
        updatePlayModeIcons(ext)
    }

    @Synchronized
    fun cycleDlnaPlayModePrev() {
        val ext = getCurrentDeviceInfo() ?: return
        ext.mLoopModeDelayedTimer.updateStartTime()
        var playMode = ext.getDlnaPlayMode()
        // With upnp_version 1005 or higher, prev walks two three-step cycles, 0 to 1 to 4 to 0 and
        // 2 to 5 to 3 to 2, so it is not the reverse of next.
        if (ext.upnp_version >= 1005) {
            when (playMode) {
                0 -> playMode = 1
                1 -> playMode = 4
                2 -> playMode = 5
                3 -> playMode = 2
                4 -> playMode = 0
                5 -> playMode = 3
            }
        } else {
            // Below upnp_version 1005 prev swaps 0 and 4, and 2 and 3. Modes 1 and 5 are left as
            // they are.
            when (playMode) {
                0 -> playMode = 4
                2 -> playMode = 3
                3 -> playMode = 2
                4 -> playMode = 0
            }
        }
        ext.mLoopModeDelayedTimer.updateStartTime()
        val provider = WAApplication.instance.getServerProvider() ?: return
        provider.setPlayMode(playMode)
        ext.setDlnaPlayModeByLocal(playMode)
        updatePlayModeIcons(ext)
    }

    /**
     * The quality badge is hidden first, so it stays hidden unless a later update shows it. The HD
     * badge is considered only when the feature is on, ext is present and the source is not
     * Spotify.
     */
    fun updateDeviceInfo(ext: DeviceInfoExt?) {
        musicQualityTextView?.visibility = View.GONE
        if (AppConfig.qualityBadgeEnabled && ext != null && !ext.isSpotifyPlay()) {
            updateHdBadge(ext)
        }
        updateQualityInfo(ext)
        val title = ext?.albumInfo?.title
        // A null or empty album title stops here, so the quality and coding labels keep their
        // previous values.
        if (TextUtils.isEmpty(title)) {
            return
        }
        updateQualityLabel(ext)
        updateCodingText(ext)
        updateQualityLabel2(ext)
    }

    /**
     * A null ext compares a null uuid, which matches when no current uuid is set.
     */
    fun isCurrentDevice(ext: DeviceInfoExt?): Boolean {
        return isCurrentDeviceUuid(ext?.getDeviceUUID())
    }

    fun isCurrentDeviceUuid(deviceUuid: String?): Boolean {
        return currentDeviceUuid == deviceUuid
    }

    override fun initUtils() {
        this.updateTheme()
    }

    /**
     * Every lookup goes through rootViewRef. If it is null, all views stay null and the later
     * null-safe calls do nothing.
     */
    override fun initView() {
        backgroundImageView = rootViewRef?.findViewById(R.id.vshadow)
        overlayImageView = rootViewRef?.findViewById(R.id.vshadow_percent)
        controlPanel = rootViewRef?.findViewById(R.id.vcontent)
        titleTextView = rootViewRef?.findViewById(R.id.vtitle)
        sourceImageView = rootViewRef?.findViewById(R.id.vsource)
        nameTextView = rootViewRef?.findViewById(R.id.vsong_name)
        singerNameTextView = rootViewRef?.findViewById(R.id.vsinger_name)
        atmosModeImageView = rootViewRef?.findViewById(R.id.iv_mode_atmos)
        operateMoreImageView = rootViewRef?.findViewById(R.id.vsong_operate_more)
        songListImageView = rootViewRef?.findViewById(R.id.vsong_list)
        musicQualityTextView = rootViewRef?.findViewById(R.id.music_quality)
        musicQualityValueTxtView = rootViewRef?.findViewById(R.id.vquality_new)
        subSourceImageView = rootViewRef?.findViewById(R.id.vsubsource)
        timeBoxLayout = rootViewRef?.findViewById(R.id.vsong_timebox)
        currentProgressTextView = rootViewRef?.findViewById(R.id.vsong_timetick)
        totalTimeTextView = rootViewRef?.findViewById(R.id.vsong_timetotal)
        musicSeekBar = rootViewRef?.findViewById(R.id.vseek_time)
        remainingTimeTextView = rootViewRef?.findViewById(R.id.vsong_remaining_timetotal)
        volumeSeekBar = rootViewRef?.findViewById(R.id.vseek_vol)
        coverContainerView = rootViewRef?.findViewById(R.id.rl_cover)
        volumeIconImageView = rootViewRef?.findViewById(R.id.vvolume_bar)
        playbackModeImageView = rootViewRef?.findViewById(R.id.vsong_mode)
        previousImageView = rootViewRef?.findViewById(R.id.vsong_prev)
        playPauseImageView = rootViewRef?.findViewById(R.id.vsong_play)
        nextImageView = rootViewRef?.findViewById(R.id.vsong_next)
        settingsImageView = rootViewRef?.findViewById(R.id.vsong_more)
        albumArtImageView = rootViewRef?.findViewById(R.id.vihr_img)
        thumbsUpImageView = rootViewRef?.findViewById(R.id.prime_thumb_up)
        thumbsDownImageView = rootViewRef?.findViewById(R.id.prime_thumb_down)
        elmeTecVideoView = rootViewRef?.findViewById(R.id.calm_radio_video_bg)
        appDisplayNameView = rootViewRef?.findViewById(R.id.tv_app_display_name)
        elmeTecVideoControlView = rootViewRef?.findViewById(R.id.vlive_stop)
        collapseButton = rootViewRef?.findViewById(R.id.vcollapse)
        volumeBoxView = rootViewRef?.findViewById<View>(R.id.vvolbox)
        audioOutputModeTextView = rootViewRef?.findViewById(R.id.vaudio_output)
        favoriteImageView = rootViewRef?.findViewById(R.id.vfavorite)
        qualityContainerView = rootViewRef?.findViewById(R.id.rl_quality)
        volumeValueTextView = rootViewRef?.findViewById(R.id.tv_volume_value)

        // Must follow the lookups so the seek bars exist when they are tinted.
        this.tintProgressBar()

        showBubble()
        refreshAudioOutputMode()

        setAudioOutputHint()
        refreshAllViews()
    }

    /**
     * Only stores the index. The play mode icon is not refreshed here.
     */
    fun setPlayModeIndex(modeIndex: Int) {
        currentPlaybackModeIndex = modeIndex
    }
}
