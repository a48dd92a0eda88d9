/*
 * Waits up to two minutes for a device to be seen on the network again, then reports the result.
 * bindViews fills the texts, installs a RepairListener whose onNext and onCancel stop the search,
 * and starts a Timer that asks UpnpDeviceManager for the device's uuid once a second. The timer
 * thread never touches the UI; on timeout it posts to handler, which calls listener with onSuccess
 * or onFailure depending on found. The timer field is shared between the timer thread and callers,
 * so the timer methods are synchronized on the page.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galsaza.AudioPro.R
import com.galsaza.model.DeviceItem
import com.galsaza.service.UpnpDeviceManager
import com.galsaza.view.custom_view.RaceLamp
import config.ThemeColors
import app.resources3.ResourceUtils
import java.util.Timer
import java.util.TimerTask

class DeviceSearchingPage(private val activity: FragmentActivity) {
    /**
     * 120000 ms is two minutes, which matches the text shown in tv_info1.
     */
    private val defaultTimeout = 120000
    private var timeout = defaultTimeout
    private var startTime: Long = 0
    private var timer: Timer? = null
    var device: DeviceItem? = null
    private val foundWhat = 1
    private val stepWhat = 2
    /**
     * Read only when the timeout message arrives, where it chooses onSuccess over onFailure.
     */
    var found = false
    /**
     * Assigned in bindViews; the owning screen calls its onNext or onCancel to stop polling,
     * because cancelTimer is private.
     */
    var callback: RepairListener? = null
        private set
    var listener: SearchListener? = null
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the page, and handleMessage runs on that thread.
     */
    private val handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == foundWhat) {
                if (found) {
                    listener?.onSuccess(null)
                } else {
                    listener?.onFailure(null)
                }
            } else if (msg.what == stepWhat) {
                listener?.onStep(null)
            }
        }
    }

    fun createView(): View? {
        return LayoutInflater.from(activity.applicationContext).inflate(R.layout.layout_checking_device_view, null)
    }

    @Synchronized
    private fun cancelTimer() {
        timer?.let {
            it.cancel()
            timer = null
        }
    }

    /**
     * Cancels one particular timer from inside its own task. The field is cleared only if it still
     * holds that timer, so a stale task cannot drop a timer started by a later startTimer.
     */
    @Synchronized
    private fun cancelTimer(owner: Timer) {
        if (timer === owner) {
            cancelTimer()
        } else {
            owner.cancel()
        }
    }

    // Polls every second until the device shows up or the timeout elapses
    @Synchronized
    private fun startTimer() {
        // Stops any earlier search first, so only one polling timer runs per page.
        cancelTimer()
        if (timer == null) {
            timer = Timer()
        }
        // Elapsed time is measured from here. With no delay and a 1000 ms period, runs land near 0
        // s, 1 s, 2 s and so on, and the run near 120 s is the first to meet the timeout, for
        // about 121 checks in all.
        startTime = System.currentTimeMillis()
        timer?.let {
            it.schedule(object : TimerTask() {
                override fun run() {
                    val current = System.currentTimeMillis()
                    if (current - startTime >= timeout) {
                        // Posted to handler so that listener is called on the handler's thread.
                        // Cancelling does not end the current run, hence the return.
                        handler.sendEmptyMessage(foundWhat)
                        cancelTimer(it)
                        return
                    }
                    val ins: UpnpDeviceManager = UpnpDeviceManager.getInstance()
                    // With no device set, the lookup gets a null uuid; a match stops the polling.
                    val item: DeviceItem? = ins.getDeviceItemByUuid(device?.uuid)
                    if (item != null) {
                        cancelTimer(it)

                    }

                }
            }, 0, 1000)
        }
    }

    fun bindViews(view: View?) {
        val tvInfo1 = view?.findViewById<TextView>(R.id.tv_info1)
        if (tvInfo1 != null) {
            val fmt = ResourceUtils.getString("NewDeviceList_Searching_for_your_device_and_it_may_take_2_minutes_")
            val text = String.format(fmt, device?.Name)
            tvInfo1.text = text
            tvInfo1.setTextColor(ThemeColors.titleTextColor)
        }

        val rlWave: RaceLamp? = view?.findViewById(R.id.rl_wave)
        if (rlWave != null) {
            rlWave.setColor(ThemeColors.titleTextColor)
        }

        val tvInfo2 = view?.findViewById<TextView>(R.id.tv_info2)
        if (tvInfo2 != null) {
            tvInfo2.text = ResourceUtils.getString("NewDeviceList_Searching_")
            tvInfo2.setTextColor(ThemeColors.titleTextColor)
        }


        // Replaced on every bindViews call; both actions only stop the timer.
        callback = object : RepairListener {
            override fun onNext(data: Any?) {
                cancelTimer()
            }

            override fun onCancel() {
                cancelTimer()
            }
        }
        startTimer()
    }

    interface SearchListener {
        fun onSuccess(data: Any?)
        fun onFailure(data: Any?)

        fun onStep(data: Any?)
    }
}
