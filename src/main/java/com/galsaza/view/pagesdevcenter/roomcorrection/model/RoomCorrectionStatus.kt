package com.galsaza.view.pagesdevcenter.roomcorrection.model

/** The device's room-correction state (JSON of getRoomCorrection): eqStat is "On" or "Off". */
class RoomCorrectionStatus {
    var eqStat: String? = null
}
