/*
 * Sits between the pre-gain screen and PreGainApi, logging each call before forwarding it. Writes
 * go through unchanged. Reads are wrapped in InputOrderedCallback, which reorders the returned
 * configs before the caller's callback sees them. The order follows InputTypeMapper.getPlmTypes,
 * and any config whose mapped type is not in that list is dropped. PreGainStrings holds the
 * section's title and description text.
 */
package audioinput.pregain

import callback.ResultCallback
import veltefen.StringResources
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.internal.InputTypeMapper
import com.galsaza.view.pagesdevcenter.audioinput.pregain.data.model.PreGainConfigList
import device.audioinput.AudioInputHelper

object PreGainClient {
    /**
     * 获取音量数据，返回前按照 [InputTypeMapper.getPlmTypes] 的顺序重新排列
     */
    fun getPlayModeGainConfig(deviceItem: DeviceItem?, callback: ResultCallback<PreGainConfigList?>) {
        AudioInputHelper.logAudioInput("PreGainClient.getPlayModeGainConfig")
        PreGainApi.getPlayModeGainConfig(deviceItem, InputOrderedCallback(callback))
    }

    fun setPlayModeGainConfig(
        deviceItem: DeviceItem?,
        config: PreGainConfigList,
        callback: ResultCallback<*>
    ) {
        AudioInputHelper.logAudioInput("PreGainClient.setPlayModeGainConfig")
        PreGainApi.setPlayModeGainConfig(deviceItem, config, callback)
    }

    /**
     * Forwards failures unchanged. On success it edits the list in place and then passes the same
     * object on.
     */
    private class InputOrderedCallback(
        private val callback: ResultCallback<PreGainConfigList?>
    ) : ResultCallback<PreGainConfigList?> {
        override fun onSuccess(data: PreGainConfigList?) {
            handleConfigList(data)
        }

        private fun handleConfigList(configList: PreGainConfigList?) {
            // A null list skips the reordering and is forwarded to the caller as null.
            configList?.apply {
                // 按 InputTypeMapper 的类型顺序排列，去掉没有对应类型的配置
                val orderedConfigMap = config.associateBy { InputTypeMapper.getPlmTypeForMode(it.name) }
                // Example: if getPlmTypes returns [A, B, C] and the configs map to C, A and a type
                // outside the list, the result is [A-config, C-config]. When two configs map to
                // the same type, associateBy keeps only the later one.
                config = InputTypeMapper.getPlmTypes().mapNotNull { orderedConfigMap[it] }
            }
            callback.onSuccess(configList)
        }

        override fun onFailure(e: Throwable?) {
            callback.onFailure(e)
        }
    }

    object PreGainStrings {
        val title: String = StringResources.getString("Pre-Gain")
        /**
         * Unlike title, this text is a literal and is not looked up through StringResources.
         */
        val description: String = "Fine-tune the pre-gain to balance input signal levels from various sources, ensuring consistent audio output, while being cautious not to over-amplify and cause distortion."
    }
}
