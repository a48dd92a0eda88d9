package com.galsaza.view.iotaccountcontrol.model.upload

/** Body of the forgotten-password request. */
class ForgetPasswordUpload {
    var username: String? = null
}
