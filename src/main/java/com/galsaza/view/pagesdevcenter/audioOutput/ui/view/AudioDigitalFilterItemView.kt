/*
 * A device settings row for the digital filter. init stores the device and asks whether the filter
 * is supported. That answer, together with the last requested visibility, decides whether the row
 * shows. Tapping the row opens DigitalFilterPicker, and the picked value comes back as the row's
 * subtitle.
 */
package com.galsaza.view.pagesdevcenter.audioOutput.ui.view

import android.content.Context
import android.util.AttributeSet
import app.resources3.ResourceUtils
import com.zentalia.wiimu.common.utils.setVisible as setViewVisible
import com.zentalia.wiimu.common.widget.XCustomView
import com.galsaza.databinding.ItemAudioDigitalFilterBinding
import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioOutputSupport
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioDigitalFilterModel
import config.ThemeColors
import callback.ResultCallback
import digitalfilter.DigitalFilterPicker

class AudioDigitalFilterItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : XCustomView<ItemAudioDigitalFilterBinding>(context, attrs, defStyleAttr, defStyleRes),
    DigitalFilterPicker.OnSelectedListener {

    /**
     * Last visibility requested through setVisible. It is kept even while the feature is
     * unsupported, so a later support answer can reapply it.
     */
    private var isVisible = false

    /**
     * Result of the support check. It is false until loadAndCheck's callback arrives, so the row
     * stays hidden until then.
     */
    private var isSupport = false

    private var deviceItem: DeviceItem? = null

    private fun loadAndCheck() {
        // The support check is asynchronous. If the device reports the filter as visible, the row
        // is forced on; otherwise the last requested visibility is reapplied against the new
        // support flag.
        AudioOutputSupport.checkDigitalFilterSupport(deviceItem, object : ResultCallback<Boolean> {
            override fun onSuccess(data: Boolean) {
                isSupport = data
                if (AudioOutputSupport.isDigitalFilterVisible(deviceItem)) {
                    setVisible(true)
                } else {
                    setVisible(isVisible)
                }
            }

            override fun onFailure(throwable: Throwable) {
                // A failed check counts as unsupported, which hides the row whatever visibility
                // was requested.
                onSuccess(false)
            }
        })
    }

    fun init(deviceItem: DeviceItem?) {
        this.deviceItem = deviceItem
        loadAndCheck()
    }

    override fun onSelected(model: AudioDigitalFilterModel?) {
        // A null selection sets the subtitle to an empty string.
        setSubTitle(model?.value ?: "")
    }

    fun setSubTitle(subTitle: String?) {
        viewBinding.subTitle.text = subTitle
    }

    fun setTitle(title: String?, subTitle: String?) {
        setTitle(title)
        setSubTitle(subTitle)
    }

    fun setVisible(visible: Boolean) {
        this.isVisible = visible
        // The row shows only when visibility is both requested and supported. For example,
        // setVisible(true) with isSupport false hides the row but still records true for later.
        val shown = visible && isSupport
        this.setViewVisible(shown)
        if (shown) {
            // The subtitle is refreshed from the device's current value each time the row becomes
            // shown.
            setSubTitle(AudioOutputSupport.getDigitalFilterValue(deviceItem))
        }
    }

    override fun onInitListener(viewBinding: ItemAudioDigitalFilterBinding) {
        setOnClickListener {
            // This view is passed as the listener, so the picked model returns through onSelected.
            // deviceItem is whatever init last stored and may be null.
            DigitalFilterPicker.show(context, deviceItem, this@AudioDigitalFilterItemView)
        }
    }

    override fun onInitView(viewBinding: ItemAudioDigitalFilterBinding) {
        setTitle(AudioOutputSupport.DigitalFilter.TITLE)
        viewBinding.more.setImageDrawable(
            ResourceUtils.getTintDrawable(
                "devicelist_settings_more_default",
                ResourceUtils.withAlpha(0.3f, ThemeColors.titleTextColor)
            )
        )
    }

    fun setTitle(title: String?) {
        viewBinding.title.text = title
    }
}
