/*
 * Builds the audio-input list for one device in two stages. get() returns whatever
 * AudioInputHelper can build from info already cached on deviceItem. When a refresh is forced, or
 * no capability info is cached yet, get() also starts a chain of device requests. The chain
 * fetches the input capability list and stores it on deviceItem. It then fetches the sound-card
 * mode list, but only when AudioSoundCardApi reports support. Finally it merges both through
 * getAudioInputListForCapability. A failed request goes to callback.onFailure and ends the chain.
 * If callback is null, successful responses are still cached on deviceItem.
 */
package audioinput.usecase

import callback.ResultCallback
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioOutputApi
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioSoundCardApi
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.capbility.AudioInputListFromCapbility
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioInputSoundCardModeList
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.AudioInputItemList
import device.audioinput.AudioInputHelper

/**
 * Returns the locally built list at once (null while the device's capabilities are not known yet)
 * and, when a refresh is needed, delivers the device-derived list later through callback only.
 */
class GetAudioInputListUseCase(
    private val deviceItem: DeviceItem,
    private val forceRefresh: Boolean,
    private val callback: ResultCallback<AudioInputItemList>?
) {
    /**
     * 获取数据，如果需要刷新，异步请求完成后回调 [ResultCallback.onSuccess]
     */
    fun get(): AudioInputItemList? {
        // The local list is read before any request starts, so it reflects info cached by earlier
        // runs and never the result of this refresh.
        val res = AudioInputHelper.getAudioInputList(deviceItem)
        AudioInputHelper.logAudioInput("GetAudioInputListUseCase.get.deviceName = ${deviceItem.Name}")
        // 是否从设备重新获取数据
        if (forceRefresh || deviceItem.getInfo(AudioInputListFromCapbility::class.java) == null) {
            requestCapbility()
        }
        return res
    }

    private fun requestCapbility() {
        AudioInputHelper.logAudioInput("GetAudioInputListUseCase.requestCapbility.getInputList")
        // 请求能力集
        AudioOutputApi.getInputList(deviceItem, object : ResultCallback<AudioInputListFromCapbility> {
            override fun onSuccess(data: AudioInputListFromCapbility) {
                AudioInputHelper.logAudioInput("GetAudioInputListUseCase.requestCapbility.success")
                // Caching here lets later get() calls without forceRefresh skip the refresh, even
                // if the sound-card request below fails.
                deviceItem.addInfo(AudioInputListFromCapbility::class.java, data)
                requestInputModeList(data)
            }

            override fun onFailure(failure: Throwable) {
                AudioInputHelper.logAudioInput("GetAudioInputListUseCase.requestCapbility.failure.${failure.message}")
                callback?.onFailure(failure)
            }

        })
    }

    private fun requestInputModeList(capbility: AudioInputListFromCapbility?) {
        AudioInputHelper.logAudioInput("GetAudioInputListUseCase.requestInputModeList")
        // Without sound-card support, the result is built from the capability alone, with null in
        // place of the mode list.
        if (AudioSoundCardApi.isSupported(deviceItem)) {
            AudioSoundCardApi.getInputModeList(deviceItem, object : ResultCallback<AudioInputSoundCardModeList> {

                override fun onSuccess(data: AudioInputSoundCardModeList) {
                    AudioInputHelper.logAudioInput("GetAudioInputListUseCase.requestInputModeList.success")
                    // The mode list is cached before merging, so it stays on deviceItem even when
                    // callback is null.
                    deviceItem.addInfo(AudioInputSoundCardModeList::class.java, data)
                    // 合并和映射
                    deliverResult(capbility, data)
                }

                override fun onFailure(failure: Throwable) {
                    AudioInputHelper.logAudioInput("GetAudioInputListUseCase.requestInputModeList.failure.${failure.message}")
                    callback?.onFailure(failure)
                }
            })
        } else {
            deliverResult(capbility, null)
        }
    }

    /**
     * Reached once per successful chain. It builds nothing when callback is null.
     */
    private fun deliverResult(
        capbility: AudioInputListFromCapbility?,
        soundCardModeList: AudioInputSoundCardModeList?
    ) {
        callback?.onSuccess(
            AudioInputHelper.getAudioInputListForCapability(
                deviceItem, capbility, soundCardModeList
            )
        )
    }

}
