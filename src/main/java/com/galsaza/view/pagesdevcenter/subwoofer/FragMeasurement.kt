/*
 * Runs the subwoofer-to-speaker sync measurement on the selected device and routes to a result
 * screen. Start sends a "Start" command through the device's DLNA helper and arms a 15 second
 * timer. The result arrives in one of two ways: a MainSubDelayMessage on the EventBus, or, on
 * timeout, a "Stop" command followed by an HTTP query of the delay. Both paths cancel the timer
 * and meet in showResult. showResult re-enables the controls and opens the complete screen on
 * errorType 0, or FragAutoFailed otherwise. EventBus registration spans onCreate to onDestroy, and
 * onStop always sends "Stop".
 */
package com.galsaza.view.pagesdevcenter.subwoofer

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.service.DeviceService
import com.galsaza.service.DlnaServiceProviderPool
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import config.ThemeColors
import app.resources3.ResourceIds
import app.resources3.ResourceUtils
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class FragMeasurement : FragDevCenterBase() {

    /**
     * TimeoutTask holds a nullable reference to the fragment, and each call is skipped when it is
     * null.
     */
    companion object {
        // Stops the measurement and queries the result when no result event arrived in time
        private class TimeoutTask(private val fragment: FragMeasurement?) : TimerTask() {
            /**
             * Runs once on the Timer's own thread. It cancels the timers before stopping the
             * measurement and querying the result.
             */
            override fun run() {
                fragment?.cancelTimers()
                fragment?.statusReporter?.sendMeasurementCommand("Stop")
                fragment?.requestDelayInfo()
            }
        }
    }

    private var backButton: Button? = null
    private var headerView: View? = null
    private var titleText: TextView? = null
    private var tipText1: TextView? = null
    private var tipText2: TextView? = null
    private var infoIcon: ImageView? = null
    private var startButton: Button? = null
    /**
     * DLNA helper for the selected device, looked up in initUtils. It stays null when no device is
     * selected, and then the Start and Stop commands are skipped.
     */
    private var statusReporter: DeviceService? = null
    private var timer: Timer? = null
    private var timeoutTask: TimerTask? = null
    /**
     * Set on the first start; nothing here resets it to false.
     */
    private var measurementStarted = false

    /**
     * Delay before the timeout path runs: 15000 ms, that is 15 seconds after Start.
     */
    private val timeoutMillis = 15000L

    override fun initView() {
        super.initView()
        backButton = rootView?.findViewById(R.id.vback)
        headerView = rootView?.findViewById(R.id.vheader)
        titleText = rootView?.findViewById(R.id.tv_title)
        tipText1 = rootView?.findViewById(R.id.tv_tip1)
        tipText2 = rootView?.findViewById(R.id.tv_tip2)
        infoIcon = rootView?.findViewById(R.id.iv_info)
        startButton = rootView?.findViewById(R.id.btn_default)
    }

    override fun bindSlots() {
        super.bindSlots()
        backButton?.setOnClickListener(::onBackClick)
        startButton?.setOnClickListener(::onStartClick)
    }

    /**
     * Registering here rather than in onCreateView keeps the subscription across view recreation;
     * it is paired with unregister in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        rootView ?: run {
            rootView = inflater.inflate(R.layout.frag_subwoofer_measurement, null)
        }

        initView()
        bindSlots()
        initUtils()
        updateTheme()

        return rootView
    }


    override fun initUtils() {
        super.initUtils()

        titleText?.text = ResourceUtils.getString("NewDeviceList_Subwoofer___Speakers_Sync")
        titleText?.setTextColor(ThemeColors.titleTextColor)

        tipText1?.text = "1." + ResourceUtils.getString("NewDeviceList_Ensure_both_your_main_speakers_and_subwoofer_are_powered_on_and_connected_")
        tipText1?.setTextColor(ResourceUtils.getAlphaColor(0.75f, ThemeColors.titleTextColor))
        tipText2?.text = "2." + ResourceUtils.getString("NewDeviceList_The_WiiM_device_will_play_a_tuning_sound_for_30_seconds__Increase_the_volume_for_accurate_measuremen")
        tipText2?.setTextColor(ResourceUtils.getAlphaColor(0.75f, ThemeColors.titleTextColor))

        infoIcon?.setBackgroundResource(ResourceIds.getDrawableId("subwoofer_speakers_sync"))
        infoIcon?.setImageResource(ResourceIds.getDrawableId("devicemanage_subwoofer_sync"))

        val btnBg = ResourceUtils.getStateListDrawable("devicemanage_roomcorrection_next", ThemeColors.progressColor, "devicemanage_roomcorrection_next", ThemeColors.seekBarColor)
        startButton?.background = btnBg
        startButton?.text = ResourceUtils.getString("NewDeviceList_Start_Measurement")
        startButton?.setTextColor(ThemeColors.titleTextColor)

        val device = WAApplication.instance.selectedDevice
        device?.run {
            statusReporter = DlnaServiceProviderPool.getInstance().getDlnaHelper(device.uuid)
        }
    }

    /**
     * Pops this screen when the activity has a back stack; otherwise it closes the activity.
     */
    private fun onBackClick(v: View) {
        if (FragmentNavigator.hasBackStack(activity))
            FragmentNavigator.popTopFragment(activity)
        else
            activity?.finish()
    }

    /**
     * Locks the UI first: the back button is hidden and Start is disabled until showResult
     * restores them, which prevents a second start. Then the icon animation and the Start command
     * run, and finally a new Timer is scheduled.
     */
    private fun onStartClick(v: View) {
        measurementStarted = true
        backButton?.visibility = View.INVISIBLE
        startButton?.run {
            isEnabled = false
            text = ResourceUtils.getString("NewDeviceList_Measuring___")
        }
        (infoIcon?.drawable as AnimationDrawable).start()
        statusReporter?.sendMeasurementCommand("Start")

        timer = Timer()
        val task = TimeoutTask(this)
        timeoutTask = task
        timer?.schedule(task, timeoutMillis)
    }

    /**
     * Clears both the timer and the task and nulls them, so repeated calls from the timeout, the
     * event and onDestroy are harmless.
     */
    private fun cancelTimers() {
        timer?.run {
            cancel()
            timer = null
        }
        timeoutTask?.run {
            cancel()
            timeoutTask = null
        }
    }

    /**
     * Queries the delay after a timeout. Missing keys default to 0, so {"mainSubExtraDelay":12}
     * gives showResult(12, 0), which opens the complete screen with 12 ms. A body that is not JSON
     * gives showResult(null, null), which leads to the generic failure. A response that is not an
     * ApiResponse goes through onError. An empty body only logs and returns, without calling
     * showResult.
     */
    private fun requestDelayInfo() {
        DeviceSettingAction.getMainSubExtraDelay(WAApplication.instance.selectedDevice, object : ResponseCallback() {
            override fun onSuccess(res: Any?) {
                if (res !is ApiResponse) {
                    onError(Exception("err"))
                    LogUtils.eTag("MUZO-UI", "getMainSubExtraDelay response error")
                    return
                }

                val body = res.body
                if (TextUtils.isEmpty(body)) {
                    LogUtils.eTag("MUZO-UI", "getMainSubExtraDelay body is empty")
                    return
                }

                try {
                    val subExtraDelayJsonObject = JSONObject(body)
                    val diffExtraDelay = if (subExtraDelayJsonObject.has("mainSubExtraDelay")) subExtraDelayJsonObject.getInt("mainSubExtraDelay") else 0
                    val errorType = if (subExtraDelayJsonObject.has("errorType")) subExtraDelayJsonObject.getInt("errorType") else 0

                        showResult(diffExtraDelay, errorType)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    showResult(null, null)
                }
            }

            override fun onError(e: Exception) {
                super.onError(e)
                LogUtils.eTag("MUZO-UI", "getMainSubExtraDelay e=$e")
                // showResult is posted to the UI thread because it changes views and navigates.
                activity?.runOnUiThread { showResult(null, null) }
            }
        })
    }

    /**
     * Skipped when the fragment is detached. The delay, which may be null, is passed on, and the
     * complete screen is added on top of this fragment.
     */
    private fun showCompleteScreen(delayMs: Int?) {
        if (!isAdded || activity == null) return

        val completeFrag = FragMeasurementComplete()
        completeFrag.setDelayMs(delayMs)
        FragmentNavigator.addFragment(requireActivity(), R.id.activity_container, completeFrag, false)
    }

    /**
     * Always restores the back and Start controls first. Then errorType picks the screen: 0 opens
     * the complete screen, -3 opens FragAutoFailed with VOLUME_LOW, and anything else opens
     * FragAutoFailed with OTHER_ERROR. Anything else includes null, which comes from a parse
     * failure, an error, or a null event.
     */
    private fun showResult(delayMs: Int?, errorType: Int?) {
        backButton?.visibility = View.VISIBLE
        startButton?.run {
            isEnabled = true
            text = ResourceUtils.getString("NewDeviceList_Start_Measurement")
        }

        if (errorType == 0) {
            showCompleteScreen(delayMs)
        } else if (errorType == -3) {
            if (!isAdded || activity == null) return

            val autoFailedFragment = FragAutoFailed()
            autoFailedFragment.setErrorType(ErrorType.VOLUME_LOW)
            FragmentNavigator.addFragmentWithAnim(activity, R.id.activity_container, autoFailedFragment, false, true)
        } else {
            if (!isAdded || activity == null) return

            val autoFailedFragment = FragAutoFailed()
            autoFailedFragment.setErrorType(ErrorType.OTHER_ERROR)
            FragmentNavigator.addFragmentWithAnim(activity, R.id.activity_container, autoFailedFragment, false, true)
        }
    }

    private fun updateTheme() {
        headerView?.setBackgroundColor(ThemeColors.dialogBackgroundColor)
    }

    fun isMeasurementStarted() = measurementStarted

    /**
     * Cancelling here stops a pending TimeoutTask from running against the destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelTimers()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. The timers are cancelled first so the timeout path cannot
     * produce a second result. A null message leads to the generic failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainSubDelayEvent(message: MainSubDelayMessage?) {
        cancelTimers()
        showResult(message?.delayDiff, message?.errorType)
    }

    /**
     * Sends "Stop" every time the fragment stops, whether or not a measurement was started.
     */
    override fun onStop() {
        super.onStop()

        statusReporter?.sendMeasurementCommand("Stop")
    }
}
