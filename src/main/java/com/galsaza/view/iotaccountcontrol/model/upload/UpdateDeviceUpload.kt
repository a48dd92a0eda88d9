package com.galsaza.view.iotaccountcontrol.model.upload

import com.galsaza.view.iotaccountcontrol.model.callback.GetPDADeviceInfoCallBack

/** Body of the device update request: the device, its new name and its endpoints. */
class UpdateDeviceUpload {
    var deviceUid: String? = null
    var activationCode: String? = null
    var deviceName: String? = null
    var deviceEndpoint: GetPDADeviceInfoCallBack? = null
}
