package com.galsaza.view.pagesdevcenter.audioOutput.data.api

import audio.filter.DigitalFilterFetcher
import audiooutput2.AudioOutputClient
import app.resources3.ResourceUtils
import callback.ResultCallback
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioDigitalFilterModelList
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive
import utils.AppUtils2

/**
 * What the audio output page offers on a device: the digital filter (when one of its outputs supports it) and its
 * current value.
 */
object AudioOutputSupport {

    object DigitalFilter {
        @JvmField
        val TITLE: String? = ResourceUtils.getString("Digital Filter")
    }

    @JvmStatic
    fun log(message: String) {
        AppUtils2.log("AudioOutputSupport.$message")
    }

    /** Some output of the device's list supports the digital filter. */
    @JvmStatic
    fun isDigitalFilterSupported(device: DeviceItem?): Boolean =
        AudioOutputClient.getOutputItemList(device)?.any { it.supportDigitalFilter(device) } ?: false

    /** Reports whether the device offers any digital filter (its list, cached or fetched, is not empty). */
    @JvmStatic
    fun checkDigitalFilterSupport(device: DeviceItem?, callback: ResultCallback<Boolean>) {
        DigitalFilterFetcher(device, false, object : ResultCallback<Any?> {
            override fun onSuccess(data: Any?) {
                callback.onSuccess(!(data as AudioDigitalFilterModelList?).isNullOrEmpty())
            }

            override fun onFailure(failure: Throwable) {
                callback.onFailure(failure)
            }
        }).load()
    }

    /** The active output supports the digital filter. */
    @JvmStatic
    fun isDigitalFilterVisible(device: DeviceItem?): Boolean {
        val active = device?.getInfo(AudioOutputModeAsActive::class.java) ?: return false
        return AudioOutputClient.getOutputItemList(device)
            ?.firstOrNull { it.identity() == active.identity() }?.supportDigitalFilter(device) ?: false
    }

    /** The name of the selected filter, empty while unknown. */
    @JvmStatic
    fun getDigitalFilterValue(device: DeviceItem?): String =
        device?.getInfo(AudioDigitalFilterModelList::class.java)?.firstOrNull { it.isSelected }?.value ?: ""

    @JvmStatic
    fun setSelectedMode(list: AudioDigitalFilterModelList, mode: Int) {
        list.forEach { it.isSelected = it.mode == mode }
    }
}
