package com.galsaza.utils.cloudRequest.upload.model

/** Which room-correction upload a request is: a measurement, a failed run's logs, or a check run. */
enum class UrlMode {
    NORMAL,
    ERROR,
    CHECK
}
