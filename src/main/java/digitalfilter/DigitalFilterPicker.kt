/*
 * Shows the device's digital filters as a single-choice dialog and applies a pick. show loads the
 * list asynchronously, and only when it arrives does showList build the dialog. select sends the
 * mode to the device, and only an OK answer updates the list's selection and calls the listener.
 */
package digitalfilter

import android.content.Context
import androidx.appcompat.app.AlertDialog
import audio.filter.DigitalFilterFetcher
import callback.ResultCallback
import com.galsaza.action.DeviceFirmwareApi
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioOutputSupport
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioDigitalFilterModel
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioDigitalFilterModelList

/**
 * Lists the digital filters the device offers, the one in use checked. A pick is sent to the device
 * (setDigitalFilterType) and, once it answers OK, marked selected and reported to the listener.
 */
object DigitalFilterPicker {

    interface OnSelectedListener {
        fun onSelected(model: AudioDigitalFilterModel?)
    }

    @JvmStatic
    fun show(context: Context, device: DeviceItem?, listener: OnSelectedListener?) {
        // The list is fetched for the given device; the dialog appears only from this success
        // callback.
        DigitalFilterFetcher(device, false, object : ResultCallback<Any?> {
            override fun onSuccess(data: Any?) {
                // A null result shows no dialog and the listener hears nothing.
                val list = data as AudioDigitalFilterModelList? ?: return
                showList(context, device, list, listener)
            }
        }).load()
    }

    private fun showList(context: Context, device: DeviceItem?, list: AudioDigitalFilterModelList, listener: OnSelectedListener?) {
        val names = list.map { it.value }.toTypedArray()
        AlertDialog.Builder(context)
            .setTitle(AudioOutputSupport.DigitalFilter.TITLE)
            .setSingleChoiceItems(names, list.indexOfFirst { it.isSelected }) { dialog, which ->
                dialog.dismiss()
                select(device, list, list[which], listener)
            }
            .show()
    }

    private fun select(device: DeviceItem?, list: AudioDigitalFilterModelList, model: AudioDigitalFilterModel, listener: OnSelectedListener?) {
        // The command carries the chosen filter's mode after the colon; the picked item's position
        // is not sent.
        DeviceFirmwareApi.requestAsOk(device, "setDigitalFilterType:${model.mode}", object : ResultCallback<Boolean> {
            override fun onSuccess(data: Boolean) {
                // A false answer leaves the list's selection unchanged and the listener is not
                // called.
                if (!data) return
                AudioOutputSupport.setSelectedMode(list, model.mode)
                listener?.onSelected(model)
            }
        })
    }
}
