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
import com.cpiz.android.bubbleview.d_2
import com.cpiz.android.bubbleview.g_2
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
import alert.AlertDialogHelper
import app.resources3.ResourceUtils
import v4.AppContext
import volumebar.SeekListener
import playback.PlaybackController
import java.util.Observer
import org.json.JSONException
import org.json.JSONObject

class AllPlayViewFragment : LoadingBaseFragment(), Observer {
    private var delayedUpdatePending = false
    private var lastDeviceUuid = "unkown_image"
    private var lastPlayStatus = "NO_MEDIA_PRESENT"
    private var lastRefreshTick = 0
    private val nextMask = 2
    /**
     * Both timers use a 4000 ms window.
     */
    private val progressTimer = DelayedTimer(4000L)
    private val delayedTimer = DelayedTimer(4000L)
    private val sourceName = "AllPlayViewFragment"
    private var isFirstLoad = true
    private val seekMask = 1
    private val statePaused = 3
    private val stateIdle = 4
    private val stateEnd = 5
    private var lastActionTime = 0L
    private var lastSeekTime = 0L
    private val defaultColor = 20
    private val bubbleHelper = g_2(0, 0)
    private var bubbleDrawable: d_2? = null
    private var bubbleTextView: BubbleTextView? = null
    private var volumeLabel: TextView? = null
    private var isSeeking = false
    private var isGroupVolume = false
    private var dialog: ExtendDialog? = null
    private var loadingDialog: PlayMoreDialog? = null
    private var playbackController = PlaybackController(this)
    private var rootView: View? = null
    private var previousButton: ImageView? = null
    private var nextButton: ImageView? = null
    private var leftIcon: ImageView? = null
    private var volumeSeekBar: SeekBar? = null
    private var loopButton: ImageView? = null
    private var collapseButton: Button? = null
    private var dividerView: View? = null
    private var currentDeviceUuid = ""
    private var pendingTitle = ""
    /**
     * Posts to the main thread, so view work queued here is safe to touch views.
     */
    private var uiHandler = Handler(Looper.getMainLooper())
    private var controlPanel: RelativeLayout? = null
    private var infoLayout: LinearLayout? = null

    private var titleView: TextView? = null
    private var artistView: TextView? = null
    private var albumArtView: ImageView? = null
    private var albumArtView2: ImageView? = null
    private var audioOutputText: TextView? = null
    private var qualityText: TextView? = null
    private var elmeTecVideoView: CustomVideoView? = null
    private var primeLayout: RelativeLayout? = null
    private var artistText: TextView? = null
    private var infoText: TextView? = null
    private var currentTimeText: TextView? = null
    private var durationView: TextView? = null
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
    private var atmosModeView: ImageView? = null
    private var appDisplayNameView: TextView? = null
    private var liveStopView: ImageView? = null
    private val fragmentMode = 1
    private var coverContainer: RelativeLayout? = null
    private var favoriteIcon: ImageView? = null
    private var container: ViewGroup? = null
    private var currentArtist: String? = null
    private var currentAlbum: String? = null
    private var actionController: AlbumInfoDao? = null
    private var currentPosition = 0
    private var lastProgress = 0
    private var lastVolume = 0

