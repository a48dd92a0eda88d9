package com.galsaza.view.iotaccountcontrol.model.upload

import com.galsaza.view.iotaccountcontrol.model.callback.GetPDADeviceInfoCallBack

/** Body of the device registration request: the device's identity, its project and its endpoints. */
class AddDeviceUpload {
    var activationCode: String? = null
    var childDevices: List<String>? = null
    var deviceEndpoint: GetPDADeviceInfoCallBack? = null
    var deviceGroupName: String? = null
    var deviceName: String? = null
    var deviceTypeId: String? = null
    var macAddress: String? = null
    var deviceUid: String? = null
    var deviceVersion: String? = null
    var projectId: String? = null
    var projectName: String? = null
}
