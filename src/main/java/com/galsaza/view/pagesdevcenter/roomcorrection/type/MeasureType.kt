package com.galsaza.view.pagesdevcenter.roomcorrection.type

/** Which measurement of the room-correction wizard is running: one channel after the other, or the two stereo passes. */
enum class MeasureType {
    LEFT_MEASURE, RIGHT_MEASURE, STEREO_FIRST, STEREO_SECOND, CHANNEL_MEASURE
}
