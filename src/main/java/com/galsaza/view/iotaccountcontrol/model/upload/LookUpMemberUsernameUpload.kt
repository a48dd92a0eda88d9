package com.galsaza.view.iotaccountcontrol.model.upload

/** Body of the member lookup by user name. */
class LookUpMemberUsernameUpload {
    var username: String? = null
}
