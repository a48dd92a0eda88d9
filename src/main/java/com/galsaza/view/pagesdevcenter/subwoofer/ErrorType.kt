package com.galsaza.view.pagesdevcenter.subwoofer

/** Why an automatic subwoofer measurement failed. */
enum class ErrorType {
    VOLUME_LOW, OTHER_ERROR
}
