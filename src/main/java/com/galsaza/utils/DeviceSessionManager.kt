/*
 * Holds the selected device, a launch source value and per-device tokens. Tokens are read through
 * an in-memory map in front of the DEVICE_SP preferences, and the OOBE flag is kept in the default
 * preferences.
 */
package com.galsaza.utils

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ActivityUtils
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesmsccontent.EnterPINActivity

object DeviceSessionManager {

    /**
     * Filled only by saveToken; on a miss, getToken falls back to preferences without copying the
     * value in.
     */
    private val tokenCache = mutableMapOf<String, String>()
    private var currentDevice: DeviceItem? = null
    private var sourceType = "0"

    /**
     * A null device leaves the current selection unchanged, and ActivityUtils.startActivity is not called.
     */
    fun selectDevice(device: DeviceItem?) {
        device ?: return
        currentDevice = device
        ActivityUtils.startActivity(EnterPINActivity::class.java)
    }

    fun completeOobe() {
        SPUtils.getInstance().put("oobe", false)
    }

    fun getToken(uuid: String): String {
        if (uuid.isEmpty()) {
            return ""
        }
        // A cached entry wins; otherwise the stored value is returned, or "" when neither has one.
        return tokenCache[uuid] ?: SPUtils.getInstance("DEVICE_SP").getString(uuid, "")
    }

    fun getCurrentDevice() = currentDevice

    fun getSource() = sourceType

    /**
     * True until completeOobe writes false.
     */
    fun isOobe() = SPUtils.getInstance().getBoolean("oobe", true)

    fun saveToken(uuid: String, token: String) {
        if (uuid.isEmpty()) {
            return
        }
        SPUtils.getInstance("DEVICE_SP").put(uuid, token)
        tokenCache[uuid] = token
    }

    fun setSource(source: String) {
        this.sourceType = if (source == "3") {
            // source "3" is stored as "2" while OOBE has not been completed
            if (isOobe()) "2" else "3"
        } else {
            source
        }
    }
}
