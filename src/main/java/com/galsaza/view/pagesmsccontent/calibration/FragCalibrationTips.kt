/*
 * Shows the latency-calibration instructions for the app's selected device and runs the
 * measurement when the user taps the button. A tap hides the button, shows the loading view, sends
 * a "Start" calibration command to the device, waits startDelayMs, then calls fetchSyncPlayDelay
 * on the timer thread. That method arms a timeoutMs failure timer and requests SyncPlayExtraDelay.
 * SyncDelayCallback cancels that timer and reports success when a non-negative delay arrives.
 * Every outcome reaches the complete screen through gotoNext, and onCreateView must call initView
 * before bindSlots and initUtils because both use the views it finds.
 */
package com.galsaza.view.pagesmsccontent.calibration

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import com.zentalia.wiimu.common.utils.launchGlobal
import com.galsaza.AudioPro.R
import com.galsaza.AudioPro.R.id as ViewIds
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.model.DeviceProperty
import com.galsaza.service.DlnaServiceProviderPool
import com.galsaza.utils.device.DeviceSettingsHelper
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import kotlin.jvm.internal.Ref
import logging.Logger2
import org.json.JSONException
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

class FragCalibrationTips : FragBaseCalibration(), ViewAdapter {
    private var iconView: ImageView? = null
    private var tipsText: TextView? = null
    private var calibratingText: TextView? = null
    private var nextButton: TextView? = null
    private var loadingLayout: LinearLayout? = null
    private var instructionText: TextView? = null

    private var deviceItem: DeviceItem? = null

    /**
     * How long fetchSyncPlayDelay waits for a usable delay before reporting failure with a delay
     * of 0.
     */
    private val timeoutMs = 30_000L
    /**
     * Pause between sending the "Start" command and asking the device for its measured delay.
     */
    private val startDelayMs = 15_000L
    private var rootView: View? = null

    companion object {
        /**
         * Entry point for navigation; gotoNext calls it inside launchGlobal instead of calling
         * showCompleteFragment directly.
         */
        fun openCompleteScreen(frag: FragCalibrationTips, success: Boolean, delay: Int) {
            frag.showCompleteFragment(success, delay)
        }

        /**
         * Reports failure with a delay of 0 when there is no device or its uuid is empty, or when
         * anything up to scheduling the timer throws. Errors raised later on the timer thread are
         * not caught here.
         */
        private fun onNextClicked(frag: FragCalibrationTips, v: View) {
            frag.nextButton?.visibility = View.GONE
            frag.loadingLayout?.visibility = View.VISIBLE
            try {
                Logger2.e("MUZO-UI", "GetSyncPlayExtraDelay:Start")
                val item = frag.deviceItem
                if (item == null || TextUtils.isEmpty(item.uuid)) {
                    frag.gotoNext(false, 0)
                    return
                }
                // If the pool or helper is null, no command is sent, but the delayed fetch is
                // still scheduled.
                DlnaServiceProviderPool.getInstance()?.getDlnaHelper(item.uuid)?.sendCalibrationCommand("Start")
                // Give the device time to play the tuning signal before asking for the measured delay
                val delayTimer = java.util.Timer()
                // The task cancels its own Timer so that timer's thread ends after this single
                // run. FetchDelayTask.run is called directly, so the fetch runs on that same
                // thread.
                delayTimer.schedule(object : TimerTask() {
                    override fun run() {
                        delayTimer.cancel()
                        FetchDelayTask(frag).run()
                    }
                }, frag.startDelayMs)
            } catch (e: Exception) {
                Logger2.e("MUZO-UI", "GetSyncPlayExtraDelay:Exception: ${e.localizedMessage}")
                frag.gotoNext(false, 0)
            }
        }
    }

    /**
     * Used only as a Runnable that forwards to fetchSyncPlayDelay; it is never scheduled itself.
     */
    private class FetchDelayTask(private val frag: FragCalibrationTips) : TimerTask() {
        override fun run() {
            frag.fetchSyncPlayDelay()
        }
    }

