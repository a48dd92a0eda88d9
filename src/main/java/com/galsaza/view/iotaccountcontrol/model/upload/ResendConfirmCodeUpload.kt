package com.galsaza.view.iotaccountcontrol.model.upload

/** Body of the request that resends the sign-up confirmation code. */
class ResendConfirmCodeUpload {
    var username: String? = null
}
