package com.galsaza.view.pagesdevcenter.roomcorrection.model

/** The subwoofer output as the device reports it (JSON of getSubLPF): on (1) or off, crossover in Hz, level in dB, phase in degrees. */
class SubwooferData {
    var status: Int = 0
    var cross: Int = 0
    var level: Int = 0
    var phase: Int = 0
}
