package com.galsaza.utils.cloudRequest.model

/**
 * The room-correction settings the cloud hands out (parsed with Gson): the download domain, the
 * sweep file to play with its duration, the measured-sweep checksum and the lowest firmware that
 * supports it.
 */
class CloudRCConfig {
    var code: Int = 0
    var message: String? = null
    var result: Result? = null

    class Result {
        var domain: String? = null
        var minimal_version: String? = null
        var rc_channel_ver: String? = null
        var measured: Measured? = null
        var room_correction: RoomCorrection? = null
        var room_correction_l: RoomCorrection? = null
        var room_correction_r: RoomCorrection? = null
    }

    class Measured {
        var sweep_file: String? = null
        var sweep_md5sum: String? = null
    }

    class RoomCorrection {
        var sweep_file: String? = null
        var sweep_duration_ms: Long? = null
    }
}
