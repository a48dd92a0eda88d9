package com.galsaza.view.pagesmsccenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.cpiz.android.bubbleview.g_2
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.wiimu.common.utils.StringUtils
import com.zentalia.wiimu.common.widget.tablet.TabletConfig
import com.galsaza.AudioPro.R
import com.galsaza.action.AlbumInfoDao
import com.galsaza.app.WAApplication
import com.galsaza.model.CommonDlnaEvent
import com.galsaza.model.DeviceInfoExt
import com.galsaza.model.albuminfo.MessageAlbumType
import com.galsaza.model.playviewmore.MessageMoreObject
import com.galsaza.model.playviewmore.PlayMoreObservable
import com.galsaza.model.rightfrag_obervable.MessageDataItem
import com.galsaza.service.DeviceService
import com.galsaza.service.delayvolume.DelayedTimer
import com.galsaza.utils.AndroidVersion
import com.galsaza.utils.CurrentQueueUtils
import com.galsaza.view.dlg.AbstractDialogStub
import com.galsaza.view.dlg.ExtendDialog
import com.galsaza.view.dlg.PlayMoreDialog
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem
import java.util.Observable
import java.util.Observer
import j0.b_2
import albumobserver.AlarmContextManager
import albumobserver.PlayStatusMessage
import app.playmore.PlayQueueManager
import app.playmore.QualityShowMessage
import app.playmore.SourceInfoProvider
import app.device.DeviceHelper
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import audiooutput2.AudioOutputClient
import config.AppConfig
import org.lanvalia.mediaserver.MediaServerConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment showing the current device's playback. It observes AlarmContextManager and
 * PlayMoreObservable from onCreate to onDestroy, and is an EventBus subscriber. Observer callbacks
 * hand UI work to uiHandler rather than touching views directly.
 */
class AllPlayViewFragment : LoadingBaseFragment(), Observer {
    private var isSeeking: Boolean = false
    private lateinit var uiHandler: Handler
    private var currentPosition = 0

    private val sourceName: String = ""

    private var hasPendingRefresh = false

    private var volumeSeekBar: SeekBar? = null

    private var progressBar: SeekBar? = null

    private var likeIcon: ImageView? = null

    private var previousButton: ImageView? = null

    private var leftIcon: ImageView? = null

    private var favIcon: ImageView? = null

    private var artistText: TextView? = null

    private var rootView: View? = null
    private var container: ViewGroup? = null
    private lateinit var bubbleHelper: g_2

    private lateinit var actionReceiver: BroadcastReceiver

    private lateinit var delayedTimer: DelayedTimer

    private var lastActionTime = 0L
    private var delayedUpdatePending = false


