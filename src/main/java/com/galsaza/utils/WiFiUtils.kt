package com.galsaza.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.service.UpnpDeviceManager

/**
 * The phone's Wi-Fi as the setup screens see it: the network it is on, whether that network is a
 * speaker's own access point, and which found speaker it reaches. Built on NetworkUtils3.
 */
object WiFiUtils {

    private fun connectivity(): ConnectivityManager =
        WAApplication.instance.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** The SSID the phone is connected to, without quotes; "" when unknown. */
    @JvmStatic
    fun getCurrentSsid(): String = NetworkUtils3.getSsid()

    /** The BSSID of the access point the phone is connected to; "" when unknown. */
    @JvmStatic
    fun getBssid(): String = NetworkUtils3.getWifiInfo()?.bssid ?: ""

    /** "wifi", "ethernet", "mobile", "other" or "none", for the logs. */
    @JvmStatic
    fun getNetworkType(): String {
        val cm = connectivity()
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "none"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            else -> "other"
        }
    }

    @JvmStatic
    fun isWifiEnabled(): Boolean {
        val wm = WAApplication.instance.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        return wm != null && wm.isWifiEnabled
    }

    /** True when the phone's active network is a Wi-Fi network. */
    @JvmStatic
    fun isWifiConnected(): Boolean {
        val cm = connectivity()
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    /**
     * True while the phone is still on a speaker's own access point (after setup the phone has
     * to move back to the router).
     */
    @JvmStatic
    fun needChangePhoneWiFi(): Boolean = NetworkUtils3.isConnectedToDeviceAp()

    /**
     * The found speaker whose network name is the SSID the phone is on; with none matching, the
     * first found speaker; null when none is found.
     */
    @JvmStatic
    fun getConnectedDevice(): DeviceItem? {
        val ssid = getCurrentSsid()
        val items = UpnpDeviceManager.getInstance().getDeviceItems() ?: return null
        for (item in items) {
            val device = item as DeviceItem
            if (device.ssidName != null && WAApplication.stripQuotes(device.ssidName) == ssid) {
                return device
            }
        }
        return items.firstOrNull()
    }

    /** True when a reported Wi-Fi frequency (in MHz) lies in the 2.4 GHz band the setup supports. */
    @JvmStatic
    fun isSupportedFrequency(wlanFreq: String): Boolean {
        val mhz = wlanFreq.trim().toIntOrNull() ?: return false
        return mhz in 2400..2500
    }
}
