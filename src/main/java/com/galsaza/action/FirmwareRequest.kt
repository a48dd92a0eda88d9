/*
 * Runs one device command and relays its outcome to a RequestCallback. execute signals start, then
 * hands itself to DeviceSettingAction.sendCommand as the listener for the string reply. The reply
 * comes back through onSuccess or onFailure, where it is checked, parsed with Gson into the
 * callback's result type and reported. When postToMain is set, the start, success and failure
 * notices are each posted through AppUtils2.runOnUiThread; otherwise they run on the thread that
 * delivered the reply. Both the success and failure paths end with onCompleted.
 */
package com.galsaza.action

import com.galsaza.model.DeviceItem
import callback.RequestCallback
import utils.AppUtils2
import com.google.gson.Gson

/**
 * <p>类描述：发送请求并处理请求结果</p>
 */
class FirmwareRequest(
    private val item: DeviceItem?,          // 设备数据
    private val command: String?,           // 命令字符串
    private val postToMain: Boolean,        // 是否切换到主线程回调
    callback: RequestCallback<*>?  // 结果回调
) : DeviceSettingAction.StringResultCallback {

    /**
     * The cast lets any parsed result be handed to onSuccess.
     */
    @Suppress("UNCHECKED_CAST")
    private val callback = callback as RequestCallback<Any?>?

    /**
     * 处理错误
     */
    private fun notifyFailure(e: Throwable) {
        // Logs the command and device before forwarding; a failure is always followed by
        // onCompleted.
        AppUtils2.log("DeviceFirmwareApi.Request.doFailure: command = $command, message = ${e.message}; ${item?.toString()}")
        callback?.onFailure(e)
        callback?.onCompleted()
    }

    /**
     * 通知开始
     */
    private fun notifyStart() {
        if (postToMain) {
            AppUtils2.runOnUiThread {
                notifyStartOnMain()
            }
        } else {
            callback?.onStart()
        }
    }

    private fun notifyStartOnMain() {
        callback?.onStart()
    }

    /**
     * 成功回调
     */
    private fun notifySuccess(result: Any) {
        if (postToMain) {
            AppUtils2.runOnUiThread {
                notifySuccessOnMain(result)
            }
        } else {
            callback?.onSuccess(result)
            callback?.onCompleted()
        }
    }

    /**
     * 在主线程执行回调
     */
    private fun notifySuccessOnMain(result: Any) {
        callback?.onSuccess(result)
        callback?.onCompleted()
    }

    /**
     * 在主线程回调失败
     */
    private fun notifyFailureOnMain(failure: Throwable) {
        notifyFailure(failure)
    }

    /**
     * 执行请求
     */
    fun execute() {
        // Start is signalled before the command is sent, so onStart precedes any result.
        notifyStart()
        DeviceSettingAction.sendCommand(item, command, this)
    }

    /**
     * 请求失败
     */
    override fun onFailure(failure: Throwable) {
        // Failures raised inside onSuccess also go through here, so they respect postToMain.
        if (postToMain) {
            AppUtils2.runOnUiThread {
                notifyFailureOnMain(failure)
            }
        } else {
            notifyFailure(failure)
        }
    }

    override fun onSuccess(s: String?) {
        // An exact "unknown command" reply is treated as a rejection, not as data.
        if (s == "unknown command") {
            onFailure(Throwable(s))
        } else {
            try {
                // The parse target is the type the callback is declared for (String: the reply as
                // is). A null result is treated as a failure carrying the raw reply.
                val type = if (callback == null) String::class.java else DeviceSettingAction.resultType(callback.javaClass)
                // A JSON object reply with a data-class callback is parsed by Gson; Gson returns
                // null for an empty reply, which then takes the failure branch below.
                val result: Any? = if (type == String::class.java) s else Gson().fromJson<Any>(s, type)
                if (result != null) {
                    notifySuccess(result)
                } else {
                    onFailure(Throwable(s))
                }
            } catch (e: Throwable) {
                // Parse errors, such as malformed JSON, are reported as failures.
                onFailure(e)
            }
        }
    }
}
