package com.galsaza.view.iotaccountcontrol.model.upload

/** Body of the new-password confirmation: the account, the emailed code and the new (encrypted) password. */
class ForgetPasswordVerificationUpload {
    var username: String? = null
    var code: String? = null
    var newPassword: String? = null
}
