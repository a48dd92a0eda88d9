package com.galsaza.view.pagesdevcenter.roomcorrection.type

/** Which upload key the recording is stored under: a measurement, an error report, or an audio check. */
enum class LPGetS3KeyType {
    LPGetS3Key_Default, LPGetS3Key_Error, LPGetS3Key_Check
}
