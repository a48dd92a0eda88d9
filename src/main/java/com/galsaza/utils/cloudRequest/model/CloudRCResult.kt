package com.galsaza.utils.cloudRequest.model

/** The cloud's room-correction analysis (parsed with Gson): where the computed filter file lies. */
class CloudRCResult {
    var code: Int = 0
    var message: String? = null
    var result: Result? = null

    class Result {
        var outputFileKey: String? = null
        var outputUrl: String? = null
    }
}
