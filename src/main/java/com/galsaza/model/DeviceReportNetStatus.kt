/*
 * Collects three network checks for one device into one CustomDeviceInfo: a control-info request
 * to the device, a TCP connection to port 8819, and a cloud state query. checkNetStatus starts all
 * three from a background thread. Each callback stores its result in its own field, using
 * placeholder items on failure, then calls checkCompletion. checkCompletion reports once, when all
 * three fields are set; it is synchronized because the callbacks can arrive on different threads.
 * The callback is read only at completion, so it must be set before the last check finishes.
 */
package com.galsaza.model

import callback.ResultCallback
import com.galsaza.presenter.autotrack.CustomDeviceInfo
import com.galsaza.presenter.autotrack.HttpCodeItem
import com.galsaza.presenter.autotrack.TCP8819Item
import com.galsaza.service.DeviceService
import com.galsaza.utils.JsonUtils
import com.galsaza.utils.cloudRequest.model.CloudDeviceStateV2
import com.galsaza.utils.cloudRequest.model.CloudDeviceStates
import com.galsaza.utils.cloudRequest.rxhttp.ApiRequest
import com.galsaza.utils.device.IPUtils
import config.AppConfig
import app.device.DeviceHelper
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import logging.Logger2
import app.net.retry.ResponseCallback
import org.json.JSONObject

open class DeviceReportNetStatus {
    private val tag = "CheckDeviceNetStatus"
    private var callback: DeviceInfoCallback? = null
    /**
     * When true at completion, the result is logged and dropped instead of delivered.
     */
    private var cancelled: Boolean = false
    private var httpCodeItem: HttpCodeItem? = null
    private var tcp8819Item: TCP8819Item? = null
    private var cloudDeviceStates: CloudDeviceStates? = null
    /**
     * Set on the first full completion so that later callbacks cannot deliver a second report.
     */
    private var reported: Boolean = false


    private fun getCloudDeviceStatus(uuid: String?) {
        // The cloud query is sent with the uuid returned by DeviceHelper.groupUuid, not the raw
        // uuid.
        val tmpUUID: String = DeviceHelper.getInstance().groupUuid(uuid)
        ApiRequest
            .getCloudDeviceInfo(tmpUUID)
            .subscribeOn(Schedulers.io())
            .subscribe({ respJson ->

                Logger2.i("Log-Tag", "$tag:getCloudDeviceStatus:respJson=$respJson")

                // With V2 enabled, the response is parsed as CloudDeviceStateV2 and converted into
                // a fresh CloudDeviceStates. A null parse leaves that states object empty.
                if (AppConfig.cloudStateV2Enabled) {
                    val stateV2 = JsonUtils.instance
                        .fromJson(respJson, CloudDeviceStateV2::class.java) as CloudDeviceStateV2?
                    val states = CloudDeviceStates()
                    stateV2?.stateV2convertState(states)
                    cloudDeviceStates = states
                } else {
                    cloudDeviceStates = JsonUtils.instance
                        .fromJson(respJson, CloudDeviceStates::class.java) as CloudDeviceStates?
                }

                // Guarantees the field is non-null after any parse, so checkCompletion counts this
                // check as done. The raw response is kept as the body.
                if (cloudDeviceStates == null) {
                    cloudDeviceStates = CloudDeviceStates()
                }
                cloudDeviceStates?.setBody(respJson)

                checkCompletion()
            }, { error ->
                Logger2.e("Log-Tag", "$tag:getCloudDeviceStatus:error=$error")
                // Errors still fill this slot with an empty state so the report is not held back.
                cloudDeviceStates = CloudDeviceStates()
                checkCompletion()
            })
    }

