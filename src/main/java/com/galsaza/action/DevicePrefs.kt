/*
 * Stores a version string for each device in a private SharedPreferences file, using the device
 * uuid as the key.
 */
package com.galsaza.action

import android.content.Context
import androidx.core.content.edit
import com.galsaza.app.WAApplication

/**
 * <p>类描述：设备配置数据，按uuid存放版本号</p>
 */
abstract class DevicePrefs {
    companion object {
        private const val upgradeFirmwareKey = "user operate upgrade firmware"
        private const val lastSelectDeviceName = "last select device"
        /**
         * Opened once, when the companion is first used; the file name comes from
         * lastSelectDeviceName.
         */
        val prefs = WAApplication.instance.getSharedPreferences(lastSelectDeviceName, Context.MODE_PRIVATE)

        fun saveVersion(uuid: String, version: String) {
            prefs.edit {
                putString(uuid, version)
            }
        }

        fun getVersion(uuid: String): String? {
            // A uuid with no saved version returns the default given here, not null.
            return prefs.getString(uuid, "")
        }
    }
}
