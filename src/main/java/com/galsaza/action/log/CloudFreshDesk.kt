package com.galsaza.action.log

/** The cloud's answer to a support-ticket request (create, update, list): its status code and message. */
class CloudFreshDesk {
    var code: Int = 0
    var message: String? = null
}
