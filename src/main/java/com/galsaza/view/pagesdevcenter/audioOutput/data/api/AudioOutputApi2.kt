/*
 * Sends audio-output commands to a device and turns the replies into caller callbacks or
 * active-mode posts. Reading the SPDIF switch delay turns the text reply into an Int, and setting
 * it sends the delay inside the command string and passes on the Boolean reply. Loading Bluetooth
 * history has no result callback; it only posts a Bluetooth mode to AudioOutputClient when a
 * connected sink is found. Setting the output mode sends the item's type to the device. On a
 * successful reply it posts the new active mode, notifies the caller and reports the attempt to
 * TrackReporter with code 0; on failure it reports -1.
 */
package com.galsaza.view.pagesdevcenter.audioOutput.data.api

import app.analytics.TrackReporter
import android.text.TextUtils
import audiooutput2.AudioOutputClient
import app.bluetooth.BTCallback
import app.bluetooth.BTTransmitterModelImpl
import callback.RequestCallback
import callback.ResultCallback
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.action.DeviceFirmwareApi
import com.galsaza.action.DeviceSettingAction
import com.galsaza.model.DeviceItem
import com.galsaza.model.DeviceProperty
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioBlueToothMode
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTLogTags
import logging.Logger2
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import utils.AppUtils2

object AudioOutputApi2 {

    /**
     * 设备硬件的实际输出模式
     */
    @JvmStatic
    fun getAudioOutputHardwareMode(item: DeviceItem?, callback: RequestCallback<*>?) {
        // The callback is a wildcard RequestCallback, so the reply is passed to the caller without
        // any parsing here.
        DeviceFirmwareApi.requestCommandWithFlag(item,
                "getNewAudioOutputHardwareMode", true, callback)
    }

    @JvmStatic
    fun getSpdifOutSwitchDelayMs(item: DeviceItem?, callback: RequestCallback<Int>) {
        DeviceFirmwareApi.requestCommand(item, "getSpdifOutSwitchDelayMs", object : ResultCallback<Any?> {
            fun parseResponse(data: String) {
                // The reply text is turned into an Int through StringUtils.toIntSafe before the
                // caller sees it.
                callback.onSuccess(StringUtils.toIntSafe(data))
            }

            override fun onFailure(failure: Throwable) {
                callback.onFailure(failure)
            }

            override fun onSuccess(o: Any?) {
                parseResponse(o as String)
            }
        })
    }

    @JvmStatic
    fun setSpdifOutSwitchDelayMs(item: DeviceItem?, delayTime: Int, callback: RequestCallback<Boolean>) {
        // The delay is sent inside the command itself, so a delay of 300 becomes
        // "setSpdifOutSwitchDelayMs:300".
        val cmd = "setSpdifOutSwitchDelayMs:$delayTime"
        DeviceFirmwareApi.requestAsOk(item, cmd, object : ResultCallback<Any?> {
            fun handleResult(result: Boolean) {
                callback.onSuccess(result)
            }

            override fun onFailure(failure: Throwable) {
                callback.onFailure(failure)
            }

            override fun onSuccess(o: Any?) {
                // requestAsOk delivers a Boolean, which is passed on to the caller unchanged.
                handleResult(o as Boolean)
            }
        })
    }

    /**
     * 加载蓝牙历史记录
     */
    fun loadBtHistory(deviceItem: DeviceItem?) {
        // A new model is built on each call, and there is no caller callback; the only visible
        // outcome is a mode posted by BtHistoryCallback.
        val model = BTTransmitterModelImpl()
        model.get_bt_history(deviceItem, null, BtHistoryCallback(deviceItem))
    }

    class BtHistoryCallback(private val deviceItem: DeviceItem?) : BTCallback {
        override fun onFailure(o: Any?, e: Exception?) {
            Logger2.e(BTLogTags.TAG, "getBTHistory get_bt_history onFailure")
        }

        override fun onSuccess(o: Any?) {
            // A null or non-list reply goes to onFailure, which only logs, so nothing is posted.
            val historyList = o as? List<*>?
            if (historyList == null) {
                onFailure(o, Exception("response is null"))
            } else {
                // Entries are first narrowed to role "Audio Sink", then the first with ct == 1 is
                // taken. For the list [sink ct 0, source ct 1, sink ct 1] this gives the third
                // entry. If no entry matches, nothing is posted.
                val item = historyList
                        .filter {
                            val item = (it as BTDeviceItem)
                            TextUtils.equals(item.role, "Audio Sink")
                        }
                        .find {
                            val item = ((it as BTDeviceItem))
                            item.ct == 1
                        }
                if (item != null) {
                    val mode = AudioBlueToothMode(item as BTDeviceItem)
                    AudioOutputClient.postActiveMode(deviceItem, mode)
                }
            }
        }

    }

    fun setAudioOutputMode(deviceItem: DeviceItem?, outputItem: AudioOutputItem, notify: Boolean, callback: ResultCallback<Any?>?) {
        DeviceSettingAction.setAudioOutputHardwareMode(deviceItem, outputItem.type,
                SetOutputModeCallback(outputItem, deviceItem, callback, notify))
    }


    /**
     * Bridges the device's response to the caller. It posts the active mode and reports the result
     * to TrackReporter for both success and failure.
     */
    class SetOutputModeCallback(private val outputItem: AudioOutputItem, private val deviceItem: DeviceItem?, private val callback: ResultCallback<Any?>?, val notify: Boolean) : ResponseCallback() {

        override fun onFailure(e: Exception?) {
            // The base handling runs first, then the caller's callback, and only after that the
            // tracking report.
            super.onFailure(e)
            callback?.onFailure(e)

            val isMini = DeviceProperty.isWiiMNotMiniDevice(deviceItem!!.project)
            // The reported command name follows the project check: true reports
            // "setAudioOutputHardwareMode" and false reports "GNOTIFY=KeyEvent". Code -1 marks the
            // failure.
            val cmd = if (isMini) "setAudioOutputHardwareMode" else "GNOTIFY=KeyEvent"
            TrackReporter.getInstance().reportAudioOutput(deviceItem, cmd, -1, outputItem.type, notify)
            AppUtils2.log("Failure")
        }

        override fun onSuccess(o: Any?) {
            super.onSuccess(o)
            // Only an ApiResponse counts as success. A null or any other reply is sent to
            // onFailure, so the caller gets onFailure and the report carries -1.
            if (o != null && o is ApiResponse) {
                // The mode is built from the item's output type and filled from the device. It is
                // posted to AudioOutputClient before the caller's onSuccess receives the same
                // object.
                val mode = AudioOutputModeAsActive(outputItem.outputType.source, outputItem.outputType.type)
                mode.from(deviceItem)
                AudioOutputClient.postActiveMode(deviceItem, mode)
                callback?.onSuccess(mode)

                val isMini = DeviceProperty.isWiiMNotMiniDevice(deviceItem!!.project)
                val cmd = if (isMini) "setAudioOutputHardwareMode" else "GNOTIFY=KeyEvent"
                // Result code 0 marks success in the report, in contrast to -1 in onFailure.
                TrackReporter.getInstance().reportAudioOutput(deviceItem, cmd, 0, outputItem.type, notify)
            } else {
                onFailure(Exception("err"))
            }
        }
    }
}
