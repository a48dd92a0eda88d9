/*
 * Room correction settings screen that loads the frequency range, maximum gain, maximum Q, target
 * curve, on/off state and subwoofer calibration flag from SortPrefs and shows them in seek bars,
 * labels and switches. User edits are written back under the keys held in the companion object.
 * onCreateView runs initView, then bindSlots, then initUtils, so views are found before listeners
 * attach and listeners exist before stored values are applied. onCreate also asks DataController
 * for the device's EQ status to set the main switch. Toggling that switch sends the flag to the
 * device, and on success RoomCorrectionSwitchCallback makes this fragment post a completion event
 * on EventBus.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import com.zentalia.lpmdpkit.utils.SortPrefs
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceProperty
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesdevcenter.roomcorrection.service.DataController
import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState
import com.galsaza.view.pagesdevcenter.roomcorrection.view.DoubleSlideSeekBar
import com.galsaza.view.pagesdevcenter.roomcorrection.view.SlideSeekBar
import com.galsaza.view.pagesdevcenter.roomcorrection.view.TargetCurveDialog
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import org.greenrobot.eventbus.EventBus
import settings.ValueHolder

/**
 * RoomCorrection Settings
 */
class FragRCSettings : FragDevCenterBase(), ViewAdapter {
    private var backButton: Button? = null
    private var titleText: TextView? = null
    private var onOffSwitch: Switch? = null
    private var headerView: View? = null
    private var rightText: TextView? = null
    private var freqSeekBar: DoubleSlideSeekBar? = null
    private var gainSeekBar: SlideSeekBar? = null
    private var qSeekBar: SlideSeekBar? = null
    private var freqText: TextView? = null
    private var maxGainText: TextView? = null
    private var maxQText: TextView? = null
    private var roomCorrectionText: TextView? = null
    private var curveText: TextView? = null
    private var targetCurveText: TextView? = null
    private var equalizerText: TextView? = null
    private var calibrationText: TextView? = null
    private var calibrationLayout: LinearLayout? = null
    private var calibrationSwitch: Switch? = null
    /**
     * These defaults match the fallback strings in initUtils; initUtils overwrites them from
     * preferences and the seek bar listeners update them.
     */
    private var freqMax: Float = 4000f
    private var freqMin: Float = 40f
    private var maxGain: Float = 10f
    private var maxQ: Float = 10f
    /**
     * Only the dialog choice assigns this; initUtils shows the stored curve in rightText without
     * copying it here.
     */
    private var targetCurve: String = "B&K"

    private fun updateTheme() {
        headerView?.setBackgroundColor(ThemeColors.dialogBackgroundColor)
    }

