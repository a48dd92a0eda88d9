package com.galsaza.view.iotaccountcontrol.autoenable

// Callback that ignores the result of the cloud token request.
internal object CloudTokenCallback : (Boolean) -> Unit {
    /**
     * Both success and failure are ignored here.
     */
    override fun invoke(success: Boolean) {
    }
}
