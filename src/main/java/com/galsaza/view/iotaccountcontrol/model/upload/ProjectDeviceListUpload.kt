package com.galsaza.view.iotaccountcontrol.model.upload

/** Body of the project lookup by app id. */
class ProjectDeviceListUpload {
    var appId: String? = null
}
