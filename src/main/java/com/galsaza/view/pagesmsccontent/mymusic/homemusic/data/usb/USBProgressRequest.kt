/*
 * Polls a device's scan-status endpoint on port 8200 and reports start, progress, success, failure
 * or cancel to a ProgressListener through launchGlobal. The companion keeps at most one active
 * request; starting a different device pauses the previous request, while starting the same device
 * hands the running request the new listener. Each HTTP reply comes back through onSuccess or
 * onFailure, which decides whether internalRequest polls again. ScanRetryPolicy supplies the
 * delay, retry and timeout rules, and OnlineHandler waits for the device in the NAS repository
 * before success is reported. The companion also persists a list of server uuids as JSON.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.usb

import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.utils.launchInScope
import com.zentalia.wiimu.common.utils.lazyNone
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.UsbMediaHelper
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.IndexResult
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.USBEntity
import request.RxRequest
import callback.ResultCallback
import kotlinx.coroutines.delay
import utils.AppUtils2
import yk.ProgressListener

class USBProgressRequest private constructor(
        deviceItem: DeviceItem,
        progressListener: ProgressListener?
) : ResultCallback<USBEntity> {



    companion object {

        private val scanServerIdsKey = "usb-scan-server-ids"
        /**
         * Loaded from storage on first access, with a null read becoming an empty list; later
         * edits change this in-memory list and saveServerIds writes the whole list back.
         */
        private val scanServerIds: MutableList<String> by lazy {
            this.readServerIds() ?: mutableListOf()
        }
        private var instance: USBProgressRequest? = null

        private fun cachedIds(): MutableList<String> = scanServerIds

        private fun readServerIds(): MutableList<String>? =
            JsonUtils.fromJsonList<String>(
                AppUtils2.getString(scanServerIdsKey),
                String::class.java
            )

        private fun saveServerIds() {
            AppUtils2
                .putString(
                    scanServerIdsKey,
                    JsonUtils.toJson(scanServerIds)
                )
        }

        /**
         * A null server or an existing uuid is ignored, so storage is rewritten only when the list
         * actually changes; removeServer follows the same rule.
         */
        fun addServer(server: NasServer?) {
            if (server == null) {
                return
            }
            if (cachedIds().contains(server.uuid))
                return
            cachedIds().add(server.uuid)
            saveServerIds()
        }

        fun isActiveDevice(deviceItem: DeviceItem): Boolean {
            val request = this.instance
            return request?.isSameDevice(deviceItem) ?: false
        }

        fun containsServer(server: NasServer?): Boolean {
            if (server == null) return false
            return cachedIds().contains(server.uuid)
        }

        fun removeServer(server: NasServer?) {
            if (server == null) return
            if (!cachedIds().contains(server.uuid))
                return
            cachedIds().remove(server.uuid)
            saveServerIds()
        }

        fun startRequest(deviceItem: DeviceItem, callback: ProgressListener) {

            // For the same device the running request keeps polling and only swaps listeners, so
            // no second scan starts. Otherwise the old request stops scheduling polls, but a poll
            // already waiting in its delay still runs.
            val started = instance?.restart(deviceItem, callback) ?: false
            if (started)
                return
            instance?.setPaused(true)
            val request = USBProgressRequest(deviceItem, callback)
            request.start()
            instance = request

        }

    }

    private var device: DeviceItem = deviceItem
    private var maxCount: Int = 0
    /**
     * Because this is a getter, every access builds a new lazy value from the current device
     * address, so it picks up a device swapped in by restart.
     */
    private val url: Lazy<String> get() = lazyNone {
        String.format("http://%s:8200/json_status", device.IP); }
    private val retryPolicy: ScanRetryPolicy = ScanRetryPolicy(device)
    private var callback: ProgressListener? = progressListener
    private var paused: Boolean = false
    private var countChanged: Boolean = false
    private val onlineHandler: OnlineHandler = OnlineHandler(device)

    private fun retryOrFail(entity: USBEntity) {
        if (retryPolicy.isRetryLimitReached()) {
            this.doFailure(Throwable())
            return
        }
        this.internalRequest()
    }

    private fun doSuccess(entity: USBEntity) {
        // Blocks for up to about 20 s while the device is looked up in the NAS repository; success
        // is reported afterwards whatever that lookup found.
        onlineHandler.waitUntilOnline()
        retryPolicy.resetCount()
        if (countChanged) {
            this.retryPolicy.buildError(5002)
                    ?.putParam("maxCount", maxCount)
                    ?.putParam("lastCount", entity.audioFileCount)
                    ?.send()
            UsbMediaHelper.logMessage("USBProgressRequest.maxCount = $maxCount, lastCount = ${entity.audioFileCount}")
        }
        launchGlobal {
            callback?.onSuccess(IndexResult(entity.audioFileCount))
            // The slot is cleared only if no newer request has replaced this one.
            if (instance === this@USBProgressRequest) instance = null
        }
    }

    private fun internalRequest() {
        if (paused) return
        // The delay runs inside the launched coroutine, so internalRequest returns at once. The
        // online check after the enqueue discards its result and only serves to trigger a refresh
        // when the device is missing.
        launchInScope {
            delay(retryPolicy.getRetryDelay())
            RxRequest
                    .create(url.value)
                    .get()
                    .enqueue(this@USBProgressRequest)
            onlineHandler.isOnline()
        }
    }

    private fun doFailure(e: Throwable) {
        launchGlobal {
            callback?.onFailure(e)
            if (instance === this@USBProgressRequest) instance = null
        }
    }

    private fun doProgress(entity: USBEntity) {
        retryPolicy.resetCount()
        launchGlobal {
            // Progress reports the largest file count seen so far, not the latest one.
            callback?.onProgress(IndexResult(maxCount))
        }
        internalRequest()
    }

    private fun doStart() {
        launchGlobal {
            callback?.onStart()
        }
    }

    fun isSameDevice(deviceItem: DeviceItem): Boolean {
        return device == deviceItem || device.uuid == deviceItem.uuid
    }

    /**
     * Example: if maxCount is 120 and this reply reports 100, maxCount stays 120 and countChanged
     * becomes true, which success reports as event 5002. Statuses 0 and 1 finish the scan, 2 keeps
     * polling, and any other status goes through the retry limit. The policy reset restarts the
     * timeout window after every valid reply.
     */
    fun handleScanData(data: USBEntity) {
        UsbMediaHelper.logMessage("USBProgressRequest.scan_status = ${data.scanStatus}, audio_files = ${data.audioFileCount}")
        retryPolicy.reset()
        maxCount = Math.max(maxCount, data.audioFileCount)
        countChanged = (maxCount != data.audioFileCount)
        when (data.scanStatus) {
            0 -> this.doSuccess(data)
            1 -> this.doSuccess(data)
            2 -> this.doProgress(data)
            else -> this.retryOrFail(data)
        }
    }

    /**
     * For a different device this returns false with no side effects. Otherwise the old listener
     * gets onCancel and the new one gets onStart plus the current maxCount, without restarting the
     * scan or the polling.
     */
    fun restart(oDeviceItem: DeviceItem, oCallback: ProgressListener): Boolean {
        val started = this.isSameDevice(oDeviceItem)
        if (!started) return started
        launchGlobal {
            val command = this@USBProgressRequest.url.value
            UsbMediaHelper.logMessage("USBProgressRequest.restart: command = $command")
            this@USBProgressRequest.callback?.onCancel()
            this@USBProgressRequest.device = oDeviceItem
            this@USBProgressRequest.callback = oCallback
            this@USBProgressRequest.callback?.onStart()
            this@USBProgressRequest.callback?.onProgress(IndexResult(maxCount))
        }
        return started
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    /**
     * Triggers the scan on the device, notifies onStart, then schedules the first poll after the
     * initial 2 s delay.
     */
    fun start() {
        val command = this.url.value
        UsbMediaHelper.logMessage("USBProgressRequest.start: command = $command")
        UsbMediaHelper.startScan(this.device)
        this.doStart()
        this.internalRequest()
    }

    override fun onFailure(failure: Throwable) {
        UsbMediaHelper.logMessage(failure.message ?: "")
        // Failed polls repeat until two minutes have passed since the first failure after the last
        // valid reply; then event 5003 is sent and the failure is reported.
        if (retryPolicy.isTimedOut()) {
            this.retryPolicy.buildError(5003)
                    ?.send()
            this.doFailure(failure)
            return
        }
        this.internalRequest()
    }

    override fun onSuccess(data: USBEntity) {
        this.handleScanData(data)
    }

}
