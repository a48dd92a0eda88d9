/*
 * Handles a failed cloud device status request by logging the error and putting an empty
 * CloudDeviceStates in place of a missing one, so later reads find an object.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import com.galsaza.utils.cloudRequest.model.CloudDeviceStates
import logging.Logger2

/**
 * As a (Throwable) -> Unit, it can be passed directly as an error callback.
 */
internal class CloudDeviceStatusErrorHandler(
    private val beforeCloudStatus: Boolean, private val dialogView: DeviceRepairBaseDlgView,
    private val result: Int
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logger2.error(
            "APP-UI",
            DeviceRepairBaseDlgView.tagName + ":getCloudDeviceStatus:error=" + error
        )
        // Only the later request goes on to callReport with result.
        if (beforeCloudStatus) {
            if (dialogView.cloudStates == null) {
                dialogView.cloudStates = CloudDeviceStates()
            }
        } else {
            if (dialogView.pendingCloudStates == null) {
                dialogView.pendingCloudStates = CloudDeviceStates()
            }

            dialogView.callReport(result)
        }
    }
}
