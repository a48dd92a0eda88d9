package com.galsaza.view.pagesdevcenter.roomcorrection.type

/** The microphone that records the sweep. */
enum class AudioDeviceType {
    BUILTIN_MIC
}
