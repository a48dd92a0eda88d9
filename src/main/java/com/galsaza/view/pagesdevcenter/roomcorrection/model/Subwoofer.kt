package com.galsaza.view.pagesdevcenter.roomcorrection.model

/** The subwoofer settings kept for the room correction (status -1 when they could not be read); freq is the crossover. */
class Subwoofer {
    var status: Int = 0
    var freq: Int = 0
    var level: Int = 0
    var phase: Int = 0
}
