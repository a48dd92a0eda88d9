package com.galsaza.view.iotaccountcontrol.model.upload

/** Body of the sign-up confirmation request: the account and the code sent to it. */
class VerificationUpload {
    var username: String? = null
    var code: String? = null
}