    // Advances the play position locally once a second; after five ticks the UI is refreshed from the device.
    private var uiHandler2 = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only messages whose what equals fragmentMode (1) are handled; the bundle's "key" is
            // the position, 0 when absent.
            if (msg.what == fragmentMode) {
                val bundle = msg.obj as Bundle
                var l = bundle.getInt("key", 0)
                Logger2.d("${getFragmentTag()} update local time: $l")
                l += 1

                var devInfoExt = getDeviceInfoExt()
                // The one-second loop ends here when playback is not PLAYING, because no further
                // message is posted.
                if (devInfoExt?.dlnaPlayStatus == "PLAYING") {
                    val progressBar = getSeekBar()
                    progressBar?.setProgress(l)
                } else {
                    return
                }

                devInfoExt = getDeviceInfoExt()
                if (devInfoExt != null) {
                    // The local and the auto tick are both set to the same locally advanced
                    // position.
                    devInfoExt.setDlnaTickTimeByLocal(l.toLong())
                }
                devInfoExt = getDeviceInfoExt()
                if (devInfoExt != null) {
                    devInfoExt.setDlnaTickTimeByAuto(l.toLong())
                }

                updateProgressIndex(l.toLong())

                playModeIndex = lastOrientation + 1
                if (lastOrientation < 5) {
                    val message = Message()
                    // The same Bundle is written back and reposted, so the position carries from
                    // one tick to the next.
                    bundle.putInt("key", l)
                    message.obj = bundle
                    message.what = fragmentMode
                    sendMessageDelayed(message, 1000L)
                } else {
                    Logger2.e("MUZO-UI", "${getFragmentTag()} update onStopTrackingTouch refresh UI.")
                    // Updates are turned back on so the next device refresh redraws the UI.
                    setSuppressUpdates(true)
                }
            }
        }
    }
    private var actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // All broadcasts are ignored while the content menu is showing.
            if (FragMenuContentCT.isShowing) return

            when (action) {
                "mute update " -> {
                    updateDeviceName()
                    return
                }
                "alexa pandora skip limit" -> {
                    val item = WAApplication.instance.currentDevice
                    val skipLimitHint = intent.getStringExtra("skip_limit_hint")
                    val uuid = intent.getStringExtra("uuid")

                    // The hint is shown only for the current device and only when it is non-empty.
                    if (uuid != null && item != null && uuid == item.uuid && !TextUtils.isEmpty(skipLimitHint)) {
                        val type = try {
                            val jsonObject = JSONObject(skipLimitHint)
                            // A missing "type" or malformed JSON yields an empty type, and the
                            // hint is still shown.
                            if (jsonObject.has("type")) jsonObject.getString("type") else ""
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            ""
                        }

                        // WEBVTT types are compared case-insensitively and never produce a hint.
                        if (!TextUtils.equals("WEBVTT", type.uppercase())) {
                            WAApplication.instance.showSkipLimitHint(activity, true, skipLimitHint)
                        }
                    }
                }
                "volume button open and update infos" -> {
                    return
                }
            }

            // The skip-limit case does not return. It falls through to here, and because its
            // action matches none of the cases below, it ends in refreshAllViews().
            var devInfoExt = this@AllPlayViewFragment.getDeviceInfoExt()
            // The remaining actions all need device info; without it the broadcast is dropped.
            if (devInfoExt == null) return

            when (action) {
                "tick time update " -> {
                    applyDeviceInfoState(devInfoExt!!)
                }
                "volume update " -> {
                    applyDeviceInfo(devInfoExt!!)
                }
                else -> {
                    // Any action not listed above triggers a full refresh.
                    refreshAllViews()
                }
            }
        }
    }
    private var volumeChangeHandler: SeekListener? = object : SeekListener {
        override fun onTrackingStart() {
            // While the volume is locked, dragging neither sets the volume nor touches the volume
            // timer.
            if (isVolumeLocked()) return
            // The volume timer is flagged during the drag and its start time is restarted on both
            // press and release.
            getDeviceInfoExt()?.mVolumeDelayedTimer?.setRefreshTime(true)
            getDeviceInfoExt()?.mVolumeDelayedTimer?.updateStartTime()
        }

        override fun onTrackingStop() {
            if (isVolumeLocked()) return
            getDeviceInfoExt()?.mVolumeDelayedTimer?.setRefreshTime(false)
            getDeviceInfoExt()?.mVolumeDelayedTimer?.updateStartTime()
            // After the drag ends, every listener of this action redraws its volume UI.
            WAApplication.instance.sendBroadcast(Intent("Action_Update_DragUI_All"))
        }

        override fun onProgressShow(value: Int) {
            showVolumeValue(volumeLabel, value)
        }

        override fun onProgressChanged(value: Int) {
            if (isVolumeLocked()) return
            setVolume(value)
        }

        override fun onVolumeBarTouched() {
            val property = getDeviceProperty() ?: return
            // Group volume is reset first and turned on only when this device has at least one
            // slave.
            setGroupVolume(false)
            val list = WASlaveListDeviceManager.getInstance().getSlaveList(property.uuid)
            if (list != null && list.size > 0) {
                setGroupVolume(true)
                val type = GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP
                // The group-operate dialog is opened only if one is not already running for
                // volume.
                if (!MrmGroupHelper.isGroupOperating(type)) {
                    val param = OperateItemParam()
                    param.type = type
                    MrmGroupHelper.showGroupOperate(activity, WAApplication.instance.currentDevice, param)
                }
            }
        }
    }
    private var progressChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            // Updates stay off while the finger is down, so device ticks don't move the thumb
            // under the user.
            setSuppressUpdates(false)
            val curDev = WAApplication.instance.getDeviceService()
            if (curDev != null) {
                curDev.updateTickTime()
                curDev.updatePlayStatus()
                val devInfoExt = getDeviceInfoExt()
                if (devInfoExt != null) {
                    // Both progress timers are flagged for the whole drag. onStopTrackingTouch
                    // clears them again.
                    devInfoExt.mProgressDelayedTimer.setRefreshTime(true)
                    devInfoExt.mProgressAutoDelayedTimer.setRefreshTime(true)
                }
            }
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // With max 0 there is nothing to seek into, so only updates are re-enabled.
            if (seekBar.max == 0) {
                setSuppressUpdates(true)
                return
            }

            val progressBar = getSeekBar()
            if (progressBar == null) {
                setSuppressUpdates(true)
                return
            }

            var time = progressBar.progress.toLong()
            Logger2.e("MUZO-UI", "${getFragmentTag()} update onStopTrackingTouch: $time")
            try {
                val curDev = WAApplication.instance.getDeviceService()
                if (curDev != null) {
                    val progressBar2 = getSeekBar()
                    // A drag to the very end of a non-empty track skips to the next one instead of
                    // seeking. With max 240, releasing at 240 calls playNext(), while 239 calls
                    // seekTo(239).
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
                updateProgressIndex(time)
                val devInfoExt = this@AllPlayViewFragment.getDeviceInfoExt()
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
    private var clickListener: View.OnClickListener =
        View.OnClickListener { view -> onViewClick(view) }
    private var lastTitle = ""
    private var pendingArtist = ""

    /**
     * Reads the private "PrimeMusicConfig" preferences. Returns "" when detached or when the key
     * is absent.
     */
    private fun getPrimeConfig(str: String): String? {
        if (activity != null) {
            return requireActivity().getSharedPreferences("PrimeMusicConfig", 0).getString(str, "")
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
        if (this.dialog != null) {
            // isShowing() can return null; in that case the existing dialog is kept and nothing
            // new is opened.
            if (this.dialog!!.isShowing() == null) {
                return
            }
            // A dialog already on screen is left alone so a second one never stacks on top of it.
            if (this.dialog!!.isShowing() == true) {
                return
            }
            this.dialog!!.dismiss()
            this.dialog = null
        }
        this.dialog = null
        val activity = requireActivity()
        this.dialog = ExtendDialog(activity)
        this.dialog?.setListener(object : ExtendDialogListener2 {
            override fun onConfirm(result: Any?) {
                // Clearing the reference on either outcome lets the next call build a fresh dialog
                // instead of returning early.
                this@AllPlayViewFragment.setDialog(null)
            }

            override fun onCancel() {
                this@AllPlayViewFragment.setDialog(null)
            }
        })
        this.dialog?.show()
    }

    private fun showConfirmDialog(
        str: String, str2: String, str3: String, str4: String
    ) {
        AlertDialogHelper.show(activity, str, str2, str3, str4, object : MessageDialog.MessageDialogCallback {
            override fun onConfirm() {
                // Confirming pushes the explicit-content page into R.id.vplayctrl. The play view
                // is hidden only when the host is MusicContentPagersActivity.
                FragmentNavigator.addFragment(activity, NFragExplicitContent(), R.id.vplayctrl, true, true)
                if (getActivity() is MusicContentPagersActivity) {
                    val musicContentPagersActivity = activity as MusicContentPagersActivity
                    musicContentPagersActivity.showPlayView(false)
                }
                AlertDialogHelper.dismiss()
            }

            override fun onCancel() {
                AlertDialogHelper.dismiss()
            }
        })
    }

    private fun setSourceIcon(i: Int) {
        // Non-positive resource ids are ignored.
        if (i <= 0) {
            return
        }
        val drawable = AppContext.resources.getDrawable(i)
        if (drawable != null) {
            val bitmapDrawable = ResourceUtils.convertDrawable(drawable)
            if (bitmapDrawable != null) {
                // Alexa or Pandora sources draw into alexaIcon. Everything else, including missing
                // device info, draws into sourceIcon.
                val deviceInfoExt = getDeviceInfoExt()?.isAlexaOrPandora ?: false
                if (deviceInfoExt) {
                    alexaIcon?.setImageDrawable(bitmapDrawable)
                } else {
                    sourceIcon?.setImageDrawable(bitmapDrawable)
                }
            }
        }
    }

    /**
     * These bitmaps are shared by all instances and outlive any single fragment. getBitmap()
     * exposes only albumBitmap.
     */
    companion object {
        private var albumBitmap: Bitmap? = null
        private var coverBitmap: Bitmap? = null

        fun getBitmap(): Bitmap? {
            return albumBitmap
        }
    }
}
