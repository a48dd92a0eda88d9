/*
 * Looks up a device's entry in the loaded device config and derives from it the image, the image
 * resource and the list of settings rows. findDeviceInfo is the shared lookup and never returns
 * null; when nothing matches it gives an empty DeviceInfo. getDeviceSettings picks one of three
 * lists: sync-only, built-in default or the config's own. For devices with capability features, it
 * switches feature-bound settings on or off in place, using getFeatureNameMap to link setting
 * types to feature names.
 */
package com.galsaza.utils.device

import android.text.TextUtils
import com.galsaza.AudioPro.R
import com.galsaza.model.ConfigSettingInfo
import com.galsaza.model.DeviceInfo
import com.galsaza.model.DeviceItem
import com.galsaza.model.DeviceProperty
import com.galsaza.model.ImageInfo
import com.galsaza.utils.DeviceConfigReader
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioOutputApi
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.capbility.FeatureListFromCapbility
import config.AppConfig
import app.resources3.ResourceIds
import app.resources3.ResourceUtils

object DeviceSettingsHelper {

    /**
     * Returns -1 for every pid.
     */
    private fun getFallbackFeatureRes(pid: Int): Int {
        return -1
    }

    /**
     * Only pid 200 maps to a drawable; every other pid gets -1.
     */
    private fun getAllstreamResource(pid: Int): Int {
        return when(pid) {
            200 -> ResourceIds.getDrawableId("allstream_h50")
            else -> -1
        }
    }

    fun getSettingsGroups(project: String?) = findDeviceInfo(project).settingsGroups

    /**
     * Prefers the config image whose color equals the given color. With a null color or no match
     * it returns the first image, or null if the entry lists none.
     */
    fun getDeviceImage(project: String?, color: Int?) : ImageInfo? {
        var info = findDeviceInfo(project)
        return (info?.let { deviceInfo ->
            deviceInfo.images?.firstOrNull {
                color != null && it.color == color
            } } ?: info?.images?.getOrNull(0)
                )
    }

    /**
     * Tries an exact match on project or pid first. Only then does it try a prefix match, where
     * the given project starts with an entry's project. For example, "A100X" finds an entry with
     * project "A100" only when no entry matches "A100X" exactly. A missing config or no match
     * yields an empty DeviceInfo.
     */
    fun findDeviceInfo(project: String?) : DeviceInfo {
        var info =
            DeviceConfigReader.instance.getConfig()?.let {
                it.device_info?.firstOrNull { deviceInfo -> TextUtils.equals(deviceInfo.project, project) || TextUtils.equals(deviceInfo.pid, project) }
                    ?: it.device_info?.firstOrNull {
                        deviceInfo -> (project?.isNotEmpty() == true && deviceInfo.project?.let { project.startsWith(it) } == true) || TextUtils.equals(deviceInfo.pid, project)
                    }
            }
        return info ?: DeviceInfo()
    }

