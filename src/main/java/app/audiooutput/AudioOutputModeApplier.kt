/*
 * Reads the device's active audio output mode and applies it. The applier passes itself as the
 * result callback, so either API's answer lands in onSuccess and then handleModeSet, and any
 * failure is forwarded to the caller's callback. handleModeSet may restart a DLNA scan, posts the
 * mode through AudioOutputClient and then reports success.
 */
package app.audiooutput

import audiooutput2.AudioOutputClient
import callback.RequestCallback
import callback.ResultCallback
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.airplay.AirplayHelper
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioOutputApi2
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioSoundCardApi
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive

class AudioOutputModeApplier(
    private val device: DeviceItem?,
    private val restoreScanIfHasAirplay: Boolean,
    private val callback: RequestCallback<AudioOutputModeAsActive>,
) : ResultCallback<AudioOutputModeAsActive> {

    // the sound card api is asked first, the hardware mode api is the fallback
    fun applyOutputMode() {
        if (AudioSoundCardApi.isSupported(device)) {
            AudioSoundCardApi.requestActiveMode(device, this)
        } else {
            AudioOutputApi2.getAudioOutputHardwareMode(device, this)
        }
    }

    fun handleModeSet(mode: AudioOutputModeAsActive) {
        val d = device
        // A null device reports failure through onFailure and returns before the scan, the post or
        // the success call.
        if (d == null) {
            onFailure(Throwable("device can't be null"))
            return
        }
        // The scan restarts only when the constructor flag is set and audio cast is enabled on
        // this device.
        if (restoreScanIfHasAirplay && AirplayHelper.isAudioCastEnabled(d)) {
            AirplayHelper.startDlnaScan(device)
        }
        AudioOutputClient.postActiveMode(device, mode)
        callback.onSuccess(mode)
    }


    override fun onFailure(throwable: Throwable) {
        callback.onFailure(throwable)
    }

    override fun onSuccess(data: AudioOutputModeAsActive) {
        handleModeSet(data)
    }

}
