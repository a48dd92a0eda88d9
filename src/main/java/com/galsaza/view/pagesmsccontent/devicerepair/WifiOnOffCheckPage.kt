/*
 * Waits up to 30 seconds for a device to be seen on the network and reports only when that time
 * runs out. bindViews fills the texts, installs a RepairListener whose onNext and onCancel stop
 * the check, and starts a Timer that asks UpnpDeviceManager for the device's uuid every second. On
 * timeout the timer thread posts to handler, which calls listener.onTimeout on the handler's
 * thread. The owning screen stops the check early through callback.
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

class WifiOnOffCheckPage(private val activity: FragmentActivity) {
    /**
     * 30000 ms is 30 s, which matches the text shown in tv_info1.
     */
    private var timeout = 30000
    private var startTime: Long = 0
    private var timer: Timer? = null
    var device: DeviceItem? = null
    private val foundWhat = 1
    private val stepWhat = 2
    /**
     * Set in bindViews; the owning screen calls onNext or onCancel on it to stop the timer,
     * because cancelTimer is private.
     */
    var callback: RepairListener? = null
        private set
    var listener: CheckListener? = null
    /**
     * Bound to the Looper of the thread that constructs the page, and handleMessage runs on that
     * thread.
     */
    private val handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Here foundWhat means the timeout has elapsed, whatever the device's state.
            if (msg.what == foundWhat) {
                listener?.onTimeout(null)
            } else if (msg.what == stepWhat) {
                listener?.onStep(null)
            }
        }
    }

    fun createView(): View? {
        return LayoutInflater.from(activity.applicationContext).inflate(R.layout.layout_checking_onoff_wifi_view, null)
    }

    private fun cancelTimer() {
        timer?.let {
            it.cancel()
            timer = null
        }
    }

    // Polls every second until the device shows up or the timeout elapses
    private fun startTimer() {
        cancelTimer()
        if (timer == null) {
            timer = Timer()
        }
        // Runs land about 1 s apart from here, so the run near 30 s is the first to meet the
        // timeout, for about 31 checks.
        startTime = System.currentTimeMillis()
        timer?.let {
            it.schedule(object : TimerTask() {
                override fun run() {
                    val current = System.currentTimeMillis()
                    if (current - startTime >= timeout) {
                        // Posted so that onTimeout runs on the handler's thread rather than on the
                        // timer thread.
                        handler.sendEmptyMessage(foundWhat)
                        cancelTimer()
                        return
                    }
                    val ins: UpnpDeviceManager = UpnpDeviceManager.getInstance()
                    // With no device set, the lookup gets a null uuid; a match stops the polling.
                    val item: DeviceItem? = ins.getDeviceItemByUuid(device?.uuid)
                    if (item != null) {
                        cancelTimer()
                    }

                }
            }, 0, 1000)
        }
    }

    fun bindViews(view: View?) {
        val tvInfo1 = view?.findViewById<TextView>(R.id.tv_info1)
        if (tvInfo1 != null) {
            val fmt = ResourceUtils.getString("NewDeviceList_Searching_for_your_device__It_may_take_30s_")
            // The format is applied with no arguments, so no device name is inserted into this
            // text.
            val text = String.format(fmt)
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

        // Replaced on each bindViews call; both actions only stop the timer.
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

    interface CheckListener {
        fun onTimeout(data: Any?)
        fun onStep(data: Any?)
    }
}
