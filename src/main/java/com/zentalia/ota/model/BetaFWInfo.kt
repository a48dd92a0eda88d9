package com.zentalia.ota.model

/** The cloud's list of beta firmwares a device may join ("betalist"). */
class BetaFWInfo {
    var betalist: List<item> = ArrayList()

    /** One beta firmware: version, build time ("yyyy-MM-dd'T'HH:mm:ss"), project group, and include 1 when the device is in it. */
    class item {
        var versionNumber: String? = null
        var buildTime: String? = null
        var projectGroupId: Int = 0
        var include: Int = 0
    }
}
