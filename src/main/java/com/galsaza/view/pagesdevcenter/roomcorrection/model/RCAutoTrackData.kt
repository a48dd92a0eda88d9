/*
 * Holds serializable room-correction auto-track data: ids, type, input lists and FFT data, all
 * nullable and unset by default.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection.model

import java.io.Serializable

class RCAutoTrackData : Serializable {

    var parsedPath: String? = null
    var taskId: String? = null
    var inputs: List<InputData>? = null
    var availableInputs: List<InputData>? = null
    var fft: FftData? = null
    var type: Int? = null
    var uuid: String? = null
}
