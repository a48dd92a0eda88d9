package com.galsaza.view.iotaccountcontrol.model.upload

/** Body of the token refresh request (sent as JSON). */
class RefreshTokenUpload {
    var username: String? = null
    var refreshToken: String? = null
}
