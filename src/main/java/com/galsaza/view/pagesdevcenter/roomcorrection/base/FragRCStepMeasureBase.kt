/*
 * Runs one microphone measurement step of room correction. The fragment gets the record
 * permission, sets up the shared recorder for the current MeasureType, and watches the device's
 * play status as an Observer. Recording starts the first time the device reports PLAYING, and a
 * timer stops it later; a separate start timeout fails the step if PLAYING never arrives. When the
 * recorder reports finish, dispatchMeasure checks the WAV through native calls and moves to the
 * next step. First-pass types check length and detect code, while second-pass types compare
 * against the sweep and open the final result. State is shared through RoomCorrectionState
 * directories, channel mode and active profile id, and through the AudioRecordManager singleton.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection.base

import android.graphics.Color
import android.media.AudioFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.model.albuminfo.MessageAlbumType
import com.galsaza.ndk.WiimuNDK
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.utils.JsonUtils
import com.galsaza.utils.cloudRequest.upload.model.UploadResponse
import com.galsaza.utils.cloudRequest.upload.model.UrlMode
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesdevcenter.roomcorrection.FragRCStepAnalyzing
import com.galsaza.view.pagesdevcenter.roomcorrection.FragRCStepFailed
import com.galsaza.view.pagesdevcenter.roomcorrection.FragRCStepMeasureRight
import com.galsaza.view.pagesdevcenter.roomcorrection.FragRCStepResultFinal
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioFileHelper
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioInputDeviceManager
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioRecordManager
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioRecordStatus
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.RecordConfig
import com.galsaza.view.pagesdevcenter.roomcorrection.model.DetectData
import com.galsaza.view.pagesdevcenter.roomcorrection.service.DataController
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionReporter
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState
import com.galsaza.view.pagesdevcenter.roomcorrection.type.AudioDeviceType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.ChannelMode
import com.galsaza.view.pagesdevcenter.roomcorrection.type.FailedType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.FftType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.LPGetS3KeyType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.MeasureType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.RCResultType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.ResultType
import com.galsaza.view.pagesdevcenter.roomcorrection.view.StepBar
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import alarm.AlarmContextManager
import events.PlayStatusMessage
import app.device.DeviceHelper
import app.bytes.AudioRecordListener
import app.setup.ViewAdapter
import config.ThemeColors
import callback.ResultCallback
import logging.Logger2
import app.resources3.ResourceUtils
import java.util.Observable
import java.util.Observer

/**
 * Gets play status broadcasts from AlarmContextManager only while resumed, and gives
 * getAdaptRootView to the ViewAdapter layout handling.
 */
