/*
 * Keeps a speaker scan repeating for the current device. setDevice starts a scan, and each result,
 * success or failure, schedules the next scan after a growing delay. Rescans continue only while a
 * device is set and the generation captured at request time still matches. Setting another device
 * or clearing it bumps the generation, which ends old loops at their next check.
 */
package com.galsaza.view.pagesdevcenter.airplay.internal

import callback.ResultCallback
import com.zentalia.wiimu.common.utils.launchGlobal
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.airplay.AirplayHelper
import kotlinx.coroutines.delay

object DlnaScanner {
    // Currently set device
    private var currentDevice: DeviceItem? = null

    // Delay before the next rescan, grows by a second per rescan up to five seconds
    private var delay = 0L

    // Changes whenever the device is set or cleared, so only the latest scan loop continues
    private var scanGeneration = 0

    /**
     * Successive calls return 1000, 2000, 3000, 4000, 5000, then 5000 each time after.
     */
    private fun updateDelay(): Long {
        val maxDelay = 5000L
        delay = if (delay < maxDelay) delay + 1000 else maxDelay
        return delay
    }

    private fun requestScan(deviceItem: DeviceItem?) {
        AirplayHelper.logInfo("DlnaSpeakerScanner.requestScan")
        val generation = scanGeneration
        AirplayHelper.scanSpeakers(deviceItem, object : ResultCallback<Boolean> {
            override fun onSuccess(success: Boolean) {
                scanIfDeviceSet()
            }

            override fun onFailure(e: Throwable) {
                scanIfDeviceSet()
            }

            private fun scanIfDeviceSet() {
                // The generation is checked both before and after the wait, so a change during the
                // delay still stops the loop.
                if (currentDevice != null && generation == scanGeneration) {
                    launchGlobal {
                        delay(updateDelay())
                        if (generation == scanGeneration) requestScan(deviceItem)
                    }
                }
            }
        })
    }

    @JvmStatic
    fun setDevice(deviceItem: DeviceItem?) {
        // Setting an equal device does nothing, so no second loop starts.
        if (deviceItem == currentDevice) return
        currentDevice = deviceItem
        scanGeneration++
        requestScan(deviceItem)
    }

    @JvmStatic
    fun clearDevice() {
        currentDevice = null
        // No scan is requested; pending loops exit on their generation check.
        scanGeneration++
    }
}
