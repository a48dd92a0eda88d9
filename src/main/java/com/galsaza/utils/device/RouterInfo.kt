package com.galsaza.utils.device

import android.content.Context
import android.net.wifi.WifiManager
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonObject

/** The Wi-Fi router the phone is connected to, as the analytics records and the setup help see it. */
object RouterInfo {

    @Suppress("DEPRECATION")
    private fun wifiInfo() =
        (Utils.getApp().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?)?.connectionInfo

    private fun ssid(): String = wifiInfo()?.ssid?.removeSurrounding("\"") ?: ""

    /** The router's SSID, BSSID, gateway address and frequency (MHz) for a statistics record. */
    @JvmStatic
    fun getRouterInfoForObj(): JsonObject {
        val info = wifiInfo()
        val obj = JsonObject()
        obj.addProperty("ssid", ssid())
        obj.addProperty("bssid", info?.bssid ?: "")
        obj.addProperty("gateway", NetworkUtils.getGatewayByWifi())
        obj.addProperty("frequency", info?.frequency ?: 0)
        return obj
    }

    /** True when the phone is on a BT Smart Hub, whose networks are named "BT-" by default. */
    @JvmStatic
    fun isBTHubRouter(): Boolean = ssid().startsWith("BT-")
}
