package com.galsaza.view.pagesdevcenter.roomcorrection.model

/** One band of the parametric EQ the room correction computed: filter mode, centre frequency, gain and Q. */
class PeqData {
    var mode: Int = 0
    var freq: Double = 0.0
    var gain: Double = 0.0
    var q: Double = 0.0
}
