package com.galsaza.view.pagesdevcenter.audioOutput.data.model

/** One choice on the resolution page: a sample rate in Hz or a bit depth. */
data class ResolutionInfo(val value: Int, val type: ResolutionType)
