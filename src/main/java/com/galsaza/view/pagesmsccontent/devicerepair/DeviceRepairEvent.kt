package com.galsaza.view.pagesmsccontent.devicerepair

/** Posted on the EventBus when a device (by uuid) is found again, so the repair dialog can move on. */
class DeviceRepairEvent {
    var uuid: String? = null
}
