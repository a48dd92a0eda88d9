/*
 * Handles the device's response to the room correction switch command sent from FragRCSettings: a
 * failure is only logged, and a success makes the fragment post its completion event.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import app.net.retry.ResponseCallback
import logging.Logger2

class RoomCorrectionSwitchCallback(private val fragment: FragRCSettings) : ResponseCallback() {
    override fun onFailure(error: Exception?) {
        super.onFailure(error)
        Logger2.log("RoomCorrection", "setRoomCorrectionSwitch onFailure:" + error?.message)
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        FragRCSettings.notifyRoomCorrectionCompleted(fragment)
    }
}
