package com.galsaza.view.iotaccountcontrol.model.upload

/** Body of the IoT account sign-in request (sent as JSON). */
class SignInUpload {
    var username: String? = null
    var password: String? = null
}
