package com.galsaza.view.pagesdevcenter.roomcorrection.type

/** Which output plays the measurement sweep. */
enum class OutputType {
    LEFT_OUTPUT, RIGHT_OUTPUT, STEREO_OUTPUT
}
