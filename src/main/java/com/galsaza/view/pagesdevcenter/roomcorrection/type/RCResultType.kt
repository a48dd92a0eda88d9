package com.galsaza.view.pagesdevcenter.roomcorrection.type

/** The outcome of a room-correction run, by the step that failed; code is the number reported. */
enum class RCResultType(val code: Int) {
    SUCCEED(0), PLAY_ERROR(1), RECORD_LENGTH_ERROR(2), DETECT_WAV_ERROR(3), UPLOAD_WAV_ERROR(4), GET_STATUS_ERROR(5),
    GET_PARSED_ERROR(6), DOWNLOAD_PARSED_ERROR(7), EXTRACT_PARSED_ERROR(8), SEND_DEVICE_ERROR(9), CLOSE_EQ_ERROR(10)
}
