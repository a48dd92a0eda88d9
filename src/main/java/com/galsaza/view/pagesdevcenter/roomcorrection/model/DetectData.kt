package com.galsaza.view.pagesdevcenter.roomcorrection.model

/** The analysis of a recorded sweep (JSON): its verdict code (FftType.code), timing, level, clipping and signal-to-noise. */
class DetectData {
    var detect_number: Int? = null
    var dur_time: Float? = null
    var start_time: Float? = null
    var end_time: Float? = null
    var wave_dur_time: Float? = null
    var average_db: Float? = null
    var detect_clip: Int? = null
    var average_snr: Float? = null
}
