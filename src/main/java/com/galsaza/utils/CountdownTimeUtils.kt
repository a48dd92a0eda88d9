package com.galsaza.utils

import android.os.CountDownTimer

/**
 * The one countdown the play views share (e.g. behind a loading dialog); pages cancel it when
 * they leave or the dialog closes.
 */
class CountdownTimeUtils private constructor() {

    var countDownTimer: CountDownTimer? = null

    fun cancel() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    fun cancelCountDownTimer() = cancel()

    fun stopTick() = cancel()

    fun stop() = cancel()

    companion object {
        private val instance = CountdownTimeUtils()

        @JvmStatic
        fun getInstance(): CountdownTimeUtils = instance

        @JvmStatic
        fun getTimer(): CountdownTimeUtils = instance
    }
}
