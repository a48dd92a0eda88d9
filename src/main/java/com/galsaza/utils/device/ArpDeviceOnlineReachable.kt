/*
 * Treats an ARP entry as reachable only when NetworkUtils can ping its IP.
 */
package com.galsaza.utils.device

import com.blankj.utilcode.util.NetworkUtils

internal object ArpDeviceOnlineReachable : (ArpItem) -> Boolean {
    override fun invoke(p1: ArpItem): Boolean {
        // 检测 IP 地址是否可达
        return NetworkUtils.isAvailableByPing(p1.ip)
    }
}
