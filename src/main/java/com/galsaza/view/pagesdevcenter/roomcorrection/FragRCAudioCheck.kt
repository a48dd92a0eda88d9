/*
 * Runs the audio check step of room correction: the user plays a test signal on the selected
 * device, then confirms they heard it or plays it again before moving on to a measurement screen.
 * Tapping play starts playback through DataController and arms a 10-second timeout. Play-status
 * messages arrive through the AlarmContextManager observer, registered only between onResume and
 * onPause, and update playStatus and playRequested. The timeout firing before any PLAYING status,
 * or a STOPPED status after PLAYING, stops playback and swaps the play button for the yes/no tip
 * panel. Confirming picks a measure type, records the channel mode in RoomCorrectionState and
 * opens the matching measure fragment.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.galsaza.AudioPro.R
import com.galsaza.AudioPro.R.id as ViewIds
import alarm.AlarmContextManager
import events.PlayStatusMessage
import v4.AppContext
import com.galsaza.app.WAApplication
import com.galsaza.model.albuminfo.MessageAlbumType
import com.galsaza.utils.ClickableSpanHelper
import com.galsaza.utils.ImageUtils
import p9.ThreadUtils2
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesdevcenter.roomcorrection.model.RCTypeItem
import com.galsaza.view.pagesdevcenter.roomcorrection.service.DataController
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState
import com.galsaza.view.pagesdevcenter.roomcorrection.type.ChannelMode
import com.galsaza.view.pagesdevcenter.roomcorrection.type.MeasureType
import com.galsaza.view.pagesdevcenter.roomcorrection.view.RCTypeDialog
import com.galsaza.view.pagesdevcenter.roomcorrection.view.StepBar
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import app.device.DeviceHelper
import app.equalizer.EqUtils
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import config.ThemeColors
import logging.Logger2

import java.util.Observable
import java.util.Observer

/**
 * Audio playback check screen for room correction.
 * Plays natural audio signal and listens for playback status changes.
 */
class FragRCAudioCheck : FragDevCenterBase(), Observer, ViewAdapter {

    private var headerView: View? = null
    private var stepBar: StepBar? = null
    private var backButton: Button? = null
    private var checkTextView: TextView? = null
    private var tipTextView: TextView? = null
    private var playImageView: ImageView? = null
    private var playButton: Button? = null
    private var checkLayout: LinearLayout? = null
    private var confirmButton: Button? = null
    private var optionTextView: TextView? = null

    /**
     * Bound to the main looper so the timeout and the tip update run on the UI thread; all its
     * callbacks are dropped in stopPlayback and onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Last dlnaPlayStatus read from the selected device; it starts null, so the first status
     * reported is always treated as a change.
     */
    private var playStatus: String? = null
    /**
     * Set true once a PLAYING status is seen; checkPlayStopped and the STOPPED branch of update
     * use it to tell a signal that never started from one that finished. Only onPlayAgainClicked
     * sets it back to false.
     */
    private var playRequested: Boolean? = false

    /**
     * Options shown in RCTypeDialog; their order must match the positions MeasureTypeListener
     * maps, with index 0 for stereo and index 1 for individual channel.
     */
    private val measureTypes = ArrayList<RCTypeItem>(2)

    override fun bindSlots() {
        super.bindSlots()
        backButton?.setOnClickListener { onBackClicked() }
        playButton?.setOnClickListener { onPlayClicked() }
        confirmButton?.setOnClickListener { onConfirmClicked() }
        optionTextView?.setOnClickListener { onPlayAgainClicked() }
    }

    private fun onBackClicked() {
        FragmentNavigator.popTopFragment(activity)
    }

    private fun onPlayClicked() {
        // Taps within 1000 ms of the previous one are ignored, so playback and the timeout are not
        // started twice.
        if (ThreadUtils2.isRapidClick(1000)) return

        playButton?.isEnabled = false
        playButton?.text = ResourceUtils.getString("NewDeviceList_Playing___")

        val res = ResourceIds.getResourceId("devicemanage_roomcorrection_measure")
        ImageUtils.loadImage(res, res, res, playImageView)

        DataController.getInstance().playNaturalAudio()
        // If no PLAYING status arrives within 10 seconds, checkPlayStopped stops playback and
        // shows the tip anyway. If the signal has already played and stopped, stopPlayback has
        // already removed this callback.
        handler.postDelayed({ checkPlayStopped() }, 10_000)
    }

