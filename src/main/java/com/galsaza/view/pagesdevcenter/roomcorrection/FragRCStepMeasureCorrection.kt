/*
 * Drives the evaluation step of room correction, where a sweep is played and recorded to judge the
 * corrected settings. onCreateView inflates the layout once and keeps it in rootView. On every
 * call it then runs initView, bindSlots and initUtils in that order, and finally configureRecord
 * with the current measureType. initUtils fills in the step bar, texts and button look, and
 * bindSlots wires the back and start buttons. A start click clears old recordings, locks the UI,
 * queues the sweep file from the cloud config for playback, marks the recorder as started and arms
 * a 30-second timeout.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galsaza.AudioPro.R
import com.galsaza.utils.ImageUtils
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioFileHelper
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioRecordManager
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioRecordStatus
import com.galsaza.view.pagesdevcenter.roomcorrection.base.FragRCStepMeasureBase
import com.galsaza.view.pagesdevcenter.roomcorrection.service.DataController
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState
import com.galsaza.view.pagesdevcenter.roomcorrection.type.MeasureType
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import p9.ThreadUtils2
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import logging.Logger2
import v4.AppContext
import java.io.File

class FragRCStepMeasureCorrection : FragRCStepMeasureBase() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated only on the first call. Later calls reuse it but still rerun the
        // setup below, so texts and listeners are applied again each time.
        if (rootView == null) {
            // Inflating with a null parent means the root's layout parameters are not resolved
            // against container.
            rootView = inflater.inflate(
                R.layout.frag_room_correction_measure,
                null
            )
        }
        initView()
        bindSlots()
        initUtils()
        // measureType is read at this moment, so applyMeasureType must run before the view is
        // created for a new type to reach configureRecord.
        configureRecord(measureType)
        return rootView
    }

    override fun initUtils() {
        super.initUtils()
        updateTheme()

        // Each builder call is chained with ?., so a null stepBar skips the whole setup. This step
        // passes 6, 6 to setGrid, while the channel steps pass 6, 4.
        stepBar?.Builder()
            ?.setGrid(6, 6)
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

        checkText?.text = ResourceUtils.getString("NewDeviceList_Correction_Evaluation")
        tipText?.text = ResourceUtils.getString("NewDeviceList_Evaluate_the_improved_room_correction_settings_by_playing_a_sweeping_sound__which_will_take_about_10")
        nextButton?.text = ResourceUtils.getString("NewDeviceList_Start_Evaluation")
        val drawable = ResourceUtils.getTintedDrawable(
            "devicemanage_roomcorrection_next",
            ThemeColors.progressColor,
            "devicemanage_roomcorrection_next",
            ThemeColors.seekBarColor
        )
        nextButton?.background = drawable
        playingImage?.setImageResource(ResourceIds.getResourceId("devicemanage_roomcorrection_measure"))
        // The back button stays visible only when stepIndex is 0.
        if (stepIndex != 0) backButton?.visibility = View.INVISIBLE;

        updateMicrophoneHint()
    }

    override fun bindSlots() {
        super.bindSlots()
        // The boolean result is dropped here. onRecordClick asks again and returns early if it is
        // false.
        hasRecordPermission()

        backButton?.setOnClickListener { onBackClick(it) }

        nextButton?.setOnClickListener { onRecordClick(it) }
    }

    fun applyMeasureType(measureType: MeasureType) {
        this.measureType = measureType
    }

    private fun onBackClick(v: View) {
        FragmentNavigator.popTopFragment(activity)
    }

    private fun onRecordClick(v: View) {
        // A click within 1000 ms of the previous one is ignored, and the permission check must
        // pass before any state changes.
        if (ThreadUtils2.isFastClick(1000L)) return
        val b = hasRecordPermission()
        if (!b) {
            return
        }
        // Clear recordings left over from a previous measurement
        val recordDir = recordConfig.recordDir
        // A null recordDir skips the cleanup rather than failing.
        if (recordDir != null) {
            AudioFileHelper.deleteFiles(File(recordDir))
        }
        Logger2.info("RoomCorrection", "measure step click button to record!")
        // The button is disabled and isReady is set before playback is queued, so later taps on it
        // are not delivered during this run.
        nextButton?.isEnabled = false
        isReady = true
        nextButton?.text = ResourceUtils.getString("NewDeviceList_Evaluating___")
        backButton?.visibility = View.INVISIBLE
        val r = ResourceIds.getResourceId("devicemanage_roomcorrection_measure")
        ImageUtils.load(
            r,
            r,
            r,
            playingImage
        )
        // The ?. chain yields null when the cloud config or its room_correction block is absent,
        // and that null is passed to playQueue as is.
        DataController.getInstance().playQueue(RoomCorrectionState.cloudConfigResult?.room_correction?.sweep_file, "Room Correction Audio")
        AudioRecordManager.getInstance().status = AudioRecordStatus.AUDIO_RECORD_START
        // The timeout is 30000 ms, which is 30 seconds.
        scheduleStartTimeout(30000L)
    }
}
