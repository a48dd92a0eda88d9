package be

import com.galsaza.model.DeviceItem

/** Whether a device carries the new TuneIn stream service (its capabilities name a "newTuneIn" version). */
object TuneInSupportChecker {
    fun isSupported(device: DeviceItem?): Boolean =
        device?.servicesCapability?.getStreamServiceVersion("newTuneIn") != null
}
