/*
 * Runs the measurement step of room correction: it gets microphone permission, has the speaker
 * play a sweep, records it and then moves on to the analysis page. Tapping the button clears old
 * recordings, queues the sweep and starts a 30-second timeout. Play-status notices reach update()
 * through the AlarmContextManager observer, and the PLAYING state starts both the countdown and
 * the recorder. When the countdown ends, recording stops, and the recorder listener set in
 * onCreate calls onAnalysisResult on FINISH. The flags recordStarted, playStarted and
 * lastPlayStatus are shared between the click handler, the timeout and update(), so they decide
 * which notices are acted on.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.model.albuminfo.MessageAlbumType
import com.galsaza.utils.ImageUtils
import v4.AppContext
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.utils.cloudRequest.upload.model.UploadResponse
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioInputDeviceManager
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioFileHelper
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioRecordManager
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioRecordStatus
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.RecordConfig
import com.galsaza.view.pagesdevcenter.roomcorrection.service.DataController
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionReporter
import com.galsaza.view.pagesdevcenter.roomcorrection.type.AudioDeviceType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.FailedType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.FftType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.RCResultType
import com.galsaza.view.pagesdevcenter.roomcorrection.view.StepBar
import com.galsaza.view.pagesmsccontent.FragmentNavigator

import config.AppConfig
import app.device.DeviceHelper
import callback.RequestCallback
import callback.ResultCallback
import logging.Logger2
import alarm.AlarmContextManager
import events.PlayStatusMessage
import app.setup.ViewAdapter
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState
import com.galsaza.view.pagesdevcenter.roomcorrection.type.LPGetS3KeyType
import com.galsaza.utils.cloudRequest.upload.model.UrlMode
import app.bytes.AudioRecordListener
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import config.ThemeColors

import java.io.File
import java.util.Observable
import java.util.Observer

/**
 * 房间校正：测量（播放扫频信号）
 */
class FragRCStepMeasurement : FragDevCenterBase(), Observer, ViewAdapter {

    /**
     * Only its background is set, by updateTheme.
     */
    private var headerView: View? = null
    private var backButton: Button? = null
    private var stepBar: StepBar? = null
    private var playingImage: ImageView? = null
    private var nextButton: Button? = null
    private var titleText: TextView? = null
    private var tipText: TextView? = null
    /**
     * Set from the application's current device in onCreate; when there is none, it stays null and
     * the null-safe calls that use it do nothing.
     */
    private var deviceItem: DeviceItem? = null
    /**
     * Holds the last play status acted on after recording began, so update() can drop repeated
     * identical notices.
     */
    private var lastPlayStatus: String? = null
    /**
     * Becomes true the first time PLAYING is seen; it stops the timeout from reporting failure and
     * keeps recording from starting twice.
     */
    private var playStarted = false
    /**
     * Filled in by configureRecording and handed to AudioRecordManager; its recordDir is emptied
     * before each run.
     */
    private var recordConfig = RecordConfig()
    private var recordTimer: CountDownTimer? = null
    /**
     * Set when the button is tapped; update() ignores every status until it is true, and
     * isRecordStarted exposes it.
     */
    private var recordStarted = false
    private var microphoneText: TextView? = null
    /**
     * Allows closeEq exactly one retry after its first failure.
     */
    private var retried = false
    /**
     * Non-zero hides the back button; it is only read in initUtils.
     */
    private var sourceStep = 0

    private val readyToStart = arrayOf(
            Manifest.permission.RECORD_AUDIO
    )

    // 超时处理 Handler（30秒未进入 PLAYING 状态）
    private val timeoutHandler = Handler(Looper.getMainLooper())