    private fun checkPlayStopped() {
        // Acts only when playback never reported PLAYING; if the signal is still playing at 10 s,
        // the tip waits for the STOPPED status in update instead.
        if (playRequested == false) {
            stopPlayback()
        }
    }

    private fun onConfirmClicked() {
        if (ThreadUtils2.isRapidClick(1000)) return
        // Confirm is ignored while the last reported status is PLAYING, so the measure step cannot
        // start over the test signal.
        if (playStatus == "PLAYING") return

        // With the subwoofer on, the dialog is skipped and only stereo measurement is used; the
        // dialog appears only when the subwoofer is off and the room-correction EQ is enabled.
        if (DataController.getInstance().isSubwooferOn()) {
            navigateToMeasure(MeasureType.STEREO_FIRST)
        } else if (EqUtils.isRcEqEnabled()) {
            buildMeasureTypes()
            RCTypeDialog(requireContext(), measureTypes, MeasureTypeListener(this)).show()
        } else {
            navigateToMeasure(MeasureType.STEREO_FIRST)
        }
    }

    private fun onPlayAgainClicked() {
        checkLayout?.visibility = View.GONE
        playButton?.visibility = View.VISIBLE
        // Clearing the flag makes the new run's timeout and STOPPED handling behave as on a first
        // play; performClick then goes through onPlayClicked, including its rapid-click check.
        playRequested = false
        playButton?.performClick()
    }

    private fun buildMeasureTypes() {
        // Cleared first so opening the dialog again does not append duplicate entries; the stereo
        // item starts selected.
        measureTypes.clear()
        val stereo = RCTypeItem().apply {
            title = ResourceUtils.getString("NewDeviceList_Stereo_Room_Correction")
            subTitle = ResourceUtils.getString("NewDeviceList_Synchronizes_audio_across_both_channels_to_effectively_perform_room_correction__refining_the_overall")
            isSelected = true
        }
        measureTypes.add(stereo)
        val individual = RCTypeItem().apply {
            title = ResourceUtils.getString("NewDeviceList_Individual_Channel_Room_Correction")
            subTitle = ResourceUtils.getString("NewDeviceList_Allows_precise_adjustments_of_each_audio_channel_to_tailor_sound_to_unique_room_characteristics__ide")
            isSelected = false
        }
        measureTypes.add(individual)
    }

    private fun navigateToMeasure(type: MeasureType) {
        val act = activity
        // The dialog callback can arrive after the fragment has left its activity; in that case
        // nothing is navigated.
        if (!isAdded || act == null) return

        if (type == MeasureType.STEREO_FIRST) {
            // channelMode is shared state written before the next fragment is added, so the
            // measure screens can read which mode was chosen. MeasureType values other than these
            // two navigate nowhere.
            RoomCorrectionState.channelMode = ChannelMode.STEREO
            val frag = FragRCStepMeasureStereo()
            FragmentNavigator.addFragmentWithAnim(act, ViewIds.activity_container, frag, true, false)
        } else if (type == MeasureType.LEFT_MEASURE) {
            RoomCorrectionState.channelMode = ChannelMode.PER_CHANNEL
            val frag = FragRCStepMeasureLeft()
            FragmentNavigator.addFragmentWithAnim(act, ViewIds.activity_container, frag, true, false)
        }
    }

    private fun stopPlayback() {
        WAApplication.instance.selectedDevice?.let {
            // Stops playback through the selected device's service provider; with no selected
            // device this step is skipped, but the tip is still shown.
            WAApplication.instance.getOrCreateServiceProvider(it)?.stopPlayback()
        }
        // Removing every pending callback cancels the 10-second timeout, so a STOPPED status
        // followed later by the timeout cannot show the tip twice.
        handler.removeCallbacksAndMessages(null)
        // Posted to the main-looper handler so the view changes run on the UI thread, whichever
        // thread reached stopPlayback.
        handler.post { showTip() }
    }

