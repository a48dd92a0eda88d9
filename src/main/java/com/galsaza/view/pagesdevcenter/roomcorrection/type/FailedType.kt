package com.galsaza.view.pagesdevcenter.roomcorrection.type

/** Where a room-correction run failed. */
enum class FailedType {
    DeviceError, CloudError, OtherError
}
