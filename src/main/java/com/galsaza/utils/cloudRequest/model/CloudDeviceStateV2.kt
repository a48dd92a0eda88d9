package com.galsaza.utils.cloudRequest.model

/**
 * The same device state from the cloud's second API version, which reports "online" where the
 * first says "connected". stateV2convertState copies it into the first version's form.
 */
class CloudDeviceStateV2 {
    var code: Int = 0
    var message: String? = null
    var result: Result? = null

    class Result {
        var connectStatus: String? = null
        var data: CloudDeviceStates.Data? = null
    }

    fun stateV2convertState(states: CloudDeviceStates?) {
        if (states == null) return
        states.code = code
        states.message = message
        val v2 = result ?: return
        states.result = CloudDeviceStates.Result().apply {
            connectStatus = if (v2.connectStatus == "online") "connected" else v2.connectStatus
            data = v2.data
        }
    }
}