    private fun showTip() {
        checkLayout?.visibility = View.VISIBLE
        playButton?.visibility = View.GONE

        tipTextView?.let { tv ->
            val sb = StringBuilder()
            // This first line, including its two newlines, is the target passed to
            // ClickableSpanHelper and is drawn in the title colour; the rest uses the 75% alpha
            // text colour set below.
            val line1 = ResourceUtils.getString("NewDeviceList_Do_you_hear_the_natural_audio_") + "\n\n"
            sb.append(line1)

            val yesTemplate = ResourceUtils.getString("NewDeviceList_If_yes__tap________")
            // String.format fills each template with a button label, "Next" here and "Play Again"
            // for the second bullet.
            val yesText = String.format(yesTemplate, ResourceUtils.getString("newadddevice_Next"))
            sb.append("· ").append(yesText).append("\n\n")

            val noTemplate = ResourceUtils.getString("NewDeviceList_If_no__check_power_and_volume__then_tap________")
            val noText = String.format(noTemplate, ResourceUtils.getString("NewDeviceList_Play_Again"))
            sb.append("· ").append(noText)

            val span = ClickableSpanHelper().apply {
                setText(sb.toString())
                setTargetText(line1, ThemeColors.titleTextColor)
                setTextSize(WAApplication.instance.resources.getDimension(R.dimen.font_14))
                setUnderline(false)
                applySingleSpan(null)
            }

            tv.text = span.spannable
            // A transparent highlight colour keeps the span from flashing a highlight when tapped.
            tv.highlightColor = Color.TRANSPARENT
            tv.setTextColor(ResourceUtils.getColorWithAlpha(0.75f, ThemeColors.titleTextColor))
        }
    }

    override fun getAdaptRootView(): View? {
        return rootView?.findViewById<View>(ViewIds.contentContainer)
    }

    override fun initUtils() {
        super.initUtils()
        setHeaderColor()
        // Builds the step indicator with setSteps(6, 3), three label drawables, icon and spacing
        // sizes and two colours, then initialises it; a null stepBar skips the whole chain.
        stepBar?.Builder()?.setSteps(6, 3)?.setStepSize(
            AppContext.resources.getDimensionPixelSize(R.dimen.width_34),
            AppContext.resources.getDimensionPixelSize(R.dimen.width_1)
        )?.setLabels(
            ResourceIds.getResourceId("devicemanage_roomcorrection_current"),
            ResourceIds.getResourceId("devicemanage_roomcorrection_passed"),
            ResourceIds.getResourceId("devicemanage_roomcorrection_normal")
        )?.setIconSize(
            AppContext.resources.getDimensionPixelSize(R.dimen.width_16),
            AppContext.resources.getDimensionPixelSize(R.dimen.width_10)
        )?.setSpacing(
            AppContext.resources.getDimensionPixelSize(R.dimen.width_6),
            AppContext.resources.getDimensionPixelSize(R.dimen.width_9)
        )?.setColors(
            AppContext.resources.getColor(R.color.color_01B28E, null),
            AppContext.resources.getColor(R.color.color_5501B28E, null)
        )?.build()?.init()

        playImageView?.setImageResource(ResourceIds.getResourceId("devicemanage_roomcorrection_measure"))
        checkTextView?.setText(ResourceUtils.getString("NewDeviceList_Audio_Check"))
        playButton?.setTextColor(ThemeColors.titleTextColor)
        playButton?.setText(ResourceUtils.getString("NewDeviceList_Play_Sound"))
        val stateDrawable = ResourceUtils.getStateListDrawable(
            "devicemanage_roomcorrection_next",
            ThemeColors.progressColor,
            "devicemanage_roomcorrection_next",
            ThemeColors.seekBarColor
        )
        playButton?.background = stateDrawable
        tipTextView?.setText(ResourceUtils.getString("NewDeviceList_To_ensure_the_accuracy_of_room_correction__first_make_sure_you_can_clearly_hear_the_natural_audio_fr"))
        confirmButton?.setTextColor(ThemeColors.titleTextColor)
        confirmButton?.setText(ResourceUtils.getString("newadddevice_Next"))
        var stateColor = ResourceUtils.getColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        var colorSelector: Drawable = ResourceUtils.getDrawable("devicemanage_roomcorrection_next")
        // The tint is applied only when a colour state list is available; otherwise the untinted
        // drawable is used.
        if (stateColor != null) {
            colorSelector = ResourceUtils.getTintListDrawable(colorSelector, stateColor)
        }
        confirmButton?.background = colorSelector
        optionTextView?.setText(ResourceUtils.getString("NewDeviceList_Play_Again"))
        optionTextView?.setTextColor(ThemeColors.selectedTextColor)
    }

