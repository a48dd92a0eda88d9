package com.galsaza.view.pagesdevcenter.audioOutput.data.model

/** Groups of output types sharing a setting. */
object AudioOutputTypeSets {
    private val SWITCH_LATENCY = setOf(AudioOutputType.SPDIF, AudioOutputType.COAX)

    /** The digital outputs whose switch delay (setSpdifOutSwitchDelayMs) can be set. */
    @JvmStatic
    fun switchLatencyTypes(): Set<AudioOutputType> = SWITCH_LATENCY
}
