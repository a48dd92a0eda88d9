/*
 * Loads the digital filter types a device supports, along with the type currently selected, and
 * passes the list to an optional callback. load first uses a list already stored on the device
 * item. When there is none, or a refresh is forced, it runs two commands in order: first the
 * supported list, then the selected type. Only the second step marks the selection and stores the
 * list back on the device.
 */
package audio.filter

import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.action.DeviceFirmwareApi
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioOutputSupport
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioDigitalFilterModelList
import callback.ResultCallback

internal class DigitalFilterFetcher(private val device: DeviceItem?,
                                    private val forceRefresh: Boolean,
                                    private val callback: ResultCallback<Any?>?) {

    fun load() {
        var modelList: AudioDigitalFilterModelList? = null

        modelList = device?.getInfo(AudioDigitalFilterModelList::class.java)
        // If forceRefresh is set and a stored list also exists, the stored list is reported at
        // once below and the fresh list again later, so the callback can receive onSuccess twice.
        if (forceRefresh || modelList == null) {
            fetchSupportList()
        }

        if (modelList != null) {
            notifySuccess(modelList)
        }
    }

    private fun fetchSupportList() {
        DeviceFirmwareApi.requestCommandWithFlag(device, "getDigitalFilterTypeSupportList", true, object : ResultCallback<Any?> {
            override fun onSuccess(o: Any?) {
                fetchSelectedMode(o as AudioDigitalFilterModelList)
            }

            override fun onFailure(failure: Throwable) {
                notifyFailure(failure)
            }

        })
    }

    private fun fetchSelectedMode(list: AudioDigitalFilterModelList) {
        DeviceFirmwareApi.requestCommandWithFlag(device, "getDigitalFilterType", true, object : ResultCallback<Any?> {
            override fun onSuccess(o: Any?) {
                onModeSelected(o as String)
            }

            // If reading the selected type fails, the list is still reported as a success,
            // unmarked and not stored; only a failure of the first command reaches onFailure.
            override fun onFailure(failure: Throwable) {
                notifySuccess(list)
            }

            fun onModeSelected(selectedMode: String) {
                AudioOutputSupport.setSelectedMode(list, StringUtils.toIntSafe(selectedMode))
                device?.addInfo(AudioDigitalFilterModelList::class.java, list)
                notifySuccess(list)
            }
        })
    }

    private fun notifySuccess(list: AudioDigitalFilterModelList) {
        if (callback != null) {
            callback.onSuccess(list)
        }
    }

    private fun notifyFailure(e: Throwable) {
        if (callback != null) {
            callback.onFailure(e)
        }
    }


}