abstract class FragRCStepMeasureBase : FragDevCenterBase(), Observer, ViewAdapter {
    var device: DeviceItem? = null
        private set
    /**
     * update ignores play status changes until this is true; onError sets it back to false, so a
     * failed recording stops reacting to later PLAYING events.
     */
    open var isReady = false
    var stepIndex: Int = 0
    // ui
    var stepBar: StepBar? = null
        private set
    var backButton: Button? = null
        private set
    var nextButton: Button? = null
        private set
    var playingImage: ImageView? = null
        private set
    var checkText: TextView? = null
        private set
    var tipText: TextView? = null
        private set
    var microphoneText: TextView? = null
        private set
    private var header: View? = null
    /**
     * Last dlnaPlayStatus that update acted on; a status equal to it is dropped, so each
     * transition is handled once.
     */
    private var lastPlayStatus: String? = null
    /**
     * Chooses the record file names and directories in configureRecord and the analysis path in
     * dispatchMeasure; configureRecord overwrites this default.
     */
    var measureType = MeasureType.STEREO_FIRST
    /**
     * Set once on the first PLAYING so recording starts only once per fragment;
     * onRecordStartTimeout reads it to tell whether playback ever began.
     */
    private var recordStarted = false
    val recordConfig = RecordConfig()
    /**
     * Expected recording length: sweep duration (6500 ms when the cloud config has none) plus a
     * 3000 ms margin, e.g. 9500 ms; measureFirst compares the WAV length against it.
     */
    private var recordDurationMs: Long = 0L
    /**
     * Main-thread handler that holds both the start timeout and the stop task;
     * removeCallbacksAndMessages(null) clears every pending task at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val permissions = arrayOf(Permission.RECORD_AUDIO)
    override fun getAdaptRootView(): View? {
        return rootView?.findViewById(R.id.contentContainer)
    }

    override fun initView() {
        super.initView()
        header = rootView?.findViewById(R.id.vheader)
        stepBar = rootView?.findViewById(R.id.v_stepbar)
        backButton = rootView?.findViewById(R.id.vback)
        nextButton = rootView?.findViewById(R.id.btn_next)
        playingImage = rootView?.findViewById(R.id.vPlaying)
        checkText = rootView?.findViewById(R.id.tv_check)
        tipText = rootView?.findViewById(R.id.tv_tip)
        microphoneText = rootView?.findViewById(R.id.tv_microphone)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        device = WAApplication.instance.selectedDevice
        // Without a selected device or service provider the recorder listener is never registered,
        // so a finished recording would not reach dispatchMeasure.
        val currentDevice = device ?: return
        val serviceProvider = WAApplication.instance.getOrCreateServiceProvider(currentDevice) ?: return
        serviceProvider.stopPlayback()
        AudioRecordManager.getInstance().setAudioRecordListener(object : AudioRecordListener {
            override fun onStatusChanged(status: AudioRecordStatus?) {
                // Only the finish status starts analysis; every other status change is ignored
                // here.
                if (status == AudioRecordStatus.AUDIO_RECORD_FINISH) {
                    //播放完成并且录音完成
                    dispatchMeasure()
                }
            }

            // Puts the Start button back and stops the recorder so the user can start again from a
            // clean state.
            override fun onError(error: String?) {
                Logger2.debug(TAG, "onError:$error")
                nextButton?.text = ResourceUtils.getString("NewDeviceList_Start_Tuning")
                nextButton?.isEnabled = true
                isReady = false
                AudioRecordManager.getInstance().changeRecordState(AudioRecordStatus.AUDIO_RECORD_STOP)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending tasks are cleared before the recorder is released, so a posted stop or timeout
        // can't run against a released recorder or a destroyed fragment.
        handler.removeCallbacksAndMessages(null)
        device?.let {
            WAApplication.instance.getOrCreateServiceProvider(it)?.stopPlayback()
        }
        AudioRecordManager.getInstance().changeRecordState(AudioRecordStatus.AUDIO_RECORD_RELEASE)
    }

    override fun onPause() {
        super.onPause()
        // Observer is removed while paused, so play status changes during that time are never seen
        // and lastPlayStatus is not moved.
        AlarmContextManager.getInstance().deleteObserver(this)
    }

    override fun onResume() {
        AlarmContextManager.getInstance().addObserver(this)
        super.onResume()
    }

    /**
     * Starts recording from device play status and posts the stop task; the state is read from the
     * device item, not from the message.
     */
    override fun update(observable: Observable, arg: Any?) {
        if (arg == null) return
        if (arg is PlayStatusMessage) {
            if (arg.getMessageType() == MessageAlbumType.TYPE_UPDATE_PLAYSTATUS) {
                // Messages for another device are ignored; a message with an empty uuid counts as
                // for this device.
                if (!TextUtils.isEmpty(arg.getUuid()) && !DeviceHelper.getInstance().isSameDeviceName(arg.getUuid(), device?.uuid)) {
                    return
                }

                val playStatus = device?.devInfoExt?.dlnaPlayStatus;
                Logger2.debug(TAG, "measure step device status:" + playStatus);
                // The duplicate check comes before the isReady check, and lastPlayStatus only
                // moves once ready, so a PLAYING seen before ready is still handled after ready.
                if (playStatus == lastPlayStatus) {
                    return
                }
                if (!isReady) return
                lastPlayStatus = playStatus
                if ("PLAYING".equals(playStatus) && recordStarted == false) {
                    //设备开始播放音频文件,持续时长可以配置
                    recordStarted = true;
                    //移除开始录音超时任务
                    handler.removeCallbacksAndMessages(null)
                    Logger2.debug(TAG, "Record start!");
                    AudioRecordManager.getInstance().changeRecordState(AudioRecordStatus.AUDIO_RECORD_RECORDING)
                    // Stop delay uses the same formula as recordDurationMs: with no cloud
                    // duration, 6500 + 3000 = 9500 ms after PLAYING.
                    handler.postDelayed({ onRecordStop() }, (recordConfig.durationMs ?: 6500L) + 3 * 1000)

                }
            }
        }
    }

