/*
 * Forwards an auth-code request for a device to IotAccountService, passing the Boolean success
 * callback through unchanged.
 */
package com.galsaza.view.iotaccountcontrol.autoenable

import com.galsaza.action.iotaccountcontrol.IotAccountService
import com.galsaza.model.DeviceItem

object IotCloudTokenHelper {
    fun fetchAuthCode(deviceItem: DeviceItem, callback: (Boolean) -> Unit) {
        IotAccountService.getInstance().getAuthCodeFromSpeaker(deviceItem, callback)
    }
}
