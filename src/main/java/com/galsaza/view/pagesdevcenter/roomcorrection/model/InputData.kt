package com.galsaza.view.pagesdevcenter.roomcorrection.model

/** One audio input of the phone as reported with a measurement: port name, port type and address. */
class InputData {
    var portName: String? = null
    var portType: String? = null
    var selected: String? = null
}