    /**
     * timerRef holds the timeout timer created in fetchSyncPlayDelay, so a successful reply can
     * stop the pending failure report.
     */
    private class SyncDelayCallback(
        private val timerRef: Ref.ObjectRef<Timer?>,
        private val frag: FragCalibrationTips
    ) : ResponseCallback() {

        /**
         * Only logs. The timeout timer keeps running and later reports failure.
         */
        override fun onFailure(e: Exception) {
            super.onFailure(e)
            Logger2.e("MUZO-UI", "GetSyncPlayExtraDelay e=$e")
        }

        override fun onSuccess(response: Any) {
            // Any result that is not an ApiResponse is handled as a failure.
            if (response !is ApiResponse) {
                onFailure(Exception("err"))
                Logger2.e("MUZO-UI", "GetSyncPlayExtraDelay response error")
                return
            }

            val body = response.body
            Logger2.e("MUZO-UI", "GetSyncPlayExtraDelay body=$body")
            // An empty body ends here without navigating, which leaves the outcome to the timeout.
            if (TextUtils.isEmpty(body)) {
                Logger2.e("MUZO-UI", "GetSyncPlayExtraDelay body is empty")
                return
            }

            try {
                val json = JSONObject(body)
                // getInt throws JSONException when the key is missing or not numeric; the catch
                // below prints it and the timeout decides. For example, {"SyncPlayExtraDelay":120}
                // gives 120, cancels the timer and calls gotoNext(true, 120), while -1 is ignored.
                val delay = json.getInt("SyncPlayExtraDelay")
                Logger2.e("MUZO-UI", "GetSyncPlayExtraDelay delay=$delay")
                if (delay >= 0) {
                    timerRef.element?.cancel()
                    frag.gotoNext(true, delay)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Passes the measured latency and the success flag to FragCalibrationComplete before adding it
     * to activity_container.
     */
    private fun showCompleteFragment(success: Boolean, delay: Int) {
        val frag = FragCalibrationComplete()
        frag.setLatencyMs(delay)
        frag.setSuccess(success)
        FragmentNavigator.addFragment(activity, ViewIds.activity_container, frag, false)
    }

    /**
     * Called from Timer threads as well as the click handler, so navigation goes through
     * launchGlobal instead of running inline.
     */
    fun gotoNext(success: Boolean, delay: Int) {
        launchGlobal {
            openCompleteScreen(this@FragCalibrationTips, success, delay)
        }
    }

    fun fetchSyncPlayDelay() {
        // An ObjectRef lets SyncDelayCallback cancel the Timer that is created below.
        val timerRef = Ref.ObjectRef<java.util.Timer?>()
        // Report a failed calibration if no delay arrives in time
        timerRef.element = java.util.Timer().also {
            it.schedule(object : java.util.TimerTask() {
                override fun run() {
                    // Stops this one-shot timer, then shows the timeout tip and reports failure
                    // with a delay of 0.
                    it.cancel()
                    val timeoutMsg = ResourceUtils.getString("adddevice_Wi_Fi_Setup_Timeout")
                    WAApplication.instance.showDialogTip(activity, true, timeoutMsg)
                    gotoNext(false, 0)
                }
            }, timeoutMs)
        }

        Logger2.e("MUZO-UI", "GetSyncPlayExtraDelay devitem is ${deviceItem?.ssidName}")
        DeviceSettingAction.getSyncPlayExtraDelay(deviceItem, SyncDelayCallback(timerRef, this))
    }

    private fun applyNextButtonStyle() {
        // Wraps the button background and tints it with a color state list built from two theme
        // colors.
        val bg = WAApplication.instance.resources.getDrawable(R.drawable.alexa_button1)
        val wrapped = ResourceUtils.wrapDrawable(bg)
        val tint = ResourceUtils.colorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        nextButton?.background = ResourceUtils.tintDrawable(wrapped, tint)
        nextButton?.setTextColor(ThemeColors.menuTextColor)
    }

    override fun bindSlots() {
        // The handler ignores the clicked view's state; everything runs through onNextClicked.
        nextButton?.setOnClickListener {
            onNextClicked(this, it)
        }
    }

    override fun initUtils() {
        applyNextButtonStyle()
    }

    override fun initView() {
        instructionText = rootView?.findViewById(ViewIds.tv2)
        tipsText = rootView?.findViewById(ViewIds.tv1)
        iconView = rootView?.findViewById(ViewIds.iv1)
        calibratingText = rootView?.findViewById(ViewIds.tv_Calibrating)
        loadingLayout = rootView?.findViewById(ViewIds.vloading)
        nextButton = rootView?.findViewById(ViewIds.btn_next)
        nextButton?.text = ResourceUtils.getString("newadddevice_Let_s_start__")
        tipsText?.text = ResourceUtils.getString("devicelist_Latency_Measurement_Tips")
        calibratingText?.text = ResourceUtils.getString("devicelist_Calibrating_")

        // When no device is selected, the instruction text and icon keep their layout defaults.
        deviceItem = WAApplication.instance.selectedDevice
        if (deviceItem == null) return

        instructionText?.let {
            val device = DeviceSettingsHelper.findDeviceInfo(deviceItem?.project)
            // WiiM non-Mini devices get either the AMP text, formatted with the device name three
            // times, or the Pro text with "WiiM Pro" replaced by the name; a null name gives null
            // text. All other devices get the Mini text.
            it.text = if (DeviceProperty.isWiiMNotMiniDevice(deviceItem?.project)) {
                if (DeviceProperty.isMuzoAMPProject(deviceItem?.project)) {
                    ResourceUtils.getString("newAdddevice_1__Connect___to_your_passive_speakers_through_the_banana_plus_")
                        .format(device?.name, device?.name, device?.name)
                } else {
                    device?.name?.let { name ->
                        ResourceUtils.getString("newadddevice_1__Connect_WiiM_Pro_to_one_audio_system_through_Line_Out_or_SPDIF__n_n2__WiiM_Pro_will_play_a_tuning")
                            .replace("WiiM Pro", name)
                    }
                }
            } else {
                ResourceUtils.getString("devicelist_1__Connect_WiiM_Mini_to_one_audio_system_through_AUX_Out_or_SPDIF__n_n2__WiiM_Mini_will_play_a_tunin")
            }
        }

        iconView?.let {
            // A generic tips icon is the fallback, replaced only when image info is found for the
            // project and module color.
            var iconDrawable = ResourceUtils.getDrawableByName("icon_calibration_tips")
            val status = deviceItem?.devStatus
            val imageInfo = if (deviceItem != null && status != null) {
                DeviceSettingsHelper.getDeviceImage(
                    deviceItem?.project,
                    status.ModuleColorNumber
                )
            } else null
            if (imageInfo != null) {
                iconDrawable = ResourceUtils.getDrawableByName(imageInfo.ble_info?.calibration_tips)
            }
            it.setImageDrawable(iconDrawable)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is kept across onCreateView calls, but views are looked up again and
        // the listener is rebound each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_oobe_calibration_tips, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    override fun onPause() {
        super.onPause()
        // The screen is kept on only while the fragment is resumed, so the device stays awake
        // during a measurement.
        if (activity?.window != null) activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        if (activity?.window != null) activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
