/*
 * Picks localized labels for a device's input sources and network type. It chooses resource keys
 * from the device's project and from the global Ethernet and I2S modes in AppConfig. Each method
 * only reads this state and returns a string or a flag; nothing is stored.
 */
package veltefen

import com.galsaza.model.DeviceItem
import com.galsaza.model.DeviceProperty
import config.AppConfig
import app.resources3.ResourceUtils

object DeviceSourceLabels {

    @JvmStatic
    fun getLineInSourceName(device: DeviceItem?): String {
        // Mini projects of this family label the port as Aux in, while every other device,
        // including a null one, gets the line-in label.
        return if (device != null && DeviceProperty.isMuzoMiniProject(device.project)) {
            ResourceUtils.getString("NewContent_Aux_in")
        } else {
            ResourceUtils.getString("content_Line_In")
        }
    }

    @JvmStatic
    fun getNetworkLabel(device: DeviceItem?): String {
        ResourceUtils.getString("Cloud Play")
        // Outside Ethernet mode the result is the WIFI label, whatever the device is.
        return if (AppConfig.isEthernetMode) {
            // Ethernet label only when the device reports an eth0 address
            if (device != null && DeviceProperty.isWiiMNotMiniDevice(device.project)
                && device.devStatus.eth0 != "0.0.0.0") {
                ResourceUtils.getString("NewDeviceList_Ethernet")
            } else {
                ResourceUtils.getString("content_WiFi")
            }
        } else {
            ResourceUtils.getString("WIFI")
        }
    }

    /**
     * This uses the same test as the Ethernet branch of getNetworkLabel, so the two must change
     * together to stay consistent.
     */
    fun isWiredNetworkDevice(device: DeviceItem?): Boolean {
        return AppConfig.isEthernetMode && device != null
            && DeviceProperty.isWiiMNotMiniDevice(device.project)
            && device.devStatus.eth0 != "0.0.0.0"
    }

    @JvmStatic
    fun getInputLabel(device: DeviceItem?): String {
        // I2S mode takes priority over the device check and returns the literal I2S without a
        // resource lookup.
        if (AppConfig.isI2sMode) return "I2S"
        if (DeviceProperty.ProjectChecker.isOpticalProject(device?.project)) {
            return ResourceUtils.getString("NewDeviceList_Optical_In")
        }
        return ResourceUtils.getString("TV")
    }

    @JvmStatic
    fun getAuxLabel(device: DeviceItem?): String {
        // A null device is checked as an empty project string.
        val project = device?.project ?: ""
        return if (DeviceProperty.isMuzoMiniProject(project)) {
            ResourceUtils.getString("NewContent_Aux_in")
        } else {
            ResourceUtils.getString("AUX")
        }
    }

    @JvmStatic
    fun getLineIn2Label(): String {
        // Outside I2S mode this appends 2 to the line-in text; in I2S mode it returns the literal
        // AUX.
        return if (AppConfig.isI2sMode) "AUX" else ResourceUtils.getString("content_Line_In") + "2"
    }

    @JvmStatic
    fun getOpticalLabel(): String = ResourceUtils.getString("devicelist_Optical")

    @JvmStatic
    fun getLineInLabel(device: DeviceItem?): String = ResourceUtils.getString("content_Line_In")

    /**
     * Looks up the text for [key] and normalizes the casing of common connecting words.
     * Falls back to [key] when no text is found.
     */
    @JvmStatic
    fun normalizeSourceName(key: String): String {
        val source = ResourceUtils.getStringOrNull(key)
        // A null or empty lookup result returns the key itself.
        if (source.isNullOrEmpty()) return key
        // Replacing with ignoreCase turns any casing into the given form, so " ON " becomes " on "
        // and "WI-FI" becomes "Wi-Fi". The first three replacements match only words that have a
        // space on each side.
        return source
            .replace(" on ", " on ", ignoreCase = true)
            .replace(" of ", " of ", ignoreCase = true)
            .replace(" with ", " with ", ignoreCase = true)
            .replace("wi-fi", "Wi-Fi", ignoreCase = true)
    }
}