    private var controlPanel: RelativeLayout? = null
    private var titleView: TextView? = null
    private var actionController: AlbumInfoDao? = null
    private var dialog: ExtendDialog? = null
    private var loadingDialog: PlayMoreDialog? = null
    private var albumArtView2: ImageView? = null
    private var albumArtView3: ImageView? = null
    private var audioOutputText: TextView? = null
    private var lastDeviceUuid: String? = null
    private val defaultColor: Int = 0

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudiooutput(audioOutput: AbstractDialogStub) {
        uiHandler.post(Runnable {
            // Skipped while hidden, so the label can lag until the next refresh.
            if (isVisible && userVisibleHint) {
                audioOutputText?.text = audioOutput.name
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AlarmContextManager.instance().addObserver(this)
        PlayMoreObservable.getInstance().addObserver(this)
        actionController = AlbumInfoDao()
        if (!AppConfig.skipMediaServer) {
            MediaServerConfig.start()
        }
        loadingDialog = PlayMoreDialog(activity)
        EventBus.getDefault().register(this)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.container = container
        val currentOrientation = resources.configuration.orientation
        rootView = inflateControlView(inflater, currentOrientation)
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    override fun onDestroy() {
        // Unregistered first so no event reaches the fragment while it is being torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        AlarmContextManager.instance().deleteObserver(this)
        PlayMoreObservable.getInstance().deleteObserver(this)
        loadingDialog = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDevItemEvent(item: MessageDataItem?) {
        item ?: return
        val currentDevice = WAApplication.instance.currentDevice ?: return
        // Events for any device other than the current one are dropped, as are events whose
        // payload isn't a String.
        if (!DeviceHelper.getInstance().isSameDeviceName(item.strDevUUID, currentDevice.uuid)) return
        if (item.obj !is String) return
        val event = item.obj.toString()
        if (TextUtils.equals(event, "update atmos")) {
            postDolbyLogo(TextUtils.equals(currentDevice.devInfoExt.albumInfo.atmos, "1"))
        } else if (TextUtils.equals(event, "get atmos")) {
            val deviceInfoExt = getCurrentDeviceInfo() ?: return
            val playMedium = deviceInfoExt.dlnaPlayMedium
            // TV and HDMI media both show the "TV" label.
            if (TextUtils.equals(playMedium, "TV")) {
                artistText?.text = ResourceUtils.getString("TV")
            } else if (TextUtils.equals(playMedium, "HDMI")) {
                artistText?.text = ResourceUtils.getString("TV")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(event: DeviceService.DeviceUuidEvent?) {
        if (getCurrentDevice() != null) {
            // Controls are only re-enabled when a device is current.
            setControlsEnabled(volumeSeekBar, likeIcon)
        }
    }

    override fun onPause() {
        super.onPause()
        // hasPendingRefresh records whether actionReceiver is registered. Unregistering a receiver
        // that isn't registered throws IllegalArgumentException, and clearing the flag lets
        // onResume register it again.
        if (hasPendingRefresh) {
            activity?.unregisterReceiver(actionReceiver)
            hasPendingRefresh = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuality(event: QualityShowMessage?) {
        uiHandler.post(Runnable { onResumeCheck(this@AllPlayViewFragment) })
    }

    override fun onResume() {
        super.onResume()
        // onCreate already registers. Registering the same subscriber twice makes EventBus throw,
        // hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (!hasPendingRefresh) {
            val filter = IntentFilter().apply {
                // Action strings must match the senders' exactly, including trailing and doubled
                // spaces; trimming them would stop delivery.
                addAction("play medium update ")
                addAction("volume update ")
                addAction("album info update ")
                addAction("album cover update ")
                addAction("tracksource update ")
                addAction("total time update ")
                addAction("tick time update ")
                addAction("play status update")
                addAction("play mode update ")
                addAction("alias   update")
                addAction("all status   update")
                addAction("mute update ")
                addAction("play controller volume bar hide")
                addAction("volume button open and update infos")
                addAction("alexa pandora skip limit")
            }
            // Android 14 and later require an exported flag when registering a receiver at
            // runtime; registering without one throws.
            if (AndroidVersion.instance.isAndroid14OrLater) {
                activity?.registerReceiver(
                    actionReceiver, filter, Context.RECEIVER_EXPORTED
                )
            } else {
                activity?.registerReceiver(actionReceiver, filter)
            }
            hasPendingRefresh = true
        }
        // Delayed-update state is reset before every full refresh on resume.
        delayedUpdatePending = false
        lastActionTime = 0L
        refreshAllViews()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(tabletConfig: TabletConfig?) {
        val inflater = LayoutInflater.from(context)
        // A config without an orientation leaves the current views untouched.
        val currentOrientation = tabletConfig?.config
            ?.run { orientation }
            ?: return
        lastDeviceUuid = null
        // After the content view is re-inflated for the new orientation, views, slots and utils
        // are bound again, as in onCreateView.
        attachContentView(inflater, currentOrientation)
        initView()
        bindSlots()
        initUtils()
        uiHandler.post(Runnable { onPlaybackResumed(this@AllPlayViewFragment) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CurrentQueueUtils.CurrentQueueHolder.getInstance().update()
    }


    fun refreshQueueButton() {
        favIcon?.isEnabled = true
        val device = getCurrentDeviceInfo()
        val albumInfo = device?.albumInfo
        val title = if (device != null && albumInfo != null) {
            albumInfo.title
        } else {
            null
        }
        // With no title, the icon is off when nothing is playing (blank source and blank,
        // "UNKNOWN" or "NONE" medium) and for Bluetooth, Spotify and Tidal Connect.
        if (TextUtils.isEmpty(title)) {
            if (StringUtils.isBlank(device?.dlnaTrackSource) && (StringUtils.isBlank(device?.dlnaPlayMedium) || device?.dlnaPlayMedium == "UNKNOWN" || device?.dlnaPlayMedium == "NONE")) {
                favIcon?.isEnabled = false
            } else if ((device != null) && device.isBluetoothPlay()) {
                favIcon?.isEnabled = false
            } else if ((device != null) && device.isSpotifyPlay()) {
                favIcon?.isEnabled = false
            } else if (device?.dlnaPlayMedium == "TIDAL_CONNECT") {
                favIcon?.isEnabled = false
            } else {
                favIcon?.isEnabled = true
            }
        } else {
            if (StringUtils.isBlank(device?.dlnaTrackSource) && (StringUtils.isBlank(device?.dlnaPlayMedium) || device?.dlnaPlayMedium == "UNKNOWN" || device?.dlnaPlayMedium == "NONE")) {
                favIcon?.isEnabled = false
            } else {
                if (favIcon != null) {
                    // && binds tighter than ||. The icon is disabled when source queue checks are
                    // on, the source has no queue, and either device queues aren't allowed or all
                    // of the remaining conditions hold.
                    if (AppConfig.checkSourceQueueSupport &&
                        !SourceInfoProvider.of(device?.dlnaTrackSource, false).hasQueue() &&
                        (!AppConfig.allowDeviceQueue || !AppConfig.alwaysShowQueue &&
                            !PlayQueueManager.isQueueAvailable(WAApplication.instance.currentDevice) &&
                            AppConfig.requireQueueSupport && !AppConfig.ignoreQueueSupport)
                    ) {
                        favIcon?.isEnabled = false
                        return
                    }
                    // The queue is only looked up while a current device exists.
                    val currentDevInfo = if (WAApplication.instance.currentDevice != null) {
                        PlayQueueManager.getInstance().getCurrentQueue()
                    } else {
                        null
                    }

                    if (currentDevInfo?.getListname() != null) {
                        val listname = currentDevInfo.getListname()
                        // Disabled only when both the queue name and the title contain the
                        // test-audio name.
                        if (listname.contains("SPDIF Test Audio") && title != null && title.contains("SPDIF Test Audio")) {
                            favIcon?.isEnabled = false
                            return
                        }
                    }

                    if ((device != null) && device.isBluetoothPlay()) {
                        favIcon?.isEnabled = false
                    } else {
                        favIcon?.isEnabled = true
                    }
                }
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudiooutput(audioOutput: AudioOutputModeAsActive) {
        uiHandler.post(Runnable { applyAudioOutput(this@AllPlayViewFragment, audioOutput) })
    }

    fun applyBlurBackground(bitmap: Bitmap?) {
        val device = getCurrentDeviceInfo()
        // Spotify playback and a null bitmap both leave the background as it is. The palette is
        // applied in a callback, not before this returns.
        if (device != null && device.isSpotifyPlay()) return
        if (bitmap == null) return
        b_2.b(bitmap).a { palette ->
            applyPalette(this@AllPlayViewFragment, palette)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudiooutput(event: CommonDlnaEvent) {
        val device = getCurrentDevice()
        AudioOutputClient.requestAudioOutput(device, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBtDeviceItemChange(btDeviceItem: BTDeviceItem) {
    }

    fun updateShuffleState(ext: DeviceInfoExt?) {
        ext ?: return
        // The progress bar is only touched for new jalsaLin. It is seekable just for custom or
        // live stations, and left as is for other sources.
        if (ext.isNewJalsaLin && progressBar != null) {
            progressBar?.isEnabled = ext.isJalsaLinCustom || ext.isJalsaLinLive
        }
    }


    fun getPlayIconResId(): Int {

        val defRes: Int
        if (AppConfig.useAlternateAssets) {
            defRes = R.drawable.audioplay_playhome_001_muzo2
        } else {
            defRes = R.drawable.audioplay_playhome_001
        }
        // Later checks override earlier ones. Input sources beat Spotify/jalsaLin, which beat
        // Deezer. For example, a Deezer source while isBluetoothPlay is true gives the Bluetooth
        // icon.
        val device = getCurrentDeviceInfo() ?: return defRes
        var resId: Int = defRes

        val name = device.dlnaTrackSource
        if (name.contains("Deezer")) {
            resId = R.drawable.defaultrahpsodyartwork_deezer
        }

        if (device.isSpotifyPlay) {
            resId = R.drawable.audioplay_playhome_001_spotify
        } else if (device.isNewJalsaLin) {
            resId = R.drawable.global_album_default
        }
        if (device.isHDMIPlay) {
            resId = ResourceIds.getDrawableId("audioplay_playhome_hdmi")
        } else if (device.isBluetoothPlay) {
            resId = ResourceIds.getDrawableId("audioplay_playhome_bt")
        } else if (device.isLineInPlay) {
            resId = ResourceIds.getDrawableId("audioplay_playhome_linein")
        } else if (device.isOpticalPlay) {
            resId = ResourceIds.getDrawableId("audioplay_playhome_optical")
        } else if (device.isPhonoPlay) {
            resId = ResourceIds.getDrawableId("audioplay_playhome_phono")
        } else if (device.isAuxInPlay) {
            resId = ResourceIds.getDrawableId("audioplay_playhome_auxin")
        }
        return resId

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Visible-work runs 200 ms after the fragment becomes visible to the user.
            uiHandler.postDelayed(Runnable { onBecomeVisible(this@AllPlayViewFragment) }, 200L)
        }
    }

    fun getSourceName(): String {
        return sourceName
    }

    fun getLastOrientation(): Int {
        return currentPosition
    }

    fun getBackgroundResId(): Int {

        val defRes: Int
        defRes = if (AppConfig.useGlobalBackground) {
            if (AppConfig.useAlternateAssets || !ResourceUtils.hasDrawable("global_bg")) {
                R.drawable.launchflow_launchimage_001_an
            } else {
                ResourceIds.getDrawableId("global_bg")
            }
        } else {
            if (AppConfig.useBlackBackground) R.drawable.black else R.drawable.launchflow_launchimage_001_an
        }
        // With no current device info the configured default is used, even for aux sources.
        getCurrentDeviceInfo() ?: return defRes
        if (this.isAuxSource()) {
            return R.drawable.play_bg
        } else {
            return defRes
        }
    }

    fun setDialog(extendDialog: ExtendDialog?) {
        dialog = extendDialog
    }

    fun setSuppressUpdates(suppressUpdates: Boolean) {
        // While true, the seeking flag is set; callers pass suppressUpdates.
        isSeeking = suppressUpdates
    }

    /**
     * Nothing is handled while there is no current device info, including MessageMoreObject, so
     * the activity is not finished in that case.
     */
    override fun update(observable: Observable?, arg: Any?) {
        val deviceInfo = getCurrentDeviceInfo() ?: return

        if (arg is PlayStatusMessage) {

            val type = arg.type
            if (type == MessageAlbumType.TYPE_UPDATE_ALBUMINFO) {
                uiHandler.post(Runnable { refreshAlbumInfo(this@AllPlayViewFragment) })

            } else if (type == MessageAlbumType.TYPE_UPDATE_SEEKTIME) {
                uiHandler.post(Runnable { onDeviceUpdated(this@AllPlayViewFragment, deviceInfo) })
            } else if (type == MessageAlbumType.TYPE_UPDATE_ALIAS) {
                // Alias is updated on the calling thread, unlike the other types, then the header
                // and bottom bar are told by broadcast.
                updateAlias()
                activity?.sendBroadcast(Intent("ct header alias"))
                activity?.sendBroadcast(Intent("bottom alias"))
            } else if (type == MessageAlbumType.TYPE_UPDATE_VOLUME) {
                uiHandler.post(Runnable { onDeviceChanged(this@AllPlayViewFragment, deviceInfo) })
            } else if (type == MessageAlbumType.TYPE_UPDATE_PLAYSTATUS) {
                // Play-status changes are applied 1500 ms later, not immediately like the other
                // message types.
                uiHandler.postDelayed(
                    Runnable {
                        onDeviceStatusChanged(
                            this@AllPlayViewFragment,
                            deviceInfo
                        )
                    },
                    1500L
                )
            } else if (type != MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG && type != MessageAlbumType.TYPE_UPDATE_COVER) {
                uiHandler.post(Runnable { onReconnected(this@AllPlayViewFragment) })
            }

        } else if (arg is MessageMoreObject) {
            // A play-more message closes the whole host activity.
            activity?.finish()
        }
    }

    fun updateControlVisibility() {
        val device = getCurrentDeviceInfo()
        // This method only disables or hides the button; it never re-enables or shows it.
        if (StringUtils.isBlank(device?.dlnaTrackSource) && (StringUtils.isBlank(device?.dlnaPlayMedium) || device?.dlnaPlayMedium == "UNKNOWN" || device?.dlnaPlayMedium == "NONE")) {
            previousButton?.isEnabled = false
        }
        if (((device != null) && (device.isAlexaOrPandora)) || device != null && (device.isNewJalsaLin)
            || (device != null) && device.isZentaliaRadioPlay || device != null && device.isTuneInPlay ||
            device != null && (device.isSpotifyPlay)
        ) {
            previousButton?.visibility = View.INVISIBLE
        }
    }


    companion object {
        fun getBitmap(): Bitmap? {
            return sharedBitmap
        }
    }


}
