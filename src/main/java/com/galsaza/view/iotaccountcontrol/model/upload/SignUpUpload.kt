package com.galsaza.view.iotaccountcontrol.model.upload

/** Body of the IoT account sign-up request (sent as JSON). */
class SignUpUpload {
    var username: String? = null
    var password: String? = null
    var email: String? = null
}
