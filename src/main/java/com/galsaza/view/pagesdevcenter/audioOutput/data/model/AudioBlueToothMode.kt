/*
 * Holds the details of a Bluetooth output as an active output mode, with source fixed to "1" and
 * type fixed to "3". It is filled either from a device event body or from a Bluetooth history
 * entry.
 */
package com.galsaza.view.pagesdevcenter.audioOutput.data.model

import com.galsaza.model.CommonDlnaEvent
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem

/**
 * 蓝牙
 */
class AudioBlueToothMode() : AudioOutputModeAsActive("1", "3") {

    var btName: String? = null
    var btType: String? = null
    var btConnected: String? = null
    var btAddress: String? = null

    constructor(event: CommonDlnaEvent) : this() {
        this.btName = event.getBodyAsString("name")
        this.btType = event.getBodyAsString("type")
        this.btConnected = event.getBodyAsString("connected")
        this.btAddress = event.getBodyAsString("addr")
    }

    /**
     * This path leaves btType null and stores ct as text, so ct 1 becomes "1".
     */
    constructor(item: BTDeviceItem) : this() {
        this.btName = item.name
        this.btConnected = item.ct.toString()
        this.btAddress = item.ad
    }
}
