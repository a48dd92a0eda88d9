package com.galsaza.utils.cloudRequest.model

/**
 * The cloud's answer to the app version check (parsed with Gson): code, message, requestId and,
 * when an update exists, the newest version with its release notes and store link.
 */
class AppUpdateResponse {
    var code: Int = 0
    var message: String? = null
    var requestId: String? = null
    var result: Result? = null

    class Result {
        var appVersion: String? = null
        var releaseNotes: String? = null
        var releaseNotesSubject: String? = null
        var storeUri: String? = null
    }
}
