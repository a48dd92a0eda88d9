package com.galsaza.view.pagesdevcenter.roomcorrection.model

/** One frequency of the room-correction result (JSON): the measured response, the target curve and the correction, in dB. */
class FrequencyResultData {
    var frequency: Float = 0f
    var raw: Float = 0f
    var target: Float = 0f
    var parametric_eq: Float = 0f
}
