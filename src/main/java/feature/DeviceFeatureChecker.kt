package feature

import com.galsaza.model.DeviceItem

/** Whether a device has preset keys (its status reports preset_key above zero). */
object DeviceFeatureChecker {
    fun isSupported(device: DeviceItem?): Boolean = (device?.devStatus?.preset_key ?: 0) > 0
}
