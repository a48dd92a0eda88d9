package com.galsaza.view.pagesdevcenter.roomcorrection.audio

/** The states of the sweep recording, in order. */
enum class AudioRecordStatus {
    AUDIO_RECORD_PREPARE, AUDIO_RECORD_START, AUDIO_RECORD_RECORDING, AUDIO_RECORD_STOP, AUDIO_RECORD_FINISH, AUDIO_RECORD_RELEASE
}