    private fun requestRecordPermission() {
        // Only a full grant prepares the recorder and shows the microphone hint; a partial grant
        // (allGranted false) does nothing.
        XXPermissions.with(this).permission(*permissions).request(object : OnPermissionCallback {
            override fun onGranted(deniedList: MutableList<String?>?, allGranted: Boolean) {
                if (allGranted) {
                    AudioRecordManager.getInstance().changeRecordState(AudioRecordStatus.AUDIO_RECORD_PREPARE)
                    updateMicrophoneHint()
                }
            }

            override fun onDenied(deniedList: MutableList<String?>?, doNotAskAgain: Boolean) {
                super.onDenied(deniedList, doNotAskAgain)
                // On denial the microphone hint is hidden and a tip dialog is shown if the
                // fragment still has an activity.
                microphoneText?.visibility = View.GONE
                activity?.let {
                    WAApplication.instance.showDialogTipWithCode(
                            it, true,
                            ResourceUtils.getString("NewDeviceList_Please_grant_Record_Audio_permission_"), 0x30
                    )
                }
            }
        })
    }

    /**
     * 判断当前设备是否有录音权限
     */
    fun hasRecordPermission(): Boolean {
        // Besides answering, a grant moves the recorder to PREPARE; otherwise it starts the
        // asynchronous request and returns false, and the prepare then happens in its callback.
        return if (XXPermissions.isGranted(requireContext(), *permissions)) {
            AudioRecordManager.getInstance().changeRecordState(AudioRecordStatus.AUDIO_RECORD_PREPARE)
            true
        } else {
            requestRecordPermission()
            false
        }
    }

    /**
     * Fixes the format at 16-bit PCM WAV, 48 kHz, and takes the duration from the cloud config,
     * which may be null. A branch that doesn't set resultCsv keeps the value already in this
     * fragment's recordConfig.
     */
    fun configureRecord(measureType: MeasureType){
        this.measureType = measureType
        recordConfig.encodingConfig = AudioFormat.ENCODING_PCM_16BIT
        recordConfig.format = RecordConfig.RecordFormat.WAV
        recordConfig.sampleRate = 48000;
        recordConfig.durationMs = RoomCorrectionState.cloudConfigResult?.room_correction?.sweep_duration_ms
        when (measureType) {
            // 录制单声道时使用的参数
            MeasureType.LEFT_MEASURE -> {
                //左声道第一次测量
                recordConfig.resultCsv = "result_L.csv";
                recordConfig.recordName = "record_L";
                // First-pass types write into recordInfoDirectory. STEREO_SECOND and
                // CHANNEL_MEASURE write into checkDirectory, where measureSecond looks for the new
                // recording.
                recordConfig.recordDir = RoomCorrectionState.recordInfoDirectory

            }
            MeasureType.RIGHT_MEASURE ->{
                //右声道测量
                recordConfig.recordName = "record_R";
                recordConfig.recordDir = RoomCorrectionState.recordInfoDirectory
            }
            // 录制立体声使用的参数
            MeasureType.STEREO_FIRST ->{
                //立体声第一次测量
                recordConfig.recordName = "record";
                recordConfig.recordDir = RoomCorrectionState.recordInfoDirectory
            }
            //以下是第二次测量使用的参数
            MeasureType.STEREO_SECOND -> {
                recordConfig.resultCsv = "result.csv";
                recordConfig.recordName = "record";
                recordConfig.recordDir = RoomCorrectionState.checkDirectory
            }
            MeasureType.CHANNEL_MEASURE ->{ //以下是独立的立体声校验使用的参数
                recordConfig.resultCsv = "result_L.csv";
                recordConfig.recordName = "record";
                recordConfig.recordDir = RoomCorrectionState.checkDirectory
            }
            else -> {}
        }
        Logger2.debug(TAG, "init record config:mMeasureType:" + this.measureType + " recordName:" + recordConfig.recordName + " recordDir:" + recordConfig.recordDir)

        // Hands the config to the singleton recorder; it has to run before the recorder is moved
        // to RECORDING in update.
        AudioRecordManager.getInstance().setRecordConfig(recordConfig)

        recordDurationMs = (recordConfig.durationMs ?: 6500L) + 3 * 1000
    }

    /**
     * If no PLAYING arrives within startDelayMs, onRecordStartTimeout stops playback and opens the
     * failed step. The task is cancelled when recording starts or in onDestroy.
     */
    fun scheduleStartTimeout(startDelayMs:Long){
        handler.postDelayed({
            onRecordStartTimeout(this)
        }, startDelayMs)
    }



