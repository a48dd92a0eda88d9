package com.galsaza.view.pagesmsccontent.devicerepair

/** Result of one step of the device-repair flow: go on to the next page, or cancel the flow. */
interface RepairListener {
    fun onNext(data: Any?)

    fun onCancel()
}
