package com.galsaza.view.iotaccountcontrol.model.upload

/** Body of the device list request: the device group and whether to report connection status. */
class GetDeviceListUpload {
    var deviceGroupName: String? = null
    var hasConnectStatus: String? = null
}