    override fun initView() {
        super.initView()
        headerView = rootView?.findViewById<View>(ViewIds.vheader)
        stepBar = rootView?.findViewById<StepBar>(ViewIds.v_stepbar)
        backButton = rootView?.findViewById<Button>(ViewIds.vback)
        checkTextView = rootView?.findViewById<TextView>(ViewIds.tv_check)
        tipTextView = rootView?.findViewById<TextView>(ViewIds.tv_tip)
        playImageView = rootView?.findViewById<ImageView>(ViewIds.iv_play)
        playButton = rootView?.findViewById<Button>(ViewIds.btn_play)
        checkLayout = rootView?.findViewById<LinearLayout>(ViewIds.ll_check)
        confirmButton = rootView?.findViewById<Button>(ViewIds.btn_confirm)
        optionTextView = rootView?.findViewById<TextView>(ViewIds.tv_option)
    }

    private fun setHeaderColor() {
        headerView?.setBackgroundColor(ThemeColors.dialogBackgroundColor)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            // Inflated only once, and a kept rootView is reused when the view is recreated. The
            // find, bind and style steps run in this order because bindSlots and initUtils use the
            // views that initView looks up.
            rootView = inflater.inflate(R.layout.frag_room_correction_audio_check, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so status messages are handled only while the fragment is resumed.
        AlarmContextManager.getInstance().deleteObserver(this)
    }

    override fun onResume() {
        AlarmContextManager.getInstance().addObserver(this)
        super.onResume()
    }

    override fun onDestroy() {
        // Drops the pending timeout so checkPlayStopped cannot run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun update(observable: Observable?, data: Any?) {
        if (data == null) return

        if (data is PlayStatusMessage) {
            val playMsg = data
            if (playMsg.type == MessageAlbumType.TYPE_UPDATE_PLAYSTATUS) {
                // A message with a non-empty uuid for a different device is ignored; one with an
                // empty uuid is accepted for the selected device.
                if (!TextUtils.isEmpty(playMsg.uuid) &&
                    !DeviceHelper.getInstance().isSameDeviceName(playMsg.uuid, WAApplication.instance.selectedDevice?.uuid)
                ) {
                    return
                }

                // The status is read from the selected device's info, not from the message. A
                // repeat of the same value is logged and ignored, so each transition acts only
                // once.
                val newPlayStatus = WAApplication.instance.selectedDevice?.devInfoExt?.dlnaPlayStatus
                if (newPlayStatus == playStatus) {
                    Logger2.info("RoomCorrection", "check play status same:$newPlayStatus")
                    return
                }

                playStatus = newPlayStatus

                if (playStatus == "PLAYING") {
                    playRequested = true
                }

                // For example, after tapping play, PLAYING arrives and sets playRequested to true;
                // when STOPPED then arrives at 6 s, stopPlayback shows the tip and cancels the 10
                // s timeout. A STOPPED seen before any PLAYING is only recorded.
                if (playStatus == "STOPPED" && playRequested == true) {
                    stopPlayback()
                }
            }
        }
    }

    /**
     * Maps the dialog's selected position to a measure type; positions other than 0 and 1 do
     * nothing.
     */
    private class MeasureTypeListener(private val check: FragRCAudioCheck) : RCTypeDialog.OnTypeSelectedListener {
        override fun onTypeSelected(position: Int) {
            when (position) {
                0 -> check.navigateToMeasure(MeasureType.STEREO_FIRST)
                1 -> check.navigateToMeasure(MeasureType.LEFT_MEASURE)
            }
        }
    }
}