    /**
     * Shows which microphone is used, only in STEREO channel mode and only with record permission,
     * based on the first listed input device.
     */
    fun updateMicrophoneHint() {
        if (RoomCorrectionState.channelMode != ChannelMode.STEREO) return
        if (XXPermissions.isGranted(requireContext(), *permissions)) {
            microphoneText?.visibility = View.VISIBLE
            microphoneText?.let {
                var mic: String? = null
                val deviceInfo = AudioInputDeviceManager.getInstance().getInputDevices()?.get(0)
                val iMicType = deviceInfo?.type ?: -1
                // The raw device type is compared with the enum ordinal, so the order of
                // AudioDeviceType must match these integer type codes.
                if (iMicType == AudioDeviceType.BUILTIN_MIC.ordinal) {
                    mic = "built-in microphone"
                } else {
                    val productName = deviceInfo?.productName?.toString()
                    // A product name equal to the phone model is shown as "External Microphone";
                    // any other name is shown as it is.
                    val deviceName = if (productName.equals(Build.MODEL)) {
                        "External Microphone"
                    } else {
                        deviceInfo?.productName?.toString()
                    }
                    mic = deviceName
                }
                val content = ResourceUtils.getString("NewDeviceList_Using_the____for_Acoustic_Measurement_")
                // The localized string has one placeholder, which is filled with the microphone
                // label; setTargetText then colours that label.
                val text = String.format(content, mic)
                ClickableSpanHelper().apply {
                    setText(text)
                    setTargetText(mic, ThemeColors.selectedTextColor)
                    setTextSize(WAApplication.instance.resources.getDimension(R.dimen.font_14))
                    setUnderline(false)
                    applySingleSpan(null)
                    it.text = getSpannable()
                }
                // A transparent highlight color removes the press highlight from the clickable span.
                it.highlightColor = Color.TRANSPARENT
                // Body text uses the title colour at 75% alpha so the coloured microphone label
                // stands out.
                it.setTextColor(ResourceUtils.withAlpha(0.75f, ThemeColors.titleTextColor))
            }
        }

    }

    fun updateTheme() {
        header?.setBackgroundColor(ThemeColors.headerBackgroundColor)
    }

    /**
     * Result of the check upload is only logged; it never changes the flow, because measureSecond
     * navigates without waiting for it.
     */
    private class UploadCheckCallback: ResultCallback<Any?> {
        override fun onSuccess(data: Any?) {
            val model = data as UploadResponse?
            Logger2.debug(TAG, "upload check success!")
        }

        override fun onFailure(e: Throwable?) {
            Logger2.debug(TAG, "upload check failed!")
        }
    }

    /**
     * Failure of the error upload is logged; a success does nothing.
     */
    private class UploadErrorCallback: ResultCallback<Any?> {
        override fun onSuccess(data: Any?) {
            val model = data as UploadResponse?
        }

        override fun onFailure(e: Throwable?) {
            Logger2.error(TAG, "failure:$e")
        }
    }

    /**
     * 上传失败的音频
     */
    private fun uploadFailedAudio() {
        // Sends the recording in ERROR mode so data from a failed detection is still stored; the
        // result only reaches UploadErrorCallback.
        Logger2.debug(TAG, "upload failed audio")
        DataController.getInstance().uploadFile(UrlMode.ERROR, LPGetS3KeyType.LPGetS3Key_Error.ordinal, UploadErrorCallback());
    }

