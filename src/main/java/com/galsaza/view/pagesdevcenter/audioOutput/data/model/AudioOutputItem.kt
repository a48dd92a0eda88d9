/*
 * Describes one selectable audio output option and answers which settings it supports. When a
 * sound card is bound and the device supports sound cards, the answer comes from that card;
 * otherwise it depends only on the option's output type. Identity keys join type and source with
 * "#" and add the card name only for UAC cards.
 */
package com.galsaza.view.pagesdevcenter.audioOutput.data.model

import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioSoundCardApi
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioOutputSoundCardMode
import java.io.Serializable

/**
 * @param outputType 输出模式类型
 * @param type 这里表示 api：setAudioOutputHardwareMode 设置输出模式时传的参数
 * ......标识具体的输出模式
 * @param supportPair 是否支持配对
 * @param supportVolume 是否显示音量
 */
data class AudioOutputItem @JvmOverloads constructor(val outputType: AudioOutputType,
                           var type: String, val source: String,
                           var title: String,
                           var subTitle: String = "", val supportPair: Boolean = false,
                           var supportVolume: Boolean = false,
                           var isSelected: Boolean = false,
                           val iconRes: Int) : Serializable {

    /**
     * 若音频输出模式与声卡关联，则此项不为空
     */
    @Transient
    var xOutputMode: AudioOutputSoundCardMode? = null

    companion object {
        /**
         * 与声卡有关联的输出模式，需要区分对应的声卡
         */
        @JvmStatic
        fun identity(modeType: AudioOutputType, uacName: String?): String {
            // For UAC_CARD with type T, source S and card "usb", the key is "T#S#usb". A null name
            // becomes "T#S#null" through the string template, and any other type gives "T#S".
            return when (modeType) {
                AudioOutputType.UAC_CARD -> {
                    "${modeType.type}#${modeType.source}#$uacName"
                }
                else -> {
                    "${modeType.type}#${modeType.source}"
                }
            }
        }
    }

    /**
     * 关联类型+声卡
     */
    fun identity(): String {
        // Without a bound card, devName is null, so UAC items with no card share one key.
        val devName = xOutputMode?.soundCard?.devName
        return identity(outputType, devName)
    }

    /**
     * 当前项不绑定声卡时，属性方法返回的是否支持某些功能是表示选项的类别
     */
    fun supportDigitalFilter(item: DeviceItem?): Boolean {
        // In the fallback, only AUX items report digital filter support.
        return if (xOutputMode == null || !AudioSoundCardApi.isSupported(item)) {
            outputType == AudioOutputType.AUX
        } else {
            xOutputMode!!.soundCard.supportDigitalFilter()
        }
    }

    /**
     * 当前项不绑定声卡时，属性方法返回的是否支持某些功能是表示选项的类别
     */
    fun supportSpdifDelay(item: DeviceItem?): Boolean {
        return if (xOutputMode == null || !AudioSoundCardApi.isSupported(item)) {
            // In the fallback, support depends only on whether the output type is in
            // switchLatencyTypes.
            AudioOutputTypeSets.switchLatencyTypes().contains(outputType)
        } else {
            xOutputMode!!.soundCard.supportSwitchLatency()
        }
    }
}
