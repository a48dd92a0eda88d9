/*
 * Runs the analyzing step of room correction. On creation it uploads the recording, polls the
 * cloud for the task's result, downloads and unzips the output, and reads the PEQ JSON. It then
 * sends that JSON to the selected device and opens either an overview or a failure fragment. Polls
 * are posted to a main-thread Handler and share the failedNo and retryDelay state with
 * retryGetResult. setFftErrorCode has to be called before the view is built for its warning to
 * show, and setChannelMode before the download finishes.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import app.setup.ViewAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.lingala.zip4j.ZipFile
import callback.RequestCallback
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.utils.CircularProgressBar.developer.SimpleProgressBar
import com.galsaza.utils.JsonUtils
import com.galsaza.utils.cloudRequest.model.CloudRCResult
import com.galsaza.utils.cloudRequest.rxhttp.ApiRequest
import com.galsaza.utils.cloudRequest.upload.model.UploadResponse
import com.galsaza.utils.cloudRequest.upload.model.UrlMode
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioFileHelper
import com.galsaza.view.pagesdevcenter.roomcorrection.service.DataController
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionReporter
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState
import com.galsaza.view.pagesdevcenter.roomcorrection.type.ChannelMode
import com.galsaza.view.pagesdevcenter.roomcorrection.type.FailedType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.FftType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.LPGetS3KeyType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.RCResultType
import com.galsaza.view.pagesdevcenter.roomcorrection.view.StepBar
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import java.io.File
import logging.Logger2
import net.lingala.zip4j.exception.ZipException
import app.net.retry.ResponseCallback
import org.json.JSONObject
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import v4.AppContext

class FragRCStepAnalyzing : FragDevCenterBase(), ViewAdapter {
    private var stepBar: StepBar? = null
    private var titleText: TextView? = null
    private var tipText: TextView? = null
    private var progressBar: SimpleProgressBar? = null
    /**
     * Counts failed polls. Polls wait 10000, 15000 and then 20000 ms; after the third failure
     * failedNo is 3, and getResult gives up without posting a fourth poll.
     */
    private var failedNo: Int = 0
    /**
     * Only the FftType.DB_LOW and FftType.LENGTH_ERROR codes change typeText in initUtils; any
     * other value leaves it as the layout defines it.
     */
    private var fftErrorCode: Int = 0
    private var typeText: TextView? = null
    /**
     * Polls are posted here so they run on the main thread; onDestroy clears every pending
     * callback so a queued poll cannot fire after destruction.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Delay in milliseconds before the next poll. retryGetResult raises it to 15000 and then
     * 20000.
     */
    private var retryDelay: Long = 10000
    private var channelMode: ChannelMode = ChannelMode.STEREO
    /**
     * Holds only the latest poll subscription, because each fetchResult call overwrites it;
     * onDestroy disposes that one.
     */
    private var pollDisposable: Disposable? = null
    override fun initUtils() {
        super.initUtils()
        // Every call in the chain is null-safe, so if initView did not find the step bar the whole
        // setup is skipped silently.
        stepBar?.Builder()?.setSteps(6, 5)
            ?.setLineSize(AppContext.resources.getDimensionPixelSize(R.dimen.width_34),
                AppContext.resources.getDimensionPixelSize(R.dimen.width_1))
            ?.setStepDrawables(ResourceIds.byName("devicemanage_roomcorrection_current"),
                ResourceIds.byName("devicemanage_roomcorrection_passed"),
                ResourceIds.byName("devicemanage_roomcorrection_normal"))
            ?.setIconSize(AppContext.resources.getDimensionPixelSize(R.dimen.width_16),
                AppContext.resources.getDimensionPixelSize(R.dimen.width_10))
            ?.setSpacing(AppContext.resources.getDimensionPixelSize(R.dimen.width_6),
                AppContext.resources.getDimensionPixelSize(R.dimen.width_9))
            ?.setLineColors(AppContext.resources.getColor(R.color.color_01B28E, null),
                AppContext.resources.getColor(R.color.color_5501B28E, null))
            ?.build()?.init()
        titleText?.text = ResourceUtils.getString("NewDeviceList_Analyzing___")
        tipText?.setTextColor(ResourceUtils.getAlphaColor(0.75f, ThemeColors.titleTextColor))
        tipText?.text = ResourceUtils.getString("NewDeviceList_Hang_tight_for_a_moment_we_re_now_analyzing_the_audio_characteristics_of_your_room__This_process_tak")
        typeText?.setTextColor(ResourceUtils.getAlphaColor(0.75f, ThemeColors.titleTextColor))
        typeText?.background = ResourceUtils.getDrawable("room_correction_tip_bg")
        // Shows at most one warning about the recording's quality; each branch makes typeText
        // visible only when its code matches.
        if (fftErrorCode == FftType.DB_LOW.code) {
            val typeContent = ResourceUtils.getString("NewDeviceList_The_recorded_sound_volume_is_too_low__which_may_impact_the_accuracy_of_the_room_correction_results_")
            typeText?.visibility = View.VISIBLE
            typeText?.text = typeContent
        } else if (fftErrorCode == FftType.LENGTH_ERROR.code) {
            val typeContent = ResourceUtils.getString("NewDeviceList_The_recorded_sound_quality_is_not_optimal_and_lacks_certain_frequencies_")
            typeText?.visibility = View.VISIBLE
            typeText?.text = typeContent
        }
    }

    override fun initView() {
        super.initView()
        // These lookups return null while rootView is unset; later uses go through safe calls and
        // do nothing in that case.
        stepBar = rootView?.findViewById(R.id.v_stepbar)
        titleText = rootView?.findViewById(R.id.tv_analyzing)
        tipText = rootView?.findViewById(R.id.tv_tip)
        progressBar = rootView?.findViewById(R.id.anim_load)
        typeText = rootView?.findViewById(R.id.tv_type)
    }

    override fun getAdaptRootView(): View? {
        // Gives the ViewAdapter the content container rather than the whole root view.
        return getRootView()?.findViewById(R.id.contentContainer)
    }

    override fun bindSlots() {
        super.bindSlots()
        progressBar?.visibility = View.VISIBLE
        // The animation runs until downloadResult succeeds; on failure paths this fragment leaves
        // it running and a failure fragment is added instead.
        progressBar?.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The upload starts in onCreate, before any view exists, so its callbacks can arrive while
        // views are still null or after the fragment is detached.
        uploadWav()
    }

    override fun onDestroy() {
        // Pending polls are removed before the subscription is disposed, so no new request starts
        // during teardown.
        mainHandler.removeCallbacksAndMessages(null)
        pollDisposable?.dispose()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // An existing root view is reused when the view is re-created, but initView, bindSlots and
        // initUtils run every time in that order, since the last two use the views found by
        // initView.
        if (rootView == null) {
            setRootView(inflater.inflate(R.layout.frag_room_correction_analyzing, null))
        }

        initView()
        bindSlots()
        initUtils()
        return getRootView()
    }

    fun setChannelMode(channelMode: ChannelMode) {
        this.channelMode = channelMode
    }

    fun setFftErrorCode(fftErrorCode: Int) {
        this.fftErrorCode = fftErrorCode
    }

    private fun uploadWav() {
        Logger2.debug("RoomCorrection", "start upload NORMAL! ")
        DataController.getInstance().uploadFile(UrlMode.NORMAL, LPGetS3KeyType.LPGetS3Key_Default.ordinal, object :
            RequestCallback<Any?> {
            override fun onSuccess(response: Any?) {
                // A null response is shown as a cloud error but, unlike onFailure, is not
                // reported.
                if (response == null) {
                    showFailedStep(FailedType.CloudError)
                    return
                }
                // The cast assumes the upload returns an UploadResponse. The task id is kept in
                // RoomCorrectionState.selectedFilePath and starts the first delayed poll.
                val taskId = (response as UploadResponse).s3Key.result.taskId
                RoomCorrectionState.selectedFilePath = taskId
                getResult(taskId)
            }

            override fun onFailure(throwable: Throwable?) {
                Logger2.error("RoomCorrection", "failure:${throwable.toString()}")
                val devId =
                    WAApplication.instance.selectedDevice?.devStatus?.uuid
                RoomCorrectionReporter.reportSucceeded(devId, RCResultType.UPLOAD_WAV_ERROR, throwable?.message)
                showFailedStep(FailedType.CloudError)
            }
        })
    }

    fun getResult(taskId: String) {
        Logger2.debug("RoomCorrection", "getResult taskId:$taskId start! failedNo:$failedNo")
        // Checked before posting, so a call made after the third failed poll shows the failure and
        // reports GET_PARSED_ERROR instead of polling again.
        if (failedNo > 2) {
            Logger2.debug("RoomCorrection", "failedNo > 2")
            showFailedStep(FailedType.CloudError)
            val devId =
                WAApplication.instance.selectedDevice?.devStatus?.uuid
            RoomCorrectionReporter.reportSucceeded(devId, RCResultType.GET_PARSED_ERROR)
            return
        }
        // Every poll, the first one included, waits retryDelay before running.
        mainHandler.postDelayed({
            fetchResult(taskId, this)
        }, retryDelay)
        Logger2.debug("RoomCorrection", "getResult taskId:$taskId end!")
    }

    private fun fetchResult(taskId: String, frag: FragRCStepAnalyzing) {
        val observableRcResult = ApiRequest.getRcResult(taskId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // The request runs on the io scheduler and results arrive on the main thread. A result
        // that is not ready yet and a request error both lead to retryGetResult.
        pollDisposable = observableRcResult.subscribe({
            val cloudRCResult = JsonUtils.instance.fromJson(it, CloudRCResult::class.java) as CloudRCResult?
            val outputUrl = cloudRCResult?.result?.outputUrl
            val outFileKey = cloudRCResult?.result?.outputFileKey
            Logger2.debug("RoomCorrection", "outputFileKey:$outFileKey")
            // An empty or missing output key means the cloud has not finished, so the poll is
            // counted as failed and retried.
            if (outFileKey == "" || outFileKey == null) {
                frag.retryGetResult(taskId)
            } else {
                // AudioFileHelper.clearFile is called on the output directory before the new
                // archive is downloaded into it.
                RoomCorrectionState.outputDirectory?.let {
                    AudioFileHelper.clearFile(File(it))
                }
                // Joins the URL and key with the platform separator; for example, outputUrl "a"
                // and key "b.zip" give "a/b.zip" on Android. The joined name is also kept in
                // RoomCorrectionState.calibrationName.
                val outputName = "$outputUrl${File.separator}$outFileKey"
                RoomCorrectionState.calibrationName = outputName
                frag.downloadResult(outputName)
            }
        }, {
            frag.retryGetResult(taskId)
        })
    }

    // Each failed poll waits a little longer before the next one
    private fun retryGetResult(taskId: String) {
        failedNo++
        when (failedNo) {
            1 -> {
                retryDelay = 15000
            }

            2 -> {
                retryDelay = 20000
            }
        }
        getResult(taskId)
    }

    private fun downloadResult(outputName: String) {
        Logger2.debug("RoomCorrection", "start downloadResult:$outputName")
        // Built by plain concatenation, so outputDirectory must end with a separator; the peq
        // paths in sendEqSettings rely on the same rule.
        val out = "${RoomCorrectionState.outputDirectory}output.zip"
        DataController.getInstance().downloadFile(outputName, out, object : DataController.ResultCallback {
            override fun onSuccess(value: String?) {
                // The progress bar is hidden as soon as the download succeeds, before extraction,
                // which may still fail.
                progressBar?.visibility = View.GONE
                progressBar?.stop()
                Logger2.debug("RoomCorrection", value)
                try {
                    val zipFile = ZipFile(File(out))
                    // Extracts into the archive's own parent directory, which is the output
                    // directory where sendEqSettings looks for the peq files.
                    zipFile.extractAll(zipFile.file.parent?.let { File(it).absolutePath })
                    sendEqSettings()
                } catch (e: ZipException) {
                    Logger2.debug("RoomCorrection", "extractAll ZipException")
                    showFailedStep(FailedType.OtherError)
                    val devId =
                        WAApplication.instance.selectedDevice?.devStatus?.uuid
                    RoomCorrectionReporter.reportSucceeded(devId, RCResultType.EXTRACT_PARSED_ERROR)
                }
            }

            // A failed download is shown as a cloud error and reported as DOWNLOAD_PARSED_ERROR.
            override fun onError(error: String?) {
                Logger2.debug("RoomCorrection", "getDownloadResult onFailed:$error")
                showFailedStep(FailedType.CloudError)
                val devId =
                    WAApplication.instance.selectedDevice?.devStatus?.uuid
                RoomCorrectionReporter.reportSucceeded(devId, RCResultType.DOWNLOAD_PARSED_ERROR)
            }
        })
    }

    private fun sendEqSettings() {
        // Stereo sends the contents of peq.json unchanged; per-channel mode needs both peq_L.json
        // and peq_R.json and merges them into one payload.
        when (channelMode) {
            ChannelMode.STEREO -> {
                val jsonPath = "${RoomCorrectionState.outputDirectory}peq.json"
                // If the expected file is absent, the failed step is shown and reported.
                if (!AudioFileHelper.fileExists(jsonPath)) {
                    showMissingPeq()
                    return
                }
                uploadPeqStereo(jsonPath)
            }

            ChannelMode.PER_CHANNEL -> {
                // L
                val jsonLPath = "${RoomCorrectionState.outputDirectory}peq_L.json"
                if (!AudioFileHelper.fileExists(jsonLPath)) {
                    showMissingPeq()
                    return
                }
                // R
                val jsonRPath = "${RoomCorrectionState.outputDirectory}peq_R.json"
                if (!AudioFileHelper.fileExists(jsonRPath)) {
                    showMissingPeq()
                    return
                }
                // Both files are checked before either one is read, so a missing right file stops
                // the step before the left file is parsed.
                val jsonLContent = File(jsonLPath).readText()
                val jsonRContent = File(jsonRPath).readText()
                val jsonLObj: JSONObject = JSONObject(jsonLContent)
                // pluginURI is taken only from the left file. opt returns null for a missing key,
                // and org.json's put with a null value stores nothing, so a missing key is simply
                // left out of the payload.
                val pluginURI = jsonLObj.opt("pluginURI")
                val EQBandL = jsonLObj.opt("EQBand")
                val EQBandR = JSONObject(jsonRContent).opt("EQBand")
                // The result has the shape {"pluginURI":..., "EQBandL":..., "EQBandR":...}, built
                // from the two per-channel files.
                val sendData = JSONObject()
                sendData.put("pluginURI", pluginURI)
                sendData.put("EQBandL", EQBandL)
                sendData.put("EQBandR", EQBandR)
                uploadPeqChannels(sendData.toString())
            }
        }
    }

    private fun showMissingPeq() {
        // A missing PEQ file is handled like a failed extraction: the failure is shown as
        // OtherError and reported as EXTRACT_PARSED_ERROR.
        showFailedStep(FailedType.OtherError)
        val devId = WAApplication.instance.selectedDevice?.devStatus?.uuid
        RoomCorrectionReporter.reportSucceeded(devId, RCResultType.EXTRACT_PARSED_ERROR)
    }

    // Stereo
    private fun uploadPeqStereo(jsonPath: String) {
        val jsonContent = File(jsonPath).readText()
        // Both modes call setRoomCorrectionLr on the selected device; the only difference between
        // them is the JSON string passed in.
        DeviceSettingAction.setRoomCorrectionLr(
            WAApplication.instance.selectedDevice, jsonContent,
            object : ResponseCallback() {
                override fun onFailure(e: Exception?) {
                    // Runs the base handling first, then reports SEND_DEVICE_ERROR and shows the
                    // failure as a device error.
                    super.onFailure(e)
                    val devId = WAApplication.instance.selectedDevice?.devStatus?.uuid
                    RoomCorrectionReporter.reportSucceeded(devId, RCResultType.SEND_DEVICE_ERROR)
                    showFailedStep(FailedType.DeviceError)
                }

                override fun onSuccess(result: Any?) {
                    super.onSuccess(result)
                    // The overview is shown only once the device has accepted the settings.
                    showOverview()
                }
            })
    }

    // Left and right channels
    private fun uploadPeqChannels(data: String) {
        DeviceSettingAction.setRoomCorrectionLr(WAApplication.instance.selectedDevice, data,
            object : ResponseCallback() {
                override fun onFailure(e: Exception?) {
                    // Same failure handling as the stereo upload: the base handling runs first,
                    // then SEND_DEVICE_ERROR is reported and a device error is shown.
                    super.onFailure(e)
                    val devId = WAApplication.instance.selectedDevice?.devStatus?.uuid
                    RoomCorrectionReporter.reportSucceeded(devId, RCResultType.SEND_DEVICE_ERROR)
                    showFailedStep(FailedType.DeviceError)
                }

                override fun onSuccess(result: Any?) {
                    super.onSuccess(result)
                    showOverview()
                }
            })
    }

    private fun showOverview() {
        // Results can arrive after the fragment is detached; in that case navigation is skipped.
        if (!isAdded) return
        activity?.let {
            // The overview fragment has to match the mode that chose the payload in
            // sendEqSettings, so both branches switch on the same channelMode.
            when (channelMode) {
                ChannelMode.STEREO -> {
                    FragmentNavigator.addFragmentWithAnim(it, R.id.activity_container,
                        FragRCStepStereoOverview(), false, false)
                }

                ChannelMode.PER_CHANNEL -> {
                    FragmentNavigator.addFragmentWithAnim(it, R.id.activity_container,
                        FragRCStepChannelOverview(), false, false)
                }
            }

        }
    }

    private fun showFailedStep(failedType: FailedType) {
        // Guarded like showOverview, so a late cloud or device callback does not navigate from a
        // detached fragment.
        if (!isAdded) return
        activity?.let {
            // The failure fragment gets the channel mode and the failure type before it is added.
            val frag = FragRCStepFailed()
            frag.setChannelMode(channelMode)
            frag.setFailedType(failedType)
            FragmentNavigator.addFragmentWithAnim(it, R.id.activity_container,
                frag, false, false)
        }
    }
}