    /**
     * Each numeric setting is stored as a string, and an empty string falls back to its default
     * before toFloat. The listeners save with Float.toString, so a value such as "40.0" parses
     * back to the same number.
     */
    override fun initUtils() {
        super.initUtils()
        titleText?.text = ResourceUtils.getString("NewDeviceList_Room_Correction_Settings")
        rightText?.setTextColor(ResourceUtils.withAlpha(0.4f, ThemeColors.titleTextColor))
        ResourceUtils.getTintedDrawable("devicelist_settings_more_default", ResourceUtils.withAlpha(0.4f, ThemeColors.titleTextColor))?.let {
            it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
            rightText?.setCompoundDrawables(null, null, it, null)
        }

        var curveTmp = SortPrefs.getString(RoomCorrectionState.getPreferences(curveKey), curveKey)
        if (TextUtils.isEmpty(curveTmp)) {
            curveTmp = "B&K"
        }
        rightText?.text = curveTmp
        var freqMinTmp = SortPrefs.getString(RoomCorrectionState.getPreferences(freqMinKey), freqMinKey)
        if (TextUtils.isEmpty(freqMinTmp)) {
            freqMinTmp = "40"
        }
        freqMin = freqMinTmp.toFloat()
        var freqMaxTmp = SortPrefs.getString(RoomCorrectionState.getPreferences(freqMaxKey), freqMaxKey)
        if (TextUtils.isEmpty(freqMaxTmp)) {
            freqMaxTmp = "4000"
        }
        freqMax = freqMaxTmp.toFloat()
        // Float interpolation keeps the decimal, so the defaults read "Freq: 40.0 to 4000.0Hz".
        freqText?.text = "Freq: $freqMin to ${freqMax}Hz"
        freqSeekBar?.setSmallRange(freqMin)
        freqSeekBar?.setBigRange(freqMax)
        var maxGainTmp = SortPrefs.getString(RoomCorrectionState.getPreferences(maxGainKey), maxGainKey)
        if (TextUtils.isEmpty(maxGainTmp)) {
            maxGainTmp = "10"
        }
        maxGain = maxGainTmp.toFloat()
        maxGainText?.text = "Max Gain: $maxGain dB"
        // The gain and Q bars take only a single value through setSmallRange, and their slideType
        // is set afterwards.
        gainSeekBar?.setSmallRange(maxGain)
        gainSeekBar?.slideType = SlideSeekBar.TYPE_GAIN

        var maxQTmp = SortPrefs.getString(RoomCorrectionState.getPreferences(maxQKey), maxQKey)
        if (TextUtils.isEmpty(maxQTmp)) {
            maxQTmp = "10"
        }
        maxQ = maxQTmp.toFloat()
        maxQText?.text = "Max Q: $maxQ"
        qSeekBar?.setSmallRange(maxQ)
        qSeekBar?.slideType = SlideSeekBar.TYPE_Q

        var roomCorrectionSwitch = SortPrefs.getBoolean(RoomCorrectionState.getPreferences(switchKey), switchKey)
        // bindSlots has already attached the listener, so if this changes the checked state, the
        // value is saved again and the flag is sent through DataController.
        onOffSwitch?.isChecked = roomCorrectionSwitch

        roomCorrectionText?.text = ResourceUtils.getString("NewDeviceList_Room_Correction")
        curveText?.text = ResourceUtils.getString("NewDeviceList_Curve")
        targetCurveText?.text = ResourceUtils.getString("NewDeviceList_Target_Curve")
        equalizerText?.text = ResourceUtils.getString("NewDeviceList_Equalize")

        //Temp Calibration
        if (DeviceProperty.isWiiMAMP(WAApplication.instance.selectedDevice?.project) || DeviceProperty.isWiiMUltra(WAApplication.instance.selectedDevice?.project)) {
            // The calibration row is shown only for these two project types; for any other device
            // it keeps its layout visibility.
            calibrationText?.text = ResourceUtils.getString("NewDeviceList_Subwoofer_Calibration")
            calibrationLayout?.visibility = View.VISIBLE
            // Stored -1 and 1 both check the switch and 0 unchecks it. Any other value leaves the
            // switch as it is and does not fire its listener.
            when (SortPrefs.getInt(RoomCorrectionState.getPreferences(tempCalibrationKey), tempCalibrationKey)) {
                -1 -> {
                    calibrationSwitch?.isChecked = true
                }
                0 -> {
                    calibrationSwitch?.isChecked = false
                }
                1 -> {
                    calibrationSwitch?.isChecked = true
                }
            }
        }
    }

    /**
     * Every later step uses null-safe calls on these fields, so a missing id or an unset rootView
     * makes those steps skip silently.
     */
    override fun initView() {
        super.initView()
        backButton = rootView?.findViewById(R.id.vback)
        titleText = rootView?.findViewById(R.id.vtitle)
        onOffSwitch = rootView?.findViewById(R.id.switch_onOff)
        headerView = rootView?.findViewById(R.id.vheader)
        rightText = rootView?.findViewById(R.id.rightTxt)
        freqSeekBar = rootView?.findViewById(R.id.vseek_freq)
        gainSeekBar = rootView?.findViewById(R.id.vseek_gain)
        qSeekBar = rootView?.findViewById(R.id.vseek_q)
        freqText = rootView?.findViewById(R.id.tv_Freq)
        maxQText = rootView?.findViewById(R.id.tv_MaxQ)
        maxGainText = rootView?.findViewById(R.id.tv_MaxGain)
        roomCorrectionText = rootView?.findViewById(R.id.tv_roomcorrection)
        targetCurveText = rootView?.findViewById(R.id.tv_targetcurve)
        equalizerText = rootView?.findViewById(R.id.tv_equalizer)
        calibrationSwitch = rootView?.findViewById(R.id.calibration_onOff)
        calibrationText = rootView?.findViewById(R.id.tv_calibration)
        calibrationLayout = rootView?.findViewById(R.id.ll_calibration)
        updateTheme()
    }