    private fun measureFirst(){
        //wav文件返回的json字符串
        val wiimuSDK = WiimuNDK()
        // The native check returns a JSON string. It is kept as activeProfileId, written to
        // recordInfoDirectory, and parsed into DetectData.
        val cJson = wiimuSDK.checkVideoIsValid(
            AudioFileHelper.getFilePath(
                recordConfig.recordDir,
                recordConfig.recordName
            )
        )
        // measureSecond later writes this same JSON into checkDirectory, so a first pass must run
        // before a second one.
        RoomCorrectionState.activeProfileId = cJson
        val data = JsonUtils.instance.fromJson(cJson, DetectData::class.java) as DetectData?
        AudioFileHelper.writeToDirectory(RoomCorrectionState.recordInfoDirectory, cJson)
        val uuid = WAApplication.instance.selectedDevice?.devStatus?.uuid
        val waveDurTime = data?.wave_dur_time
        // With no wave_dur_time in the JSON the length check is skipped and only the detect code
        // decides.
        if(waveDurTime != null){
            Logger2.debug(TAG, "measureFirst wave_dur_time=$waveDurTime,time=${recordDurationMs/1000f - 2}")
            //录制的音频的长度和安卓记录的时长误差在2s认为是没问题的
            if(waveDurTime < recordDurationMs/1000f - 2){
                RoomCorrectionReporter. reportSucceeded(uuid, RCResultType.RECORD_LENGTH_ERROR);
                showFftFailedStep(FftType.OTHER_ERROR);
                return
            }
        }

        val code = data?.detect_number
        Logger2.debug(TAG, "measureFirst detect_number=$code")
        // LENGTH_ERROR and DB_LOW pass like SUCCEED; the code is sent to the analyzing step.
        if (code == FftType.LENGTH_ERROR.code || code == FftType.DB_LOW.code || code == FftType.SUCCEED.code) {
            when(measureType){
                // Analysis needs both sides, so LEFT_MEASURE goes to the right-channel step, while
                // STEREO_FIRST and RIGHT_MEASURE go to analyzing.
                MeasureType.STEREO_FIRST, MeasureType.RIGHT_MEASURE ->{
                    //只有左右都测量才能进行分析，否则提示再测量另外一边
                    showAnalyzingStep(code)
                }
                MeasureType.LEFT_MEASURE ->{
                    showMeasureRightStep()
                }
                else -> {}
            }

        } else {
            //FFT检测不成功
            RoomCorrectionReporter. reportResult(uuid, RCResultType.DETECT_WAV_ERROR, data, measureType)
            // A code outside DB_HIGH, SNR and OTHER_ERROR, including null, opens no failed step
            // but is still reported and uploaded.
            when (code) {
                FftType.DB_HIGH.code -> {
                    //过大
                    showFftFailedStep(FftType.DB_HIGH)
                }
                FftType.SNR.code -> {
                    //过小
                    showFftFailedStep(FftType.SNR)
                }
                FftType.OTHER_ERROR.code -> {
                    //错误
                    showFftFailedStep(FftType.OTHER_ERROR)
                }
            }
            //即使检测失败的数据也上传一下
            uploadFailedAudio()
        }
    }

    private fun measureSecond(){
        //第二次测量保存
        val wiimuSDK = WiimuNDK()
        AudioFileHelper.writeToDirectory(
            RoomCorrectionState.checkDirectory,
            RoomCorrectionState.activeProfileId
        )
        //实际存储校正信息的json文件名字
        val fileName = "output.json"
        // Paths are built by plain concatenation, so each directory string must already end with a
        // separator. resultCsv is result.csv for STEREO_SECOND and result_L.csv for
        // CHANNEL_MEASURE.
        val oldFilename = RoomCorrectionState.outputDirectory + recordConfig.resultCsv
        val sweepFileName =
            RoomCorrectionState.configDirectory + "room_correction_sweep-3" + ".wav"
        val newFileName = RoomCorrectionState.checkDirectory + recordConfig.recordName + recordConfig.format.extension
        val path = RoomCorrectionState.outputDirectory + fileName
        val isSuccss = AudioFileHelper.createDirectory(
            RoomCorrectionState.outputDirectory
        )
        // If the output folder can't be created the method returns with no upload and no
        // navigation, so the screen stays as it is.
        if (!isSuccss) {
            Logger2.debug("Log-Tag", "文件夹创建失败：" + RoomCorrectionState.outputDirectory)
            return
        }


        // Compares the earlier result CSV and the sweep file with the new recording and writes
        // output.json; ret is only logged, and the flow goes on whatever it is.
        val ret = wiimuSDK.measureTest(oldFilename, sweepFileName, newFileName, path)
        Logger2.debug(
            TAG,
            "measureSecond outputPath:$path,ret=$ret"
        )
        // The upload runs asynchronously, and the final step opens right after the call without
        // waiting for its callback.
        DataController.getInstance().uploadFile(
            UrlMode.CHECK,
            LPGetS3KeyType.LPGetS3Key_Check.ordinal,
            UploadCheckCallback()
        );
        //获取立体声测量结果
        showResultFinalStep();
    }


