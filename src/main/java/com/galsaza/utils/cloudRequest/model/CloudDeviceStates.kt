package com.galsaza.utils.cloudRequest.model

/**
 * A device's state as the cloud last saw it (parsed with Gson): whether it is connected, and the
 * network it reported (router SSID in hex, BSSID, Wi-Fi and Ethernet addresses). body keeps the
 * raw answer.
 */
class CloudDeviceStates {
    var code: Int = 0
    var message: String? = null
    var result: Result? = null
    private var body: String? = null

    fun getBody(): String? = body

    fun setBody(body: String?) {
        this.body = body
    }

    class Result {
        /** "connected" when the device is online. */
        var connectStatus: String? = null
        var data: Data? = null
    }

    class Data {
        var routerssid: String? = null
        var bssid: String? = null
        var apcli0: String? = null
        var eth0: String? = null
    }
}
