package com.galsaza.view.pagesdevcenter.audioOutput.data.api

import callback.RequestCallback
import callback.ResultCallback
import com.galsaza.action.DeviceFirmwareApi
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.capbility.AudioInputListFromCapbility
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.capbility.AudioOutputListFromCapbility
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.capbility.FeatureListFromCapbility
import com.google.gson.Gson

/**
 * The speaker's capability set: one "getCapability" command answers with a JSON object holding the audio inputs,
 * the audio outputs and the features the device has; each request reads the part it needs. Devices that offer the
 * command say so with "capability_api" in their status.
 */
object AudioOutputApi {
    private const val COMMAND = "getCapability"

    @JvmStatic
    fun isSupported(device: DeviceItem?): Boolean = (device?.getStatus("capability_api", 0) ?: 0) > 0

    /** The inputs of a supported device come from its capability set rather than from its input bits. */
    @JvmStatic
    fun supportsAudioInputList(device: DeviceItem?): Boolean = isSupported(device)

    /** The device has reported its feature list (see getFeatureCapability). */
    @JvmStatic
    fun supportsCapabilityFeatures(device: DeviceItem?): Boolean =
        isSupported(device) && device?.getInfo(FeatureListFromCapbility::class.java) != null

    @JvmStatic
    fun getInputList(device: DeviceItem?, callback: RequestCallback<AudioInputListFromCapbility>?) =
        request(device, AudioInputListFromCapbility::class.java, callback)

    @JvmStatic
    fun requestCapbility(device: DeviceItem?, callback: RequestCallback<AudioOutputListFromCapbility>?) =
        request(device, AudioOutputListFromCapbility::class.java, callback)

    @JvmStatic
    fun getFeatureCapability(device: DeviceItem?, callback: RequestCallback<FeatureListFromCapbility>?) =
        request(device, FeatureListFromCapbility::class.java, callback)

    private fun <T> request(device: DeviceItem?, cls: Class<T>, callback: RequestCallback<T>?) {
        DeviceFirmwareApi.requestCommandWithFlag(device, COMMAND, true, object : ResultCallback<String?> {
            override fun onSuccess(data: String?) {
                val parsed = try {
                    Gson().fromJson(data, cls)
                } catch (e: RuntimeException) {
                    null
                }
                if (parsed == null) {
                    callback?.onFailure(Throwable("$COMMAND: $data"))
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
