/*
 * Persists setup progress and saved access-point details through SPUtils, keeping each kind of
 * record in its own named store. Per-device records are keyed by the uuid converted with
 * toUuidUrn. A null or empty uuid makes reads return 0 or false and makes writes do nothing.
 * Access-point entries are stored as JSON keyed by SSID, with a suffix added for Google-sourced
 * entries.
 */
package com.galsaza.utils.device

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.model.APItemInfo
import app.device.DeviceHelper

object SetupRecords {
    /**
     * These values name whole preference stores, not keys within one store.
     */
    private var apInfoPrefName = "ap_info"
    private var bleFactorySetupRecordKey = "ble_factory_setup_record_key"
    private var bleSetupRecordKey = "ble_setup_record_key"
    private var firstOtaRecordKey = "first_ota_record_key"
    private var oobeRecordKey = "oobe_record_key"

    private val cloudUploadLogKey = "cloud_upload_log_key"

    private val wifiSetupStoreName = "wifi_setup_initial_configuration"
    private val hardwareKey = "HARD_WARE"

    /**
     * Appended to the SSID so that a Google entry and a plain entry for the same network can
     * coexist.
     */
    private val googleBleSuffix = "google_ble"



    fun getApItemInfo(ssid: String, fromGoogle: Boolean): APItemInfo? {
        return SPUtils.getInstance(apInfoPrefName)
            .let { pref ->
                if (pref.contains(if (fromGoogle) "$ssid$googleBleSuffix" else ssid)) {
                    GsonUtils.fromJson(
                        pref.getString(if (fromGoogle) "$ssid$googleBleSuffix" else ssid
                        ), APItemInfo::class.java
                    )
                } else null
            }
    }

    fun getSetupState(uuid: String?) =
        if (TextUtils.isEmpty(uuid)) 0
        else DeviceHelper.getInstance().toUuidUrn(uuid).let { key ->
            SPUtils.getInstance(wifiSetupStoreName).let { pref -> if (pref.contains(key)) pref.getInt(key) else 0 }
        }

    /**
     * The hardware value shares the setup-state store and defaults to "1" when absent.
     */
    fun getHardware(): String =
        if (SPUtils.getInstance(wifiSetupStoreName).contains(hardwareKey)) SPUtils.getInstance(wifiSetupStoreName)
            .getString(hardwareKey) else "1"

    fun hasBleSetupRecord(uuid: String?) =
        if (TextUtils.isEmpty(uuid)) false
        else SPUtils.getInstance(bleSetupRecordKey).contains(DeviceHelper.getInstance().toUuidUrn(uuid))

    fun hasCloudUploadRecord(uuid: String?) =
        if (TextUtils.isEmpty(uuid)) false
        else SPUtils.getInstance(cloudUploadLogKey).contains(DeviceHelper.getInstance().toUuidUrn(uuid))

    /**
     * Removes only the plain SSID key; a Google-suffixed entry for the same name stays.
     */
    fun removeApItemInfo(apName: String?) {
        if (apName == null) return
        SPUtils.getInstance(apInfoPrefName).let { pref ->
            if (pref.contains(apName)) {
                pref.remove(apName)
            }
        }
    }

    fun removeApItemInfo(apName: String?, fromGoogle: Boolean) {
        if (apName == null) return
        SPUtils.getInstance(apInfoPrefName).let { pref ->
            var key =
                if (fromGoogle) {
                    "$apName$googleBleSuffix"
                } else apName
            if (pref.contains(key)) {
                pref.remove(key)
            }
        }
    }

    fun saveFactorySetupState(uuid: String?, state: Int) {
        if (TextUtils.isEmpty(uuid)) return
        SPUtils.getInstance(bleFactorySetupRecordKey).put(DeviceHelper.getInstance().toUuidUrn(uuid), state)
    }

    fun saveBleSetupState(uuid: String?, state: Int) {
        if (TextUtils.isEmpty(uuid)) return
        SPUtils.getInstance(bleSetupRecordKey).put(DeviceHelper.getInstance().toUuidUrn(uuid), state)
    }

    /**
     * A stored state of 2 is final, and later calls leave it untouched. Any other stored value is
     * overwritten.
     */
    fun saveInitialConfigState(uuid: String?, state: Int) {
        if (TextUtils.isEmpty(uuid)) return
        val uuidStr = DeviceHelper.getInstance().toUuidUrn(uuid)
        val record = getSetupState(uuid)
        if (record == 2) return
        SPUtils.getInstance(wifiSetupStoreName).put(uuidStr, state)
    }

    fun setCloudUploadLog(uuid: String?, enabled: Boolean) {
        if (TextUtils.isEmpty(uuid)) return
        SPUtils.getInstance(cloudUploadLogKey).put(DeviceHelper.getInstance().toUuidUrn(uuid), enabled)
    }

    /**
     * The key is built the same way getApItemInfo builds it, so a later read with a matching
     * fromGoogle value finds this entry.
     */
    fun saveApItemInfo(apItemInfo: APItemInfo) {
        val apName = apItemInfo.apItem.displaySSID
        val apInfo = GsonUtils.toJson(apItemInfo)
        SPUtils.getInstance(apInfoPrefName)
            .put(if (apItemInfo.isGoogle) "$apName$googleBleSuffix" else apName, apInfo)
    }

    fun setHardware(hardware: String) = SPUtils.getInstance(wifiSetupStoreName).put(hardwareKey, hardware)
}
