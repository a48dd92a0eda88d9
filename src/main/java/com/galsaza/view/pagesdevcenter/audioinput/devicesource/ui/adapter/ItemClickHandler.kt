/*
 * Carries out a click on an audio input row: after guard checks it switches the device's mode and
 * play medium, then saves the recommended name or posts an input event, schedules a refresh for
 * USB and TF card sources, opens USB browsing and tells the listener. isBrowseModel picks both the
 * mode string and the USB entry point, browse or container.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.ui.adapter

import androidx.fragment.app.Fragment
import device.audioinput.AudioInputHelper
import com.galsaza.action.DeviceSettingAction
import com.galsaza.model.DeviceItem
import com.galsaza.model.menuslide.MenuSlideModel
import com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.AudioInputItem
import com.galsaza.view.pagesmsccontent.ContainerActivity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.UsbMediaHelper
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import utils.AppUtils2

/**
 * 输入源 click 事件类
 */
internal class ItemClickHandler(
    private val fragment: Fragment,
    private val isBrowseModel: Boolean,
    private val deviceItem: DeviceItem?,
    private val itemListener: AudioInputListAdapter.OnItemSelectedListener?,
) {

    /**
     * Passed to switchMode as the mode argument.
     */
    private val mode: String = if (isBrowseModel) "browse" else "setting"

    // --------------------------------------------------------------------------

    /**
     * 处理输入源的再点击事件
     */
    fun handleItemClick(inputItem: AudioInputItem) {
        // Nothing happens without a device or its devInfoExt, or when the clicked USB disk or TF
        // card is already the play medium; the medium is compared ignoring case.
        this.deviceItem ?: return
        if (this.deviceItem.devInfoExt == null) return
        if (inputItem.plmType == "plm_udisk" && this.deviceItem.devInfoExt.dlnaPlayMedium.equals("songlist-local", true)) return
        if (inputItem.plmType == "plm_tfcard" && this.deviceItem.devInfoExt.dlnaPlayMedium.equals("songlist-local_tf", true)) return

        AudioInputHelper.logAudioInput("AudioInputListAdapter.doItemClick")
        applyMediaSettings(inputItem)
        handleUsbOrTfCard(inputItem)
        openSourceContainer(inputItem)
        itemListener?.onItemSelected(inputItem)
    }

    // --------------------------------------------------------------------------

    private fun applyMediaSettings(item: AudioInputItem) {
        val inMediaType = item.inMediaType
        val outMediaType = item.outMediaType

        // Both media types are required; if either is empty, no mode switch, medium change or name
        // handling takes place.
        if (AppUtils2.isNotEmpty(inMediaType) && AppUtils2.isNotEmpty(outMediaType)) {
            DeviceSettingAction.switchMode(deviceItem, inMediaType, mode)
            this.deviceItem?.devInfoExt?.apply {
                // The medium is set in uppercase using the default locale.
                setDlnaPlayMediumByLocal(outMediaType!!.uppercase(Locale.getDefault()), false)
            }
            // An item with a recommended name has that name saved for its plmType; otherwise an
            // AudioInputEvent goes out on EventBus.
            if (item.hasRecommendName()) {
                AudioInputHelper.saveRecommendName(deviceItem, item.plmType, item.recommendName)
            } else {
                EventBus.getDefault().post(DlgDevSettingOptions.AudioInputEvent())
            }
        }
    }

    /**
     * Applies only to plm_udisk and plm_tfcard; in USB mode tfResult is set first, and the bar
     * refresh runs one second later.
     */
    private fun handleUsbOrTfCard(item: AudioInputItem) {
        this.deviceItem ?: return
        if (item.plmType != "plm_udisk" && item.plmType != "plm_tfcard") return
        if (this.deviceItem.usbMode) {
            this.deviceItem.tfResult = "AXX+USB+FFF"
        }
        AppUtils2.postDelayed({ refreshDeviceState() }, 1000)
    }

    private fun openSourceContainer(item: AudioInputItem) {
        // Bluetooth rows and any unlisted type open nothing here.
        when (item.plmType) {
            "plm_bluetooth" -> {}
            "plm_index_usb" -> {
                if (isBrowseModel) {
                    UsbMediaHelper.bindFragmentClick(this.fragment, deviceItem)
                } else {
                    val activity = fragment.requireActivity()
                    // Outside browse mode the container click is bound only when the host activity
                    // is a ContainerActivity; otherwise nothing opens.
                    val containerActivity = if (activity is ContainerActivity) activity else null
                    containerActivity?.let { UsbMediaHelper.bindContainerClick(it, deviceItem) }
                }
            }
        }
    }

    // --------------------------------------------------------------------------

    companion object {

        /**
         * 触发设备状态变化
         */
        private fun refreshDeviceState() {
            // Asks the shared MenuSlideModel to update its local music bars.
            MenuSlideModel.getInstance().notifyLocMusicBars()
        }
    }

}
