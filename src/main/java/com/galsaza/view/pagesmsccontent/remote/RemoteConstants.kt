/*
 * Holds shared constants for remote-control handling: a log tag, numeric connection states with
 * text forms for four of them, numeric codes and event ids, and the type strings used in pairing
 * reports.
 */
package com.galsaza.view.pagesmsccontent.remote

abstract class RemoteConstants {
    companion object {
        private val tagName = "RemoteControl"

        fun getTag(): String = tagName

        // 远程控制状态
        val STATE_IDLE = 0
        val STATE_CONNECTED = 1
        val STATE_CONNECTING = 2
        val STATE_SCANNING = 3
        val STATE_NOT_CONNECTED = 4
        val STATE_PAIRING = 5

        /**
         * These text forms match STATE_CONNECTED, STATE_CONNECTING, STATE_SCANNING and
         * STATE_NOT_CONNECTED; the idle and pairing states have none.
         */
        val CONNECTED_TEXT = "connected"
        val CONNECTING_TEXT = "connecting"
        val SCANNING_TEXT = "scanning"
        val NOT_CONNECTED_TEXT = "notconnect"

        val CODE_MISDIRECTED = 421
        val CODE_PRECONDITION_FAILED = 412
        val CODE_PAYLOAD_TOO_LARGE = 413
        val CODE_URI_TOO_LONG = 414
        val CODE_ENHANCE_CALM = 420
        val EVENT_SCAN_START = 1
        val EVENT_SCAN_STOP = 2
        val EVENT_PAIR_START = 3
        val EVENT_PAIR_DONE = 4

        // Pairing report types (RemotePairingSituationItem.type)
        fun successType(): String = "success"

        fun pairingFailedType(): String = "failed"

        fun pairingCanceledType(): String = "cancel"

        fun getStateConnected(): String = CONNECTED_TEXT
    }
}
