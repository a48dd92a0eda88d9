package com.galsaza.view.pagesdevcenter.roomcorrection.audio

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import com.galsaza.view.pagesdevcenter.roomcorrection.type.AudioDeviceType
import v4.AppContext

/** The phone's audio inputs (microphones) as the system reports them, and the one the sweep recorder uses. */
class AudioInputDeviceManager private constructor() {

    /** Every input port, or null without an audio service. */
    fun getInputDevices(): List<AudioDeviceInfo>? {
        val audioManager = AppContext.context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager? ?: return null
        return audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS).toList()
    }

    /** The input the recorder is routed to, or null before it is open. */
    fun preferredDevices(): List<AudioDeviceInfo>? {
        val routed = AudioRecordManager.getInstance().routedDevice() ?: return null
        return listOf(routed)
    }

    /** The port type's name (AudioDeviceInfo.TYPE_ value). */
    fun portTypeName(type: Int): String {
        return AudioDeviceType.values().getOrNull(type)?.name ?: "TYPE_$type"
    }

    companion object {
        private val instance = AudioInputDeviceManager()

        @JvmStatic
        fun getInstance(): AudioInputDeviceManager = instance
    }
}
