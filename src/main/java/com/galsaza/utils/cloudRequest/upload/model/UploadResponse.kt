package com.galsaza.utils.cloudRequest.upload.model

/**
 * The cloud's answer to a room-correction upload (parsed with Gson): the storage key it issued,
 * whose result carries the analysis task id.
 */
class UploadResponse {
    var code: Int = 0
    var message: String? = null
    lateinit var s3Key: S3Key

    class S3Key {
        lateinit var result: Result
    }

    class Result {
        var taskId: String = ""
    }
}
