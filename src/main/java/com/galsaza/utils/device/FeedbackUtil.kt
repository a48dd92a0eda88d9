/*
 * Collects device details for feedback by scanning ARP entries off the main thread and asking each
 * IP for its control device info. Each reply with a non-empty status adds one DeviceInfoParam
 * marked as the master device. The caller's callback receives the list once every entry has
 * finished, whether it answered or failed. When the scan finds nothing, the callback is called at
 * once.
 */
package com.galsaza.utils.device

import com.galsaza.action.log.firmware.DeviceInfoParam
import com.galsaza.model.DeviceProperty
import com.galsaza.utils.rxhttp.UPnPHttpUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger2

object FeedbackUtil {

    fun getDeviceList(callback: (ArrayList<DeviceInfoParam>) -> Unit) {
        val deviceList = ArrayList<DeviceInfoParam>()
        // The scan runs on the IO dispatcher, so for an empty scan the callback is invoked on that
        // background thread.
        GlobalScope.launch(Dispatchers.IO) {
            val arpList = ArpScanner.scanArpItems()
            // callCount counts finished requests of both outcomes. For example, with three
            // entries, one error and two replies, the callback fires when the third finishes.
            var callCount = 0
            Logger2.log("Feedback", "getDeviceList:arpList=$arpList")
            val size = arpList.size
            // 没有设备时直接回调空列表
            if (size == 0) {
                callback(deviceList)
                return@launch
            }
            for (arpItem in arpList) {
                val ip=arpItem.ip
                UPnPHttpUtil.getControlDeviceInfo(ip)
                    .doOnError { // 如果出现错误，就说明连接失败，忽略即可
                        callCount += 1
                        if (callCount >= size) {
                            callback(deviceList)
                        }
                    }
                    .subscribe {
                        Logger2.log("Feedback", "getDeviceList:ip=$ip, resp=$it")
                        // A reply with a null or empty status adds nothing, but it still counts
                        // toward completion below.
                        if (!it?.status.isNullOrEmpty()) {
                            val deviceProperty = DeviceProperty.withJsonConvert(it?.status)
                            val deviceInfoParam = DeviceInfoParam().apply {
                                bMasterDev = true
                                masterName = deviceProperty.DeviceName
                                security = deviceProperty.security
                                masterDevIP = ip
                                uuid = deviceProperty.uuid
                            }
                            deviceList.add(deviceInfoParam)
                        }
                        callCount += 1
                        if (callCount >= size) {
                            callback(deviceList)
                        }
                    }
            }
        }
    }
}
