package com.galsaza.view.pagesdevcenter.roomcorrection.type

/** The verdict of the recording's analysis (its code as reported): usable, too quiet, too loud, too noisy, wrong length, or another error. */
enum class FftType(val code: Int) {
    SUCCEED(0),
    DB_LOW(1),
    DB_HIGH(2),
    SNR(3),
    LENGTH_ERROR(4),
    OTHER_ERROR(5)
}
