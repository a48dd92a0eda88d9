/*
 * Handles an ARP entry that is judged online by asking its IP for control device info and
 * registering the reply in the online device list. Failures are only logged.
 */
package com.galsaza.utils.device

import com.galsaza.model.DeviceProperty
import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem
import com.galsaza.utils.rxhttp.UPnPHttpUtil
import logging.Logger2
import online.OnlineDeviceRepository

internal object ArpDeviceOnlineProbe : (ArpItem) -> Unit {
    override fun invoke(p1: ArpItem) {
        // 扫描到该设备上线，把其设备信息加到主机设备列表
        val deviceIP = p1.ip
        Logger2.log("ARP", "ARPUtils:arpDeviceOnline:deviceIP=$deviceIP: start getControlDeviceInfo")
        // 获取设备信息
        UPnPHttpUtil.getControlDeviceInfo(deviceIP)
            .doOnError {
                Logger2.log("ARP", "ARPUtils:arpDeviceOnline:deviceIP=$deviceIP, error=${it?.cause}")
            }
            .subscribe {
                Logger2.log(
                    "ARP",
                    "ARPUtils:arpDeviceOnline:deviceIP=$deviceIP, result=$it: getControlDeviceInfo success"
                )
                // 如果请求成功，就把该主机的信息加到主机设备列表
                if (it?.status?.isEmpty() == true)
                    return@subscribe
                val deviceProperty = DeviceProperty.withJsonConvert(it?.status)
                    ?: return@subscribe
                val item = OnlineResolvedServiceInfoItem()
                item.host = deviceIP
                item.uuid = deviceProperty.upnp_uuid
                item.security = deviceProperty.security
                item.source = "ARP-Cache"
                item.ServiceName = deviceProperty.ssid
                // The item is passed through resolveItem before addItem, so the repository stores
                // its resolved form and not the raw one tagged with the ARP-Cache source.
                val oDev = OnlineDeviceRepository.getInstance().resolveItem(item)
                OnlineDeviceRepository.getInstance().addItem(oDev)
            }
    }
}
