package com.galsaza.view.pagesdevcenter.roomcorrection.type

/** Which result page of the wizard is shown. */
enum class ResultType {
    STEREO_OVERVIEW, STEREO_FINAL, CHANNEL_FINAL
}
