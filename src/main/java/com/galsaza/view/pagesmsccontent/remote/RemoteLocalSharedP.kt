package com.galsaza.view.pagesmsccontent.remote

import com.zentalia.lpmdpkit.utils.JsonUtils
import utils.AppUtils2

/**
 * Per-speaker counters of remote pairing attempts, kept in the app preferences until a pairing
 * succeeds or a remote is found; they are reported with the pairing result.
 */
object RemoteLocalSharedP {
    private const val KEY_PREFIX = "remote_pairing_status@"
    private var pairingUuid: String? = null

    class PairingStatus {
        @JvmField var failed_pairing_times = 0
        @JvmField var failed_always_pairing_times = 0
        private var no_search_result_times = 0

        fun getNo_search_result_times() = no_search_result_times

        fun setNo_search_result_times(times: Int) {
            no_search_result_times = times
        }
    }

    /** The stored counters of a speaker, or new ones when none are stored. */
    fun getPairingStatus(uuid: String?): PairingStatus? {
        val json = AppUtils2.getString(KEY_PREFIX + uuid)
        return if (AppUtils2.isEmpty(json)) PairingStatus()
        else JsonUtils.fromJson(json, PairingStatus::class.java)
    }

    fun savePairingStatus(uuid: String?, status: PairingStatus?) {
        if (status != null) AppUtils2.putString(KEY_PREFIX + uuid, JsonUtils.toJson(status))
    }

    fun clearPairingStatus(uuid: String?) {
        AppUtils2.putString(KEY_PREFIX + uuid, "")
    }

    /** The speaker whose counters clearPairing drops. */
    fun setPairingUuid(uuid: String?) {
        pairingUuid = uuid
    }

    fun clearPairing() {
        clearPairingStatus(pairingUuid)
    }
}
