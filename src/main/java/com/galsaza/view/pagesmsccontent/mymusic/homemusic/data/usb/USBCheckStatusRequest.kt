/*
 * Fetches a device's USB scan status over HTTP and hands the result to the caller's callback.
 * startCheck sends a GET whose callback is this object itself, so replies land in onSuccess or
 * onFailure. Those resend through sendRequest while the shared attempt counter allows, and
 * otherwise forward the outcome via launchGlobal.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.usb

import com.zentalia.lpmdpkit.utils.JsonUtils
import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.utils.lazyNone
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.USBEntity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.UsbMediaHelper.logMessage

import request.RxRequest

import callback.ResultCallback

class USBCheckStatusRequest(deviceItem: DeviceItem, callback: ResultCallback<USBEntity>) : ResultCallback<USBEntity> {

    /**
     * Requests sent so far; canRetry checks it after each reply.
     */
    private var count = 0
    private var deviceItem: DeviceItem? = deviceItem
    private var callback: ResultCallback<USBEntity> = callback
    private val url: String by lazyNone {
        String.format("http://%s:8200/json_status", this@USBCheckStatusRequest.deviceItem?.IP)
    }

    private fun notifySuccess(data: USBEntity) {
        launchGlobal {
            callback.onSuccess(data)
        }
    }

    private fun sendRequest() {
        // Counted before enqueueing, so once the third request has gone out canRetry returns
        // false.
        count++
        RxRequest.newRequest(url).get().enqueue(this)
    }

    // The status request is attempted at most 3 times before the failure is reported
    private fun canRetry(): Boolean {
        return count < 3
    }

    fun startCheck() {
        logMessage("USBCheckStatusRequest.check.start.url = $url")
        sendRequest()
    }

    override fun onFailure(failure: Throwable) {
        logMessage("USBCheckStatusRequest.onFailure = ${failure.message}")
        if (canRetry()) {
            sendRequest()
        } else {
            launchGlobal {
                callback.onFailure(failure)
            }
        }
    }

    override fun onSuccess(data: USBEntity) {
        logMessage("USBCheckStatusRequest.onSuccess = ${JsonUtils.toJson(data)}")
        // Statuses 0, 1 and 2 are passed on as success. Any other status goes through onFailure,
        // so status 5 on the first reply triggers a resend, since count is 1.
        when (data.scanStatus) {
            0 -> {
                notifySuccess(data)
            }
            1 -> {
                notifySuccess(data)
            }
            2 -> {
                notifySuccess(data)
            }
            else -> onFailure(Throwable("status = ${data.scanStatus}"))
        }
    }
}