    private fun dispatchMeasure(){
        // Called from the recorder listener on finish. It stops device playback first, then sends
        // first-pass types to measureFirst and second-pass types to measureSecond.
        val currentDevice = device ?: return
        val serviceProvider = WAApplication.instance.getOrCreateServiceProvider(currentDevice)
        serviceProvider?.stopPlayback()
        when(measureType){
            MeasureType.STEREO_FIRST,MeasureType.LEFT_MEASURE, MeasureType.RIGHT_MEASURE ->{
                measureFirst()
            }
            MeasureType.STEREO_SECOND,MeasureType.CHANNEL_MEASURE ->{
                measureSecond()

            }
            else -> {}
        }
    }

    private fun showAnalyzingStep(code: Int?) {
        // Recorder callbacks can arrive after the fragment is detached, so navigation is skipped
        // when it is not added or has no activity.
        if (!isAdded || activity == null) return
        val fragment = FragRCStepAnalyzing()
        RoomCorrectionState.channelMode?.let {
            fragment.setChannelMode(it)
        }
        // A null code is not passed on, and the analyzing fragment keeps its own default.
        code?.let {
            fragment.setFftErrorCode(it)
        }
        FragmentNavigator.addFragmentWithAnim(
            activity,
            R.id.activity_container,
            fragment,
            false,
            false
        )
    }

    private fun showMeasureRightStep() {
        if (!isAdded || activity == null) return
        val fragment = FragRCStepMeasureRight()
        FragmentNavigator.addFragmentWithAnim(
            activity,
            R.id.activity_container,
            fragment,
            false,
            false
        )
    }

    /**
     * Public so the static start timeout can open it. It passes the channel mode and, when given,
     * the failure type.
     */
    fun showFailedStep(failedType:FailedType?) {
        if (!isAdded || activity == null) return
        val fragment = FragRCStepFailed()
        fragment.setChannelMode(RoomCorrectionState.channelMode)
        failedType?.let {
            fragment.setFailedType(it)
        }
        FragmentNavigator.addFragmentWithAnim(
            requireActivity(),
            R.id.activity_container,
            fragment,
            false,
            false
        )
    }

    /**
     * Same as showFailedStep, but it passes the FFT detection result instead of a FailedType.
     */
    private fun showFftFailedStep(fftType: FftType?) {
        if (!isAdded || activity == null) return
        val fragment = FragRCStepFailed()
        fragment.setChannelMode(RoomCorrectionState.channelMode)
        fftType?.let {
            fragment.setFftType(it)
        }
        FragmentNavigator.addFragmentWithAnim(
            requireActivity(),
            R.id.activity_container,
            fragment,
            false,
            false
        )
    }

    private fun showResultFinalStep() {
        if (!isAdded || activity == null) return
        val finalFragment = FragRCStepResultFinal()
        // Only STEREO_SECOND and CHANNEL_MEASURE set a result type; other types open the final
        // fragment with its default.
        when(measureType){
            MeasureType.STEREO_SECOND ->{
                //立体声第二次测量，调入立体声终值
                finalFragment.setResultType(ResultType.STEREO_FINAL)
            }
            MeasureType.CHANNEL_MEASURE ->{
                // 校验阶段的立体声结果,进入立体声校验结果终值
                finalFragment.setResultType(ResultType.CHANNEL_FINAL)
            }
            else -> {}
        }
        FragmentNavigator.addFragmentWithAnim(
            activity, R.id.activity_container, finalFragment, false, false
        )
    }

    companion object {
        private const val TAG = "RoomCorrection"
        /**
         * Does nothing once recording has started. Otherwise it stops playback, opens the
         * DeviceError failed step, and reports GET_STATUS_ERROR.
         */
        private fun onRecordStartTimeout(base: FragRCStepMeasureBase) {
            if (!base.recordStarted) {
                base.device?.let {
                    WAApplication.instance.getOrCreateServiceProvider(it)?.stopPlayback()
                }
                base.showFailedStep(FailedType.DeviceError)
                val uuid = WAApplication.instance.selectedDevice?.devStatus?.uuid
                RoomCorrectionReporter.reportSucceeded(uuid, RCResultType.GET_STATUS_ERROR)
            }
        }

        /**
         * Only moves the recorder to STOP; analysis waits for the listener's AUDIO_RECORD_FINISH.
         */
        private fun onRecordStop() {
            Logger2.debug(TAG, "Record stop!")
            AudioRecordManager.getInstance().changeRecordState(AudioRecordStatus.AUDIO_RECORD_STOP)

        }
    }
}
