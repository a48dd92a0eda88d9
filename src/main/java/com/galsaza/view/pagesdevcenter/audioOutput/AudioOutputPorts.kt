package com.galsaza.view.pagesdevcenter.audioOutput

/** The port types whose maximum capability the device reports and sets (get/set...MaxCap). */
object AudioOutputPorts {
    val spdifOutType = 0
    val coaxOutType = 1
    val auxInType = 2
}
