/*
 * Runs the stereo acoustic measurement step of room correction. When the view is created it first
 * asks the device to turn EQ off. It then wires the views, texts and step bar, and configures
 * recording as MeasureType.STEREO_FIRST. Pressing next clears old recordings and locks the screen
 * into an ongoing state. It then queues the sweep file from RoomCorrectionState's cloud config for
 * playback, sets the shared AudioRecordManager status to start and arms a start timeout. If EQ-off
 * keeps failing after the retry budget is spent, the fragment switches to the device-error failure
 * step.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.net.retry.ResponseCallback
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.utils.ImageUtils
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioFileHelper
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioRecordManager
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioRecordStatus
import com.galsaza.view.pagesdevcenter.roomcorrection.base.FragRCStepMeasureBase
import com.galsaza.view.pagesdevcenter.roomcorrection.service.DataController
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionReporter
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState
import com.galsaza.view.pagesdevcenter.roomcorrection.type.FailedType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.MeasureType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.RCResultType
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import v4.AppContext
import logging.Logger2
import p9.ThreadUtils2
import config.ThemeColors
import java.io.File

class FragRCStepMeasureStereo : FragRCStepMeasureBase() {
    /**
     * Retry budget shared by every sendEqOff call on this fragment instance; attemptCount only
     * ever grows.
     */
    private val maxAttempts = 3
    private var attemptCount = 0

    private fun hasAttemptsLeft(): Boolean {
        return attemptCount < maxAttempts
    }

    // Turns the device EQ off, retrying on error until maxAttempts is reached
    private fun sendEqOff() {
        // The attempt is counted before the request, so hasAttemptsLeft sees it. For example,
        // sends 1, 2 and 3 leave attemptCount at 1, 2 and 3, and after a third error 3 < 3 is
        // false, so no fourth request is sent.
        attemptCount++
        val device = device
        DeviceSettingAction.eqOff(device, object : ResponseCallback() {
            override fun onSuccess(result: Any?) {
                super.onSuccess(result)
            }

            override fun onError(e: Exception?) {
                super.onError(e)
                if (hasAttemptsLeft()) {
                    sendEqOff()
                } else {
                    // Out of attempts: show the device-error failure page and report
                    // CLOSE_EQ_ERROR with the selected device's uuid, which is null if no device
                    // or status is selected.
                    showFailedStep(FailedType.DeviceError)
                    val selectedDevice = WAApplication.instance.selectedDevice
                    val devId = selectedDevice?.devStatus?.uuid
                    RoomCorrectionReporter.reportSucceeded(devId, RCResultType.CLOSE_EQ_ERROR)
                }
            }
        })
    }

    override fun bindSlots() {
        super.bindSlots()
        hasRecordPermission()

        backButton?.setOnClickListener {
            FragmentNavigator.popTopFragment(activity)
        }

        nextButton?.setOnClickListener {
            // Presses that ThreadUtils2.isFastClick reports inside its 1000 ms window are dropped,
            // so a double tap cannot start two sweeps.
            if (ThreadUtils2.isFastClick(1000L)) {
                return@setOnClickListener
            }
            // A false permission result stops the measurement before anything is cleared or
            // played.
            if (!hasRecordPermission()) {
                return@setOnClickListener
            }
            // Empties the recording directory, when one is configured, so files from an earlier
            // attempt are not mixed into this measurement.
            recordConfig.recordDir?.let { dir ->
                AudioFileHelper.clearDirectory(File(dir))
            }
            Logger2.log("RoomCorrection", "measure stereo step click button to record!")
            // Locks the screen for the run: next is disabled and shows the ongoing text, back is
            // hidden, and isReady records that recording was requested.
            nextButton?.isEnabled = false
            isReady = true
            nextButton?.text = ResourceUtils.getString("NewDeviceList_Tuning_Ongoing")
            backButton?.visibility = View.INVISIBLE
            val measureId = ResourceIds.getDrawableId("devicemanage_roomcorrection_measure")
            ImageUtils.setImageResources(
                measureId,
                measureId,
                measureId,
                playingImage,
            )
            // Playback of the sweep and the record-start status are set back to back; the sweep
            // file comes from the cloud config and is null if that config or its room_correction
            // part is absent.
            DataController.getInstance().playQueue(RoomCorrectionState.cloudConfigResult?.room_correction?.sweep_file, "Room Correction Audio")
            AudioRecordManager.getInstance().status = AudioRecordStatus.AUDIO_RECORD_START
            // 30000 ms, that is 30 seconds, handed to the base class start timeout.
            scheduleStartTimeout(30000L)
        }
    }

    override fun initUtils() {
        super.initUtils()
        updateTheme()
        stepBar?.Builder()
            ?.setStepCount(6, 4)
            ?.setLineSize(
                AppContext.resources.getDimensionPixelSize(R.dimen.width_34),
                AppContext.resources.getDimensionPixelSize(R.dimen.width_1)
            )
            ?.setStepDrawables(
                ResourceIds.getDrawableId("devicemanage_roomcorrection_current"),
                ResourceIds.getDrawableId("devicemanage_roomcorrection_passed"),
                ResourceIds.getDrawableId("devicemanage_roomcorrection_normal")
            )
            ?.setIconSize(
                AppContext.resources.getDimensionPixelSize(R.dimen.width_16),
                AppContext.resources.getDimensionPixelSize(R.dimen.width_10)
            )
            ?.setSpacing(
                AppContext.resources.getDimensionPixelSize(R.dimen.width_6),
                AppContext.resources.getDimensionPixelSize(R.dimen.width_9)
            )
            ?.setLineColors(
                AppContext.resources.getColor(R.color.color_01B28E, null),
                AppContext.resources.getColor(R.color.color_5501B28E, null)
            )?.build()?.init()
        checkText?.text = ResourceUtils.getString("NewDeviceList_Acoustic_Measurement")
        tipText?.text =
            ResourceUtils.getString("NewDeviceList_Keep_your_Apple_device_raised__n_nA_sweeping_sound_will_be_played_shortly__The_calibration_process_w")
        nextButton?.text = ResourceUtils.getString("NewDeviceList_Start_Tuning")
        val bg = ResourceUtils.getTintedStateDrawable(
            "devicemanage_roomcorrection_next",
            ThemeColors.progressColor,
            "devicemanage_roomcorrection_next",
            ThemeColors.seekBarColor
        )
        nextButton?.background = bg
        playingImage?.setImageResource(ResourceIds.getDrawableId("devicemanage_roomcorrection_measure"))
        // Only a fragment with stepIndex 0 keeps its back button; FragRCStepResultFinal opens this
        // screen with stepIndex -1, so a retried run shows no back button.
        if (stepIndex != 0) {
            backButton?.visibility = View.INVISIBLE
        }
        updateMicrophoneHint()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated only once per fragment instance and reused when the view is
        // created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_room_correction_measure, null)
        }
        // EQ-off is requested before any view setup. initView must precede bindSlots and
        // initUtils, which use the views it finds, and recording is configured last.
        sendEqOff()
        initView()
        bindSlots()
        initUtils()
        configureRecord(MeasureType.STEREO_FIRST)
        return rootView
    }
}
