package com.galsaza.view.pagesdevcenter.roomcorrection.model

/** The analysis figures reported for one measurement (see DetectData), with its verdict as fftType. */
class FftData {
    var fftType: Int? = null
    var dur_time: Float? = null
    var start_time: Float? = null
    var end_time: Float? = null
    var wave_dur_time: Float? = null
    var average_db: Float? = null
    var detect_clip: Int? = null
    var average_snr: Float? = null
}
