/*
 * Builds the list of audio outputs a device offers through a chain of asynchronous requests, each
 * step deciding two flags, DLNA and Bluetooth, and passing them on. execute starts the capability
 * request; its result, or the lack of capability support, sets the flags and may cache the allowed
 * mode names. The speaker request may then clear the DLNA flag. Last, the sound card mode list is
 * fetched, filtered by the cached names and handed to AudioOutputListBuilder. The finished list is
 * stored on the device and sent to the optional callback, and only a failing sound card request
 * reaches callback.onFailure.
 */
package app.audiooutput

import audiooutput.AudioOutputListBuilder
import audiooutput2.AudioOutputClient
import callback.ResultCallback
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.airplay.AirplayHelper
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioOutputApi
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioSoundCardApi
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputItemList
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.capbility.AudioOutputListFromCapbility
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioOutputSoundCardMode
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioOutputSoundCardModeList

/**
 * One instance carries state across its whole chain: xItems is null until a capability success
 * sets it, and its value later decides how sound card modes are filtered.
 */
class AudioOutputListUseCase(private val device: DeviceItem, private val callback: ResultCallback<AudioOutputItemList>?) {

    // cached options from capbility result
    private var xItems: List<String>? = null

    /**
     * The list is stored on the device, keyed by its class, even when callback is null, so every
     * completed build updates the device.
     */
    private fun storeAndNotify(item: AudioOutputItemList) {
        device.addInfo(AudioOutputItemList::class.java, item)
        callback?.onSuccess(item)
    }

    /**
     * check if device needs to request capbility
     *
     * works in two ways:
     *
     * 1. capbility needed, then keep the modes from the capbility request and continue
     * 2. no capbility, then continue
     *
     */
    private fun requestCapbilityIfSupport() {
        if (AudioOutputApi.isSupported(device)) {
            // capbility support needed
            AudioOutputClient.log(
                "GetAudioOutputListUseCase.requestCapbilityIfSupport.AudioCapbilityApi"
            )
            AudioOutputApi.requestCapbility(device, object : ResultCallback<AudioOutputListFromCapbility> {
                override fun onFailure(throwable: Throwable) {
                    // A failed capability request is not reported to the caller; the chain goes on
                    // with both flags false, so the speaker request is skipped.
                    requestSpeakerIfHasDlna(hasDlna = false, hasBt = false)
                }

                override fun onSuccess(data: AudioOutputListFromCapbility) {
                    AudioOutputClient.log(
                        "GetAudioOutputListUseCase.data=$data"
                    )
                    val options = data.audioOutput
                    // Only the mode names are kept; for example, capability modes DLNA cast and BT
                    // source give hasDlna and hasBt true, while an empty capability list gives
                    // both false and caches an empty list.
                    val xItems = ArrayList<String>(10).apply {
                        options.forEach { audioOutputModeFromCapbility ->
                            this.add(audioOutputModeFromCapbility.mode)
                        }
                    }
                    this@AudioOutputListUseCase.xItems = xItems
                    requestSpeakerIfHasDlna(
                        hasDlna = xItems.contains("AUDIO_OUTPUT_DLNA_CAST_MODE"),
                        hasBt = xItems.contains("AUDIO_OUTPUT_BT_SOURCE_MODE")
                    )
                }
            })
        } else {
            // Without capability support both flags start true and xItems stays null, so the sound
            // card modes later pass unfiltered.
            requestSpeakerIfHasDlna(true, true)
        }
    }

    /**
     * builds the audio output list; when the sound card api is supported its modes are
     * requested first and filtered by the cached capbility modes
     */
    private fun requestModeListIfSupport(
        hasDlna: Boolean,
        hasBt: Boolean,
    ) {
        if (AudioSoundCardApi.isSupported(device)) {
            AudioOutputClient.log(
                "GetAudioOutputListUseCase.requestModeListIfSupport.XAudioOutputApi"
            )
            AudioSoundCardApi.requestModeList(device, object : ResultCallback<AudioOutputSoundCardModeList> {
                override fun onFailure(throwable: Throwable) {
                    callback?.onFailure(throwable)
                }

                override fun onSuccess(data: AudioOutputSoundCardModeList) {
                    var list: List<AudioOutputSoundCardMode> = data
                    // Three cases: a null xItems keeps every mode, an empty xItems drops them all,
                    // and otherwise a mode stays only if its name is cached; e.g. cached [A, B]
                    // with sound card modes [B, C] leaves [B].
                    xItems?.let { xx ->
                        if (xx.isEmpty()) {
                            list = listOf()
                        } else {
                            val temp =
                                ArrayList<AudioOutputSoundCardMode>()
                            data.forEach { item ->
                                if (xx.contains(item.mode)) {
                                    temp.add(item)
                                }
                            }
                            list = temp
                        }
                    }
                    val items =
                        AudioOutputListBuilder.buildOutputList(
                            device,
                            hasDlna,
                            hasBt,
                            list
                        )
                    storeAndNotify(items)
                }
            })
        } else {
            // Without sound card support the builder gets only the device and the two flags, with
            // no mode list.
            val items =
                AudioOutputListBuilder.buildOutputList(
                    device,
                    hasDlna,
                    hasBt
                )
            storeAndNotify(items)
        }
    }

    private fun requestSpeakerIfHasDlna(hasDlna: Boolean, hasBt: Boolean) {
        if (hasDlna) {
            AudioOutputClient.log(
                "GetAudioOutputListUseCase.requestSpeakerIfHasDlna.hasDlna"
            )
            // The speaker list itself is not used here; only success or error matters, an error
            // clearing the DLNA flag while hasBt passes through unchanged.
            AirplayHelper.requestSpeakerList(
                device,
                object : AirplayHelper.ResultCallback {
                    override fun onError(error: String) {
                        requestModeListIfSupport(hasDlna = false, hasBt = hasBt)
                    }

                    override fun onSuccess2(data: Any?) {
                        requestModeListIfSupport(hasDlna = true, hasBt = hasBt)
                    }
                })
        } else {
            requestModeListIfSupport(hasDlna = false, hasBt = hasBt)
        }
    }

    fun execute() {
        requestCapbilityIfSupport()
    }

}
