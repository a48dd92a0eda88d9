package com.galsaza.view.pagesdevcenter.roomcorrection.type

/** The outcome of a room-correction run, by the step that failed. */
enum class RCResultType {
    SUCCEED, PLAY_ERROR, RECORD_LENGTH_ERROR, DETECT_WAV_ERROR, UPLOAD_WAV_ERROR, GET_STATUS_ERROR, GET_PARSED_ERROR, DOWNLOAD_PARSED_ERROR, EXTRACT_PARSED_ERROR, SEND_DEVICE_ERROR, CLOSE_EQ_ERROR
}
