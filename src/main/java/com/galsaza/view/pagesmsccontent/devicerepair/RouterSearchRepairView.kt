/*
 * Shows a searching page and checks once per second, on a background Timer, whether the device
 * with the stored uuid has reappeared in UpnpDeviceManager's list. Checking stops when the device
 * is found or two minutes pass. A Handler carries the result back to the thread that built this
 * object, where the registered RouterSearchingCallback gets onFound or onTimeout. bindView starts
 * the checks and installs an internal listener whose onNext and onCancel only stop the timer, so
 * the host can halt checking through getListener.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galsaza.AudioPro.R
import com.galsaza.model.DeviceItem
import com.galsaza.service.UpnpDeviceManager
import config.ThemeColors
import app.resources3.ResourceUtils
import java.util.Timer
import java.util.TimerTask

class RouterSearchRepairView(private val activity: FragmentActivity) {

    private var listener: RepairListener? = null
    private var deviceItem: DeviceItem? = null
    private var callback: RouterSearchingCallback? = null

    fun createView(): View {
        return LayoutInflater.from(activity.applicationContext).inflate(R.layout.layout_restart_router_searching_view, null)
    }

    fun getListener(): RepairListener? {
        return listener
    }

    fun getDeviceItem(): DeviceItem? {
        return deviceItem
    }

    fun getRouterSearchingCallback(): RouterSearchingCallback? {
        return callback
    }

    fun setDeviceItem(deviceItem: DeviceItem?) {
        this.deviceItem = deviceItem
    }

    fun setRouterSearchingCallback(callback: RouterSearchingCallback?) {
        this.callback = callback
    }

    /**
     * Call setDeviceItem and setRouterSearchingCallback first; the uuid and the callback are read
     * on every tick, and checking begins at the end of this method.
     */
    fun bindView(view: View?) {

        view?.findViewById<TextView>(R.id.tv_info1)?.apply {
            text = ResourceUtils.getString("NewDeviceList_Searching_for_your_device_and_it_may_take_2_minutes_")
            setTextColor(ThemeColors.titleTextColor)
        }

        view?.findViewById<TextView>(R.id.tv_info2)?.apply {
            text = ResourceUtils.getString("NewDeviceList_Searching_")
            setTextColor(ThemeColors.titleTextColor)
        }

        // Created here rather than set from outside, replacing any earlier one; callers reach it
        // only through getListener.
        listener = object : RepairListener {
            override fun onNext(value: Any?) {
                stopTimer()
            }

            override fun onCancel() {
                stopTimer()
            }
        }

        startTimer()

    }

    /**
     * Does nothing once the timer is null; it is called both from the timer thread and from the
     * listener.
     */
    private fun stopTimer() {
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    private var timer: Timer? = null
    /**
     * 1000 * 60 * 2 = 120000 ms; with one check every 1000 ms the device is looked up about 120
     * times before the timeout.
     */
    private val timeoutMs = 1000 * 60 * 2   // 默认超时 2 分钟
    private var timeoutMsCurrent = timeoutMs
    private val checkIntervalMs: Long = 1000
    private val msgCheck = 1
    private val msgTimeout = 2
    private var startTime: Long = 0
    /**
     * Built with the no-argument constructor, so messages are handled on the Looper of the thread
     * that created this view, not on the Timer thread.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == msgCheck) {
                // msgCheck is sent only when the device turned up in the list.
                getRouterSearchingCallback()?.onFound()
            } else if (msg.what == msgTimeout) {
                getRouterSearchingCallback()?.onTimeout()
            }
        }
    }


    /**
     * @method  启动定时器
     * @desc    检测设备是否回连
     */
    private fun startTimer() {
        // Cancels any earlier timer, so a second bindView does not leave two checkers running.
        stopTimer()
        if (timer == null) {
            timer = Timer()
        }
        startTime = System.currentTimeMillis()
        // Delay 0 runs the first check at once; later checks follow every checkIntervalMs.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // 超时判断
                if (System.currentTimeMillis() - startTime >= timeoutMsCurrent) {
                    handler.sendEmptyMessage(msgTimeout)
                    stopTimer()
                    return
                }
                // 从列表中查找设备
                val findDevice = UpnpDeviceManager.getInstance().getDeviceItemByUuid(getDeviceItem()?.uuid)
                if (findDevice != null) {
                    handler.sendEmptyMessage(msgCheck)
                    // Cancelling here ends the schedule, so the found message is posted only once.
                    stopTimer()
                }
            }
        }, 0, checkIntervalMs)
    }


    /**
     * Both methods default their value to null, and this class calls them with no argument.
     */
    interface RouterSearchingCallback {
        fun onFound(value: Any? = null)
        fun onTimeout(value: Any? = null)
    }

}
