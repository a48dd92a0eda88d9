package app.netconfig

import com.blankj.utilcode.util.NetworkUtils

/**
 * keeps the ssid in memory
 */
object SsidHolder {

    @JvmStatic
    var ssid: String = ""
        get() {
            return field
        }
        /**
         * the value is ignored while the network address is '10.10.10.254'
         */
        set(value) {
            // Writes made while NetworkUtils.getGatewayByWifi() returns that address are dropped, so the previous
            // ssid, or "" before any accepted write, stays.
            if (NetworkUtils.getGatewayByWifi() != com.galsaza.utils.NetworkUtils3.deviceApIp()) {
                field = value
            }
        }

}
