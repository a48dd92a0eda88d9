/*
 * Runs the right-channel measurement step with the channel layout and a fixed
 * MeasureType.RIGHT_MEASURE. It follows the same onCreateView order as the other steps. Its back
 * button is hidden in initView and never given a listener, so only the start button responds. A
 * start click passes the debounce and permission checks, locks the start button, sets isReady,
 * plays the sweep from room_correction_r, marks the recorder as started and arms a 30-second
 * timeout. No recordings are deleted before this run.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galsaza.AudioPro.R
import com.galsaza.utils.ImageUtils
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioRecordManager
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioRecordStatus
import com.galsaza.view.pagesdevcenter.roomcorrection.base.FragRCStepMeasureBase
import com.galsaza.view.pagesdevcenter.roomcorrection.service.DataController
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState
import com.galsaza.view.pagesdevcenter.roomcorrection.type.MeasureType
import config.ThemeColors
import p9.ThreadUtils2
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import logging.Logger2
import v4.AppContext

class FragRCStepMeasureRight : FragRCStepMeasureBase() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated on the first call only. The later setup steps still run every
        // time.
        if (rootView == null) {
            rootView = inflater.inflate(
                R.layout.frag_room_correction_measure_channel,
                null
            )
        }
        initView()
        bindSlots()
        initUtils()
        // The type is fixed here, so the inherited measureType field has no effect on this step.
        configureRecord(MeasureType.RIGHT_MEASURE)
        return rootView
    }

    override fun initUtils() {
        super.initUtils()
        updateTheme()

        // The step bar uses the same settings as the left step. The whole chain is skipped when
        // stepBar is null.
        stepBar?.Builder()
            ?.setGrid(6, 4)
            ?.setStepSize(AppContext.resources.getDimensionPixelSize(R.dimen.width_34), AppContext.resources.getDimensionPixelSize(R.dimen.width_1))
            ?.setLabels(
                ResourceIds.getResourceId("devicemanage_roomcorrection_current"),
                ResourceIds.getResourceId("devicemanage_roomcorrection_passed"),
                ResourceIds.getResourceId("devicemanage_roomcorrection_normal")
            )
            ?.setPadding(AppContext.resources.getDimensionPixelSize(R.dimen.width_16), AppContext.resources.getDimensionPixelSize(R.dimen.width_10))
            ?.setMargins(AppContext.resources.getDimensionPixelSize(R.dimen.width_6), AppContext.resources.getDimensionPixelSize(R.dimen.width_9))
            ?.setColors(
                AppContext.resources.getColor(R.color.color_01B28E, null),
                AppContext.resources.getColor(R.color.color_5501B28E, null)
            )
            ?.build()?.init()

        checkText?.text = ResourceUtils.getString("NewDeviceList_Acoustic_Measurement")
        tipText?.text = ResourceUtils.getString("NewDeviceList_Keep_your_Apple_device_raised__n_nA_sweeping_sound_will_be_played_shortly__The_calibration_process_w")
        nextButton?.text = ResourceUtils.getString("NewDeviceList_Start_Right_Channel_Tuning")
        val drawable = ResourceUtils.getTintedDrawable(
            "devicemanage_roomcorrection_next",
            ThemeColors.progressColor,
            "devicemanage_roomcorrection_next",
            ThemeColors.seekBarColor
        )
        nextButton?.background = drawable
        playingImage?.setImageResource(ResourceIds.getResourceId("devicemanage_roomcorrection_measure"))
    }

    override fun initView() {
        super.initView()
        // initView runs before initUtils in onCreateView, and initUtils never touches backButton,
        // so it stays hidden.
        backButton?.visibility = View.INVISIBLE
    }

    override fun bindSlots() {
        super.bindSlots()
        // The result is discarded here. onRecordClick checks again before recording.
        hasRecordPermission()

        nextButton?.setOnClickListener { onRecordClick(it) }
    }

    private fun onRecordClick(v: View) {
        // A tap within 1000 ms of the previous one is dropped.
        if (ThreadUtils2.isFastClick(1000L)) return
        val b = hasRecordPermission()
        if (!b) {
            return
        }
        Logger2.info("RoomCorrection", "measure right step click button to record!")
        // Disabling the button first keeps further taps from queuing a second sweep.
        nextButton?.isEnabled = false
        isReady = true
        nextButton?.text = ResourceUtils.getString("NewDeviceList_Tuning_Right_Channel")
        val r = ResourceIds.getResourceId("devicemanage_roomcorrection_measure")
        ImageUtils.load(
            r,
            r,
            r,
            playingImage
        )
        // The sweep path comes from room_correction_r. A missing config or block passes null to
        // playQueue.
        DataController.getInstance().playQueue(RoomCorrectionState.cloudConfigResult?.room_correction_r?.sweep_file, "Room Correction Audio Right")
        AudioRecordManager.getInstance().status = AudioRecordStatus.AUDIO_RECORD_START
        // The timeout is 30000 ms, which is 30 seconds.
        scheduleStartTimeout(30000L)
    }
}
