/*
 * Mirrors the state of the currently selected networked speaker on a playback control screen and
 * sends user commands back to it. Device state arrives through platform broadcasts, Observer
 * updates from AlarmContextManager and PlayViewMoreManager, and EventBus events. Most of these end
 * in refreshAllViews, which reads WAApplication.instance.currentDevice.devInfoExt and reapplies
 * every label, icon, enabled flag and progress value. User input flows from the shared click
 * listener through the companion's handleControlClick, and from the seek bars and the volume
 * listener, to the device provider. A local optimistic state change is usually applied first and
 * held for two seconds. Views are looked up in initView after inflation, so bindSlots, initUtils
 * and every refresh must follow it; the broadcast receiver is registered in onResume and removed
 * in onPause.
 */
package com.galsaza.view.pagesmsccenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.cpiz.android.bubbleview.BubbleTextView
import com.cpiz.android.bubbleview.BubblePopupWindow
import com.cpiz.android.bubbleview.RelativePos
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmscalmradioui.view.CustomVideoView
import com.galsaza.AudioPro.R
import com.galsaza.action.AlbumInfoDao
import com.galsaza.app.WAApplication
import com.galsaza.model.group.GROUP_TYPE
import com.galsaza.model.group.OperateItemParam
import com.galsaza.service.delayvolume.DelayedTimer
import com.galsaza.service.WASlaveListDeviceManager
import com.galsaza.utils.MrmGroupHelper
import com.galsaza.view.dlg.extenddlg.ExtendDialogListener2
import com.galsaza.view.dlg.ExtendDialog
import com.galsaza.view.dlg.MessageDialog
import com.galsaza.view.dlg.PlayMoreDialog
import com.galsaza.view.pagesmsccontent.FragMenuContentCT
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent
import logging.Logger2
import app.dialog.DialogHelper
import app.resources3.ResourceUtils
import v4.AppContext
import seekbar.SeekListener
import playback.PlaybackController
import java.util.Observer
import org.json.JSONException
import org.json.JSONObject
import android.util.Patterns
import android.webkit.URLUtil
import audio.SourceConstants
import audio.SourceTypeUtils
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.model.DeviceInfoExt
import com.galsaza.model.DeviceProperty
import config.AppConfig
import app.resources3.ResourceIds
import java.util.Locale
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.model.DlnaPlayerStatus
import com.galsaza.model.alexa.AlexaAlbumInfo
import com.galsaza.model.spotify.SpotifyAlbumInfo
import config.ThemeColors
import app.telretia.BralaVioPlayListCallback
import app.telretia.BralaVioService
import android.view.Gravity
import veltefen.DeviceSourceLabels
import veltefen.StringResources
import com.zentalia.lpmdpkit.utils.TextConvertUtils
import com.zentalia.wiimu.common.widget.tablet.TabletUtils
import com.galsaza.model.AlbumInfo
import com.galsaza.model.menubar.MenuBarUtils
import com.galsaza.utils.ImageUtils
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.RenameModel
import app.device.DeviceHelper
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.view.MotionEvent
import amazon.callback.MusicListCallback
import app.resources2.AppDatabase
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayItem
import com.galsaza.service.DeviceService
import com.galsaza.service.DlnaServiceProviderPool
import com.galsaza.utils.TouchUtils
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive
import p9.ThreadUtils2
import android.graphics.BitmapFactory
import com.zentalia.lpmstidalui.page.FragTidalQuality
import com.zentalia.mrm.newgroup.LPDeviceNewGroupManager
import com.utils.glide.GlideMgtUtil
import com.utils.glide.ImageLoadConfig
import com.galsaza.model.DeviceItem
import com.galsaza.model.playviewmore.PlayViewMoreManager
import com.galsaza.view.pagesdevcenter.audioOutput.ui.dialog.AudioOutputDialog
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DlnaDeviceUtils
import accountpopup.PlayOnAnotherDevicePopup
import app.net.retry.ApiResponse
import app.net.retry.HttpApiBase
import android.media.MediaPlayer
import android.view.LayoutInflater
import callback.TuneInCallback
import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager
import com.zentalia.linkplaytuneinsdk.bean.TuneInPlayItem
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.observer.LPMSNotification
import com.zentalia.observer.NotificationCenter
import com.galsaza.action.DeviceGroupActions
import com.galsaza.model.deezer.DeezerAlbumInfo
import com.galsaza.utils.CountdownTimeUtils
import favorite.FavoriteStateHelper
import android.graphics.Color
import android.text.Html
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction
import com.galsaza.model.newiheartradio.NIHeartRadioStreamUrlItem
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo
import com.galsaza.utils.HtmlTips
import settings.ExplicitContentSetting
import app.telretia.BralaVioCallback
import callback.ResultCallback
import android.content.SharedPreferences
import app.elmetec.ElmeTecService
import tidal.TidalHelper
import android.content.res.Configuration
import com.galsaza.action.AppFirstTimeSessions
import com.galsaza.model.menubar.MenuBarCapability
import com.galsaza.view.dlg.EnterNameDialog
import alarm.AlarmContextManager
import android.view.ViewTreeObserver
import audiooutput2.AudioOutputClient
import com.zentalia.lpmscalmradio.utils.ElmeTecVideoManager
import com.zentalia.baseui.LoadingPopupWindow
import seekbar.SeekBarChangeAdapter
import android.content.IntentFilter
import com.zentalia.wiimu.common.widget.tablet.TabletConfig
import com.galsaza.model.CommonDlnaEvent
import com.galsaza.model.albuminfo.MessageAlbumType
import com.galsaza.model.playviewmore.MessageMoreObject
import com.galsaza.model.rightfrag_obervable.MessageDataItem
import com.galsaza.utils.AndroidVersion
import com.galsaza.utils.CurrentQueueUtils
import com.galsaza.view.dlg.AbstractDialogStub
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem
import java.util.Observable
import androidx.palette.graphics.Palette
import events.PlayStatusMessage
import app.playmore.PlayQueueManager
import app.playmore.QualityShowMessage
import app.playmore.SourceInfoProvider
import org.lanvalia.mediaserver.MediaServerConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AllPlayViewFragment : LoadingBaseFragment(), Observer {
    /**
     * True between a locally applied play or stop command and the delayed redraw 2000 ms later.
     * While it is set, updatePlayStatus lets through at most one call per two seconds, so device
     * reports in that window do not overwrite the locally stored status.
     */
    private var delayedUpdatePending = false
    /**
     * URL of the last cover requested by loadAlbumCover, used to skip reloading the same cover.
     * resetPlayStatus clears it to an empty string and onSubscribeEvent clears it to null, so the
     * next load is not skipped.
     */
    internal var lastDeviceUuid: String? = "unkown_image"
    private var lastPlayStatus = "NO_MEDIA_PRESENT"
    /**
     * Bit index of the previous-track flag in an AlexaAlbumInfo controls mask, read through
     * isBitSet in updateControlState. nextMask and seekMask below are the indices of the next and
     * seek flags.
     */
    private var lastRefreshTick = 0
    private val nextMask = 2
    /**
     * Gate for seekBackward: a press while the device is TRANSITIONING is dropped unless this
     * timer reports valid, and each accepted press restarts it.
     */
    private val progressTimer = DelayedTimer(4000L)
    /**
     * Same gate for skipForward: a press during TRANSITIONING passes only when this timer reports
     * valid, and an accepted press restarts it.
     */
    private val delayedTimer = DelayedTimer(4000L)
    private val sourceName = "AllPlayViewFragment"
    /**
     * Read by updateProgress: while true, each progress report may move the seek bar to the device
     * position. setFirstLoad is the only writer shown.
     */
    private var isFirstLoad = true
    private val seekMask = 1
    private val statePaused = 3
    private val stateIdle = 4
    private val stateEnd = 5
    /**
     * Time of the last refresh let through by the updatePlayStatus throttle. Callers reset it to 0
     * so the first refresh after a command passes at once and starts a new two-second window.
     */
    private var lastActionTime = 0L
    /**
     * Debounce stamp for opening the play list screen: a second tap within 1000 ms of the last
     * accepted one is ignored.
     */
    private var lastSeekTime = 0L
    /**
     * Length limit for the coding string in the quality-label click branch. Codings of 20
     * characters or more are not checked against the device's supported audio types there.
     */
    private val defaultColor = 20
    /**
     * Anchor for the quality tip bubble. showBubble sets its vertical relation and showQualityTip
     * passes it to showArrowTo.
     */
    private val bubblePos = RelativePos(0, 0)
    // Bubble
    private var bubbleDrawable: BubblePopupWindow? = null
    private var bubbleTextView: BubbleTextView? = null
    private var volumeLabel: TextView? = null
    /**
     * Written through setSuppressUpdates and read back by isLoaded. It is cleared when a position
     * drag starts, and set again after the drag, after a 30 second skip, and after five local
     * ticks of uiHandler2.
     */
    private var isSeeking = false
    /**
     * True while the current device has related group members. onTouchDown sets it, and the other
     * volume callbacks then return early, so group volume goes through the group dialog instead of
     * setVolume.
     */
    private var isGroupVolume = false
    /**
     * ExtendDialog opened by updateDeviceName. Its listener clears this field through setDialog
     * when the dialog returns a result or is cancelled.
     */
    private var dialog: ExtendDialog? = null
    /**
     * Created in onCreate and cleared in onDestroy. The more-options click shows it, and
     * stopCountdown stops the shared countdown only while it exists.
     */
    private var loadingDialog: PlayMoreDialog? = null
    /**
     * Touch handler that setTouchListeners attaches to controlPanel and albumArtView.
     */
    private var playbackController = PlaybackController(this)
    private var rootView: View? = null
    private var previousButton: ImageView? = null
    private var nextButton: ImageView? = null
    private var leftIcon: ImageView? = null
    private var volumeSeekBar: SeekBar? = null
    private var loopButton: ImageView? = null
    private var collapseButton: Button? = null
    private var dividerView: View? = null
    /**
     * UUID of the device shown by the last refreshAllViews. isCurrentDevice compares incoming
     * device info against it.
     */
    private var currentDeviceUuid: String? = ""
    private var pendingTitle = ""
    /**
     * Main-thread handler used to post UI work from callbacks and to schedule the delayed status
     * redraws.
     */
    private var uiHandler = Handler(Looper.getMainLooper())
    // Control Panel
    private var controlPanel: RelativeLayout? = null
    private var infoLayout: LinearLayout? = null

    private var titleView: TextView? = null
    private var artistView: TextView? = null
    internal var albumArtView: ImageView? = null
    private var albumArtView2: ImageView? = null
    private var audioOutputText: TextView? = null
    private var qualityText: TextView? = null
    private var elmeTecVideoView: CustomVideoView? = null
    private var primeLayout: RelativeLayout? = null
    /**
     * First text line, R.id.vsong_name, which holds the track title or the name of the input being
     * played.
     */
    private var artistText: TextView? = null
    private var infoText: TextView? = null
    private var currentTimeText: TextView? = null
    // Progress seek bar
    private var progressBar: SeekBar? = null

    private var previousButtonAlt: ImageView? = null
    private var nextButtonAlt: ImageView? = null
    private var playButton: ImageView? = null
    private var alexaIcon: ImageView? = null
    private var bottomText: TextView? = null
    private var sourceIcon: ImageView? = null
    private var likeIcon: ImageView? = null
    private var thumbUpView: ImageView? = null
    private var thumbDownView: ImageView? = null
    private var shadowPercentView: ImageView? = null
    // Dolby mode icon
    private var atmosModeView: ImageView? = null
    // App name display (casting)
    private var appDisplayNameView: TextView? = null
    private var liveStopView: ImageView? = null
    /**
     * Message.what value that uiHandler2 handles; messages with any other code are ignored.
     */
    private val fragmentMode = 1
    // Cover Container
    private var coverContainer: RelativeLayout? = null
    private var favoriteIcon: ImageView? = null
    private var container: ViewGroup? = null
    /**
     * Device UUID recorded by updatePrimeRating for the current Prime track.
     */
    private var currentArtist: String? = null
    /**
     * Rating URI of the current Prime track, set by updatePrimeRating and returned by the
     * companion's getLastTrackSource.
     */
    private var currentAlbum: String? = null
    private var actionController: AlbumInfoDao? = null
    /**
     * Counter written by setPlayModeIndex and read by getLastOrientation. uiHandler2 increments it
     * once per local tick and stops rescheduling when it reaches 5.
     */
    private var currentPosition = 0
    private var lastProgress = 0
    private var lastVolume = 0

    // Advances the play position locally once a second; after five ticks the UI is refreshed from the device.
    private var uiHandler2 = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A message must carry a Bundle in obj with the last shown second under "key". The
            // same Bundle is reused for the next message, holding the incremented value.
            if (msg.what == fragmentMode) {
                val bundle = msg.obj as Bundle
                var l = bundle.getInt("key", 0)
                Logger2.d("${getSourceName()} update local time: $l")
                l += 1

                var devInfoExt = getCurrentDeviceInfo()
                // The chain stops at the first tick where the device is not PLAYING, leaving the
                // bar, the stored tick times and the counter untouched.
                if (devInfoExt?.dlnaPlayStatus == "PLAYING") {
                    val progressBar = this@AllPlayViewFragment.progressBar
                    progressBar?.setProgress(l)
                } else {
                    return
                }

                // Both the local and the auto tick times are moved so the stored position matches
                // the bar. For example, a bundle value of 41 stores 42 in each.
                devInfoExt = getCurrentDeviceInfo()
                if (devInfoExt != null) {
                    devInfoExt.setDlnaTickTimeByLocal(l.toLong())
                }
                devInfoExt = getCurrentDeviceInfo()
                if (devInfoExt != null) {
                    devInfoExt.setDlnaTickTimeByAuto(l.toLong())
                }

                updateCurrentTime(l.toLong())

                // Counts ticks. Starting from 0, ticks one to four reschedule the message after
                // 1000 ms, and the fifth sets isSeeking through setSuppressUpdates instead.
                setPlayModeIndex(getLastOrientation() + 1)
                if (getLastOrientation() < 5) {
                    val message = Message()
                    bundle.putInt("key", l)
                    message.obj = bundle
                    message.what = fragmentMode
                    sendMessageDelayed(message, 1000L)
                } else {
                    Logger2.e("MUZO-UI", "${getSourceName()} update onStopTrackingTouch refresh UI.")
                    setSuppressUpdates(true)
                }
            }
        }
    }
    /**
     * Receives the broadcast actions registered in onResume. Action names must match the sent
     * strings exactly, trailing spaces included. A first pass handles actions that need no device
     * info. Any action that reaches the second pass without a specific branch, the skip-limit
     * action included, ends in a full refreshAllViews.
     */
    private var actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // All broadcasts are ignored while the menu shows (the play panel is collapsed).
            if (FragMenuContentCT.panelCollapsed) return

            when (action) {
                "mute update " -> {
                    // Opens the coding-info dialog through updateDeviceName and skips the refresh.
                    updateDeviceName()
                    return
                }
                "alexa pandora skip limit" -> {
                    val item = WAApplication.instance.currentDevice
                    val skipLimitHint = intent.getStringExtra("skip_limit_hint")
                    val uuid = intent.getStringExtra("uuid")

                    // The hint is shown only for the current device. A payload whose JSON type is
                    // WEBVTT in any letter case is suppressed. Unparsable JSON yields an empty
                    // type, so the raw hint text is shown.
                    if (uuid != null && item != null && uuid == item.uuid && !TextUtils.isEmpty(skipLimitHint)) {
                        val type = try {
                            val jsonObject = JSONObject(skipLimitHint)
                            if (jsonObject.has("type")) jsonObject.getString("type") else ""
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            ""
                        }

                        if (!TextUtils.equals("WEBVTT", type.uppercase())) {
                            WAApplication.instance.showDialogTip(activity, true, skipLimitHint)
                        }
                    }
                }
                "volume button open and update infos" -> {
                    // Consumed here, with no refresh.
                    return
                }
            }

            var devInfoExt = this@AllPlayViewFragment.getCurrentDeviceInfo()
            // Without device info no view is updated.
            if (devInfoExt == null) return

            when (action) {
                "tick time update " -> {
                    // Tick and volume updates redraw only their own part instead of the whole
                    // screen.
                    updateProgress(devInfoExt!!)
                }
                "volume update " -> {
                    updateVolume(devInfoExt!!)
                }
                else -> {
                    refreshAllViews()
                }
            }
        }
    }
    /**
     * Connects SeekBarChangeAdapter callbacks to the device volume. While the user drags, the
     * device's volume timer is flagged. On release the flag is cleared, the timer restarted and
     * Action_Update_DragUI_All broadcast.
     */
    private var volumeChangeHandler: SeekListener? = object : SeekListener {
        override fun onTrackStart() {
            if (isGroupVolume) return
            getCurrentDeviceInfo()?.mVolumeDelayedTimer?.setRefreshTime(true)
            getCurrentDeviceInfo()?.mVolumeDelayedTimer?.updateStartTime()
        }

        override fun onTrackStop() {
            if (isGroupVolume) return
            getCurrentDeviceInfo()?.mVolumeDelayedTimer?.setRefreshTime(false)
            getCurrentDeviceInfo()?.mVolumeDelayedTimer?.updateStartTime()
            WAApplication.instance.sendBroadcast(Intent("Action_Update_DragUI_All"))
        }

        // The number label follows the drag even in group mode, because this callback does not
        // check isGroupVolume.
        override fun onProgressShow(value: Int) {
            setTextAsync(volumeLabel, value)
        }

        override fun onProgressChanged(value: Int) {
            if (isGroupVolume) return
            setVolume(value)
        }

        override fun onTouchDown() {
            // Decides group mode on every touch. With related devices present, the group volume
            // dialog opens unless MrmGroupHelper reports that it is already shown.
            val property = getDeviceProperty(this@AllPlayViewFragment) ?: return
            isGroupVolume = false
            val list = WASlaveListDeviceManager.getInstance().getRelatedDevices(property.uuid)
            if (list != null && list.size > 0) {
                isGroupVolume = true
                val type = GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP
                if (!MrmGroupHelper.isJoinGroupDialogShown(type)) {
                    val param = OperateItemParam()
                    param.type = type
                    MrmGroupHelper.showVolumeDialog(activity, WAApplication.instance.currentDevice, param)
                }
            }
        }
    }
    /**
     * Listener for the position bar. Nothing happens while the thumb moves. Fresh tick time and
     * play status are requested when the drag starts, and the seek command is sent only on
     * release.
     */
    private var progressChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            setSuppressUpdates(false)
            val curDev = WAApplication.instance.getCurrentDeviceProvider()
            if (curDev != null) {
                curDev.updateTickTime()
                curDev.updatePlayStatus()
                val devInfoExt = getCurrentDeviceInfo()
                if (devInfoExt != null) {
                    // Flags both progress timers for the length of the drag; the release path
                    // clears the same pair in its finally block.
                    devInfoExt.mProgressDelayedTimer.setRefreshTime(true)
                    devInfoExt.mProgressAutoDelayedTimer.setRefreshTime(true)
                }
            }
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // A zero maximum means no duration is known, so no seek is sent.
            if (seekBar.max == 0) {
                setSuppressUpdates(true)
                return
            }

            val progressBar = this@AllPlayViewFragment.progressBar
            if (progressBar == null) {
                setSuppressUpdates(true)
                return
            }

            var time = progressBar.progress.toLong()
            Logger2.e("MUZO-UI", "${getSourceName()} update onStopTrackingTouch: $time")
            try {
                val curDev = WAApplication.instance.getCurrentDeviceProvider()
                if (curDev != null) {
                    val progressBar2 = this@AllPlayViewFragment.progressBar
                    // Dropping the thumb at the end skips to the next track instead of seeking.
                    // For example, with max 240, a release at 240 calls playNext and a release at
                    // 120 calls seekTo(120).
                    if (time == progressBar2!!.max.toLong() && time != 0L) {
                        curDev.playNext()
                    } else {
                        curDev.seekTo(time.toInt())
                    }
                    curDev.updateTickTime()
                    curDev.updatePlayStatus()
                    return
                }
            } catch (e: Exception) {
                return
            } catch (e2: Throwable) {
                throw e2
            } finally {
                updateCurrentTime(time)
                val devInfoExt = this@AllPlayViewFragment.getCurrentDeviceInfo()
                setSuppressUpdates(true)
                devInfoExt?.let {
                    it.setDlnaTickTimeByLocal(time)
                    it.mProgressAutoDelayedTimer.updateStartTime()
                    it.mProgressAutoDelayedTimer.setRefreshTime(false)
                    it.mProgressDelayedTimer.setRefreshTime(false)
                }
            }
        }
    }
    private var touchListener: View.OnTouchListener =
        View.OnTouchListener { _, _ -> true }
    /**
     * Every control click is routed through the companion's handleControlClick.
     */
    private var clickListener: View.OnClickListener =
        View.OnClickListener { view -> handleControlClick(this, view) }
    /**
     * Key of the current Prime track built by updatePrimeRating. It serves as the saved-rating
     * preference key and is passed to rateTrack.
     */
    private var lastTitle = ""
    /**
     * Current Prime rating shown on the thumbs: "thumbs_up", "thumbs_down", "neutral" or empty.
     * The thumb clicks toggle against it.
     */
    internal var pendingArtist = ""

    /**
     * Reads a rating saved by savePreference from the PrimeMusicConfig preferences. It returns an
     * empty string when the key is absent or the fragment has no activity.
     */
    private fun getPrimeConfig(str: String): String? {
        if (activity != null) {
            return requireActivity().getSharedPreferences("PrimeMusicConfig", Context.MODE_PRIVATE).getString(str, "")
        } else {
            return ""
        }
    }

    // Shows the extended dialog when the current track carries coding info.
    private fun updateDeviceName() {
        val currentDevice = getCurrentDevice()
        if (activity == null) {
            return
        }
        if (currentDevice?.devStatus == null) {
            return
        }
        val deviceInfoExt = currentDevice.devInfoExt
        val albumInfo = deviceInfoExt?.albumInfo
        if (albumInfo == null || TextUtils.isEmpty(albumInfo.coding_f)) {
            return
        }
        // A dialog that is already showing is left alone and no second one opens. A hidden
        // leftover is dismissed before the new one replaces it.
        if (this.dialog != null) {
            if (this.dialog!!.isShowing) {
                return
            }
            this.dialog!!.dismiss()
            this.dialog = null
        }
        this.dialog = null
        val activity = requireActivity()
        this.dialog = ExtendDialog(activity)
        this.dialog?.setListener(object : ExtendDialogListener2 {
            override fun onResult(o: Any?) {
                this@AllPlayViewFragment.setDialog(null)
            }

            override fun onCancel() {
                this@AllPlayViewFragment.setDialog(null)
            }
        })
        this.dialog?.resume()
    }

    /**
     * Two-button dialog for the explicit content restriction. The option button opens
     * NFragExplicitContent in R.id.vplayctrl and, when the host is a MusicContentPagersActivity,
     * hides its content page.
     */
    private fun showConfirmDialog(
        title: String, message: String, cancelText: String, confirmText: String
    ) {
        DialogHelper.showConfirmDialog(activity, title, message, cancelText, confirmText, object : MessageDialog.MessageDialogCallback {
            override fun onOptionClick() {
                FragmentNavigator.addFragment(activity, NFragExplicitContent(), R.id.vplayctrl, true, true)
                if (getActivity() is MusicContentPagersActivity) {
                    val musicContentPagersActivity = activity as MusicContentPagersActivity
                    musicContentPagersActivity.setCtPageVisible(false)
                }
                DialogHelper.dismissDialog()
            }

            override fun onCancelClick() {
                DialogHelper.dismissDialog()
            }
        })
    }

    /**
     * Non-positive ids are ignored. For Alexa or Pandora playback the drawable goes to alexaIcon
     * instead, so sourceIcon keeps what updateStatusIcon set just before.
     */
    private fun setSourceIcon(i: Int) {
        if (i <= 0) {
            return
        }
        val drawable = AppContext.resources.getDrawable(i)
        if (drawable != null) {
            val bitmapDrawable = ResourceUtils.convertDrawable(drawable)
            if (bitmapDrawable != null) {
                val deviceInfoExt = getCurrentDeviceInfo()?.isAlexaOrPandora ?: false
                if (deviceInfoExt) {
                    alexaIcon?.setImageDrawable(bitmapDrawable)
                } else {
                    sourceIcon?.setImageDrawable(bitmapDrawable)
                }
            }
        }
    }

    /**
     * Holds the click router, the rating and favourite helpers, and accessors that take the
     * fragment as a parameter. The two bitmaps are static, so every instance shares the last
     * covers published by setCoverBitmap and setPendingBitmap.
     */
    companion object {
        private var albumBitmap: Bitmap? = null
        private var coverBitmap: Bitmap? = null

        /**
         * Returns the bitmap last stored by setPendingBitmap.
         */
        fun getBitmap(): Bitmap? {
            return albumBitmap
        }
        /* ---------- 统一的点击router ---------- */
        private fun handleControlClick(f: AllPlayViewFragment, v: View?) {
            val bt = f.getCurrentDeviceInfo() ?: return
            val view = v ?: return

            when (view) {
                // Radio sources reset the play status, Spotify podcasts skip back, and everything
                // else toggles shuffle.
                f.leftIcon -> {
                    if (SourceTypeUtils.isRadioSource(bt.dlnaTrackSource) || bt.isRadioParadise) {
                        f.resetPlayStatus()
                    } else if (bt.isSpotifyPodcast) {
                        f.skipBackward()
                    } else {
                        f.cycleDlnaPlayModeNext()
                    }
                }
                f.liveStopView -> f.resetPlayStatus()
                // During isTuneInPlay the previous and next slots become 30 second seeks:
                // seekBackward here, and skipForward for the next slot on the following line.
                f.prevButton -> if (bt.isTuneInPlay) f.seekBackward() else f.onPrevClicked()
                f.favoriteIcon -> if (bt.isTuneInPlay) f.skipForward() else f.onNextClicked()
                // For podcasts this slot moves 15 seconds forward. Otherwise it steps the repeat
                // part of the play mode through cycleDlnaPlayModePrev.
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
                        // Reached only for OPTICAL or HDMI input whose coding string is non-empty,
                        // shorter than defaultColor (20) characters, and not in the device's
                        // audio_type_support mask, with that mask not -1. It then opens the
                        // coding-info dialog.
                        f.updateDeviceName()
                    }
                }

                f.playButton -> f.onPlayClicked()
                f.albumArtView3 -> f.toggleFavorite()
                f.previousButton -> {
                    val now = System.currentTimeMillis()
                    // Ignores taps within 1000 ms of the last tap that opened the play list
                    // screen.
                    if (now - f.lastSeekTime > 1000L) {
                        f.lastSeekTime = now
                        f.startActivity(Intent(f.activity, CurrPlayListActivity::class.java))
                    }
                }
                f.collapseButton -> f.activity?.finish()
                // Opens the group page when the new group feature and its page are both enabled.
                // Otherwise, a streaming source offers play on another device, a device with
                // streaming output opens the global page, and the content pager falls back to its
                // no-device page.
                f.titleView -> {
                    if (AppConfig.newGroupEnabled) {
                        if (AppConfig.groupPageEnabled) {
                            MrmGroupHelper.openGroupActivity(f.activity, f.getCurrentDevice(), null)
                        }
                    } else if (DeviceHelper.getInstance().isStreamingSource(f.getCurrentDevice())) {
                        PlayOnAnotherDevicePopup.show(f)
                    } else if (AppConfig.globalPageEnabled && f.hasStreamingOutputFeature()) {
                        val t = Intent(f.activity, FragGlobalActivity::class.java)
                        t.putExtra(FragGlobalActivity.KEY_FRAGMENT_TYPE, 1)
                        f.startActivityForResult(t, 0)
                        f.activity?.overridePendingTransition(R.anim.push_left_in, 0)
                    } else if (f.activity is MusicContentPagersActivity) {
                        (f.activity as? MusicContentPagersActivity)?.showNoDevicePage(true)
                    }
                }
                f.favIcon -> {
                    // While the Prime thumb views are visible, the more-options dialog opens in
                    // its selection variant.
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
                    // A tap on the cover does something only while isSpotifyPlay is true;
                    // openSpotify then launches the app or its store page.
                    if (bt.isSpotifyPlay) {
                        f.openSpotify()
                    }
                }
            }
        }

        private fun onTouchConsume(v: View?, e: MotionEvent?): Boolean = true

        /**
         * Tapping thumbs up on a track already rated "thumbs_up" sends "neutral" instead, so the
         * button toggles; any other pendingArtist sends "thumbs_up". The track key is lastTitle.
         * The tick is dlnaTickTime times 1000 as a string, or "0" without device info.
         */
        private fun thumbUpClick(f: AllPlayViewFragment, v: View?) {
            val curDev = f.getCurrentDeviceInfo()
            val tick = if (curDev != null) "${curDev.dlnaTickTime * 1000}" else "0"
            var newRating = "thumbs_up"
            if (f.pendingArtist == newRating) newRating = "neutral"
            AppDatabase.getInstance().rateTrack(f.lastTitle, newRating, tick, ThumbUpCallback(f, newRating))
        }

        /**
         * Same as thumbUpClick for "thumbs_down", with the same toggle back to "neutral".
         */
        private fun thumbDownClick(f: AllPlayViewFragment, v: View?) {
            val curDev = f.getCurrentDeviceInfo()
            val tick = if (curDev != null) "${curDev.dlnaTickTime * 1000}" else "0"
            var newRating = "thumbs_down"
            if (f.pendingArtist == newRating) newRating = "neutral"
            AppDatabase.getInstance().rateTrack(f.lastTitle, newRating, tick, ThumbDownCallback(f, newRating))
        }

        /**
         * Chooses the filled or outline favourite drawable for the configured style and sets it on
         * albumArtView3 through setIcon. The second argument is 1 or 0, never -1, so the icon is
         * never dimmed here.
         */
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
         * A null bitmap hides the blurred background view albumArtView2 instead of clearing its
         * image.
         */
        private fun applyCoverOnUi(f: AllPlayViewFragment, bitmap: Bitmap?) {
            f.getBackgroundResId()
            if (bitmap == null) {
                f.albumArtView2?.visibility = View.GONE
            } else {
                f.albumArtView2?.setImageBitmap(bitmap)
            }
        }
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

        /**
         * Called from the video view's prepared listener. It starts the background video and sets
         * it to loop.
         */
        private fun startLooping(mp: MediaPlayer) {
            mp.start()
            mp.isLooping = true
        }

        /**
         * Ends the throttle window opened by resetPlayStatus and redraws the status from the
         * device info as it stands then.
         */
        private fun restorePlayStatus(fragment: AllPlayViewFragment, info: DeviceInfoExt) {
            fragment.delayedUpdatePending = false
            fragment.updatePlayStatus(info)
        }

        /**
         * Stops the shared countdown timer when the loading popup is dismissed, but only while the
         * more-options dialog exists.
         */
        private fun stopCountdown(fragment: AllPlayViewFragment) {
            if (null != fragment.loadingDialog) {
                CountdownTimeUtils.getTimer().stop()
            }
        }
        /**
         * Picks the first available swatch in the order vibrant, dark vibrant, light vibrant, dark
         * muted, and paints it behind the cover. -1 stands for no swatch and falls back to the
         * theme's hint text color. Both background views are made visible first.
         */
        private fun applyPalette(view: AllPlayViewFragment, palette: Palette?) {
            val primary = palette?.vibrantSwatch
            val secondary = palette?.darkVibrantSwatch
            val tertiary = palette?.lightVibrantSwatch
            val fourth = palette?.darkMutedSwatch
            val color = when {
                primary != null -> primary.rgb
                secondary != null -> secondary.rgb
                tertiary != null -> tertiary.rgb
                fourth != null -> fourth.rgb
                else -> -1
            }
            if (view.albumArtView2?.visibility != View.VISIBLE) {
                view.albumArtView2?.visibility = View.VISIBLE
            }
            if (view.shadowPercentView?.visibility != View.VISIBLE) {
                view.shadowPercentView?.visibility = View.VISIBLE
            }
            Logger2.e("", "$color vshadow?.visibility=" + view.albumArtView2?.visibility)
            if (color != -1) {
                view.albumArtView2?.setBackgroundColor(color)
            } else {
                view.albumArtView2?.setBackgroundColor(ThemeColors.hintTextColor)
            }
            view.shadowPercentView?.setImageResource(R.drawable.play_vew_shadow_percent)
        }

        /**
         * Companion entry points that forward to private members, for callers that hold only the
         * fragment.
         */
        fun forwardTrackingState(view: AllPlayViewFragment, isTracking: Boolean) {
            view.setSuppressUpdates(isTracking)
        }

        fun updateCurrentTimeWithTick(view: AllPlayViewFragment, timeSec: Long) {
            view.updateCurrentTime(timeSec)
        }

        fun getBackgroundView(view: AllPlayViewFragment): View? = view.rootView

        /**
         * Returns lastDeviceUuid, which loadAlbumCover sets to the last requested cover URL.
         */
        fun getTrackKey(view: AllPlayViewFragment): String? = view.lastDeviceUuid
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

        /**
         * Returns currentAlbum, which updatePrimeRating sets to the rating URI of the current
         * Prime track.
         */
        @JvmStatic
        fun getLastTrackSource(fragment: AllPlayViewFragment): String? {
            return fragment.currentAlbum
        }

        /**
         * Returns the view bound to R.id.prime_thumb_down.
         */
        @JvmStatic
        fun getShuffleButton(fragment: AllPlayViewFragment): ImageView? {
            return fragment.thumbDownView
        }

        /**
         * Returns the view bound to R.id.prime_thumb_up.
         */
        @JvmStatic
        fun getNextButton(fragment: AllPlayViewFragment): ImageView? {
            return fragment.thumbUpView
        }

        @JvmStatic
        fun getFragmentMode(fragment: AllPlayViewFragment): Int {
            return fragment.fragmentMode
        }

        @JvmStatic
        private fun onBecomeVisible(fragment: AllPlayViewFragment) {
            Logger2.i("MUZO-UI", "${fragment.sourceName} setUserVisibleHint updateUIAll")
            fragment.refreshAllViews()
        }

    }
    private var state = 0
    private var rightMainText: TextView? = null
    // Picks the source icon from the track source; a blank source falls back to the play medium.
    private fun resolveSourceIcon(dev: DeviceInfoExt): Int {
        val source = dev.dlnaTrackSource
        val playMedium = dev.dlnaPlayMedium
        // Checks run in order and the first match wins, so substring tests also catch variants.
        // "Deezer2" matches "Deezer", and a source containing "Tidal" returns before the
        // TIDAL_CONNECT medium is checked.
        if (source == null) {
            return R.drawable.icon_source_type_dlna
        } else if (source.contains("_RemoteLocal")) {
            return R.drawable.icon_source_type_phone
        } else if (source.contains("Samba")) {
            return R.drawable.icon_source_type_samba
        } else if (source.contains("USBDiskQueue")) {
            return R.drawable.icon_source_type_usb
        } else if (source.contains("MyFavouriteQueue")) {
            return R.drawable.icon_source_type_dlna
        } else if (source.equals("RadioNet", ignoreCase = true)) {
            return R.drawable.sourcemanage_sourcehome_025_selected
        } else if (source.contains(SourceConstants.ExtTianTianMusic)) {
            return R.drawable.sourcemanage_sourcehome_004_selected
        } else if (source.contains(SourceConstants.ExtTTPodSearch)) {
            return R.drawable.sourcemanage_sourcehome_004_selected
        } else if (source.contains("TuneIn")) {
            return R.drawable.tunein_logo
        } else if (source.contains("bralaVio")) {
            return R.drawable.sourcemanage_sourcehome_018_selected
        } else if (source.contains("Douban")) {
            return ResourceIds.getDrawableId("douban_logo")
        } else if (source.contains("Pandora")) {
            // Pandora reached through the ALEXA_PANDORA play medium gets its own icon.
            if (playMedium?.uppercase(Locale.getDefault()) == "ALEXA_PANDORA") {
                return R.drawable.sourcemanage_sourcehome_pandora_026
            }
            return R.drawable.sourcemanage_sourcehome_005_selected
        } else if (source.contains("Ximalaya")) {
            return ResourceIds.getDrawableId("ximalaya_logo")
        } else if (source.uppercase(Locale.getDefault()).contains("SPOTIFY")) {
            return R.drawable.spotify_logo
        } else if (source.contains("jalsaLin")) {
            return R.drawable.sourcemanage_sourcehome_008_selected
        } else if (SourceTypeUtils.isQQMusic(source)) {
            return ResourceIds.getDrawableId("qqmusic_logo")
        } else if (source.contains("Qingtingfm")) {
            return ResourceIds.getDrawableId("qingting_logo")
        } else if (source.contains("QPLAY")) {
            return R.drawable.sourcemanage_sourcehome_012_selected
        } else if (source.contains("QQFM")) {
            return R.drawable.sourcemanage_sourcehome_015_selected
        } else if (source.contains("Tidal")) {
            return ResourceIds.getDrawableId("tidal_logo")
        } else if ("TIDAL_CONNECT".equals(playMedium, ignoreCase = true)) {
            return ResourceIds.getDrawableId("tidal_connect")
        } else if (source.contains("Rhapsody")) {
            return ResourceIds.getDrawableId("torraria_logo")
        } else if (source.contains("AldiLife")) {
            return R.drawable.sourcemanage_sourcehome_aldi_selected
        } else if (source.contains("Veltabex")) {
            return ResourceIds.getDrawableId("veltabex_logo")
        } else if (source.contains("Deezer")) {
            return if (AppConfig.useNewSourceIcons) R.drawable.playview_source_deezer_new else R.drawable.playview_source_deezer
        } else if (source.contains("Roon")) {
            return R.drawable.sourcemanage_sourcehome_053_default
        } else if (source.contains("IxsaVex")) {
            return R.drawable.sourcemanage_sourcehome_049
        } else if (source.contains("ElmeTec")) {
            return R.drawable.sourcemanage_sourcehome_050_default
        } else if (source.contains("SoundCloud")) {
            return R.drawable.sourcemanage_sourcehome_051_default
        } else if (source.contains("Plex")) {
            return R.mipmap.play_view_logo_plex
        } else if (dev.isRadioParadise) {
            return R.drawable.sourcemanage_sourcehome_052_default
        } else if (dev.isSoundtrack) {
            return R.drawable.sourcemanage_sourcehome_056_default
        } else if (source.contains("Prime")) {
            return if (AppConfig.useNewSourceIcons) R.drawable.prime_music_icon_muzo2 else R.drawable.prime_music_icon_image
        } else if (source.uppercase(Locale.US).contains("Amazon Music".uppercase(Locale.US))) {
            return if (AppConfig.useNewSourceIcons) R.drawable.prime_music_icon_muzo2 else R.drawable.prime_music_icon_image
        } else if (source.equals("Zentalia Radio", ignoreCase = true)) {
            return R.drawable.sourcemanage_sourcehome_048_default_muzo2
        } else if (source.equals("NEWTUNEIN", ignoreCase = true)) {
            return R.drawable.tunein_logo
        } else if (source.equals("SleepRadio", ignoreCase = true)) {
            return R.drawable.sourcemanage_sourcehome_054_default
        } else if ("AUDIBLE".equals(source, ignoreCase = true)) {
            return R.drawable.sourcemanage_sourcehome_audible
        } else if (source.uppercase(Locale.getDefault()).contains("Kindle Books".uppercase(Locale.getDefault()))) {
            return R.drawable.sourcemanage_sourcehome_032_muzo2
        } else if (source.uppercase(Locale.getDefault()).contains("SIRIUSXM")) {
            return R.drawable.sourcemanage_sourcehome_siriusxm
        } else if (source.uppercase(Locale.getDefault()).contains("SAAVN".uppercase(Locale.getDefault()))) {
            return R.drawable.sourcemanage_sourcehome_033_muzo2
        } else if ("CAST".equals(playMedium, ignoreCase = true)) {
            return R.drawable.icon_source_type_chromecast
        } else if ("SQUEEZELITE".equals(playMedium, ignoreCase = true)) {
            return R.drawable.sourcemanage_sourcehome_055_default
        } else if (source.trim { it <= ' ' }.isEmpty()) {
            if (playMedium == "AIRPLAY" || playMedium.equals("ROON", ignoreCase = true)) {
                return R.drawable.icon_source_type_airplay
            } else if (playMedium == "BLUETOOTH") {
                return R.drawable.icon_source_type_bt
            } else if (playMedium == "LINE-IN") {
                return R.drawable.icon_menu_interf_bp
            } else if (playMedium == "SECORD_LINEIN") {
                return if (AppConfig.useMuzo2LineInIcon) R.drawable.sourcemanage_sourcehome_linein2_selected_muzo2 else R.drawable.sourcemanage_sourcehome_linein2_selected
            } else if (playMedium?.uppercase(Locale.US) == "FM") {
                return R.drawable.sourcemanage_sourcehome_radio_selected
            } else if (playMedium == "SONGLIST-LOCAL_TF") {
                return R.drawable.icon_source_type_usb
            } else if (playMedium == "OPTICAL") {
                return R.drawable.icon_optical_in
            } else if (playMedium == "SECOND_OPTICAL") {
                return R.drawable.icon_optical_in
            } else if (playMedium?.uppercase(Locale.US) == "UDISK") {
                return R.drawable.icon_source_type_usb
            } else if (playMedium?.uppercase(Locale.US) == "EXTERNAL_TFCARD") {
                return R.drawable.icon_menu_tf_pressed
            } else if (playMedium?.uppercase(Locale.US) == "EXTERNAL_USB") {
                return R.drawable.icon_source_type_usb
            } else if (playMedium?.uppercase(Locale.US) == "SPOTIFY") {
                return R.drawable.spotify_logo
            } else if (SourceTypeUtils.isAliRpc(playMedium)) {
                return R.drawable.icon_source_type_alirpc
            } else if (playMedium?.uppercase(Locale.US) == "ALEXA_PANDORA") {
                return R.drawable.sourcemanage_sourcehome_pandora_026
            } else if (playMedium.equals("RCA", ignoreCase = true)) {
                return R.drawable.sourcemanage_sourcehome_rca
            } else if (playMedium?.uppercase(Locale.US) == "CO_AXIAL") {
                return R.drawable.sourcemanage_sourcehome_037_selected
            } else if (playMedium?.uppercase(Locale.US) == "SECOND_CO_AXIAL") {
                return R.drawable.sourcemanage_sourcehome_037_selected
            } else if (playMedium.equals("XLR", ignoreCase = true)) {
                return R.drawable.sourcemanage_sourcehome_035_selected
            } else if (playMedium.equals("HDMI", ignoreCase = true)) {
                // HDMI on a device whose project is a Muzo2 project uses the Muzo2 variant.
                if (getCurrentDevice() != null && DeviceProperty.ProjectChecker.isMuzo2Project(getCurrentDevice()?.project)) {
                    return R.drawable.sourcemanage_sourcehome_043_selected_muzo2
                }
                return R.drawable.sourcemanage_sourcehome_043_selected
            } else if (playMedium.equals("CD", ignoreCase = true)) {
                return R.drawable.sourcemanage_sourcehome_047_selected
            } else if (playMedium?.uppercase(Locale.US) == "PHONO") {
                return R.drawable.sourcemanage_sourcehome_049_selected
            } else if (playMedium?.uppercase(Locale.US) == "TV") {
                return R.drawable.sourcemanage_sourcehome_tv
            } else if (playMedium?.uppercase(Locale.US) == "ARC") {
                return R.drawable.selector_icon_menu_arc
            } else if (playMedium?.uppercase(Locale.US) == "ALEXA_PANDORA") {
                return R.drawable.sourcemanage_sourcehome_pandora_026
            } else if (playMedium?.uppercase(Locale.US) == "ALEXA_AUDIBLE") {
                return R.drawable.sourcemanage_sourcehome_audible
            } else {
                return R.drawable.icon_source_type_dlna
            }
        } else {
            return R.drawable.icon_source_type_dlna
        }
    }

    // Enables the player controls that the current track source supports.
    private fun applyChannelFlags(dev: DeviceInfoExt?) {
        if (dev == null) {
            return
        }
        val source = dev.dlnaTrackSource
        if (StringUtils.isBlank(source)) {
            return
        }
        // Each array goes to setControlsEnabled. Its slots 1 to 5 are the play list button, the
        // two mode buttons, R.id.vsong_prev, play and R.id.vsong_next; slot 0 is not read.
        val flags: BooleanArray
        if (source!!.contains("Douban")) {
            flags = booleanArrayOf(true, true, false, false, true, true)
        } else if (source.contains("Pandora")) {
            flags = booleanArrayOf(false, false, false, false, true, true)
        } else if (source.contains("jalsaLin")) {
            flags = booleanArrayOf(false, false, false, false, true, true)
        } else if (source.contains("TuneIn")) {
            flags = booleanArrayOf(true, true, false, false, true, false)
        } else if (source.contains("Qingtingfm")) {
            flags = booleanArrayOf(false, true, false, false, true, false)
        } else if (source.contains("Rhapsody") || source.contains("AldiLife")) {
            flags = booleanArrayOf(false, true, false, false, true, true)
        } else if (source.contains("Veltabex")) {
            flags = booleanArrayOf(false, true, true, true, true, true)
        } else if (source.contains("Deezer")) {
            // For "Deezer2" the previous and next slots follow the track's behavior. A next
            // behavior that carries a message stays enabled, so onNextClicked can show that
            // message as the skip-limit dialog.
            if ("Deezer2" == source) {
                val ai = dev.albumInfo
                val beh = ai?.behavior
                val prevBtn: Boolean
                val nextBtn: Boolean
                if (ai != null && beh != null) {
                    prevBtn = if (beh.prev != null) beh.prev.enabled else true
                    nextBtn = if (beh.next != null && TextUtils.isEmpty(beh.next.message)) beh.next.enabled else true
                } else {
                    prevBtn = true
                    nextBtn = true
                }
                flags = booleanArrayOf(false, false, false, prevBtn, true, nextBtn)
            } else {
                flags = booleanArrayOf(false, false, false, false, true, true)
            }
        } else if (source.contains("IxsaVex")) {
            flags = booleanArrayOf(false, false, false, false, true, true)
        } else if (dev.isSoundtrack) {
            flags = booleanArrayOf(false, false, false, false, true, true)
        } else if (source.contains("Prime")) {
            setControlsEnabled(booleanArrayOf(false, true, true, true, true, true))
            val meta = dev.dlnaTrackMetaData
            // The 16 added to the index is the length of the opening tag. Without the tag, indexOf
            // and lastIndexOf both give -1, so substring(15, -1) throws and the full control set
            // applied just before stays.
            try {
                // A valid rating URL in the track metadata switches to the reduced control set.
                val ratingUrl = meta!!.substring(meta.indexOf("<upnp:ratingURI>") + 16, meta.lastIndexOf("</upnp:ratingURI>"))
                if (Patterns.WEB_URL.matcher(ratingUrl).matches() || URLUtil.isValidUrl(ratingUrl)) {
                    setControlsEnabled(booleanArrayOf(false, false, false, true, true, true))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        } else if (source.contains("jalsaLin")) {
            flags = booleanArrayOf(false, false, false, false, true, true)
        } else {
            // Other station sources keep their current controls.
            return
        }

        setControlsEnabled(flags)
    }
    private var currentIndex: Int = 0
    private var currentMode: Int = 0
    private var prevButton: ImageView? = null
    private var artworkView: ImageView? = null
    private var coverBackground: ImageView? = null
    private var contentView: View? = null
    private var audioLayout: LinearLayout? = null
    private var titleText: TextView? = null
    private var tipBubble: BubbleTextView? = null
    private var subtitleText: TextView? = null
    private val logTag: String = "AllPlayViewFragment"
    /**
     * Looks the track up in the BralaVio favorites. A match shows the track as a favourite; an
     * error or no match shows it as none. The loading view is dismissed in both callbacks.
     */
    private fun checkTrackInPlaylist(trackId: Long) {
        BralaVioService.getFavorites(object : BralaVioPlayListCallback {
            override fun onError(e: Exception) {
                dismissLoadingView()
                applyFavoriteIcon(false, this@AllPlayViewFragment)
            }

            override fun onSuccess(list: LPPlayMusicList?) {
                dismissLoadingView()
                list?.list?.let { items ->
                    for (item in items) {
                        // Ids are compared as decimal strings: trackId 123 matches only an item
                        // whose id is "123".
                        if (item != null && !TextUtils.isEmpty(item.getTrackId()) && item.getTrackId() == trackId.toString()) {
                            applyFavoriteIcon(true, this@AllPlayViewFragment)
                            return
                        }
                    }
                }
                applyFavoriteIcon(false, this@AllPlayViewFragment)
            }
        })
    }

    /**
     * Enables or disables the live stop button, dimming it to 40% opacity when disabled.
     * updatePlayStatus calls it for each play status.
     */
    private fun setControlEnabled(enabled: Boolean) {
        liveStopView?.setEnabled(enabled)
        if (enabled) {
            liveStopView?.setAlpha(1.0f)
        } else {
            liveStopView?.setAlpha(0.4f)
        }
    }

    private fun onRootClick(fragment: AllPlayViewFragment, view: View) {
        fragment.activity?.hasWindowFocus()
    }

    /**
     * Tints the icon with the selected or the title text color. It is used for the Prime thumb
     * icons, where selected marks the current rating. A non-positive id or a failed mutation
     * leaves the icon as it is.
     */
    internal fun setTintedIcon(resId: Int, icon: ImageView?, selected: Boolean) {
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
     * Seeking is locked only on STATION-NETWORK playback with album info: for "Deezer" when the
     * album is freemium, and for "Deezer2" when its seek behavior is disabled. updateProgress
     * resets the bar while this returns true.
     */
    private fun isSeekLocked(ext: DeviceInfoExt?): Boolean {
        if (ext == null || !"STATION-NETWORK".equals(ext.dlnaPlayMedium, true) || ext.albumInfo == null) return false
        if ("Deezer".equals(ext.dlnaTrackSource, true) && ext.albumInfo.isFreemium()) return true
        if ("Deezer2".equals(ext.dlnaTrackSource, true) && ext.albumInfo.behavior != null && ext.albumInfo.behavior.seek != null) {
            return !ext.albumInfo.behavior.seek.enabled
        }
        return false
    }

    // The live stop control belongs to live sources only; updateControlState shows it per source.
    private fun updateLiveControls(deviceInfo: DeviceInfoExt?) {
        if (deviceInfo == null || !SourceTypeUtils.isLiveSource(deviceInfo.dlnaTrackSource)) liveStopView?.visibility = View.GONE
    }

    /**
     * Makes the control row visible again, then picks an enabled-slot array by play medium and
     * source for setControlsEnabled. The first branch covers aux inputs, the listed hardware media
     * and any track with a title. Everything else gets the isSpotifyPlay set or nothing. albumInfo
     * must be non-null, because its title is read without a check.
     */
    private fun updateControlState(ext: DeviceInfoExt?) {
        if (ext == null) return
        leftIcon?.visibility = View.VISIBLE
        liveStopView?.visibility = View.GONE
        loopButton?.visibility = View.VISIBLE
        prevButton?.visibility = View.VISIBLE
        playButton?.visibility = View.VISIBLE
        favoriteIcon?.visibility = View.VISIBLE
        val medium = ext.dlnaPlayMedium
        val trackSource = ext.dlnaTrackSource
        if (isAuxSource() || medium == "BLUETOOTH" || medium == "CO_AXIAL" || medium == "SECOND_CO_AXIAL" || medium == "ARC" || medium == "CAST" || !TextUtils.isEmpty(ext.albumInfo.title)) {
            progressBar?.isEnabled = true
            if (!AppConfig.useCustomSeekThumb) {
                progressBar?.setThumb(WAApplication.appResources.getDrawable(R.drawable.selector_plyctrl_seektime_seekbar_thum))
            }
            // isTuneInPlay live streams keep only the play list and play slots; other items add
            // previous and next.
            if (ext.isTuneInPlay()) {
                if (ext.isLive()) {
                    setControlsEnabled(booleanArrayOf(true, false, false, false, true, false))
                } else {
                    setControlsEnabled(booleanArrayOf(true, false, false, true, true, true))
                }
            } else if (ext.isSpotifyPlay()) {
                val albumInfo = ext.albumInfo
                // A SpotifyAlbumInfo with a non-zero skiplimit locks seeking and hides the skip
                // controls. For podcasts the mode and repeat buttons stay visible.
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
                    // A negative mask disables all three flags. Otherwise each flag is one bit:
                    // controls 5 (binary 101) gives canPrev true from bit lastRefreshTick, which
                    // starts at 0, canSeek false from bit 1, and canNext true from bit 2.
                    if (controls >= 0) {
                        canPrev = isBitSet(controls, lastRefreshTick)
                        canNext = isBitSet(controls, nextMask)
                        canSeek = isBitSet(controls, seekMask)
                    } else {
                        canSeek = false
                        canPrev = false
                        canNext = false
                    }
                    // For the ALEXA_AUDIBLE and ALEXA media and for sources containing the listed
                    // phrases, previous stays enabled. Some of these cases also re-enable the seek
                    // bar.
                    if (medium == "ALEXA_AUDIBLE" || ext.getDlnaTrackSource().uppercase().contains("Kindle Books".uppercase()) || medium == "ALEXA") {
                        if (ext.getDlnaTrackSource().uppercase().contains("Kindle Books".uppercase()) || ext.getDlnaTrackSource().uppercase().contains("Amazon Music".uppercase()) || medium == "ALEXA_AUDIBLE") {
                            progressBar?.isEnabled = true
                        }
                        canPrev = true
                    }
                } else {
                    canSeek = false
                    canNext = false
                    canPrev = true
                }
                // Play type "4" overrides everything above and disables previous, next and seek.
                if (TextUtils.equals(ext.playType, "4")) {
                    canSeek = false
                    canPrev = false
                    canNext = false
                }
                // Slot 3 takes canNext, slot 4 takes canPrev and slot 5 takes canSeek, in that
                // order.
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
                    enablePrev = if (behavior.prev != null) behavior.prev.enabled else true
                    enableNext = if (behavior.next != null && TextUtils.isEmpty(behavior.next.message)) behavior.next.enabled else true
                    enableSeek = if (behavior.seek != null) behavior.seek.enabled else true
                }
                progressBar?.isEnabled = enableSeek
                // When the ROON behavior forbids seeking, the bar is zeroed as well as disabled.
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
                // With no media present every slot is disabled. Otherwise only play is enabled,
                // plus previous and next for Bluetooth on hardware other than A28 and A31.
                if (ext.getDlnaPlayStatus() == "NO_MEDIA_PRESENT") {
                    setControlsEnabled(booleanArrayOf(false, false, false, false, false, false))
                } else {
                    setControlsEnabled(booleanArrayOf(false, false, false, false, true, false))
                    val currentDevice = getCurrentDeviceProperty()
                    if (currentDevice != null && currentDevice.hardware != "A28" && currentDevice.hardware != "A31" && medium == "BLUETOOTH") {
                        setControlsEnabled(booleanArrayOf(false, false, false, true, true, true))
                    }
                }
                // Non-Bluetooth inputs clear the position. Bluetooth keeps its value, but the bar
                // cannot be dragged.
                if (medium != "BLUETOOTH") {
                    resetProgress()
                } else {
                    progressBar?.isEnabled = false
                }
            } else {
                // Only the SPOTIFY check uses the trimmed, upper-cased medium; the later checks
                // compare the raw value.
                val trimmed = medium.trim { it <= ' ' }.uppercase()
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
                    // Network song lists and TIDAL_CONNECT use per-source rules, radio uses
                    // applySourceControls and stations use applyChannelFlags.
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

    /**
     * Hides the bar and both time labels for aux inputs and Kindle playback. INVISIBLE keeps their
     * space in the layout.
     */
    private fun updateTimeVisibility(ext: DeviceInfoExt?) {
        if (ext == null) return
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
     * Returns false only when device info exists, isRadioParadise is false, and the track source
     * is neither live nor stream; without device info it returns true. updateCurrentTime writes
     * the time only when this is false.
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

    /**
     * Writes the elapsed time, then the remaining time through updateRemainingTime. A position of
     * zero shows "00:00" without calling the formatter.
     */
    private fun updateCurrentTime(position: Long) {
        if (isSourcePlayable()) return
        if (currentTimeText == null) return
        if (position == 0L) {
            currentTimeText?.text = "00:00"
        } else {
            currentTimeText?.text = DlnaPlayerStatus.getTimeTick(position)
        }
        updateRemainingTime(position)
    }

    /**
     * Thin adapters that let the Runnables posted from update call the private refresh methods.
     */
    private fun onDeviceUpdated(fragment: AllPlayViewFragment, deviceInfoExt: DeviceInfoExt) {
        fragment.updateProgress(deviceInfoExt)
    }

    /**
     * Total time label. Zero shows "00:00"; any other value is formatted by
     * DlnaPlayerStatus.getTimeTotal.
     */
    private fun updateTotalTime(position: Long) {
        if (bottomText == null) return
        if (position == 0L) {
            bottomText?.text = "00:00"
        } else {
            bottomText?.text = DlnaPlayerStatus.getTimeTotal(position)
        }
    }

    private fun onDeviceChanged(fragment: AllPlayViewFragment, deviceInfoExt: DeviceInfoExt) {
        fragment.updateDeviceInfo(deviceInfoExt)
    }

    /**
     * For Alexa or Pandora playback, sourceIcon gets the fixed selected drawable and the resolved
     * icon goes to alexaIcon through setSourceIcon. For other sources the resolved icon goes to
     * sourceIcon.
     */
    private fun updateStatusIcon(ext: DeviceInfoExt?) {
        if (sourceIcon == null || ext == null) return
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

    private fun onPlaybackResumed(fragment: AllPlayViewFragment) {
        fragment.refreshAllViews()
    }

    private fun onResumeCheck(fragment: AllPlayViewFragment) {
        fragment.showQualityTipIfEnabled()
    }

    private fun applyAudioOutput(fragment: AllPlayViewFragment, audioOutput: AudioOutputModeAsActive) {
        fragment.showAudioOutputTitle(audioOutput)
    }

    private fun updateSourceInfo(ext: DeviceInfoExt?) {
        if (ext == null) return
        updateInfoView(ext)
    }

    /**
     * Second text line, R.id.vsinger_name, which holds the combined artist and album text.
     */
    private var artistText2: TextView? = null
    private var isPlayModeNormal = false
    private val viewMode: Int = 1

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
        // shouldHideTitle returns false only for an empty title on the current device with the
        // ALEXA medium. In that case both text lines keep their previous content.
        if (!shouldHideTitle(deviceInfo)) {
            return
        }
        if (TextUtils.isEmpty(trackName)) {
            artistText?.text = ResourceUtils.getString("NewDeviceList_No_Music_Select")
        } else {
            // The placeholder titles "unknown" and "un_known" are shown as empty.
            if (trackName.equals("unknown", true) || trackName.equals("un_known", true)) {
                trackName = ""
            }
            if (trackName.toString() != artistText?.text.toString()) {
                artistText?.text = trackName
            }
        }

        // The second line prefers an Alexa radio name and falls back to the album, with the same
        // placeholder clearing.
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
            if (trackSource.uppercase(Locale.US).contains("SIRIUSXM")) {
                artist = ""
            }
        }
        var subTitle: String? = deviceInfo?.albumInfo?.subtitle
        subTitle = TextConvertUtils.convert(if (TextUtils.isEmpty(subTitle)) "" else subTitle)
        // isTuneInPlay joins album and subtitle: "Station" and "Show" give "Station, Show" with
        // tuneInCommaSeparator, and "Station / Show" without it. Other sources give "artist,
        // album", the album alone when there is no artist, or the artist alone when the album is
        // blank.
        albumNew = if (deviceInfo?.isTuneInPlay == true) {
            if (TextUtils.isEmpty(albumNew)) {
                subTitle
            } else if (!TextUtils.isEmpty(subTitle)) {
                if (AppConfig.tuneInCommaSeparator) "$albumNew, $subTitle" else "$albumNew / $subTitle"
            } else {
                albumNew
            }
        } else {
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
        if (TextUtils.isEmpty(albumNew)) {
            albumNew = ""
        }

        if (albumNew.toString() != artistText2?.text.toString()) {
            artistText2?.text = albumNew
        }

        val dlnaPlayMedium: String? = deviceInfo?.dlnaPlayMedium
        // With no title, the first line names the input, replacing the no-music text set above; a
        // title cleared from "unknown" counts as empty here too. HDMI and TV show the TV string,
        // optical shows the renamed SPDIF name or the default optical name, and line-in shows the
        // renamed name or the device's line-in label.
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
                if (deviceInfo?.isAuxInPlay == true) {
                    artistText?.text = "Aux In"
                }
            }
        }
    }

    /**
     * 更新状态模块
     * */
    private fun updatePlayStatus(deviceInfoExt: DeviceInfoExt?) {
        // Throttle refreshes to one per two seconds while a delayed update is pending
        if (delayedUpdatePending) {
            if (System.currentTimeMillis() - lastActionTime <= 2000) return
            lastActionTime = System.currentTimeMillis()
        }
        playButton?.setPadding(0, 0, 0, 0)
        // Without device info or a play button, the paused icon is shown. A null dlnaPlayStatus
        // throws at the !! below, so device info must carry a status.
        if (deviceInfoExt == null || playButton == null) {
            this.setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2)
            return
        }
        val currentStatus = deviceInfoExt.dlnaPlayStatus!!
        updateViewScaleByPlayStatus(coverContainer, currentStatus)
        // An empty status shows the paused icon and leaves the controls as they are.
        if (currentStatus.isNotEmpty()) {
            playButton?.setPadding(0, 0, 0, 0)
            setSkipEnabled(true, deviceInfoExt)
            // titleViewEnabled makes the device title tappable. Without it the title is dimmed to
            // 40% and disabled, unless PLAYING on a streaming source re-enables it further down.
            if (AppConfig.titleViewEnabled) {
                titleView?.isEnabled = true
                titleView?.alpha = 1.0f
                postDelayedCoverCallback(titleView)
            } else {
                titleView?.isEnabled = false
                titleView?.alpha = 0.4f
            }
            // isAmazonMusic disables seeking for every status; only PLAYING re-enables the bar.
            if (deviceInfoExt.isAmazonMusic) {
                progressBar?.isEnabled = false
            }
            when (currentStatus) {

                "TRANSITIONING" -> {
                    // TRANSITIONING shows a dedicated drawable with width_12 padding and a
                    // background. setPlayIcon clears the background again on the next status.
                    val padding = AppContext.resources.getDimensionPixelSize(R.dimen.width_12)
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
                    // STOPPED also dims the live stop button for live sources through
                    // setSkipEnabled, and disables it through setControlEnabled.
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2)
                    setControlEnabled(false)
                }
                "PAUSED_PLAYBACK" -> {
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2)
                    setControlEnabled(true)
                }

                "PLAYING" -> {
                    if (deviceInfoExt.isAmazonMusic) {
                        //亚马逊音乐特殊处理
                        progressBar?.isEnabled = true
                    }
                    if (DeviceHelper.getInstance().isStreamingSource(getCurrentDevice())) {
                        titleView?.isEnabled = true
                        titleView?.alpha = 1.0F
                        postDelayedCoverCallback(titleView)
                    }
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtplay_main_muzo2)
                    setControlEnabled(true)
                }
                else -> {
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2)
                    setControlEnabled(true)
                }
            }

            // Sources for which keepsSkipIcons returns true, and isRadioParadise, keep the skip
            // icons set elsewhere. Other sources get the TuneIn or default previous and next
            // icons.
            if (SourceTypeUtils.keepsSkipIcons(
                    deviceInfoExt.dlnaTrackSource
                ) || deviceInfoExt.isRadioParadise) {
            } else {
                updatePrevIcon(deviceInfoExt)
                updateNextIcon(deviceInfoExt)
            }

        } else {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2)
        }
    }

    /**
     * Draws the shuffle icon on leftIcon and the repeat icon on loopButton from the device play
     * mode; podcasts use their own two icons and padding instead. With upnp_version 1005 or
     * higher, 0 is repeat all, 1 single repeat, 2 shuffle with repeat all, 3 shuffle only, 4
     * neither, and 5 shuffle with single repeat. Older versions know 0, 2, 3 and 4.
     */
    private fun updatePlayModeIcons(ext: DeviceInfoExt?) {
        if (ext == null || leftIcon == null || loopButton == null) return
        val marginLeftDp24 = AppContext.resources.getDimensionPixelOffset(R.dimen.width_24)
        val marginRightDp24 = AppContext.resources.getDimensionPixelOffset(R.dimen.width_24)
        if (ext.isSpotifyPodcast) {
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
            if (ext.upnp_version >= 1005) {
                when (type) {
                    0 -> updateModeButtons(
                        R.drawable.icon_playview_shuffle_normal, false,
                        R.drawable.icon_playview_loop_checked, true
                    )

                    1 -> updateModeButtons(
                        R.drawable.icon_playview_shuffle_normal, false,
                        R.drawable.icon_playview_single_repeat, true
                    )

                    2 -> updateModeButtons(
                        R.drawable.icon_playview_shuffle_checked, true,
                        R.drawable.icon_playview_loop_checked, true
                    )

                    3 -> updateModeButtons(
                        R.drawable.icon_playview_shuffle_checked, true,
                        R.drawable.icon_playview_loop_normal, false
                    )

                    4 -> updateModeButtons(
                        R.drawable.icon_playview_shuffle_normal, false,
                        R.drawable.icon_playview_loop_normal, false
                    )

                    5 -> updateModeButtons(
                        R.drawable.icon_playview_shuffle_checked, true,
                        R.drawable.icon_playview_single_repeat, true
                    )

                    else -> {
                        // Unknown modes are stored locally as 0, so the next cycle starts from a
                        // known mode.
                        ext.setDlnaPlayModeByLocal(0)
                        updateModeButtons(
                            R.drawable.icon_playview_shuffle_normal, false,
                            R.drawable.icon_playview_loop_checked, true
                        )
                    }
                }
            } else {
                when (type) {
                    0 -> updateModeButtons(
                        R.drawable.icon_playview_shuffle_normal, false,
                        R.drawable.icon_playview_loop_checked, true
                    )

                    2 -> updateModeButtons(
                        R.drawable.icon_playview_shuffle_checked, true,
                        R.drawable.icon_playview_loop_checked, true
                    )

                    3 -> updateModeButtons(
                        R.drawable.icon_playview_shuffle_checked, true,
                        R.drawable.icon_playview_loop_normal, false
                    )

                    4 -> updateModeButtons(
                        R.drawable.icon_playview_shuffle_normal, false,
                        R.drawable.icon_playview_loop_normal, false
                    )

                    else -> {
                        ext.setDlnaPlayModeByLocal(0)
                        updateModeButtons(
                            R.drawable.icon_playview_shuffle_normal, false,
                            R.drawable.icon_playview_loop_checked, true
                        )
                    }
                }
            }
        }
    }

    /**
     * For the CAST medium the label shows the "Casting__" format filled with the app name. A
     * missing app name keeps the previous text but still shows the view.
     */
    private fun updateCastingLabel(deviceInfoExt: DeviceInfoExt?) {
        if (deviceInfoExt == null) return

        val dlnaPlayMedium: String? = deviceInfoExt.dlnaPlayMedium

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

    /**
     * The atmos mode icon shows only for untitled OPTICAL or HDMI input whose coding matches AC3
     * or EAC3; every other case hides it.
     */
    private fun updateDolbyIcon() {
        val device = WAApplication.instance.currentDevice
        val deviceInfo: DeviceInfoExt? = device?.devInfoExt

        if (atmosModeView == null || deviceInfo == null) return

        val source = deviceInfo.dlnaPlayMedium
        val albumInfo: AlbumInfo? = deviceInfo.albumInfo
        val title = albumInfo?.title
        val isDolbyMode = TextUtils.isEmpty(title)
                && (TextUtils.equals(source, "OPTICAL") || TextUtils.equals(source, "HDMI"))
                && (MenuBarUtils.matchesCoding(albumInfo?.coding_f, "AC3") || MenuBarUtils.matchesCoding(albumInfo?.coding_f, "EAC3"))
        showDolbyLogo(isDolbyMode)
    }

    private var controlsLayout: LinearLayout? = null

    private var albumArtView3: ImageView? = null
    private var hasPendingRefresh = false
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
            if (msg.contains("ratingURI")) {
                try {
                    // Uses the same tag slicing as applyChannelFlags. A failed slice leaves the
                    // value empty, which hides both thumbs.
                    volumn = msg.substring(msg.indexOf("<upnp:ratingURI>") + 16, msg.lastIndexOf("</upnp:ratingURI>"))
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
                if (TextUtils.isEmpty(volumn)) {
                    thumbUpView?.setVisibility(View.GONE)
                    thumbDownView?.setVisibility(View.GONE)
                    return
                }
                // currentAlbum keeps the rating URI and becomes the prefix of lastTitle;
                // currentArtist keeps the device UUID.
                currentArtist = ext.getDeviceUUID()
                currentAlbum = volumn
                if (Patterns.WEB_URL.matcher(volumn).matches() || URLUtil.isValidUrl(currentAlbum)) {
                    thumbUpView?.setVisibility(View.VISIBLE)
                    thumbDownView?.setVisibility(View.VISIBLE)
                    // The list is loaded to read the rating of its first item. A failure leaves
                    // the thumbs visible with their previous icons.
                    AppDatabase.getInstance().loadMusicList(currentAlbum, false, object : MusicListCallback {
                        override fun onFailure(e: Exception) {
                        }

                        override fun onMusicList(lpPlayMusicList: LPPlayMusicList) {
                            ThreadUtils2.runOnUiThread {
                                try {
                                    rootView?.findViewById<View>(R.id.rl_prime_thumb)?.setVisibility(View.VISIBLE)
                                    // lastTitle, built from the rating URI plus the item's
                                    // ratingURI, keys the saved rating and identifies the track
                                    // for rateTrack. A rating saved under that key by
                                    // savePreference overrides the item's thumbRating, and an
                                    // empty saved value falls back to it. An empty list throws at
                                    // index 0, which the catch below absorbs.
                                    lastTitle = getLastTrackSource(this@AllPlayViewFragment) + (lpPlayMusicList.getList()[0] as AmazonPlayItem).ratingURI
                                    var config: String? = getPrimeConfig(lastTitle)
                                    if (config == "") {
                                        config = (lpPlayMusicList.getList()[0] as AmazonPlayItem).thumbRating
                                    }
                                    // Any value other than these three leaves the icons and
                                    // pendingArtist unchanged. The third argument of setTintedIcon
                                    // marks which thumb is shown as selected.
                                    when (config) {
                                        "thumbs_up" -> {
                                            if (nextButton != null) {
                                                setTintedIcon(R.drawable.icon_thumb_up_normal_muzo2_new, nextButton, true)
                                            }
                                            if (leftIcon != null) {
                                                setTintedIcon(R.drawable.icon_thumb_down_normal_muzo2_new, leftIcon, false)
                                            }
                                            pendingArtist = "thumbs_up"
                                        }
                                        "thumbs_down" -> {
                                            if (nextButton != null) {
                                                setTintedIcon(R.drawable.icon_thumb_up_normal_muzo2_new, nextButton, false)
                                            }
                                            if (leftIcon != null) {
                                                setTintedIcon(R.drawable.icon_thumb_down_normal_muzo2_new, leftIcon, true)
                                            }
                                            pendingArtist = "thumbs_down"
                                        }
                                        "neutral" -> {
                                            if (nextButton != null) {
                                                setTintedIcon(R.drawable.icon_thumb_up_normal_muzo2_new, nextButton, false)
                                            }
                                            if (leftIcon != null) {
                                                setTintedIcon(R.drawable.icon_thumb_down_normal_muzo2_new, leftIcon, false)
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

    /**
     * Posts to the main thread and re-tints the drawable with the current title color on every
     * call.
     */
    private fun showDolbyLogo(isDolby: Boolean) {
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

    /**
     * Launches the installed app by its package name. When it is not installed, opens its store
     * page with ACTION_VIEW.
     */
    private fun openSpotify() {
        val intent: Intent? =
            WAApplication.instance.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.spotify.music")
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
        // Shows the mute icon when MrmGroupHelper reports all members muted, falling back to the
        // normal icon when the mute drawable id is -1. Shows the fixed-volume icon when
        // allVolumeControllable is true.
        var drawable: Drawable?
        drawable = if (MrmGroupHelper.allDlnaMuted(getCurrentDevice())) {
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
        // A disabled button uses volumeTrackColor for both tint states.
        if (!view.isEnabled()) {
            selectedColor = ThemeColors.volumeTrackColor
            unSelectedColor = selectedColor
        }
        val tintColorList: ColorStateList? = ResourceUtils.createColorStateList(selectedColor, unSelectedColor)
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
            // Without supportMute the button does nothing.
            if (!AppConfig.supportMute) {
                return
            }
            if (getCurrentDevice() == null) {
                return
            }
            // The new state is the inverse of the group mute state: all muted gives mute false and
            // a desired-mute flag of "0". The same command and flag go to every related device
            // with a DLNA helper; members without one are skipped.
            val isMute: Boolean = MrmGroupHelper.allDlnaMuted(getCurrentDevice())
            val mute = !isMute
            val iInterface: DeviceService? = WAApplication.instance.getCurrentDeviceProvider()
            if (iInterface != null) {
                iInterface.setMute(mute)
            }
            deviceInfoExt.setDlnaDesireMute(if (isMute) "0" else "1")
            val slaveList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(getCurrentDevice()!!.devStatus.uuid)
            if (slaveList != null && slaveList.size > 0) {
                for (slave in slaveList.filterIsInstance<DeviceItem>()) {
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

    /**
     * Shows the mute icon when the stored desired-mute flag is "1" and the mute drawable exists;
     * otherwise shows the normal volume icon.
     */
    private fun refreshVolumeIcon() {
        if (getCurrentDeviceInfo() != null) {
            val ext = getCurrentDeviceInfo()
            if ("1" == ext?.getDlnaDesireMute()) {
                val muteIconResId = ResourceIds.getDrawableId("icon_playview_mute")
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

    /**
     * The quality tip shows only when both config flags are on.
     */
    private fun showQualityTipIfEnabled() {
        if (AppConfig.qualityTipEnabled && AppConfig.qualityTipSupported) {
            showQualityTip()
        }
    }

    /**
     * 功能按钮是否可用设置
     */
    private fun setControlsEnabled(prop: BooleanArray?) {
        if (prop == null || 0 == prop.size) {
            return
        }
        // Slots by index: 1 is previousButton (R.id.vsong_list), 2 is leftIcon and loopButton
        // together, 3 is prevButton (R.id.vsong_prev), 4 is playButton, and 5 is favoriteIcon
        // (R.id.vsong_next). Slot 0 and any slot past 5 are ignored. A shorter array leaves the
        // missing slots unchanged.
        for (i in prop.indices) {
            when (i) {
                1 -> if (null != previousButton) {
                    previousButton?.setEnabled(prop[1])
                }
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
                4 -> if (null != playButton) {
                    playButton?.setEnabled(prop[4])
                }
                5 -> if (null != favoriteIcon) {
                    favoriteIcon?.setEnabled(prop[5])
                }
            }
        }
        // Visibility then follows the new enabled states. The play list button is hidden for Alexa
        // or Pandora, new jalsaLin, isZentaliaRadioPlay, TuneIn and isSpotifyPlay, and is
        // otherwise shown only while enabled.
        if (getCurrentDeviceInfo()?.isAlexaOrPandora() == true
            || getCurrentDeviceInfo()?.isNewJalsaLin() == true
            || getCurrentDeviceInfo()?.isZentaliaRadioPlay() == true
            || getCurrentDeviceInfo()?.isTuneInPlay() == true
            || getCurrentDeviceInfo()?.isSpotifyPlay() == true
        ) {
            if (previousButton != null) {
                previousButton!!.setVisibility(View.INVISIBLE)
            }
        } else {
            if (previousButton != null) {
                previousButton!!.setVisibility(if (previousButton!!.isEnabled()) View.VISIBLE else View.INVISIBLE)
            }
        }
        // Radio-like sources swap the mode button for the live stop button. Elsewhere, disabled
        // mode and repeat buttons are removed with GONE.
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
        // Aux inputs hide previous and play whatever the flags say.
        if (isAuxSource()) {
            if (prevButton != null) prevButton!!.setVisibility(View.INVISIBLE)
            if (playButton != null) playButton!!.setVisibility(View.INVISIBLE)
        } else {
            if (prevButton != null) prevButton!!.setVisibility(View.VISIBLE)
            if (playButton != null) playButton!!.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Tints the layers of the bar's LayerDrawable. The background and secondary layers use the
     * title color at 20% alpha, and a disabled bar uses volumeTrackColor for the progress and
     * thumb. Without showThumb the thumb is removed. A progress drawable that is not a
     * LayerDrawable gets no tint.
     */
    private fun updateSeekBarStyle(bar: SeekBar?, showThumb: Boolean) {
        var progressColor = ThemeColors.titleTextColor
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
            bar?.setThumb(null)
        }
        TouchUtils.expandSeekBarTouchArea(bar)
    }

    private fun refreshViews() {
        refreshAllViews()
    }

    /**
     * A null drawable keeps the current background.
     */
    private fun setCollapseBackground(drawable: Drawable?) {
        if (drawable == null) {
            return
        }
        collapseButton?.setBackground(drawable)
    }

    /**
     * Publishes the bitmap to the blurred background and to AlarmContextManager first, then sets
     * it on the view on the main thread. A null bitmap loads the placeholder from
     * getPlayIconResId. Nothing happens without a view or an activity.
     */
    internal fun showBitmapOnView(bitmap: Bitmap?, view: ImageView?) {
        if (view != null && getActivity() != null) {
            postCoverBitmap(bitmap)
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

    /**
     * Tints the collapse drawable with the primary text color and the highlight color as its two
     * states. Without a color list the untinted drawable is used.
     */
    private fun updateCollapseButton() {
        if (collapseButton != null) {
            val drawable = ResourceUtils.wrapDrawable(AppContext.context.getDrawable(R.drawable.select_playcontroll_view_collapse_muzo2))
            val tintColorList: ColorStateList? = ResourceUtils.createColorStateList(getPrimaryTextColor(), ThemeColors.highlightColor)
            setCollapseBackground(if (tintColorList != null) ResourceUtils.tintDrawable(drawable, tintColorList) else drawable)
        }
    }

    // Consumes every touch event.
    private fun consumeTouchEvent(view: View, event: MotionEvent): Boolean {
        return true
    }

    /**
     * Drives the favourite button albumArtView3. vTuner playback checks its favourites. TuneIn
     * shows the following state, and shows it dimmed (state -1) when a stopped item has no play
     * URI. Other sources hide the button and copy the track URI into albumInfo.playUri.
     */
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
            if (info == null) {
                return
            }
            // TuneIn items without a song id leave the button as it was.
            if (info.tuneIn_songid == null) {
                return
            }
            if (TextUtils.isEmpty(info.playUri) && deviceInfo.getDlnaPlayStatus() == "STOPPED") {
                albumArtView3?.setEnabled(false)
            } else {
                albumArtView3?.setEnabled(true)
            }
            val state = deviceInfo.albumInfo.isFollowing
            val mIsfollowed = state != null && state == "1"
            if (albumArtView3?.isEnabled() == true) {
                if (mIsfollowed) {
                    updateFavoriteIcon(1)
                } else {
                    updateFavoriteIcon(0)
                }
            } else {
                updateFavoriteIcon(-1)
            }
        } else {
            val uri: String? = deviceInfo.getDlnaTrackURI()
            deviceInfo.albumInfo.playUri = uri
            albumArtView3?.setVisibility(View.GONE)
        }
    }
    private var bubblePopup: BubblePopupWindow? = null
    private var sourceIconView: ImageView? = null
    /**
     * The more-options button, R.id.vsong_operate_more; refreshQueueButton decides its enabled
     * state.
     */
    private var favIcon: ImageView? = null
    private var totalTimeText: TextView? = null
    private var subtitleView: TextView? = null
    private var hasPendingUpdate = false
    /**
     * Sets the blurred background on the main thread and publishes the bitmap through
     * setCoverBitmap. It returns early without an activity or a background view.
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
                            // A match asks for confirmation before removal; the dialog's listener
                            // handles the removal.
                            showRemoveDialog(uri, null, trackId)
                            return
                        }
                    }
                }

                addToFavorites(trackId)
            }

            // On failure the favourite icon shows none and a tip explains the song cannot be added.
            override fun onError(e: Exception) {
                dismissLoadingView()
                applyFavoriteIcon(false, this@AllPlayViewFragment)
                WAApplication.instance.showDialogTip(
                    activity,
                    true,
                    ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_")
                )
            }
        })
    }

    /**
     * A device with related members shows the group volume from MrmGroupHelper; a single device
     * shows its own dlnaCurrentVolume. Both cases also write the number label.
     */
    private fun updateVolume(info: DeviceInfoExt?) {
        val property = getCurrentDeviceProperty()
        val slaveList = property?.let { WASlaveListDeviceManager.getInstance().getRelatedDevices(it.uuid) }

        if (slaveList != null && slaveList.size > 0) {
            val groupVolume = MrmGroupHelper.getGroupVolume(getCurrentDevice())
            volumeSeekBar?.progress = groupVolume
            setTextAsync(volumeLabel, groupVolume)
        } else if (info != null) {
            val vol = info.dlnaCurrentVolume
            volumeSeekBar?.progress = vol
            setTextAsync(volumeLabel, vol)
        }
    }

    /**
     * Builds the title from the device name, or the SSID name when the name is empty, plus "  +N"
     * and the group icon for N related devices; "Kitchen" with two members gives "Kitchen  +2".
     * With the new group feature on, a group that has members shows its group name instead,
     * without the count.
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
            device?.uuid?.let { WASlaveListDeviceManager.getInstance().getRelatedDevices(it).filterIsInstance<DeviceItem>() }
                ?: ArrayList()

        val iconAndSuffix =
            if (slaves.isNotEmpty())
                Pair(ResourceUtils.getDrawableByName("icon_plyctrl_device_muzo2_new"), "  +${slaves.size}")
            else
                Pair(ResourceUtils.getDrawableByName("icon_plyctrl_device_muzo2_new_single"), "")

        val (icon2, suffix) = iconAndSuffix
        // Compound drawables need explicit bounds; both icons are drawn at the width_20 size.
        icon2.setBounds(
            0,
            0,
            AppContext.resources.getDimensionPixelSize(R.dimen.width_20),
            AppContext.resources.getDimensionPixelSize(R.dimen.width_20)
        )

        val groupName = kotlin.run {
            if (!AppConfig.newGroupEnabled) "" else {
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

    /**
     * Boolean form used by the favourite callbacks. It posts the icon change to the main-thread
     * handler.
     */
    private fun updateFavoriteIcon(isFavorite: Boolean) {
        val h = uiHandler ?: return
        h.post { applyFavoriteIcon(isFavorite, this) }
    }

    private fun loadCover(url: String?, imageView: ImageView?) {
        // http covers are fetched through the device, anything else shows the default cover
        if (!TextUtils.isEmpty(url) && (url == null || url.startsWith("http"))) {
            val device = getCurrentDevice() ?: return
            // The device fetches the bytes. A response that is not an ApiResponse with bytes is
            // handled as an error and shows the default cover.
            HttpApiBase.forItem(device).getAsync(url, object : HttpApiBase.ResultCallback() {
                override fun onError(e: Exception?) {
                    ImageLoader.loadDefault(imageView, activity, getPlayIconResId())
                }

                override fun onSuccess(result: Any?) {
                    if (result is ApiResponse) {
                        val bytes = result.bytes
                        if (bytes != null) {
                            showBitmapOnView(BitmapFactory.decodeByteArray(bytes, 0, bytes.size), imageView)
                            return
                        }
                    }
                    onError(Exception("null result"))
                }
            })
            return
        }
        ImageLoader.loadDefault(imageView, activity, getPlayIconResId())
    }

    /**
     * Requests the cover through Glide unless the URL equals the last request. Alexa playback
     * without Audible that reports "un_known" keeps the current cover. AirPlay and Roon covers go
     * through the device. An empty URL resets the cover to the placeholder.
     */
    private fun loadAlbumCover(uri: String?) {
        var uri = uri

        val ext = getCurrentDeviceInfo()
        if ("un_known" == uri && isCurrentDevice(ext) && ext != null && ext.isAlexaNoAUDIBLE) {
            return
        }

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
        // The same URL as the last request reloads nothing. A null URL passes this check and is
        // requested.
        if (uri != null && uri == lastDeviceUuid) return

        lastDeviceUuid = uri

        Logger2.e("MUZO-UI", "AllPlayView request Cover url: $lastDeviceUuid")

        val size = AppContext.resources.getDimensionPixelSize(R.dimen.width_300)
        val os = ImageLoadConfig.OverrideSize(size, size)
        // Covers get rounded corners with radius 10, except during isSpotifyPlay.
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

    /**
     * Only a positive resource id changes albumArtView3. right equal to -1 dims it to 40% opacity;
     * any other value shows it fully.
     */
    private fun setIcon(left: Int, right: Int) {
        if (left <= 0) return
        setIconDrawable(left, right)
    }

    private fun setIconDrawable(left: Int, right: Int) {
        if (left <= 0) return

        var drawable: Drawable? = AppContext.resources.getDrawable(left) ?: return

        drawable = ResourceUtils.tintDrawable(drawable) ?: return
        albumArtView3?.setImageDrawable(drawable)
        if (right == -1) {
            albumArtView3?.alpha = 0.4f
        } else {
            albumArtView3?.alpha = 1.0f
        }
    }

    /**
     * Moves 30 seconds forward, or to the next track at the end. Progress 40 of max 300 seeks to
     * 70; progress 100 of max 110 clamps 130 to 110 and calls playNext. The finally block shows
     * and stores the new time even when the provider is missing or the call throws.
     */
    private fun skipForward() {
        val device = getCurrentDevice() ?: return
        val bt = device.devInfoExt ?: return
        // While the device is TRANSITIONING, a press is accepted only when delayedTimer reports
        // valid.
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
            setSuppressUpdates(true)
            updateCurrentTime(newProgress.toLong())
            bt.setDlnaTickTimeByLocalnew(newProgress.toLong())
        }
    }

    /**
     * Sends skipBack to the server provider, then shows the position 15 seconds earlier. At
     * positions under 15 the command is still sent, but the label and the stored time stay
     * unchanged.
     */
    private fun skipBackward() {
        val client = WAApplication.instance.getServerProvider() ?: return
        client.skipBack()

        val seek = progressBar ?: return
        val newPos = seek.progress - 15

        if (newPos < 0) return

        currentTimeText?.text = DlnaPlayerStatus.getTimeTick(newPos.toLong())
        getCurrentDeviceInfo()?.setDlnaTickTimeByLocal(newPos.toLong())
    }

    /**
     * Uses alexaIcon as a badge. For a "Deezer" source with a DeezerAlbumInfo, it shows when
     * quality is 4 or actualQuality is "lossless". Otherwise it shows only for Alexa or Pandora
     * playback. A blank source hides it.
     */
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
                if (infoDz.quality == 4 || "lossless".equals(infoDz.actualQuality, ignoreCase = true)) {
                    alexaIcon?.visibility = View.VISIBLE
                } else {
                    alexaIcon?.visibility = View.GONE
                }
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
        service.prepareSeek()
        val progress = progressBar ?: return
        var currentProgress = progress.progress + 15L
        
        // The new position is shown and stored only while it stays below the maximum: 100 of 300
        // becomes 115, while 290 of 300 leaves the label unchanged. No seek command is sent here.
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
        
        // The tint depends on the view's enabled state at call time, so setControlsEnabled must
        // run before icons are drawn for a new state.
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

    /**
     * Moves 30 seconds back, stopping at 0: progress 100 seeks to 70 and progress 20 seeks to 0. A
     * press during TRANSITIONING is dropped unless progressTimer reports valid, but the device
     * timers are restarted even then. As in skipForward, the finally block shows and stores the
     * new time whether or not a command went out.
     */
    private fun seekBackward() {
        val dev = getCurrentDevice() ?: return
        val deviceInfoExt = dev.devInfoExt ?: return
        deviceInfoExt.device_delayedTimer.updateStartTime()
        deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime()
        deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false)
        deviceInfoExt.mProgressDelayedTimer.updateStartTime()
        deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false)
        
        if (!progressTimer.isValidate()) {
            if (deviceInfoExt.dlnaPlayStatus == "TRANSITIONING") {
                return
            } 
        }
        progressTimer.updateStartTime()
        
        val progress = progressBar!!.progress
        var newProgress = 0
        if (progress > 30) {
            newProgress = (progress - 30)
        }
        
        try {
            val service = WAApplication.instance.getCurrentDeviceProvider()
            service?.apply {
                if (newProgress == progressBar!!.max && newProgress != 0) {
                    stopPlayback()
                } else {
                    seekTo(newProgress)
                }
                updateTickTime()
                updatePlayStatus()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            setSuppressUpdates(true)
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
        // The old root is detached from its parent before the new layout is added, so the
        // container holds one control layout.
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
            
            // On a master, the volume is stored locally and sent on the main thread to each
            // related device except those whose UUID contains "FF28F010", then set on the master
            // itself. A non-master sends only when there is network; offline, nothing is stored or
            // sent.
            if (slavePendingFlag == "master") {
                WASlaveListDeviceManager.getInstance()
                        .getRelatedDevices(device.uuid).filterIsInstance<DeviceItem>().forEach { slaveDevice ->
                            slaveDevice?.let {
                                if (it.uuid != null && it.uuid.contains("FF28F010")) return@forEach
                            }
                            slaveDevice?.devInfoExt?.setDlnaCurrentVolumeByLocal(vol)
                            uiHandler.post { sendDeviceVolume(device, slaveDevice, vol) }
                        }
                device.devInfoExt.setDlnaCurrentVolumeByLocal(vol)
                serverProvider?.setVolume(vol)
            } else if (!WAApplication.instance.isNoNetwork) {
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
        // Value 6 (binary 110) gives false for bit 0 and true for bits 1 and 2.
        i >= 6 -> false
        ((value and (1 shl i)) == 1 shl i) -> true
        else -> false
    }

    /**
     * Handles the stop button. It sends stopPlayback unless the status is already STOPPED, stores
     * STOPPED locally and redraws at once, then redraws again 2 seconds later from the device
     * info. Clearing lastDeviceUuid keeps the next cover load from being skipped. Without a server
     * provider it returns before any local change.
     */
    private fun resetPlayStatus() {
        lastDeviceUuid = ""
        val info = getCurrentDeviceInfo() ?: return
        var status = info.dlnaPlayStatus
        if (status != "STOPPED") {
            val service = WAApplication.instance.getServerProvider() ?: return
            service.stopPlayback()
            status = "STOPPED"
        }
        info.setDlnaPlayStatusByLocal(status)
        lastActionTime = 0L
        delayedUpdatePending = true
        updatePlayStatus(info)
        uiHandler.postDelayed({ restorePlayStatus(this@AllPlayViewFragment, info) }, 2000L)
    }

    /**
     * Fits the cover container to the height of the image area (not on tablets).
     */
    private fun adjustCoverSize() {
        activity ?: return
        // Runs only while the fragment is attached; tablets keep their layout size.
        if (!isAdded || TabletUtils.isSupported()) return

        val targetSize: Int = (rootView?.findViewById<View>(R.id.rl_images) as RelativeLayout?)?.let {
            var coverSize = it.height
            val screenWidth = AppContext.resources.displayMetrics.widthPixels
            // Square covers are capped at the screen width. Otherwise the cover is 80% of the
            // screen width when the area is taller than that, and 90% of the area height when it
            // is not. With a screen width of 1080, a height of 1000 gives 864 and a height of 800
            // gives 720.
            if (AppConfig.squareCover) {
                if (coverSize > screenWidth) coverSize = screenWidth
            } else {
                coverSize = if (coverSize > 0.8f * screenWidth) {
                    (0.8f * screenWidth).toInt()
                } else {
                    (coverSize * 0.9f).toInt()
                }
            }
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
     * For bralaVio the station is checked against its favourites by [checkFavoriteTrack].
     */
    private fun toggleFavorite() {
        val currentDevice = getCurrentDevice() ?: return
        val deviceInfoExt = currentDevice.devInfoExt
        if (deviceInfoExt?.albumInfo == null) return
        
        when {
            deviceInfoExt.isTuneInPlay -> {
                showLoadingView()
                val follow = deviceInfoExt.albumInfo.isFollowing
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
                            // A successful removal requests the favourite state URL with "0",
                            // sends a newTuneIn notification with code 5 to other listeners, and
                            // switches the local flag and icon to not favourite. A failure leaves
                            // the flag unchanged.
                            FavoriteStateHelper.request(
                                LPMSTuneInManager.getInstance().getFavoriteStateUrl(songId, "0")
                            )
                            NotificationCenter.getInstance().postNotification(
                                LPMSNotification.builder()
                                    .type("newTuneIn")
                                    .code(5)
                                    .content(JsonUtils.toJson(playItem))
                                    .build()
                            )
                            deviceInfoExt.albumInfo.isFollowing = "0"
                            updateFavoriteIcon(0)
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
                            // Adding mirrors removal, with "1" and code 4.
                            FavoriteStateHelper.request(
                                LPMSTuneInManager.getInstance().getFavoriteStateUrl(songId, "1")
                            )
                            NotificationCenter.getInstance().postNotification(
                                LPMSNotification.builder()
                                    .type("newTuneIn")
                                    .code(4)
                                    .content(JsonUtils.toJson(playItem))
                                    .build()
                            )
                            deviceInfoExt.albumInfo.isFollowing = "1"
                            updateFavoriteIcon(1)
                        }
                    })
                }
            }
            deviceInfoExt.isvTunerPlay() -> {
                showLoadingView()
                // For vTuner, the track source string is passed as the uri argument of
                // checkFavoriteTrack.
                val curSource: String = deviceInfoExt.dlnaTrackSource
                checkFavoriteTrack(curSource, deviceInfoExt.albumInfo.song_id)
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

        // Returns for a non-null source that is neither "Prime" nor contains the listed phrase in
        // upper case. A null source passes.
        if (!TextUtils.equals(curSource, "Prime")) {
            if (curSource != null && !curSource.uppercase(Locale.getDefault())
                    .contains(
                        "Amazon Music".uppercase(Locale.getDefault()), ignoreCase = false)
            ) {
                return
            }
        }

        if (!AppDatabase.getInstance().isHdSupported) return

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
    private var formatText: TextView? = null
    /**
     * Coding strings of this length or longer are shown in updateFormatInfo without a support
     * check.
     */
    private val maxCodingLength: Int = 20
    /**
     * Appended after a space to the format text; a null value appends nothing.
     */
    private var formatSuffix: String? = null
    /**
     * Both outcomes show the track as not a favourite; an error also shows the cannot-add tip.
     */
    private fun removeFromFavorites(trackId: Long) {
        BralaVioService.removeFavorite(trackId, false, object : BralaVioCallback {
            override fun onSuccess() {
                dismissLoadingView()
                applyFavoriteIcon(false, this@AllPlayViewFragment)
            }

            override fun onError(error: Throwable) {
                dismissLoadingView()
                applyFavoriteIcon(false, this@AllPlayViewFragment)
                WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"))
            }
        })
    }

    /**
     * Success shows the collected tip and the favourite icon. Failure shows not favourite and the
     * cannot-add tip.
     */
    private fun addToFavorites(trackId: Long) {
        BralaVioService.addFavorite(trackId, false, object : BralaVioCallback {
            override fun onSuccess() {
                dismissLoadingView()
                WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("playview_collect_success"))
                applyFavoriteIcon(true, this@AllPlayViewFragment)
            }

            override fun onError(error: Throwable) {
                dismissLoadingView()
                applyFavoriteIcon(false, this@AllPlayViewFragment)
                WAApplication.instance.showDialogTip(activity, true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"))
            }
        })
    }

    /**
     * An empty message falls back to the localized subscribe text. Tapping outside does not
     * dismiss the dialog, and AirableLinkListener handles its option button.
     */
    private fun showSkipLimitDialog(message: String) {
        if (activity == null) {
            return
        }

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

    /**
     * Entry point for the next button. Deezer stations check skip limits first, new jalsaLin
     * tracks may check remaining skips with a request, and everything else calls playNext at once.
     * A missing device, device info or provider only logs and returns.
     */
    private fun onNextClicked() {
        val item = getCurrentDevice()
        if (item == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn currentDeviceItem is null.")
            return
        }
        val devInfoExt = item.devInfoExt
        if (devInfoExt == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn devInfoExt is null.")
            return
        }
        val dlnaTrackSource = devInfoExt.dlnaTrackSource!!
        // Deezer stations ignore presses while TRANSITIONING.
        if (dlnaTrackSource.contains("Deezer") && devInfoExt.dlnaPlayMedium == "STATION-NETWORK") {
            if ("TRANSITIONING" == devInfoExt.dlnaPlayStatus) {
                return
            }
            // For "Deezer2", a disabled next behavior with a message shows that message; otherwise
            // the next track plays. Without a behavior or a next entry nothing happens.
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
                            val service = WAApplication.instance.getCurrentDeviceProvider()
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
            if (albumInfo is DeezerAlbumInfo) {
                val info = albumInfo
                Logger2.e("MUZO-UI", "Deezer skiplimit:" + info.skiplimit)
                // Older Deezer album info blocks next whenever skiplimit is positive and shows the
                // default subscribe text.
                if (info.skiplimit > 0) {
                    showSkipLimitDialog("")
                } else {
                    val service = WAApplication.instance.getCurrentDeviceProvider()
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
                val service = WAApplication.instance.getCurrentDeviceProvider()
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
            // Custom stations ask for a stream URL and skip only when both daily and hourly skips
            // remain; daySkipsRemaining 0 shows the daily-limit tip. A failed request still skips,
            // and a success with another result type does nothing.
            if (devInfoExt.isJalsaLinCustom) {
                JalsaLinRequestAction.requestStreamUrl(info.featuredStationId, "" + devInfoExt.albumInfo.song_id, "182",
                    object : JalsaLinRequestAction.JalsaLinNetResponse {
                        override fun onFailure(e: Throwable) {
                            WAApplication.instance.getCurrentDeviceProvider()?.playNext()
                        }

                        override fun onSuccess(obj: Any) {
                            if (obj is NIHeartRadioStreamUrlItem) {
                                if (obj.daySkipsRemaining <= 0) {
                                    val message = ResourceUtils.getString("jalsalin_Sorry__you_ve_reached_your_daily_skip_limit__Want_to_know_more__Visit_help_jalsalin_com_")
                                    WAApplication.instance.showDialogTip(activity, true, message)
                                    return
                                }
                                if (obj.hourSkipsRemaining <= 0) {
                                    val message = ResourceUtils.getString("jalsalin_Sorry__you_ve_reached_your_skip_limit_for_this_station__Want_to_know_more__Visit_help_jalsalin_co")
                                    WAApplication.instance.showDialogTip(activity, true, message)
                                    return
                                }
                                WAApplication.instance.getCurrentDeviceProvider()?.playNext()
                            }
                        }
                    })
            } else if (devInfoExt.isJalsaLinLive) {
                // Live stations browse the current queue first and skip whether that succeeds or
                // fails.
                WAApplication.instance.getServerProvider()?.browseQueue("CurrentQueue", object : ResultCallback<Map<*, *>?> {
                    override fun onFailure(e: Throwable) {
                        WAApplication.instance.getCurrentDeviceProvider()?.playNext()
                    }

                    override fun onSuccess(map: Map<*, *>?) {
                        WAApplication.instance.getCurrentDeviceProvider()?.playNext()
                    }
                })
            } else {
                WAApplication.instance.getCurrentDeviceProvider()?.playNext()
            }
        }
    }

    /**
     * -1 shows the none icon dimmed, 0 shows the outline icon and 1 the filled icon; any other
     * value leaves the icon.
     */
    private fun updateFavoriteIcon(state: Int) {
        when (state) {
            -1 -> setIcon(R.drawable.icon_favorite_none, -1)
            0 -> setIcon(R.drawable.icon_favorite_f_muzo2, 0)
            1 -> setIcon(R.drawable.icon_favorite_p_muzo2, 1)
        }
    }

    /**
     * Applies only when showNextIcon is on, and only to nextButton.
     */
    private fun setNextIcon(iconRes: Int) {
        if (AppConfig.showNextIcon) {
            setTintedIcon(iconRes, nextButton)
        }
    }

    /**
     * Toggles play and pause with an optimistic local status. PLAYING pauses and stores
     * PAUSED_PLAYBACK; STOPPED or PAUSED_PLAYBACK plays and stores PLAYING; TRANSITIONING is
     * ignored. Other statuses, such as NO_MEDIA_PRESENT, send nothing but still store the same
     * status and redraw. The two-second throttle then holds the local status until the delayed
     * redraw.
     */
    private fun onPlayClicked() {
        val item = getCurrentDevice()
        if (item == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPlayBtn currentDeviceItem is null.")
            return
        }
        val devInfoExt = item.devInfoExt
        if (devInfoExt == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPlayBtn devInfoExt is null.")
            return
        }
        val service = WAApplication.instance.getCurrentDeviceProvider()
        if (service == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPlayBtn provider is null.")
            return
        }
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
                    showConfirmDialog(title, message, cancelText, confirmText)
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
        devInfoExt.setDlnaPlayStatusByLocal(dlnaPlayStatus)
        lastActionTime = 0L
        delayedUpdatePending = true
        updatePlayStatus(devInfoExt)
        // Refresh again once the device has had time to report its real state
        uiHandler.postDelayed({
            delayedUpdatePending = false
            updatePlayStatus(devInfoExt)
        }, 2000L)
    }

    /**
     * Disables the position bar, moves it to 0 and removes its thumb.
     */
    private fun resetProgress() {
        progressBar?.isEnabled = false
        progressBar?.progress = 0
        progressBar?.thumb = null
    }

    /**
     * Clears any TRANSITIONING background before tinting the new icon.
     */
    private fun setPlayIcon(iconRes: Int) {
        if (playButton != null) {
            playButton?.background = null
        }
        setTintedIcon(iconRes, playButton)
    }

    internal fun removeFavoriteIfSupported(source: String?, albumInfo: AlbumInfo?, trackId: Long) {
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

    /**
     * An active mode on an enabled button gets the accent color, or a fixed color during
     * isSpotifyPlay. Inactive or disabled buttons get the normal state tint from setTintedIcon.
     */
    private fun updateModeButtons(shuffleIcon: Int, shuffleActive: Boolean, repeatIcon: Int, repeatActive: Boolean) {
        val shuffle = leftIcon
        if (shuffleActive && shuffle != null && shuffle.isEnabled) {
            val drawable = AppContext.resources.getDrawable(shuffleIcon)
            val color = ThemeColors.accentColor
            val ext = getCurrentDeviceInfo()
            val tinted = ResourceUtils.tintDrawable(drawable,
                if (ext != null && ext.isSpotifyPlay) Color.parseColor("#1ED75F") else color)
            leftIcon?.setImageDrawable(tinted)
        } else {
            setTintedIcon(shuffleIcon, leftIcon)
        }
        if (repeatActive) {
            val view = loopButton
            if (view != null && view.isEnabled) {
                val drawable = AppContext.resources.getDrawable(repeatIcon)
                val color = ThemeColors.accentColor
                val ext = getCurrentDeviceInfo()
                val tinted = ResourceUtils.tintDrawable(drawable,
                    if (ext != null && ext.isSpotifyPlay) Color.parseColor("#1ED75F") else color)
                loopButton?.setImageDrawable(tinted)
                return
            }
        }
        setTintedIcon(repeatIcon, loopButton)
    }

    /**
     * A press is accepted only while the device's previous-track timer reports valid, and each
     * accepted press restarts it, so quick repeats are dropped before playPrevious is sent.
     */
    private fun onPrevClicked() {
        val item = getCurrentDevice()
        if (item == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPrevBtn currentDeviceItem is null.")
            return
        }
        val devInfoExt = item.devInfoExt
        if (devInfoExt == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPrevBtn devInfoExt is null.")
            return
        }
        if (!devInfoExt.mPreviousDelayedTimer.isValidate) {
            return
        }
        devInfoExt.mPreviousDelayedTimer.updateStartTime()
        val service = WAApplication.instance.getCurrentDeviceProvider()
        if (service == null) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickPrevBtn provider is null.")
            return
        }
        service.playPrevious()
    }

    private fun onRefresh() {
        refreshViews()
    }

    /**
     * Fills formatText for untitled input only. OPTICAL and HDMI show the coding, marked not
     * supported with an inline icon when it is shorter than maxCodingLength (20) and outside
     * audio_type_support. TV does the same as plain text. A longer coding, an audio_type_support
     * of -1, or another medium shows only the suffix.
     */
    private fun updateFormatInfo(ext: DeviceInfoExt?) {
        if (ext == null) {
            return
        }
        val albumInfo = ext.albumInfo
        val title = albumInfo.title
        val dlnaPlayMedium = ext.dlnaPlayMedium
        val property = getCurrentDeviceProperty()
        if (TextUtils.isEmpty(title)) {
            val isOptical = TextUtils.equals(dlnaPlayMedium, "OPTICAL")
            val codingF: String?
            if (!isOptical && !TextUtils.equals(dlnaPlayMedium, "HDMI")) {
                if (TextUtils.equals(dlnaPlayMedium, "TV")) {
                    val isShortFormat: Boolean? = albumInfo?.coding_f?.let { it.length < maxCodingLength }
                    val audioTypeSupport: Int? = property?.audio_type_support
                    if (!TextUtils.isEmpty(ext.albumInfo.coding_f)) {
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
            // The text is the coding, a space and formatSuffix: "AC3" with a null suffix gives
            // "AC3 ".
            formatText?.text = "${codingF ?: ""} ${formatSuffix ?: ""}"
        }
    }

    private fun setPrevIcon(iconRes: Int) {
        setTintedIcon(iconRes, prevButton)
    }

    private fun setFirstLoad(isFirstLoad: Boolean) {
        this.isFirstLoad = isFirstLoad
    }

    /**
     * Last quality line built by updateQualityInfo.
     */
    private var currentTrackName: String? = null
    /**
     * Builds the quality line from bitrate, bit depth and sample rate, treating "0" as missing. A
     * depth containing 32 is shown as 24, and a rate above 1000 is shown in thousands: format "32"
     * and rate "192000" with no bitrate give "24-bit/192". The bitrate is included only when all
     * three values are present. An empty result or CAST playback hides the line and its panel.
     */
    private fun updateQualityInfo(deviceInfo: DeviceInfoExt?) {
        var bitrate = deviceInfo?.albumInfo?.bitrate_s
        var format = deviceInfo?.albumInfo?.format_s
        var sampleRate = deviceInfo?.albumInfo?.rate_hz

        var rateNum = 0L
        if ("0" == bitrate) bitrate = ""
        if ("0" == format) format = ""
        if ("0" == sampleRate) sampleRate = ""
        if (!TextUtils.isEmpty(format)) {
            if (format?.contains("32") == true) format = "24"
            format = "$format-bit/"
        }
        if (!TextUtils.isEmpty(sampleRate)) {
            rateNum = try {
                sampleRate!!.toLong()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                0L
            }
            if (rateNum > 1000L) {
                var rateStr = ((rateNum / 1000.0).toString())
                if (rateStr.endsWith(".0")) {
                    rateStr = rateStr.replace(".0".toRegex(), "")
                }
                sampleRate = "$rateStr"
            }
        }
        val fullText = if (!TextUtils.isEmpty(bitrate) && !TextUtils.isEmpty(format) && !TextUtils.isEmpty(sampleRate)) {
            "$bitrate$format$sampleRate"
        } else {
            "${format ?: ""}${sampleRate ?: ""}"
        }
        currentTrackName = fullText
        if (artistView != null) {
            if (TextUtils.isEmpty(currentTrackName) || "CAST".equals(deviceInfo?.dlnaPlayMedium, true)) {
                // cast 不显示质量信息
                if (controlPanel != null) {
                    controlPanel?.visibility = View.GONE
                    artistView?.visibility = View.GONE
                }
            } else {
                artistView?.text = currentTrackName
                if (controlPanel != null) {
                    controlPanel?.visibility = View.VISIBLE
                    artistView?.visibility = View.VISIBLE
                }
            }
        }
        // Aux inputs draw the quality text on the bg_quality background.
        if (isAuxSource()) {
            artistView?.background = ResourceUtils.getDrawableByName("bg_quality")
        } else {
            artistView?.background = null
        }
    }

    /**
     * Enabled-slot rules for RADIO-NETWORK playback, chosen by the first matching source.
     * isRadioParadise and isZentaliaRadioPlay are read from the device info rather than the source
     * string. Sources that match nothing keep their current controls.
     */
    private fun applySourceControls(deviceInfo: DeviceInfoExt?) {
        if (deviceInfo == null) return
        val source = deviceInfo.dlnaTrackSource
        if (StringUtils.isBlank(source)) return
        if (source!!.contains("Douban")) {
            setControlsEnabled(booleanArrayOf(true, true, false, false, true, true))
        } else if (source.contains("Pandora")) {
            setControlsEnabled(booleanArrayOf(false, true, false, false, true, true))
        } else if (source.contains("TuneIn")) {
            setControlsEnabled(booleanArrayOf(true, true, false, false, true, false))
        } else if (source.contains("bralaVio")) {
            if (AppConfig.radioExtraControlEnabled) {
                setControlsEnabled(booleanArrayOf(true, false, true, false, true, false))
            } else {
                setControlsEnabled(booleanArrayOf(true, false, false, false, true, false))
            }
        } else if (deviceInfo.isRadioParadise()) {
            if (AppConfig.radioExtraControlEnabled) {
                setControlsEnabled(booleanArrayOf(false, false, true, false, true, false))
            } else {
                setControlsEnabled(booleanArrayOf(false, false, false, false, true, false))
            }
        } else if (source.contains("jalsaLin")) {
            setControlsEnabled(booleanArrayOf(false, false, false, false, true, false))
            // For jalsaLin live stations the next slot follows skiplimit and is disabled only when
            // it is 3. Other station types disable next.
            if (deviceInfo.albumInfo is JalsaLinAlbumInfo) {
                val liveInfo = deviceInfo.albumInfo as JalsaLinAlbumInfo
                if (liveInfo.stationType.uppercase() == "LIVE") {
                    favoriteIcon?.isEnabled = liveInfo.skiplimit != 3
                } else {
                    favoriteIcon?.isEnabled = false
                }
            }
        } else if (source.equals("RadioNet", true)) {
            setControlsEnabled(booleanArrayOf(false, true, false, false, true, false))
        } else if (source.contains("Qingtingfm")) {
            setControlsEnabled(booleanArrayOf(false, true, false, false, true, false))
        } else if (SourceTypeUtils.isFullControlSource(source)) {
            setControlsEnabled(booleanArrayOf(false, true, true, true, true, true))
        } else if (source.contains("Ximalaya")) {
            setControlsEnabled(booleanArrayOf(false, true, false, false, true, false))
        } else if (source.contains("CustomRadio")) {
            setControlsEnabled(booleanArrayOf(false, false, false, false, true, false))
        } else if (source.contains("ElmeTec")) {
            var prevEnabled = true
            var nextEnabled = true
            if (deviceInfo.albumInfo != null && deviceInfo.albumInfo.behavior != null) {
                prevEnabled = if (deviceInfo.albumInfo.behavior.prev != null) {
                    deviceInfo.albumInfo.behavior.prev.enabled
                } else {
                    true
                }
                nextEnabled = if (deviceInfo.albumInfo.behavior.next != null) {
                    deviceInfo.albumInfo.behavior.next.enabled
                } else {
                    true
                }
            }
            // Devices without the new ElmeTec stream version disable both previous and next,
            // whatever the behavior says.
            if (!ElmeTecService.isNewStreamVersion(WAApplication.instance.currentDevice)) {
                nextEnabled = false
                prevEnabled = nextEnabled
            }
            setControlsEnabled(booleanArrayOf(false, false, false, prevEnabled, true, nextEnabled))
        } else if (deviceInfo.isZentaliaRadioPlay()) {
            setControlsEnabled(booleanArrayOf(false, false, false, false, true, false))
        }
    }

    /**
     * Writes to the same PrimeMusicConfig file that getPrimeConfig reads, asynchronously through
     * apply. Nothing is saved without an activity.
     */
    internal fun savePreference(key: String, value: String) {
        if (activity != null) {
            val preferences: SharedPreferences = requireActivity().getSharedPreferences("PrimeMusicConfig", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putString(key, value)
            editor.apply()
        }
    }

    /**
     * Shows the time left with a leading minus: total 240 and elapsed 90 give "-" plus
     * getTimeTick(150). A total of 0 shows "00:00".
     */
    private fun updateRemainingTime(elapsedTime: Long) {
        if (getCurrentDeviceInfo() == null) return
        val totalTime = getCurrentDeviceInfo()?.dlnaTotalTime
        if (totalTime != null) {
            if (totalTime == 0L) {
                infoText?.text = "00:00"
            } else {
                val totalTimeTick: Long = totalTime - elapsedTime
                infoText?.text = "-" + DlnaPlayerStatus.getTimeTick(totalTimeTick)
            }
        }
    }

    /**
     * Tints the position bar as updateSeekBarStyle does for an enabled bar, without changing its
     * thumb, and widens its touch area.
     */
    private fun tintProgressBar() {
        val progressDrawable = (progressBar?.progressDrawable as? LayerDrawable)
        progressDrawable?.findDrawableByLayerId(android.R.id.background)?.setTint(ResourceUtils.colorWithAlpha(0.2f, ThemeColors.titleTextColor))
        progressDrawable?.findDrawableByLayerId(android.R.id.secondaryProgress)?.setTint(ResourceUtils.colorWithAlpha(0.2f, ThemeColors.titleTextColor))
        progressDrawable?.findDrawableByLayerId(android.R.id.progress)?.setTint(ThemeColors.titleTextColor)
        TouchUtils.expandTouchArea(progressBar)
    }

    /**
     * Quality badge for the "Tidal" source only. Atmos tracks hide it, and devices for which
     * isTidal2Device is false leave it unchanged. With supportsTidal22, LOSSLESS shows HIGH and
     * HI_RES_LOSSLESS shows FLAC, while HIGH, HI_RES, empty and any other value hide the badge.
     * Otherwise quality 0 to 3 picks one of four string resources.
     */
    private fun updateQualityLabel2(deviceInfo: DeviceInfoExt?) {
        if (!TextUtils.equals(deviceInfo?.dlnaTrackSource, "Tidal")) return

        // 如果是Atmos，不展示音质信息
        val albumAtmosValue = deviceInfo?.albumInfo?.atmos
        if (TextUtils.equals(albumAtmosValue, "1")) {
            qualityText?.visibility = View.GONE
            return
        }

        if (!TidalHelper.isTidal2Device(WAApplication.instance.currentDevice, false)) return

        var quality: String? = ""
        val actualQuality: String? = deviceInfo?.albumInfo?.actualQuality

        if (TidalHelper.supportsTidal22(WAApplication.instance.currentDevice)) {
            when (actualQuality) {
                "LOSSLESS" -> quality = "HIGH"
                "HI_RES_LOSSLESS" -> quality = "FLAC"
                "", "HIGH" -> {}
                "HI_RES" -> quality = ""
            }
        } else {
            when (deviceInfo?.albumInfo?.quality) {
                0 -> quality = AppContext.getString(R.string.new_tidal_NORMAL)
                1 -> quality = AppContext.getString(R.string.new_tidal_HIGH)
                2 -> quality = AppContext.getString(R.string.new_tidal_HIFI)
                3 -> quality = AppContext.getString(R.string.new_tidal_MASTER)
            }
        }
        if (!TextUtils.isEmpty(quality)) {
            qualityText?.visibility = View.VISIBLE
            qualityText?.setBackgroundResource(R.drawable.shape_quality_bg)
            qualityText?.textSize = 10f
            qualityText?.setTextColor(AppContext.context.getColor(R.color.white))
            qualityText?.paint?.isFakeBoldText = false
            qualityText?.text = quality
        } else {
            qualityText?.visibility = View.GONE
        }
    }

    /**
     * Negative values are ignored; the text is set on the UI thread.
     */
    private fun setTextAsync(textView: TextView?, value: Int) {
        if (textView == null || value < 0) return
        ThreadUtils2.runOnUi { textView.text = "$value" }
    }

    /**
     * Reconciles the position bar and time labels with the device's tick and total times, and
     * needs both labels and the bar. Live streams show "Live" and lock the bar. Several source
     * types disable dragging, and a disabled bar outside the exempt types shows zeros.
     */
    private fun updateProgress(deviceInfo: DeviceInfoExt?) {
        if (deviceInfo != null) {
            if (bottomText != null && currentTimeText != null) {
                if (progressBar != null) {
                    val isJalsaLinLive: Boolean = deviceInfo.isJalsaLinLive()
                    if (isJalsaLinLive || deviceInfo.isZentaliaRadioPlay() || deviceInfo.isLive()) {
                        infoText?.visibility = View.INVISIBLE
                        currentTimeText?.text = "Live"
                        progressBar?.thumb = null
                        progressBar?.isEnabled = false
                        progressBar?.progress = 0
                        return
                    }

                    var currentTimeSeconds = deviceInfo.dlnaTickTime
                    var totalTimeSeconds = deviceInfo.dlnaTotalTime
                    if (deviceInfo.dlnaPlayStatus == "STOPPED") {
                        progressBar?.isEnabled = false
                    } else {
                        // Any status except STOPPED enables the bar unless the track is live.
                        progressBar?.isEnabled = true xor deviceInfo.isLive()
                    }
                    // TuneIn items at or past 360000 seconds, AirPlay, soundtrack, custom
                    // jalsaLin, cast and new jalsaLin playback cannot be dragged.
                    if (deviceInfo.isTuneInPlay() && currentTimeSeconds >= 360000L || deviceInfo.isAirPlay() || deviceInfo.isSoundtrack() || deviceInfo.isJalsaLinCustom() || deviceInfo.isCast() || deviceInfo.isNewJalsaLin()) {
                        progressBar?.isEnabled = false
                        progressBar?.thumb = null
                    }
                    if (isSeekLocked(deviceInfo)) {
                        resetProgress()
                    }

                    // When the device reports a tick equal to the total, the labels on screen
                    // decide. Equal labels reset both values to 0. Otherwise the shown current
                    // time is parsed and kept if it is more than a second before the end: total
                    // 240 with labels "03:10" and "04:00" gives 190, which is also stored as the
                    // tick time.
                    val currentText = "${currentTimeText?.text}"
                    val bottomDisplayText = "${bottomText?.text}"
                    // 当前时间与总时长相同时，改用界面上显示的时间
                    if (currentTimeSeconds == totalTimeSeconds) {
                        if (deviceInfo.isAlexaOrPandora() || deviceInfo.isNewJalsaLin()) {
                            currentTimeSeconds = 0L
                            totalTimeSeconds = currentTimeSeconds
                        } else {
                            val normalizedCurrent = currentText.trim { it <= ' ' }
                            val normalizedBottom = bottomDisplayText.trim { it <= ' ' }
                            if (normalizedCurrent == normalizedBottom) {
                                currentTimeSeconds = 0L
                                totalTimeSeconds = currentTimeSeconds
                            } else {
                                val calculatedTime: Long =
                                    DlnaPlayerStatus.fromTimeString(currentText)
                                currentTimeSeconds = calculatedTime
                                if (1L + calculatedTime < totalTimeSeconds) {
                                    deviceInfo.dlnaTickTime = calculatedTime
                                } else {
                                    currentTimeSeconds = 0L
                                    totalTimeSeconds = currentTimeSeconds
                                }
                            }
                        }
                    }
                    // Outside TuneIn, a tick past the total resets both values to 0.
                    if (!deviceInfo.isTuneInPlay() && currentTimeSeconds > totalTimeSeconds) {
                        currentTimeSeconds = 0L
                        totalTimeSeconds = currentTimeSeconds
                    }
                    // A disabled bar shows zeros, except for the listed types, which keep showing
                    // their times while locked.
                    if (progressBar?.isEnabled == false && !isSeekLocked(deviceInfo) && deviceInfo.isAirPlay() == false && deviceInfo.isAmazonMusic() == false && deviceInfo.isSoundtrack() == false && deviceInfo.isCast() == false && deviceInfo.isBluetoothPlay() == false && deviceInfo.isJalsaLinCustom() == false) {
                        updateCurrentTime(0L)
                        updateTotalTime(0L)
                        progressBar?.progress = 0
                    } else {
                        updateTotalTime(totalTimeSeconds)
                        progressBar?.max = totalTimeSeconds.toInt()

                        // On first load the bar follows the device unless it is already 1 or 2
                        // seconds ahead. A bar at 102 with the device at 100 keeps 102; a bar at
                        // 98 moves to 100.
                        if (isFirstLoad) {
                            val bar = progressBar
                            if (bar != null) {
                                val progressDiff = (bar.progress - currentTimeSeconds).toInt()
                                if (progressDiff !in 1..2) {
                                    progressBar?.progress = currentTimeSeconds.toInt()
                                    updateCurrentTime(currentTimeSeconds)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun getCurrentDevice(): DeviceItem? = WAApplication.instance.currentDevice
    /**
     * Offsets passed with bubblePos to showArrowTo.
     */
    private var bubbleOffsetX = 0
    private var bubbleOffsetY = 0
    /**
     * Shows the shadow overlay when there is any track text or Bluetooth playback. isSpotifyPlay
     * hides both the overlay and the blurred background.
     */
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

        if (deviceInfo?.isSpotifyPlay == true) {
            albumArtView2?.visibility = View.GONE
            shadowPercentView?.visibility = View.GONE
        }
    }

    private fun getCurrentDeviceInfo(): DeviceInfoExt? {
        return WAApplication.instance.currentDevice?.devInfoExt
    }

    /**
     * Alexa or Pandora playback always loads the album art URL. Bluetooth draws the bundled
     * Bluetooth picture and takes the background colors from it. A track with no title, artist or
     * album resets to the placeholder. Everything else loads its album art URL.
     */
    private fun updateSongCover(deviceInfo: DeviceInfoExt?) {
        Logger2.e(sourceName,"updateSongCover")
        if (deviceInfo == null) return
        var bitmap: Bitmap

        when {
            deviceInfo.isAlexaOrPandora() -> {
                Logger2.e(sourceName,"updateSongCover --- isAlexaOrPandora")
                loadAlbumCover(deviceInfo.albumInfo.albumArtURI)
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
                loadAlbumCover(deviceInfo.albumInfo.albumArtURI)
            }
        }

    }

    /**
     * Applies the theme text colors and alpha levels, then re-tints the play list, volume and more
     * icons.
     */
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

        refreshVolumeIcon()
        updateMoreButton()
    }

    /**
     * Applies the theme. With useTopMargin the header gets a top margin, and the total-time label
     * is hidden in favour of the remaining time.
     */
    private fun updateTheme() {
        val exist = rootView?.findViewById<View>(R.id.play_view_header)
        val lp = if (exist != null) exist.layoutParams as LinearLayout.LayoutParams else null

        if (AppConfig.useTopMargin) {
            lp?.topMargin = AppContext.resources.getDimensionPixelSize(R.dimen.width_24)
        }

        updateNormalTheme()
        setTintedIcon(R.drawable.select_icon_playtrl_cvtlooplist_main_muzo2, loopButton)
        bottomText?.visibility = View.GONE
        infoText?.visibility = View.VISIBLE
        volumeLabel?.setTextColor(ThemeColors.titleTextColor)

        updateCollapseButton()
    }

    private fun getCurrentDeviceProperty(): DeviceProperty? {
        return WAApplication.instance.currentDevice?.devStatus
    }

    /**
     * Changes the live stop button only when showDlnaControls is on and the source is live or
     * isRadioParadise; other sources leave it alone.
     */
    private fun setSkipEnabled(enabled: Boolean, deviceInfo: DeviceInfoExt?) {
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
        val dlnaPlayMedium = deviceInfo.dlnaPlayMedium ?: ""

        if (StringUtils.isBlank(dlnaTrackSource)) return


        // The helper predicates are checked before the substring tests, so a source they match
        // never reaches the named branches below. An unmatched source gets every slot except the
        // first.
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

            // TIDAL_CONNECT disables the play list slot; a plain "Tidal" source keeps it.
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
                // Unlike applyChannelFlags, a next behavior here uses its enabled flag even when
                // it carries a message.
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

                try {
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

                setControlsEnabled(booleanArrayOf(false, true, true, true, true, true))
            }
        }
    }

    /**
     * Chooses the landscape layout only for ORIENTATION_LANDSCAPE. It inflates against container
     * without attaching, so the caller decides where the view goes.
     */
    private fun inflateControlView(inflater: LayoutInflater, orientation: Int): View {
        return if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            inflater.inflate(R.layout.frag_play_control_v2_land, container, false)
        } else {
            inflater.inflate(R.layout.frag_play_control_v2, container, false)
        }
    }

    /**
     * Shows the placeholder cover and background and publishes a null cover. Bluetooth playback
     * takes background colors from the placeholder and keeps the shadow; other sources load the
     * blurred background resource.
     */
    private fun resetCoverImage() {
        val device = getCurrentDeviceInfo()
        if (device?.isBluetoothPlay == true) {
            shadowPercentView?.visibility = View.VISIBLE
        } else {
            shadowPercentView?.visibility = View.GONE
        }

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
        setCoverBitmap(null)
    }

    private fun updateNextIcon(deviceInfo: DeviceInfoExt) {
        val iconRes = when {
            deviceInfo.isJalsaLinLive -> R.drawable.select_icon_playctrl_niheartradio_next_muzo2
            deviceInfo.isTuneInPlay -> R.drawable.podcast_30s_right_normal_muzo2_new
            else -> R.drawable.select_icon_playtrl_cvtnext_muzo2
        }
        setNextIcon(iconRes)
    }

    private fun updatePrevIcon(deviceInfo: DeviceInfoExt?) {
        val isTuneIn = deviceInfo != null && deviceInfo.isTuneInPlay

        val iconRes = if (isTuneIn) R.drawable.podcast_30s_left_normal_muzo2_new
        else R.drawable.select_icon_playtrl_cvtprev_main_muzo2

        setPrevIcon(iconRes)
    }

    private fun getPrimaryTextColor(): Int {
        return if (AppConfig.useAltTextColor) ThemeColors.searchTextColor else ThemeColors.titleTextColor
    }

    /**
     * Station sources get a message naming the album title; other sources get a generic remove
     * text. AlbumActionListener receives the dialog, the source, the album and the item id for the
     * confirm button.
     */
    private fun showRemoveDialog(
        sourceType: String?,
        albumInfo: AlbumInfo?,
        itemId: Long
    ) {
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

    /**
     * Hides the source icon, keeping its space, when neither source nor medium is known (blank,
     * UNKNOWN or NONE), during Bluetooth, and for aux inputs.
     */
    fun updateDlnaIconVisibility() {
        val deviceInfo = getCurrentDeviceInfo()

        val shouldHide = (StringUtils.isBlank(deviceInfo?.dlnaTrackSource) &&
                (StringUtils.isBlank(deviceInfo?.dlnaPlayMedium) ||
                        deviceInfo?.dlnaPlayMedium == "UNKNOWN" ||
                        deviceInfo?.dlnaPlayMedium == "NONE")) ||
                (deviceInfo?.isBluetoothPlay == true) ||
                isAuxSource()

        sourceIcon?.visibility = if (shouldHide) View.INVISIBLE else View.VISIBLE
    }

    fun getUiHandler(): Handler? {
        return uiHandler
    }

    /**
     * Shows the bubble once, tracked by AppFirstTimeSessions, and only while the activity has
     * window focus and the quality label is visible.
     */
    fun showQualityTip() {
        val currentActivity = activity
        if (currentActivity != null && currentActivity.hasWindowFocus()) {
            val qualityTextView = qualityText
            if (qualityTextView != null && qualityTextView.visibility == View.VISIBLE) {
                if (!AppFirstTimeSessions.getQualityTips()) {
                    val bubble = bubbleDrawable
                    bubble?.showArrowTo(qualityText, bubblePos, bubbleOffsetX, bubbleOffsetY)
                    AppFirstTimeSessions.saveQualityTips(true)
                }
            }
        }
    }

    fun postDelayedCoverCallback(view: View?) {
        ThreadUtils2.postDelayed({
            if (view != null) onRootClick(this, view)
        }, 1000L)
    }

    /**
     * Builds the tip bubble and its popup with a 5000 ms cancel delay. It must run before
     * showQualityTip, which uses bubbleDrawable.
     */
    fun showBubble() {
        val bubbleView = LayoutInflater.from(activity)
            .inflate(R.layout.simple_text_bubble, null)

        val bubbleText = bubbleView.findViewById<View>(R.id.popup_bubble) as BubbleTextView
        bubbleTextView = bubbleText

        val bubblePopup = BubblePopupWindow(bubbleView, bubbleText)
        bubbleDrawable = bubblePopup

        bubblePopup.setCancelOnLater(5000L)
        bubblePos.setVerticalRelate(2)
    }

    /**
     * True for line-in, optical, phono, aux-in or HDMI playback; false without device info.
     */
    fun isAuxSource(): Boolean {
        val info = getCurrentDeviceInfo()
        return (info?.isLineInPlay == true) ||
                (info?.isOpticalPlay == true) ||
                (info?.isPhonoPlay == true) ||
                (info?.isAuxInPlay == true) ||
                (info?.isHDMIPlay == true)
    }

    /**
     * True when MenuBarUtils finds capability 1 or 2 in the device's capability fields, or when
     * the status has a non-empty usb field. False without a device or a status.
     */
    fun hasStreamingOutputFeature(): Boolean {
        val device = getCurrentDevice() ?: return false
        val status = device.devStatus ?: return false

        val capability = status.capability
        val plmSupport = status.plm_support
        val streams = status.streams

        val menuCapability = MenuBarCapability(capability, plmSupport, streams)
        val hasFeature = MenuBarUtils.hasCapability(menuCapability, 1) || MenuBarUtils.hasCapability(menuCapability, 2)

        return hasFeature || !TextUtils.isEmpty(status.usb)
    }

    /**
     * Returns the flag set by setSuppressUpdates.
     */
    fun isLoaded(): Boolean {
        return isSeeking
    }

    /**
     * Reapplies every part of the screen from the current device info, and order matters.
     * refreshQueueButton enables favIcon before updateMoreButton tints it. updateControlState sets
     * enabled states before updatePlayModeIcons tints by them. updateVolume sets the value before
     * updateVolumeControls styles the bar. updatePlayerControls and updateShuffleState run after
     * updateProgress so their settings win.
     */
    fun refreshAllViews() {
        val deviceInfo = getCurrentDeviceInfo()
        currentDeviceUuid = deviceInfo?.getDeviceUUID()
        updateDeviceLabel()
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
        updateVolume(deviceInfo)
        updateVolumeControls(volumeSeekBar, likeIcon)
        updatePlayerControls()
        updateMoreButton()
        updateCastingLabel(deviceInfo)
        updateShuffleState(deviceInfo)
    }

    /**
     * Returns false only for an ALEXA-medium track on the current device whose title is empty.
     * Null device info gives true.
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
     * Stores the cover in the shared companion field and sends it to AlarmContextManager under the
     * current device UUID. Without a current device only the field changes.
     */
    fun setCoverBitmap(bitmap: Bitmap?) {
        coverBitmap = bitmap
        val currentDevice = WAApplication.instance.currentDevice
        if (currentDevice != null) {
            val manager = AlarmContextManager.getInstance()
            val uuid = WAApplication.instance.currentDevice.uuid
            manager.notifyDeviceChanged(uuid, arrayOf<Any?>(bitmap))
        }
    }

    /**
     * Stores the bitmap that getBitmap returns and notifies AlarmContextManager observers with a
     * null argument.
     */
    fun setPendingBitmap(bitmap: Bitmap?) {
        albumBitmap = bitmap
        AlarmContextManager.getInstance().notifyChanged(null)
    }

    /**
     * Puts the output icon, at the width_20 size, on the audio output label, then hides the label.
     */
    fun setAudioOutputHint() {
        if (audioOutputText != null && activity != null) {
            val icon = ResourceUtils.getDrawable("playview_audio_output_icon").apply {
                val size = AppContext.resources.getDimensionPixelSize(R.dimen.width_20)
                setBounds(0, 0, size, size)
            }
            audioOutputText?.setCompoundDrawablesRelative(icon, null, null, null)
            getCurrentDeviceProperty()
            audioOutputText?.visibility = View.GONE

        }
    }

    /**
     * When allVolumeControllable returns true, the volume bar and mute button are disabled and the
     * thumb removed. The bar style and volume icon are then reapplied to match.
     */
    fun updateVolumeControls(volumeBar: SeekBar?, muteBtn: ImageView?) {
        getCurrentDeviceProperty() ?: return
        val allControllable = MrmGroupHelper.allVolumeControllable(getCurrentDevice())

        if (allControllable) {
            volumeBar?.isEnabled = false; muteBtn?.isEnabled = false
        } else {
            volumeBar?.isEnabled = true; muteBtn?.isEnabled = true
        }

        volumeBar?.let { updateSeekBarStyle(it, !allControllable) }
        muteBtn?.let { updateVolumeIcon(it) }
    }
    private var containerViewRef: ViewGroup? = null

    private var timeBoxLayout: RelativeLayout? = null
    private var subSourceImageView: ImageView? = null
    private var qualityContainerView: RelativeLayout? = null
    private var volumeBoxView: View? = null
    /**
     * Last status animated by updateViewScaleByPlayStatus.
     */
    private var lastPlayState: String? = null
    private var loadingPopup: LoadingPopupWindow? = null
    private var currentTitleDisplayText: String? = null
    private var coverTouchListener: View.OnTouchListener? = null


    // Shrinks the view while playback is paused or stopped and restores it while playing.
    fun updateViewScaleByPlayStatus(view: View?, playStatus: String) {
        // Repeated statuses are skipped, and so is TRANSITIONING, which is not recorded, so the
        // animation runs once per real change. Statuses other than the three listed are recorded
        // but do not animate.
        if (!lastPlayState.equals(playStatus, ignoreCase = true) &&
            !playStatus.equals("TRANSITIONING", ignoreCase = true)
        ) {
            lastPlayState = playStatus
            when (playStatus) {
                "PLAYING" -> {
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

    /**
     * Applies the live look after the other updates. Live streams and live TuneIn items show
     * "Live", lock the bar and give the play list and next slots the 30 second icons. ElmeTec
     * sources play the selected background video and lock the bar, and isRadioParadise and
     * isZentaliaRadioPlay get the live look. The video view is hidden for every non-ElmeTec
     * source.
     */
    fun updatePlayerControls() {
        val deviceItem = getCurrentDeviceInfo()
        val device =
            if (deviceItem != null) deviceItem.getDlnaTrackSource() else null
        if (!SourceTypeUtils.isLiveStream(device) &&
            (deviceItem == null || !deviceItem.isTuneInPlay() || !deviceItem.isLive())
        ) {
            if (SourceTypeUtils.isElmeTec(device)) {
                val elmeTecSelectedVideo = ElmeTecVideoManager.getInstance().getSelectedPath()
                if (!TextUtils.isEmpty(elmeTecSelectedVideo)) {
                    // The video is loaded and started only when it is not already shown, so
                    // repeated refreshes do not reload it. With a null view all these calls do
                    // nothing.
                    if (elmeTecVideoView == null || elmeTecVideoView?.getVisibility() != View.VISIBLE) {
                        elmeTecVideoView?.setVisibility(View.VISIBLE)
                        elmeTecVideoView?.setVideoPath(elmeTecSelectedVideo)
                        elmeTecVideoView?.setOnPreparedListener { mediaPlayer: MediaPlayer ->
                            startLooping(
                                mediaPlayer
                            )
                        }
                        elmeTecVideoView?.start()
                    }
                }
                progressBar?.setThumb(null)
                currentTimeText?.text = "Live"
                progressBar?.isEnabled = false
                progressBar?.progress = 0
                bottomText?.text = ""
                infoText?.text = ""
            } else if (deviceItem != null && deviceItem.isRadioParadise() ||
                deviceItem != null && deviceItem.isZentaliaRadioPlay()
            ) {
                updatePlaylistIcon(R.drawable.podcast_30s_left_normal_muzo2_new)
                setTintedIcon(
                    R.drawable.podcast_30s_right_normal_muzo2_new,
                    favoriteIcon
                )
                currentTimeText?.text = "Live"
                bottomText?.text = ""
                infoText?.text = ""
                progressBar?.setThumb(null)
                progressBar?.isEnabled = false
                progressBar?.progress = 0
                loopButton?.visibility = View.GONE
            }
        } else {
            updatePlaylistIcon(R.drawable.podcast_30s_left_normal_muzo2_new)
            setTintedIcon(
                R.drawable.podcast_30s_right_normal_muzo2_new,
                favoriteIcon
            )
            currentTimeText?.text = "Live"
            bottomText?.text = ""
            infoText?.text = ""
            progressBar?.setThumb(null)
            progressBar?.isEnabled = false
            progressBar?.progress = 0
            loopButton?.visibility = View.GONE
        }
        if (!SourceTypeUtils.isElmeTec(device)) {
            val videoView: CustomVideoView? = this.elmeTecVideoView
            videoView?.visibility = View.GONE
        }
    }

    /**
     * Asks the device for its active output mode and shows the mode's title; a failure is only
     * logged.
     */
    fun refreshAudioOutputMode() {
        val currentDevice = WAApplication.instance.currentDevice ?: return

        AudioOutputClient.requestAsActive(
            currentDevice,
            false,
            object : ResultCallback<AudioOutputModeAsActive> {
                override fun onSuccess(data: AudioOutputModeAsActive) {
                    showAudioOutputTitle(data)
                }

                override fun onFailure(throwable: Throwable) {
                    Logger2.e(
                        "UI",
                        "getNewAudioOutputHardwareMode e:$throwable"
                    )
                }
            })
    }

    /**
     * Attaches playbackController to the control panel and the cover.
     */
    fun setTouchListeners(touchViews: List<View?>) {
        controlPanel?.setOnTouchListener(playbackController)
        albumArtView?.setOnTouchListener(playbackController)
    }

    /**
     * Attaches listeners to the views found by initView, so it must run after initView and again
     * after each re-inflation. The volume bar adapter gets the device UUID when a device is known.
     */
    fun bindSlots() {
        collapseButton?.setOnClickListener(this.clickListener)

        loopButton?.setOnClickListener(this.clickListener)

        leftIcon?.setOnClickListener(this.clickListener)

        favoriteIcon?.setOnClickListener(this.clickListener)

        playButton?.setOnClickListener(this.clickListener)

        prevButton?.setOnClickListener(this.clickListener)

        liveStopView?.setOnClickListener(this.clickListener)

        controlPanel?.setOnClickListener(this.clickListener)

        previousButton?.setOnClickListener(this.clickListener)

        titleView?.setOnClickListener(this.clickListener)

        likeIcon?.setOnClickListener(this.clickListener)

        audioOutputText?.setOnClickListener(this.clickListener)

        favIcon?.setOnClickListener(this.clickListener)

        qualityText?.setOnClickListener(this.clickListener)

        progressBar?.setOnSeekBarChangeListener(this.progressChangeListener)

        albumArtView?.setOnClickListener(this.clickListener)

        albumArtView3?.setOnClickListener(this.clickListener)

        setTouchListeners(listOf(albumArtView2, shadowPercentView))

        val currentDeviceProperty: DeviceProperty? = this.getCurrentDeviceProperty()
        if (currentDeviceProperty != null) {
            volumeSeekBar?.setOnSeekBarChangeListener(
                SeekBarChangeAdapter(
                    true,
                    currentDeviceProperty.uuid,
                    volumeChangeHandler
                )
            )
        } else {
            volumeSeekBar?.setOnSeekBarChangeListener(
                SeekBarChangeAdapter(
                    volumeChangeHandler
                )
            )
        }

        // The root consumes every touch, so touches do not reach views beneath the panel.
        rootView?.setOnTouchListener { view, event -> consumeTouchEvent(view, event) }

        volumeBoxView?.setOnTouchListener(coverTouchListener)

        // Runs adjustCoverSize once layout has given the views their sizes.
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                adjustCoverSize()
                // The listener removes itself after the first layout, so later layouts do not
                // resize the cover again.
                getBackgroundView(this@AllPlayViewFragment)?.viewTreeObserver
                    ?.removeOnGlobalLayoutListener(this)
            }
        })

        thumbDownView?.let { imageView ->
            val fragmentRef: AllPlayViewFragment = this
            imageView.setOnClickListener { thumbDownClick(fragmentRef, it) }
        }

        thumbUpView?.let { imageView ->
            val fragmentRef: AllPlayViewFragment = this
            imageView.setOnClickListener { thumbUpClick(fragmentRef, it) }
        }

        loadingPopup?.let { popup ->
            val fragmentRef: AllPlayViewFragment = this
            // Dismissing the loading popup stops the countdown.
            popup.setOnDismissListener { stopCountdown(fragmentRef) }
        }
    }

    /**
     * Toggles shuffle and keeps the repeat setting. With upnp_version 1005 or higher, 0 and 2
     * swap, 1 and 5 swap, and 3 and 4 swap; older devices swap 0 with 2 and 3 with 4. Other values
     * are sent unchanged. The mode is stored locally and redrawn only when a server provider
     * exists. Synchronized on the fragment, so two calls cannot interleave their read and write.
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
            when (playMode) {
                0 -> playMode = 2
                2 -> playMode = 0
                3 -> playMode = 4
                4 -> playMode = 3
            }
        }
        ext.mLoopModeDelayedTimer.updateStartTime()
        val provider = WAApplication.instance.getServerProvider() ?: return
        provider.setPlayMode(playMode)
        ext.setDlnaPlayModeByLocal(playMode)
        updatePlayModeIcons(ext)
    }

    /**
     * Steps the repeat setting and keeps shuffle. With upnp_version 1005 or higher, it goes 0 to 1
     * to 4 and back to 0 without shuffle, and 2 to 5 to 3 and back to 2 with shuffle. Older
     * devices swap 0 with 4 and 2 with 3. Storage and redraw work as in cycleDlnaPlayModeNext.
     */
    @Synchronized
    fun cycleDlnaPlayModePrev() {
        val ext = getCurrentDeviceInfo() ?: return
        ext.mLoopModeDelayedTimer.updateStartTime()
        var playMode = ext.getDlnaPlayMode()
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
     * Hides the quality badge, lets updateHdBadge show it when enabled for non-Spotify playback,
     * and always refreshes the quality line. Only titled tracks go on to the source-specific
     * badges and the format text.
     */
    fun updateDeviceInfo(ext: DeviceInfoExt?) {
        qualityText?.visibility = View.GONE
        if (AppConfig.qualityBadgeEnabled && ext != null && !ext.isSpotifyPlay()) {
            updateHdBadge(ext)
        }
        updateQualityInfo(ext)
        val title = ext?.albumInfo?.title
        if (TextUtils.isEmpty(title)) {
            return
        }
        updateQualityLabel(ext)
        updateFormatInfo(ext)
        updateQualityLabel2(ext)
    }

    fun isCurrentDevice(ext: DeviceInfoExt?): Boolean {
        // Compares the UUID of the given info with the one recorded by the last refreshAllViews.
        // Null info matches only when that recorded UUID is null too.
        return isCurrentDeviceUuid(ext?.getDeviceUUID())
    }

    fun isCurrentDeviceUuid(deviceUuid: String?): Boolean {
        return currentDeviceUuid == deviceUuid
    }

    fun initUtils() {
        this.updateTheme()
    }

    /**
     * Every lookup goes through rootView. If it is null, all views stay null and the later
     * null-safe calls do nothing.
     */
    fun initView() {
        albumArtView2 = rootView?.findViewById(R.id.vshadow)
        shadowPercentView = rootView?.findViewById(R.id.vshadow_percent)
        controlPanel = rootView?.findViewById(R.id.vcontent)
        titleView = rootView?.findViewById(R.id.vtitle)
        sourceIcon = rootView?.findViewById(R.id.vsource)
        artistText = rootView?.findViewById(R.id.vsong_name)
        artistText2 = rootView?.findViewById(R.id.vsinger_name)
        atmosModeView = rootView?.findViewById(R.id.iv_mode_atmos)
        favIcon = rootView?.findViewById(R.id.vsong_operate_more)
        previousButton = rootView?.findViewById(R.id.vsong_list)
        qualityText = rootView?.findViewById(R.id.music_quality)
        artistView = rootView?.findViewById(R.id.vquality_new)
        subSourceImageView = rootView?.findViewById(R.id.vsubsource)
        timeBoxLayout = rootView?.findViewById(R.id.vsong_timebox)
        currentTimeText = rootView?.findViewById(R.id.vsong_timetick)
        bottomText = rootView?.findViewById(R.id.vsong_timetotal)
        progressBar = rootView?.findViewById(R.id.vseek_time)
        infoText = rootView?.findViewById(R.id.vsong_remaining_timetotal)
        volumeSeekBar = rootView?.findViewById(R.id.vseek_vol)
        coverContainer = rootView?.findViewById(R.id.rl_cover)
        likeIcon = rootView?.findViewById(R.id.vvolume_bar)
        leftIcon = rootView?.findViewById(R.id.vsong_mode)
        prevButton = rootView?.findViewById(R.id.vsong_prev)
        playButton = rootView?.findViewById(R.id.vsong_play)
        favoriteIcon = rootView?.findViewById(R.id.vsong_next)
        loopButton = rootView?.findViewById(R.id.vsong_more)
        albumArtView = rootView?.findViewById(R.id.vihr_img)
        thumbUpView = rootView?.findViewById(R.id.prime_thumb_up)
        thumbDownView = rootView?.findViewById(R.id.prime_thumb_down)
        elmeTecVideoView = rootView?.findViewById(R.id.calm_radio_video_bg)
        appDisplayNameView = rootView?.findViewById(R.id.tv_app_display_name)
        liveStopView = rootView?.findViewById(R.id.vlive_stop)
        collapseButton = rootView?.findViewById(R.id.vcollapse)
        volumeBoxView = rootView?.findViewById<View>(R.id.vvolbox)
        audioOutputText = rootView?.findViewById(R.id.vaudio_output)
        albumArtView3 = rootView?.findViewById(R.id.vfavorite)
        qualityContainerView = rootView?.findViewById(R.id.rl_quality)
        volumeLabel = rootView?.findViewById(R.id.tv_volume_value)

        // After the lookups, the bar is tinted, the tip bubble built and the output mode requested
        // before the first full refresh.
        this.tintProgressBar()

        showBubble()
        refreshAudioOutputMode()

        setAudioOutputHint()
        refreshAllViews()
    }

    fun setPlayModeIndex(modeIndex: Int) {
        currentPosition = modeIndex
    }
    /**
     * Shows the dialog's name on the audio output label while the fragment is visible to the user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudiooutput(audioOutput: AbstractDialogStub) {
        uiHandler.post(Runnable {
            if (isVisible && userVisibleHint) {
                audioOutputText?.text = audioOutput.name
            }
        })
    }

    /**
     * Registers as an Observer of AlarmContextManager and PlayViewMoreManager, whose messages
     * arrive in update, and with EventBus; onDestroy undoes all three. The media server starts
     * unless skipMediaServer is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AlarmContextManager.getInstance().addObserver(this)
        PlayViewMoreManager.getInstance().addObserver(this)
        actionController = AlbumInfoDao()
        if (!AppConfig.skipMediaServer) {
            MediaServerConfig.start()
        }
        loadingDialog = PlayMoreDialog(activity)
        EventBus.getDefault().register(this)
    }


    /**
     * Inflates the layout for the current orientation, then runs initView, bindSlots and
     * initUtils, in that order, since each needs the views found before it.
     */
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
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        AlarmContextManager.getInstance().deleteObserver(this)
        PlayViewMoreManager.getInstance().deleteObserver(this)
        loadingDialog = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDevItemEvent(item: MessageDataItem?) {
        item ?: return
        val currentDevice = WAApplication.instance.currentDevice ?: return
        if (!DeviceHelper.getInstance().isSameDeviceName(item.strDevUUID, currentDevice.uuid)) return
        if (item.obj !is String) return
        val event = item.obj.toString()
        if (TextUtils.equals(event, "update atmos")) {
            showDolbyLogo(TextUtils.equals(currentDevice.devInfoExt.albumInfo.atmos, "1"))
        } else if (TextUtils.equals(event, "get atmos")) {
            val deviceInfoExt = getCurrentDeviceInfo() ?: return
            val playMedium = deviceInfoExt.dlnaPlayMedium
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
            updateVolumeControls(volumeSeekBar, likeIcon)
        }
    }

    /**
     * Unregisters the broadcast receiver. hasPendingRefresh records whether it is registered, so
     * onResume and onPause stay paired.
     */
    override fun onPause() {
        super.onPause()
        if (hasPendingRefresh) {
            activity?.unregisterReceiver(actionReceiver)
            hasPendingRefresh = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuality(event: QualityShowMessage?) {
        uiHandler.post(Runnable { onResumeCheck(this@AllPlayViewFragment) })
    }

    /**
     * Registers with EventBus again only when needed, because EventBus throws when a subscriber
     * registers twice. It then registers the receiver for the listed actions, whose strings must
     * match the sent ones exactly, trailing spaces included. Finally it clears the throttle and
     * refreshes the whole screen.
     */
    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (!hasPendingRefresh) {
            val filter = IntentFilter().apply {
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
            // Android 14 and later require an export flag when registering a receiver at
            // runtime; registering without one throws.
            if (AndroidVersion.instance.isAndroid14OrLater) {
                activity?.registerReceiver(
                    actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                activity?.registerReceiver(actionReceiver, filter)
            }
            hasPendingRefresh = true
        }
        delayedUpdatePending = false
        lastActionTime = 0L
        refreshAllViews()
    }


    /**
     * Rebuilds the screen when the tablet configuration changes; a null config returns. The cover
     * URL is cleared so the cover reloads into the new views, and a full refresh is posted after
     * re-binding.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(tabletConfig: TabletConfig?) {
        val inflater = LayoutInflater.from(context)
        val currentOrientation = tabletConfig?.config
            ?.run { orientation }
            ?: return
        lastDeviceUuid = null
        inflateView(inflater, currentOrientation)
        initView()
        bindSlots()
        initUtils()
        uiHandler.post(Runnable { onPlaybackResumed(this@AllPlayViewFragment) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CurrentQueueUtils.instance.refresh()
    }


    /**
     * Decides whether the more-options button favIcon is enabled. An unknown source and medium or
     * Bluetooth disable it; for untitled tracks, Spotify and TIDAL_CONNECT also do. Titled tracks
     * are also disabled when the config flags say their source lacks a queue, or when the current
     * queue is the SPDIF test audio and the title names it.
     */
    fun refreshQueueButton() {
        favIcon?.isEnabled = true
        val device = getCurrentDeviceInfo()
        val albumInfo = device?.albumInfo
        val title = if (device != null && albumInfo != null) {
            albumInfo.title
        } else {
            null
        }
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
                    // && binds tighter than ||. The button is disabled when queue support is
                    // checked, the source has no queue, and either device queues are not allowed,
                    // or the queue is not always shown, none is available, support is required and
                    // not ignored.
                    if (AppConfig.checkSourceQueueSupport &&
                        !SourceInfoProvider.of(device?.dlnaTrackSource, false).hasQueue() &&
                        (!AppConfig.allowDeviceQueue || !AppConfig.alwaysShowQueue &&
                            !PlayQueueManager.isQueueAvailable(WAApplication.instance.currentDevice) &&
                            AppConfig.requireQueueSupport && !AppConfig.ignoreQueueSupport)
                    ) {
                        favIcon?.isEnabled = false
                        return
                    }
                    val currentDevInfo = if (WAApplication.instance.currentDevice != null) {
                        PlayQueueManager.getInstance().getCurrentQueue()
                    } else {
                        null
                    }

                    if (currentDevInfo?.getListname() != null) {
                        val listname = currentDevInfo.getListname()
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

    /**
     * Generates a palette asynchronously and paints the background from it. It is skipped for
     * isSpotifyPlay and for null bitmaps.
     */
    fun applyBlurBackground(bitmap: Bitmap?) {
        val device = getCurrentDeviceInfo()
        if (device != null && device.isSpotifyPlay()) return
        if (bitmap == null) return
        Palette.from(bitmap).generate { palette ->
            applyPalette(this@AllPlayViewFragment, palette)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudiooutput(event: CommonDlnaEvent) {
        val device = getCurrentDevice()
        AudioOutputClient.fetchActiveMode(device, true)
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


    /**
     * Placeholder cover for the current source; without device info only the asset style applies.
     */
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

    /**
     * Becoming visible schedules a full refresh after 200 ms.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            uiHandler.postDelayed(Runnable { onBecomeVisible(this@AllPlayViewFragment) }, 200L)
        }
    }

    fun getSourceName(): String {
        return sourceName
    }

    fun getLastOrientation(): Int {
        return currentPosition
    }

    /**
     * With the global background, uses global_bg when it exists and alternate assets are off,
     * otherwise the launch image. Without it, uses black or the launch image. Aux inputs with
     * device info use play_bg instead.
     */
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
        isSeeking = suppressUpdates
    }

    /**
     * Observer callback from AlarmContextManager and PlayViewMoreManager; nothing happens without
     * device info. Album info, seek time and play status redraw their part through uiHandler,
     * status after 1500 ms. The volume type calls updateDeviceInfo. Alias changes update the title
     * directly and rebroadcast. Cover types are ignored, and any other type redraws everything. A
     * MessageMoreObject finishes the activity.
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
                updateDeviceLabel()
                activity?.sendBroadcast(Intent("ct header alias"))
                activity?.sendBroadcast(Intent("bottom alias"))
            } else if (type == MessageAlbumType.TYPE_UPDATE_VOLUME) {
                uiHandler.post(Runnable { onDeviceChanged(this@AllPlayViewFragment, deviceInfo) })
            } else if (type == MessageAlbumType.TYPE_UPDATE_PLAYSTATUS) {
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
            activity?.finish()
        }
    }

    /**
     * Disables the play list button when nothing is known about source or medium, and hides it for
     * Alexa or Pandora, new jalsaLin, isZentaliaRadioPlay, TuneIn and isSpotifyPlay. It never
     * re-enables or re-shows the button.
     */
    fun updateControlVisibility() {
        val device = getCurrentDeviceInfo()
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


}