    /**
     * Permission is asked for each time the slots are bound, so a grant here prepares the recorder
     * before any tap.
     */
    override fun bindSlots() {
        super.bindSlots()

        // 申请录音权限
        requestRecordPermission()

        backButton?.setOnClickListener {
            FragmentNavigator.popTopFragment(activity)
        }

        // Starts one measurement; the button is disabled afterwards, so a second tap on the same
        // page cannot queue the sweep again.
        nextButton?.setOnClickListener {
            // 点击 Tuning
            // 先校验麦克风权限，未授权不能录音
            if (!XXPermissions.isGranted(requireContext(), *readyToStart)) {
                requestRecordPermission()
                return@setOnClickListener
            }
            AudioRecordManager.getInstance().changeRecordState(AudioRecordStatus.AUDIO_RECORD_PREPARE)
            // 已授权：显示当前麦克风说明
            showMicrophoneInfo()
            // 点击后先删除录音目录下的文件
            val recordDir = recordConfig.recordDir
            if (recordDir != null) {
                val dir = File(recordDir)
                AudioFileHelper.deleteFilesInDirectory(dir)
            }
            Logger2.d("RoomCorrection", "measure step click button to record!")
            // measure 状态：禁止进入下一页
            nextButton?.isEnabled = false
            // 标记录音已开始
            recordStarted = true
            nextButton?.text = ResourceUtils.getString("NewDeviceList_Tuning_Ongoing")
            backButton?.visibility = View.INVISIBLE
            val resId = ResourceIds.getDrawableId("devicemanage_roomcorrection_measure")
            ImageUtils.loadImage(resId, resId, resId, playingImage)
            // The sweep file comes from the cloud configuration; recording does not start here but
            // only when update() later sees PLAYING.
            DataController.getInstance().playQueue(RoomCorrectionState.cloudConfigResult?.room_correction?.sweep_file, "Room Correction Audio")
            // If PLAYING has not been seen within 30000 ms, the recorder is released and a
            // DeviceError failure page is shown. update() cancels this callback on PLAYING, and
            // onDestroy cancels it too.
            timeoutHandler.postDelayed({
                if (!playStarted) {
                    deviceItem?.let { item ->
                        WAApplication.instance.getOrCreateServiceProvider(item)?.refreshPlayStatus()
                    }
                    AudioRecordManager.getInstance().changeRecordState(AudioRecordStatus.AUDIO_RECORD_RELEASE)
                    // The refresh and release above still run when the fragment is detached; only
                    // the navigation and the report are skipped.
                    if (!isAdded || activity == null) return@postDelayed
                    val f = FragRCStepFailed()
                    f.setFailedType(FailedType.DeviceError)
                    FragmentNavigator.replaceFragmentWithAnim(activity, R.id.activity_container, f, false, false)
                    RoomCorrectionReporter.reportSucceeded(deviceItem?.uuid, RCResultType.GET_STATUS_ERROR)
                }
            }, 30000L)
        }
    }

    /**
     * The content container, not the whole root, is the view handed to the ViewAdapter.
     */
    override fun getAdaptRootView(): View? {
        return rootView?.findViewById(R.id.contentContainer)
    }

    override fun initView() {
        super.initView()
        headerView = rootView?.findViewById(R.id.vheader)
        stepBar = rootView?.findViewById(R.id.v_stepbar)
        backButton = rootView?.findViewById(R.id.vback)
        nextButton = rootView?.findViewById(R.id.btn_next)
        playingImage = rootView?.findViewById(R.id.vPlaying)
        titleText = rootView?.findViewById(R.id.tv_check)
        tipText = rootView?.findViewById(R.id.tv_tip)
        microphoneText = rootView?.findViewById(R.id.tv_microphone)
    }

    override fun initUtils() {
        super.initUtils()
        updateTheme()
        // 设置步骤条样式与当前步骤
        stepBar?.Builder()?.setSteps(6, 4)
                ?.setLineSize(AppContext.resources.getDimensionPixelSize(R.dimen.width_34), AppContext.resources.getDimensionPixelSize(R.dimen.width_1))
                ?.setStepDrawables(
                        ResourceIds.getDrawableId("devicemanage_roomcorrection_current"),
                        ResourceIds.getDrawableId("devicemanage_roomcorrection_passed"),
                        ResourceIds.getDrawableId("devicemanage_roomcorrection_normal")
                )?.setIconSize(AppContext.resources.getDimensionPixelSize(R.dimen.width_16), AppContext.resources.getDimensionPixelSize(R.dimen.width_10))
                ?.setSpacing(AppContext.resources.getDimensionPixelSize(R.dimen.width_6), AppContext.resources.getDimensionPixelSize(R.dimen.width_9))
                ?.setLineColors(AppContext.resources.getColor(R.color.color_01B28E,null), AppContext.resources.getColor(R.color.color_5501B28E,null))
                ?.build()?.init()

        titleText?.text = ResourceUtils.getString("NewDeviceList_Acoustic_Measurement")
        tipText?.text = ResourceUtils.getString("NewDeviceList_Keep_your_Apple_device_raised__n_nA_sweeping_sound_will_be_played_shortly__The_calibration_process_w")
        nextButton?.text = ResourceUtils.getString("NewDeviceList_Start_Tuning")
        // Tints the button background with the button text color and the highlight color from
        // ThemeColors.
        val drawablenext = ResourceUtils.getTintedDrawable("devicemanage_roomcorrection_next", ThemeColors.buttonTextColor, "devicemanage_roomcorrection_next", ThemeColors.highlightColor)
        nextButton?.background = drawablenext
        playingImage?.setImageResource(ResourceIds.getDrawableId("devicemanage_roomcorrection_measure"))
        // 有来源步骤时隐藏返回键
        if (sourceStep != 0) {
            backButton?.visibility = View.INVISIBLE
        }
    }

