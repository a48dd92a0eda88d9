/*
 * A row that shows and edits a device's S/PDIF output switch delay, in milliseconds, with a
 * SeekBar. init reads the current delay into the label and the bar. Dragging updates the label
 * live and writes the value to the device once the drag ends. setOutputType picks coaxial or
 * optical wording for the explanatory tip below the bar.
 */
package com.galsaza.view.pagesdevcenter.audioOutput.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import app.resources3.ResourceUtils
import com.zentalia.wiimu.common.widget.XCustomView
import com.galsaza.databinding.ItemAudioOutputSpdifDelayBinding
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioOutputApi2
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputType
import config.ThemeColors
import callback.ResultCallback

class AudioSpdifDelayItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1, defStyleRes: Int = -1
) : XCustomView<ItemAudioOutputSpdifDelayBinding>(
    context, attrs, defStyleAttr, defStyleRes
), SeekBar.OnSeekBarChangeListener {

    private var deviceItem: DeviceItem? = null
    /**
     * Only COAX is checked. Any other type, or none, gives the optical wording.
     */
    private var outputType: AudioOutputType? = null

    override fun onInitListener(viewBinding: ItemAudioOutputSpdifDelayBinding) {
        viewBinding.seekBar.setOnSeekBarChangeListener(this)
    }

    override fun onInitView(viewBinding: ItemAudioOutputSpdifDelayBinding) {
        viewBinding.title.text = ResourceUtils.getString("NewDeviceList_Sample_rate_switch_latency")
        viewBinding.tips.setTextColor(
            ResourceUtils.withAlpha(
                0.4f, ThemeColors.titleTextColor
            )
        )
    }

    private fun getDelay() {
        AudioOutputApi2.getSpdifOutSwitchDelayMs(deviceItem,
            object : ResultCallback<Int> {
                override fun onSuccess(data: Int) {
                    // For example, 200 gives the label 200 ms and bar position 200. Setting
                    // progress also fires onProgressChanged, which writes the same label again.
                    viewBinding.delayValue.text = data.toString().plus(" ms")
                    viewBinding.seekBar.progress = data
                }

                override fun onFailure(e: Throwable?) {
                }
            })
    }

    private fun setDelay(delay: Int) {
        AudioOutputApi2.setSpdifOutSwitchDelayMs(
            deviceItem, delay,
            SetDelayCallback()
        )
    }

    private fun setTips() {
        val sw = ResourceUtils.getString("NewDeviceList_Setting_a_sample_rate_switch_latency_helps_to_prevent_the_pop_noise_on_the_certain_DACs_when_the____")
        val av = if (outputType == AudioOutputType.COAX) ResourceUtils.getString("NewDeviceList_coaxial_signal") else ResourceUtils.getString(
            "NewDeviceList_optical_signal"
        )
        // The coaxial or optical text fills the format placeholder of the tip string. That string
        // must resolve, since it is force-unwrapped.
        viewBinding.tips.text = String.format(sw!!, av)
    }

    fun init(deviceItem: DeviceItem?) {
        this.deviceItem = deviceItem
        getDelay()
    }

    @SuppressLint("SetTextI18n")
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Runs for user drags and programmatic changes alike, so the label follows the bar without
        // anything being sent to the device.
        viewBinding.delayValue.text = progress.toString().plus(" ms")
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The value is written once, when the drag ends and while the bar still reports itself
        // pressed, rather than on each progress step.
        if (viewBinding.seekBar.isPressed) {
            setDelay(viewBinding.seekBar.progress)
        }
    }

    fun setOutputType(audioType: AudioOutputType) {
        this.outputType = audioType
        setTips();
    }

    /**
     * The device's reply to a delay write is not acted on.
     */
    internal class SetDelayCallback : ResultCallback<Boolean> {
        override fun onSuccess(data: Boolean) {
        }

        override fun onFailure(failure: Throwable) {
        }
    }
}
