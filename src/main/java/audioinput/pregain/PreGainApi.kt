/*
 * Wraps two firmware commands for play-mode pre-gain: a read sent through requestCommandWithFlag
 * with the flag set to true, and a write whose command text carries the config as JSON.
 */
package audioinput.pregain

import callback.ResultCallback
import com.zentalia.lpmdpkit.utils.JsonUtils
import com.galsaza.action.DeviceFirmwareApi
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.audioinput.pregain.data.model.PreGainConfigList

object PreGainApi {
    fun getPlayModeGainConfig(deviceItem: DeviceItem?, callback: ResultCallback<PreGainConfigList?>) {
        DeviceFirmwareApi.requestCommandWithFlag(deviceItem, "getPlayModeGainConfig", true, callback)
    }

    fun setPlayModeGainConfig(
        deviceItem: DeviceItem?,
        config: PreGainConfigList,
        callback: ResultCallback<*>
    ) {
        // The config is serialized into the command string after "setPlayModeGainConfig: ", so the
        // device receives name and payload as one string.
        DeviceFirmwareApi.requestAsOk(
            deviceItem,
            "setPlayModeGainConfig: ${JsonUtils.toJson(config)}",
            callback
        )
    }
}
