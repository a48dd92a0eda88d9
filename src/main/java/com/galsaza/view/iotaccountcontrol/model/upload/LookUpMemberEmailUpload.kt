package com.galsaza.view.iotaccountcontrol.model.upload

/** Body of the member lookup by email. */
class LookUpMemberEmailUpload {
    private var email: String? = null

    fun setEmail(email: String?) {
        this.email = email
    }
}
