package com.galsaza.view.pagesdevcenter.audioOutput.data.model

/** Which list of the resolution page a choice belongs to. */
enum class ResolutionType {
    Sample_Rate,
    Bit_Depth
}
