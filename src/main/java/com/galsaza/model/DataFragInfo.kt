package com.galsaza.model

import java.io.Serializable

/**
 * What ContainerActivity hands the page it hosts: the device, why the page opened (type: one of
 * the companion's codes, passed as the "Opt_Source" extra) and the container view id.
 */
class DataFragInfo : Serializable {
    var deviceItem: DeviceItem? = null
    var type: Int = DEFAULT
    var frameId: Int = 0

    companion object {
        private const val DEFAULT = 0
        private const val OPTIONS = 1
        private const val SETUP = 2
        private const val ADD = 3
        private const val ACCEPT = 4
        private const val ENABLE_SERVICE = 5

        fun getDefault() = DEFAULT
        fun getDefaultSource() = DEFAULT
        fun getOptSource() = OPTIONS
        fun setupType() = SETUP
        fun typeSetup() = SETUP
        fun typeAdd() = ADD
        fun typeAccept() = ACCEPT
        fun typeEnableService() = ENABLE_SERVICE
    }
}