    fun getDeviceSettings(item: DeviceItem?): List<ConfigSettingInfo>? {
        val isMuzoHome = DeviceProperty.isMUZOHomeProject(item?.project)
        // A device in the slave role gets only the sync settings, unless isMUZOHomeProject accepts
        // its project.
        if (item?.pendSlave == "slave" && !isMuzoHome) {
            return getSyncOnlySettings()
        }
        // This built-in list is returned only when the config lists no settings and the device has
        // no capability features.
        var supportSettings = listOf(
            ConfigSettingInfo("rename",
                true,
                "Device",
                ResourceUtils.getString("devicelist_Rename"),
                "devicemanage_devicehome_001_an"),
            ConfigSettingInfo("deviceInfo",
                true,
                "Device",
                ResourceUtils.getString("devicelist_Speaker_Info"),
                "devicemanage_devicehome_002_an"),
            ConfigSettingInfo("networkStatus",
                true,
                "Device",
                ResourceUtils.getString("NewDeviceList_Wi_Fi_status"),
                "icon_wlan_config"),
            ConfigSettingInfo("alarm",
                true,
                "Device",
                ResourceUtils.getString("devicelist_Alarm_Clock"),
                "devicemanage_devicehome_003_an"),
            ConfigSettingInfo("preset",
                true,
                "Device",
                ResourceUtils.getString("NewPreset_Presets"),
                "devicemanage_devicehome_004_an"),
            ConfigSettingInfo("standbyMode",
                true,
                "Device",
                ResourceUtils.getString("NewDeviceList_Standby_mode"),
                "devicemanage_devicehome_standbymode")
        )

        val supportConfig = findDeviceInfo(item?.project)?.supportSettings
        if (supportConfig?.isNotEmpty() == true || AudioOutputApi.supportsCapabilityFeatures(item)) {
            val supportSettings = if(AudioOutputApi.supportsCapabilityFeatures(item)) {
                val allSettings = findDeviceInfo(item?.project)?.supportSettings
                // Settings tied to a capability feature are only supported when the device reports that feature.
                val supportSettings = allSettings?.filter {
                    val featureName = getFeatureNameMap()[it.type]
                    featureName != null
                }
                supportSettings?.takeIf { it.isNotEmpty() }?.forEach { it ->
                    it.support = false
                }

                val featureList =
                    item?.getInfo<FeatureListFromCapbility>(FeatureListFromCapbility::class.java)?.feature
                if (!featureList.isNullOrEmpty()) {
                    for (feature in featureList) {
                        // Re-enables the setting whose mapped name equals a reported feature; for
                        // example, a reported FEATURE_STATUS_LIGHT turns statusLight back on.
                        // Types absent from the map keep their configured support.
                        val info = supportSettings?.firstOrNull { getFeatureNameMap()[it.type] == feature.name }

                        info?.support = true
                    }
                }

                // Returns the whole config list, which now carries the flags set above.
                allSettings

            } else run {
                findDeviceInfo(item?.project)?.supportSettings
            }
            return supportSettings
        }

        return supportSettings
    }

    /**
     * Maps a setting type to the capability feature name the device reports; a new map is built on
     * every call.
     */
    fun getFeatureNameMap(): HashMap<String, String> {
        return hashMapOf(
            "fixedVolume" to "FEATURE_FIXED_VOLUME",
            "outLevel" to "FEATURE_LINE_OUT_LEVEL",
            "volumeLimit" to "FEATURE_VOLUME_LIMIT",
            "AudioChannel" to "FEATURE_AUDIO_CHANNEL",
            "VolumeBalance" to "FEATURE_VOLUME_BALANCE",
            "fadeEffects" to "FEATURE_FADE_EFFECTS",
            "statusLight" to "FEATURE_STATUS_LIGHT",
            "touchControls" to "FEATURE_TOUCH_CONTROLS",
            "overrideVolumeButtons" to "FEATURE_OVERRIDE_VOLUME_BUTTONS",
            "volumeLight" to "FEATURE_VOLUME_INDICATOR")
    }

    /**
     * Build flags are checked first. Otherwise the pid string is matched against entries' pid, and
     * that entry's project chooses the image, falling back to mini_led.
     */
    fun getDeviceImageRes(pid: Int): Int {
        return when {
            AppConfig.useEmptyDeviceImage -> getFallbackFeatureRes(pid)
            AppConfig.isAllstreamBuild -> getAllstreamResource(pid)
            else -> {
                // The config entry matched by the pid names the project the checks read.
                val project = findDeviceInfo(pid.toString()).project
                when {
                    pid == 45 -> R.mipmap.mini_led
                    DeviceProperty.isOnlyMuzoProProject(project) -> R.mipmap.wiimpro
                    DeviceProperty.isWiiMAMP(project) -> ResourceIds.getMipmapId("wiim_amp_gray")
                    DeviceProperty.isWiiMCIAMP(project) -> R.mipmap.wiim_ci_amp
                    else -> R.mipmap.mini_led
                }
            }
        }

    }

    /**
     * For a slave device: speaker info and audio sync only.
     */
    fun getSyncOnlySettings() : List<ConfigSettingInfo> {
        return listOf(
            ConfigSettingInfo("deviceInfo", true, "Device", ResourceUtils.getString("devicelist_Speaker_Info"), "devicemanage_devicehome_002_an"),
            ConfigSettingInfo("syncAudio", true, "Sound", ResourceUtils.getString("devicelist_Sync_Audio"), "setting_sync_audio_icon"))
    }

}