    // 配置录音
    private fun configureRecording() {
        // 配置 AudioEncodingConfig
        recordConfig.encodingConfig = 2
        recordConfig.format = RecordConfig.RecordFormat.WAV
        recordConfig.sampleRate = 48000

        // This may be null when no cloud config or duration is present; createRecordTimer then
        // uses its fallback.
        val durationMs = RoomCorrectionState.cloudConfigResult?.room_correction?.sweep_duration_ms
        recordConfig.durationMs = durationMs
        // 将配置交给录音管理
        AudioRecordManager.getInstance().setRecordConfig(recordConfig)
        // 初始化倒计时
        createRecordTimer()
    }

    /**
     * Example: sweep_duration_ms of 8000 gives a 11000 ms countdown; the extra time keeps
     * recording after the sweep ends.
     */
    private fun createRecordTimer() {
        // 录音时长 = 扫频时长（默认 6500ms）+ 3000ms
        val duration = (recordConfig.durationMs ?: 6500) + 3000
        // 自定义倒计时类：每秒一次，结束时停止录音
        class RecordCountDownTimer(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {
            /**
             * Ticks are unused; only the end matters.
             */
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                Logger2.d("RoomCorrection", "Record CountDownTimer onFinish!")
                // Stopping here is the only place this fragment ends recording normally.
                AudioRecordManager.getInstance().changeRecordState(AudioRecordStatus.AUDIO_RECORD_STOP)
            }
        }
        recordTimer = RecordCountDownTimer(duration)
    }

    /**
     * If there is no current device, it returns before closeEq and before the listener is set, so
     * no analysis callback is registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceItem = WAApplication.instance.currentDevice ?: return
        // EQ is turned off before measuring; its failure path can replace this page.
        closeEq()
        val deviceOpt = WAApplication.instance.getOrCreateServiceProvider(deviceItem)
        if (deviceOpt == null) {
            return
        }
        deviceOpt.refreshPlayStatus()
        // 监听录音结束结果回调
        AudioRecordManager.getInstance().setAudioRecordListener(object : AudioRecordListener {
            override fun onStatusChanged(status: AudioRecordStatus?) {
                if (status == AudioRecordStatus.AUDIO_RECORD_FINISH) {
                    onAnalysisResult()
                }
            }

            override fun onError(content: String?) {
            }

        })
    }

    /**
     * The inflated root is reused if it already exists; initView must run before bindSlots and
     * initUtils because both use the views it looks up.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        if (rootView == null) {
            setRootView(inflater.inflate(R.layout.frag_room_correction_measure, null))
        }
        initView()
        bindSlots()
        initUtils()
        configureRecording()
        return rootView
    }

    /**
     * Removing the pending timeout keeps it from navigating after destroy, and cancelling the
     * timer keeps it from sending STOP to a released recorder.
     */
    override fun onDestroy() {
        super.onDestroy()
        timeoutHandler.removeCallbacksAndMessages(null)
        recordTimer?.cancel()
        deviceItem?.let { item ->
            WAApplication.instance.getOrCreateServiceProvider(item)?.refreshPlayStatus()
        }
        // 页面销毁时释放录音资源
        AudioRecordManager.getInstance().changeRecordState(AudioRecordStatus.AUDIO_RECORD_RELEASE)
    }

    /**
     * Unregisters while paused, so status notices that arrive then are lost rather than queued.
     */
    override fun onPause() {
        super.onPause()
        AlarmContextManager.getInstance().deleteObserver(this)
    }

    override fun onResume() {
        AlarmContextManager.getInstance().addObserver(this)
        super.onResume()
    }

