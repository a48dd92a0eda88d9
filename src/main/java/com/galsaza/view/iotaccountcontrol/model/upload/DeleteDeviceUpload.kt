package com.galsaza.view.iotaccountcontrol.model.upload

/** Body of the device deletion request. */
class DeleteDeviceUpload {
    var deviceUid: String? = null
    var activationCode: String? = null
}