    override fun bindSlots() {
        super.bindSlots()
        backButton?.setOnClickListener {
            FragmentNavigator.popTopFragment(activity)
        }
        // The choice is persisted first and then sent to the device. The callback only logs a
        // failure, so the stored value and the device can differ.
        onOffSwitch?.setOnCheckedChangeListener { _, isChecked ->
                SortPrefs.putBoolean(RoomCorrectionState.getPreferences(switchKey), switchKey, isChecked)
                // Assigning the same state raises no new change event, so this does not loop.
                onOffSwitch?.isChecked = isChecked
                DataController.getInstance().sendFlag(onOffSwitch?.isChecked, RoomCorrectionSwitchCallback(this))
        }
        rightText?.setOnClickListener {
            // The chosen curve is shown, kept and persisted, but it is not sent to the device from
            // this screen.
            TargetCurveDialog(requireContext(), TargetCurveDialog.OnCurveSelectedListener { curve ->
                rightText?.text = curve
                targetCurve = curve
                SortPrefs.putString(RoomCorrectionState.getPreferences(curveKey), curveKey, targetCurve)
            }, listOf("B&K", "Harman", "Flat")).show()
        }
        // onValueDisplayed only relabels; onValueChanged updates the field and persists it as a
        // string for initUtils to parse.
        gainSeekBar?.setOnChangeListener(object: SlideSeekBar.OnChangeListener {
            override fun onValueDisplayed(value: Float) {
                maxGainText?.text = "Max Gain: $value dB"
            }

            override fun onValueChanged(value: Float) {
                maxGain = value
                SortPrefs.putString(RoomCorrectionState.getPreferences(maxGainKey), maxGainKey, maxGain.toString())
            }
        })
        freqSeekBar?.setOnRangeListener(object: DoubleSlideSeekBar.OnRangeListener {
            override fun onRangeDisplayed(small: Float, big: Float) {
                freqText?.text = "Freq: $small to ${big}Hz"
            }

            // Both bounds are written on every change, so the two stored keys always come from the
            // same range event.
            override fun onRangeChanged(small: Float, big: Float) {
                freqMax = big
                freqMin = small
                SortPrefs.putString(RoomCorrectionState.getPreferences(freqMinKey), freqMinKey, freqMin.toString())
                SortPrefs.putString(RoomCorrectionState.getPreferences(freqMaxKey), freqMaxKey, freqMax.toString())
            }
        })
        qSeekBar?.setOnChangeListener(object: SlideSeekBar.OnChangeListener {
            override fun onValueDisplayed(value: Float) {
                maxQText?.text = "Max Q: $value"
            }

            override fun onValueChanged(value: Float) {
                maxQ = value
                SortPrefs.putString(RoomCorrectionState.getPreferences(maxQKey), maxQKey, maxQ.toString())
            }
        })
        // This writes only 1 or 0; the -1 handled in initUtils is read here but never written.
        calibrationSwitch?.setOnCheckedChangeListener { compoundButton, isChecked ->
            calibrationSwitch?.isChecked = isChecked
            SortPrefs.putInt(RoomCorrectionState.getPreferences(tempCalibrationKey), tempCalibrationKey, if (isChecked) 1 else 0)
        }
    }

    /**
     * The content container, not the whole root with its header, is the view returned for
     * ViewAdapter.
     */
    override fun getAdaptRootView(): View? = rootView?.findViewById(R.id.contentContainer)

    /**
     * Only the exact strings "On" and "Off" change the switch, and errors are ignored. If the
     * result comes before onCreateView has found the switch, the null-safe call drops it. A state
     * change fires the switch listener, which saves the state and sends it back to the device.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataController.getInstance().queryEqStatus(object : DataController.ResultCallback {
            override fun onSuccess(result: String?) {
                when (result) {
                    "On" -> {
                        onOffSwitch?.isChecked = true
                    }

                    "Off" -> {
                        onOffSwitch?.isChecked = false
                    }
                }
            }

            override fun onError(error: String?) {
            }

        })
    }


    /**
     * The inflated root is reused, but all three setup steps run again on every call, so listeners
     * are replaced and values are reloaded from preferences. Inflating with a null parent ignores
     * the root layout params that a container would supply.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_room_correction_settings, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    /**
     * Subscribers receive a ValueHolder whose value is "ROOM_CORRECTION_COMPLETED".
     */
    private fun postRoomCorrectionCompleted() {
        var valueHolder: ValueHolder = ValueHolder()
        valueHolder.value = "ROOM_CORRECTION_COMPLETED"
        EventBus.getDefault().post(valueHolder)
    }

    /**
     * These preference keys are shared through the getters. RoomCorrectionSwitchCallback reaches
     * the private post through notifyRoomCorrectionCompleted.
     */
    companion object {
        private var freqMaxKey = "RC_FREQ_MAX"
        private var freqMinKey = "RC_FREQ_MIN"
        private var maxGainKey = "RC_MAX_GAIN"
        private var maxQKey = "RC_MAX_Q"
        private var switchKey = "RC_SWITCH"
        private var curveKey = "RC_CURVE"
        private var tempCalibrationKey = "RC_TEMP_CALIBRATION"

        fun getFreqMaxKey(): String {
            return freqMaxKey
        }

        fun getFreqMinKey(): String {
            return freqMinKey
        }

        fun getMaxGainKey(): String {
            return maxGainKey
        }

        fun getMaxQKey(): String {
            return maxQKey
        }

        fun getCurveKey(): String {
            return curveKey
        }

        fun getTempCalibrationKey(): String {
            return tempCalibrationKey
        }

        /**
         * This gives outside callers a path to the private postRoomCorrectionCompleted without
         * exposing it directly.
         */
        fun notifyRoomCorrectionCompleted(fragment: FragRCSettings) {
            fragment.postRoomCorrectionCompleted()
        }
    }
}