    /**
     * Filters in order: non-null PlayStatusMessage, play-status type, same device, changed status,
     * recording begun. Only then is the status stored and checked for PLAYING.
     */
    override fun update(observable: Observable, data: Any?) {
        if (data == null) return
        if (data is PlayStatusMessage) {
            val msg = data
            if (msg.getType() == MessageAlbumType.TYPE_UPDATE_PLAYSTATUS) {
                // A message with an empty uuid is treated as applying to this device.
                if (!TextUtils.isEmpty(msg.getUuid())) {
                    if (!DeviceHelper.getInstance().isSameDeviceName(msg.getUuid(), deviceItem?.uuid)) return
                }
                // The status is read from the stored deviceItem, not from the message itself.
                val status = deviceItem?.devInfoExt?.dlnaPlayStatus
                Logger2.d("RoomCorrection", "measure step device status:${status}")
                // 防止重复进入导致重复开始录音
                if (status == lastPlayStatus) {
                    Logger2.d("RoomCorrection", "measure play status same:${status}")
                    return
                }
                if (!recordStarted) return
                lastPlayStatus = status
                // The countdown and the recorder start together, so the recording length is
                // measured from playback start, not from the tap.
                if (status == "PLAYING" && !playStarted) {
                    playStarted = true
                    timeoutHandler.removeCallbacksAndMessages(null)
                    Logger2.d("RoomCorrection", "Record CountDownTimer start!")
                    recordTimer?.start()
                    AudioRecordManager.getInstance().changeRecordState(AudioRecordStatus.AUDIO_RECORD_START)
                }
            }
        }
    }

    /**
     * On full grant the recorder is prepared and the microphone line shown; on denial the line is
     * hidden and a tip dialog appears if the activity exists.
     */
    private fun requestRecordPermission() {
        // 申请录音权限
        XXPermissions.with(this)
                .permission(*readyToStart)
                .request(object : OnPermissionCallback {
                    override fun onGranted(
                            permissions: MutableList<String?>,
                            allGranted: Boolean,
                    ) {
                        // The recorder is prepared only when every requested permission was
                        // granted.
                        if (allGranted) {
                            AudioRecordManager.getInstance().changeRecordState(AudioRecordStatus.AUDIO_RECORD_PREPARE)
                            showMicrophoneInfo()
                        }
                    }

                    override fun onDenied(
                            permissions: MutableList<String?>,
                            doNotAskAgain: Boolean,
                    ) {
                        super.onDenied(permissions, doNotAskAgain)
                        microphoneText?.visibility = View.GONE
                        activity?.let {
                            WAApplication.instance
                                    .showDialogTipWithCode(it, true, ResourceUtils.getString("NewDeviceList_Please_grant_Record_Audio_permission_"), 48)
                        }
                    }
                })
    }

    // 关闭 EQ 设置
    private fun closeEq() {
        // The callback may arrive after the page is gone, so the failure branch checks isAdded
        // before navigating.
        DeviceSettingAction.closeEq(deviceItem, object : RequestCallback<Any?> {
            override fun onSuccess(obj: Any?) {
                super.onSuccess(obj)
            }

            override fun onFailure(error: Throwable?) {
                super.onFailure(error)
                // A first failure calls closeEq again; a failure once retried is set shows the
                // DeviceError page and reports CLOSE_EQ_ERROR.
                if (!retried) {
                    // 失败时重试一次
                    closeEq()
                    retried = true
                } else {
                    if (!isAdded || activity == null) return
                    val f = FragRCStepFailed()
                    f.setFailedType(FailedType.DeviceError)
                    FragmentNavigator.replaceFragmentWithAnim(activity, R.id.activity_container, f, false, false)
                    RoomCorrectionReporter.reportSucceeded(deviceItem?.uuid, RCResultType.CLOSE_EQ_ERROR)
                }
            }
        })
    }

