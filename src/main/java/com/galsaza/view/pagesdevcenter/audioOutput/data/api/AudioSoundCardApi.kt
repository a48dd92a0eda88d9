/*
 * Every request goes through requestCommandWithFlag with the flag set, and request parses the
 * reply string with Gson into the asked class, turning a null or unparsable reply into a failure
 * that carries the command and the raw data. requestActiveMode maps the reported mode onto an
 * AudioOutputType to build an AudioOutputModeAsActive. setAudioOutputMode sends the type's mode
 * with the card name and, once the device answers true, posts the new mode to AudioOutputClient
 * before calling back.
 */
package com.galsaza.view.pagesdevcenter.audioOutput.data.api

import audiooutput2.AudioOutputClient
import callback.ResultCallback
import com.galsaza.action.DeviceFirmwareApi
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputType
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioInputSoundCardModeList
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioOutputSoundCardMode
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioOutputSoundCardModeList
import com.google.gson.Gson

/**
 * Outputs and inputs by sound card: devices with sound cards list their output and input modes (each with the card
 * it runs on), report the active output mode and switch it by mode name. Such devices say so with "soundcard_api"
 * in their status; the others use AudioOutputApi2's hardware modes.
 */
object AudioSoundCardApi {

    /**
     * Any positive "soundcard_api" status counts; a null device reads as 0.
     */
    @JvmStatic
    fun isSupported(device: DeviceItem?): Boolean = (device?.getStatus("soundcard_api", 0) ?: 0) > 0

    @JvmStatic
    fun requestModeList(device: DeviceItem?, callback: ResultCallback<AudioOutputSoundCardModeList>?) =
        request(device, "getAudioOutputModeList", AudioOutputSoundCardModeList::class.java, callback)

    @JvmStatic
    fun getInputModeList(device: DeviceItem?, callback: ResultCallback<AudioInputSoundCardModeList>?) =
        request(device, "getAudioInputModeList", AudioInputSoundCardModeList::class.java, callback)

    /** The active output as the mode of the type it names. */
    @JvmStatic
    fun requestActiveMode(device: DeviceItem?, callback: ResultCallback<AudioOutputModeAsActive>?) =
        request(device, "getActiveAudioOutputMode", AudioOutputSoundCardMode::class.java,
            object : ResultCallback<AudioOutputSoundCardMode> {
                override fun onSuccess(data: AudioOutputSoundCardMode) {
                    // An unknown mode becomes NONE instead of a failure, so the caller still gets
                    // a result.
                    val type = AudioOutputType.values().firstOrNull { it.mode == data.mode } ?: AudioOutputType.NONE
                    val mode = AudioOutputModeAsActive(type.source, type.type)
                    mode.from(device)
                    callback?.onSuccess(mode)
                }

                override fun onFailure(failure: Throwable) {
                    callback?.onFailure(failure)
                }
            })

    /** Switches to the item's mode; on success the new active mode is posted and passed on. */
    @JvmStatic
    fun setAudioOutputMode(device: DeviceItem?, item: AudioOutputItem, notify: Boolean, callback: ResultCallback<Any?>?) {
        // An item without a sound card sends an empty card name, so the command ends with a colon.
        val card = item.xOutputMode?.soundCard?.devName ?: ""
        DeviceFirmwareApi.requestAsOk(device, "setActiveAudioOutputMode:${item.outputType.mode}:$card",
            object : ResultCallback<Any?> {
                override fun onSuccess(data: Any?) {
                    // Only a literal true counts; any other reply, null included, goes to
                    // onFailure with its value.
                    if (data != true) {
                        onFailure(Throwable("setActiveAudioOutputMode: $data"))
                        return
                    }
                    val mode = AudioOutputModeAsActive(item.outputType.source, item.outputType.type)
                    // Posted before the callback, so AudioOutputClient holds the new mode by the
                    // time the caller continues.
                    AudioOutputClient.postActiveMode(device, mode)
                    callback?.onSuccess(mode)
                }

                override fun onFailure(failure: Throwable) {
                    // notify is only used in this log line.
                    AudioOutputClient.log("AudioSoundCardApi.setAudioOutputMode.failure notify=$notify")
                    callback?.onFailure(failure)
                }
            })
    }

    private fun <T> request(device: DeviceItem?, command: String, cls: Class<T>, callback: ResultCallback<T>?) {
        DeviceFirmwareApi.requestCommandWithFlag(device, command, true, object : ResultCallback<Any?> {
            override fun onSuccess(data: Any?) {
                val parsed = try {
                    // Gson gives null for null or empty input, and a non-String reply throws
                    // ClassCastException, which is caught; both end as failures.
                    Gson().fromJson(data as String?, cls)
                } catch (e: RuntimeException) {
                    null
                }
                if (parsed == null) {
                    callback?.onFailure(Throwable("$command: $data"))
                } else {
                    callback?.onSuccess(parsed)
                }
            }

            override fun onFailure(failure: Throwable) {
                callback?.onFailure(failure)
            }
        })
    }
}