    private fun makeDlnaGetControlDeviceInfo(uuid: String?) {
        val currentDevice = DeviceManager.getInstance().getDevice(uuid)
        // No device for this uuid: record error code -2 with result 0 and finish this check at
        // once.
        if (currentDevice == null) {
            val item = HttpCodeItem()
            httpCodeItem = item
            item.setErrorcode(-2)
            item.setErrorstring("remote device null")
            item.setResult(0)
            checkCompletion()
            return
        }

        DeviceService.getControlDeviceInfo(currentDevice, object : ResultCallback<Map<*, *>?> {
            override fun onFailure(e: Throwable) {
                Logger2.e("Log-Tag", "$tag:makeDlnaGetControlDeviceInfo failed")
                val message = e.localizedMessage
                var errorCode = 0
                var errorMessage = ""
                // The failure message is read as JSON for errorCode and errorMessage. If it is not
                // JSON, or the keys are missing, they stay 0 and "".
                try {
                    val jsonObject = JSONObject(message)
                    if (jsonObject.has("errorCode")) {
                        errorCode = jsonObject.getInt("errorCode")
                    }
                    if (jsonObject.has("errorMessage")) {
                        errorMessage = jsonObject.getString("errorMessage")
                    }
                } catch (ignore: Exception) {
                }

                val item = HttpCodeItem()
                httpCodeItem = item
                item.setErrorcode(errorCode)
                item.setErrorstring(errorMessage)
                item.setResult(0)
                checkCompletion()
            }

            override fun onSuccess(map: Map<*, *>?) {
                Logger2.e("Log-Tag", "$tag:makeDlnaGetControlDeviceInfo:success")
                val item = HttpCodeItem()
                httpCodeItem = item
                item.setErrorcode(0)
                item.setErrorstring("")
                // Result 1 marks success, while both failure paths store 0.
                item.setResult(1)
                checkCompletion()
            }
        })
    }

    @Synchronized
    private fun checkCompletion() {
        // Example: if the TCP and cloud checks have answered but the control request has not,
        // httpCodeItem is null and nothing happens. The control callback's own call then passes
        // this test and reports.
        if (!reported && httpCodeItem != null && tcp8819Item != null && cloudDeviceStates != null) {
            reported = true
            Logger2.e("Log-Tag", "$tag:onCompletes.")

            // reported is already true here, so a cancelled run never reports on a later call
            // either.
            if (cancelled) {
                Logger2.e("Log-Tag", "$tag:Cancel.")
                return
            }

            val customDeviceInfo = CustomDeviceInfo()
            customDeviceInfo.setHttpcode(httpCodeItem)
            customDeviceInfo.setTcp8819(tcp8819Item)
            customDeviceInfo.setCloudInfo(cloudDeviceStates)

            callback?.onDeviceInfo(customDeviceInfo)
        }
    }

    private fun checkDeviceNetStatus(uuid: String?, deviceIp: String?) {
        // The finishing order does not matter, since checkCompletion waits for all three fields.
        makeDlnaGetControlDeviceInfo(uuid)
        connectTCP8819(uuid, deviceIp)
        getCloudDeviceStatus(uuid)
    }

    /* 应用通过TCP在端口8819建立链接 */
    private fun connectTCP8819(uuid: String?, deviceIp: String?) {
        try {
            IPUtils.startSocketThread(uuid, deviceIp, 8819, object : ResponseCallback() {
                override fun onFailure(e: Exception) {
                    super.onFailure(e)
                    Logger2.e("Log-Tag", "$tag:connectTCP8819:onFailure")

                    // A failed connection is stored as all-zero values, so the combined report
                    // still goes out.
                    val tcp8819Item = TCP8819Item()

                    tcp8819Item.setConnected(0)
                    tcp8819Item.setDuration(0)
                    tcp8819Item.setSize(0)
                    tcp8819Item.setSpeed(0f)
                    this@DeviceReportNetStatus.tcp8819Item = tcp8819Item

                    checkCompletion()
                }

                override fun onSuccess(response: Any) {
                    super.onSuccess(response)
                    // Only a TCP8819Item response is stored as the result. Any other type goes
                    // through onFailure and gets the zeroed item.
                    if (response is TCP8819Item) {
                        tcp8819Item = response
                        var connectStatus = "Failed"
                        // A connected value of 1 is logged as success; any other value is logged
                        // as failed.
                        if (response.getConnected() == 1) {
                            connectStatus = "Success"
                        }
                        Logger2.e("Log-Tag", "$tag:connectTCP8819:connectStatus:$connectStatus")
                        checkCompletion()
                        return
                    }

                    this.onFailure(Exception("error"))
                }
            })
        } catch (e: IOException) {
            Logger2.e("Log-Tag", "$tag:connectTCP8819:Exception:${e.localizedMessage}")
            e.printStackTrace()
        } finally {
        }
    }

    fun setCallback(callback: DeviceInfoCallback) {
        this.callback = callback
    }

    fun checkNetStatus(uuid: String, ip: String) {
        // Runs on a new thread so the caller is not blocked while the three checks start.
        Thread { checkDeviceNetStatus(uuid, ip) }.start()
    }

    interface DeviceInfoCallback {
        fun onDeviceInfo(info: CustomDeviceInfo)
    }
}