    /**
     * Called from the recorder listener on FINISH: it releases the recorder, refreshes play status
     * and clears the audio cache, then picks the next page from resultType.
     */
    private fun onAnalysisResult() {
        // 释放录音资源
        AudioRecordManager.getInstance().changeRecordState(AudioRecordStatus.AUDIO_RECORD_RELEASE)
        val item = deviceItem ?: return
        WAApplication.instance.getOrCreateServiceProvider(item)?.refreshPlayStatus()
        // 结果类型固定为成功
        val resultType = FftType.SUCCEED.ordinal
        Logger2.d("RoomCorrection", "算法返回:${resultType}")
        AudioFileHelper.clearCache()
        // LENGTH_ERROR, DB_LOW and SUCCEED go to the analyzing page; any other value shows the
        // failure page for the matching FftType and uploads the recordings.
        if (resultType == FftType.LENGTH_ERROR.ordinal || resultType == FftType.DB_LOW.ordinal || resultType == FftType.SUCCEED.ordinal) {
            if (!isAdded || activity == null) return

            val f = FragRCStepAnalyzing()
            f.setFftErrorCode(resultType)
            FragmentNavigator.replaceFragmentWithAnim(activity, R.id.activity_container, f, false, false)
        } else {
            if (isAdded && activity != null) {
                val f = FragRCStepFailed()
                // The FftType is looked up by its ordinal, so resultType must be a valid index
                // into FftType.values().
                f.setFftType(FftType.values()[resultType])
                FragmentNavigator.replaceFragmentWithAnim(activity, R.id.activity_container, f, false, false)
            }

            uploadWav(resultType)
        }
    }


    // 上传结果
    private fun uploadWav(type: Int) {
        // Uploads with the error URL mode and the error S3 key type. Success is ignored; a failure
        // is logged and reported as UPLOAD_WAV_ERROR.
        DataController.getInstance().uploadFile(UrlMode.ERROR, LPGetS3KeyType.LPGetS3Key_Error.ordinal, object : ResultCallback<Any?> {
            override fun onSuccess(response: Any?) {
            }

            override fun onFailure(e: Throwable?) {
                Logger2.e("RoomCorrection", "failure:${e?.toString()}")
                RoomCorrectionReporter.reportSucceeded(deviceItem?.uuid, RCResultType.UPLOAD_WAV_ERROR)
            }
        })
    }

    /**
     * Describes only the first input device the manager returns. A built-in type gives "built-in
     * microphone", a product name equal to Build.MODEL gives "External Microphone", and any other
     * name is shown as is.
     */
    private fun showMicrophoneInfo() {
        // 显示当前使用的麦克风说明
        microphoneText?.visibility = View.VISIBLE
        microphoneText?.let { textView ->
            val allDeviceInfo = AudioInputDeviceManager.getInstance().getInputDevices()
            // A null device list gives -1, which never equals the BUILTIN_MIC ordinal, so it is
            // not treated as built-in.
            val type = allDeviceInfo?.get(0)?.type ?: -1
            val isInbuilt = type == AudioDeviceType.BUILTIN_MIC.ordinal
            var deviceData = if (isInbuilt) "built-in microphone"
            else {
                // Example: if Build.MODEL and the product name are the same string, the phone is
                // naming itself, so the generic external label is used.
                val productName = allDeviceInfo?.get(0)?.productName?.toString().equals(Build.MODEL)
                if (productName == true) "External Microphone"
                else allDeviceInfo?.get(0)?.productName?.toString()
            }
            // 格式化文案并突出当前麦克风名称
            val template = ResourceUtils.getString("NewDeviceList_Using_the____for_Acoustic_Measurement_")
            // The same deviceData string is put into the template and then highlighted, so the
            // highlight matches the text that was inserted.
            val fullText = String.format(template, deviceData)
            val build = ClickableSpanHelper()
            build.setText(fullText)
            build.setHighlight(deviceData, ThemeColors.selectedTextColor)
            build.setTextSize(WAApplication.instance.getResources().getDimension(R.dimen.font_14))
            build.setUnderline(false)
            build.setClickListener(null)
            val info = build.build()
            textView.text = info
            // A transparent highlight color hides the tap tint on the span, which has no click
            // listener.
            textView.highlightColor = android.graphics.Color.TRANSPARENT
            val alpha = 0.75f
            // The text uses the primary text color at 75 percent alpha.
            textView.setTextColor(ResourceUtils.getColorWithAlpha(alpha, ThemeColors.primaryTextColor))
        }
    }

    private fun updateTheme() {
        headerView?.setBackgroundColor(ThemeColors.headerBackgroundColor)
    }

    /**
     * Reports whether the measurement button has been tapped on this page.
     */
    fun isRecordStarted(): Boolean = recordStarted

    // 设置来源步骤，非 0 时隐藏返回键
    fun setSourceStep(s: Int) {
        // Only stored here; initUtils reads it, so it must be set before the view is created to
        // hide the back button.
        sourceStep = s
    }
}
