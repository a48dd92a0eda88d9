/*
 * Sends a firmware command string to a device by wrapping it in a FirmwareRequest and running it
 * at once. The boolean variants listen for the raw reply and map it to true or false for the
 * caller's callback. requestAsOk and requestAsFlag differ only in the pair of substrings they look
 * for.
 */
package com.galsaza.action

import com.galsaza.model.DeviceItem
import callback.RequestCallback
import callback.ResultCallback
import utils.AppUtils2

/**
 * <p>类描述：设备固件命令操作</p>
 */
object DeviceFirmwareApi {
    /**
     * 发送命令，回调不切换到主线程
     */
    @JvmStatic
    fun requestCommand(item: DeviceItem?, command: String?, callback: RequestCallback<*>?) {
        // Callbacks are not posted to the UI thread here.
        requestCommandWithFlag(item, command, false, callback)
    }

    /**
     * 发送命令，可设置是否在主线程回调
     */
    @JvmStatic
    fun requestCommandWithFlag(item: DeviceItem?, command: String?, postToMain: Boolean, callback: RequestCallback<*>?) {
        // Each call builds a fresh request; execute reports start before sending.
        FirmwareRequest(item, command, postToMain, callback).execute()
    }

    /**
     * 发送命令，请求结果为布尔
     */
    @JvmStatic
    fun requestAsBoolean(
        item: DeviceItem?,
        command: String?,
        trueValue: String,
        falseValue: String,
        callback: RequestCallback<*>?
    ) {
        // The cast lets a Boolean reach the caller's callback whatever type it was declared for.
        @Suppress("UNCHECKED_CAST")
        val target = callback as RequestCallback<Any?>?
        requestCommandWithFlag(item, command, true, object : ResultCallback<String> {
            override fun onSuccess(data: String) {
                handleData(data)
            }

            override fun onFailure(failure: Throwable) {
                AppUtils2.log("DeviceFirmwareApi.requestAsBoolean.onFailure: message = ${failure.message}")
                target?.onFailure(failure)
            }

            private fun handleData(value: String) {
                // trueValue is checked first, so a reply holding both markers counts as true; for
                // requestAsFlag a reply of "10" contains "1" and yields true.
                if (value.contains(trueValue)) {
                    target?.onSuccess(true)
                } else if (value.contains(falseValue)) {
                    target?.onSuccess(false)
                } else {
                    // Neither marker found: the whole reply becomes the failure message, which is
                    // logged and forwarded.
                    onFailure(Throwable(value))
                }
            }
        })
    }

    @JvmStatic
    fun requestAsOk(item: DeviceItem?, command: String?, callback: RequestCallback<*>?) {
        requestAsBoolean(item, command, "OK", "Failed", callback)
    }

    @JvmStatic
    fun requestAsFlag(item: DeviceItem?, command: String?, callback: RequestCallback<*>?) {
        // Substring matching means any reply containing "1" maps to true.
        requestAsBoolean(item, command, "1", "0", callback)
    }
}
