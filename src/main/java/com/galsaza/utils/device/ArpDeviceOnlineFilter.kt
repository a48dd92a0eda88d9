package com.galsaza.utils.device

/**
 * The subnet check runs first, so hostnames are only checked for local addresses; anything off the
 * subnet is rejected.
 */
internal object ArpDeviceOnlineFilter : (ArpItem) -> Boolean {
    override fun invoke(p1: ArpItem): Boolean {
        // 确定 IP 地址是否与主机设备在同一个子网内
        return if (IPUtils.isOnLocalSubnet(p1.ip)) {
            // 确定是否是 UPnP 设备的 hostname
            ArpScanner.isAudioHost(p1.hostname)
        } else {
            false
        }
    }
}
