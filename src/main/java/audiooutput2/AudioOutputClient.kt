package audiooutput2

import android.annotation.SuppressLint
import app.audiooutput.AudioOutputListUseCase
import app.audiooutput.AudioOutputModeApplier
import app.resources3.ResourceUtils
import callback.RequestCallback
import callback.ResultCallback
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.model.DeviceItem
import com.galsaza.model.DeviceProperty
import com.galsaza.view.pagesdevcenter.airplay.AirplayHelper
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioOutputApi2
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioSoundCardApi
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioBlueToothMode
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputItemList
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputType
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioOutputSoundCardMode
import org.greenrobot.eventbus.EventBus
import utils.AppUtils2
import veltefen.StringResources

@SuppressLint("CheckResult")
object AudioOutputClient {

    /**
     * Requests the active output mode through [AudioOutputModeApplier].
     *
     * @param item     The target device
     * @param override Passed on to [AudioOutputModeApplier]
     * @param callback A callback to report the success/failure of this call
     */
    @JvmStatic
    fun requestAsActive(item: DeviceItem?, override: Boolean, callback: RequestCallback<AudioOutputModeAsActive>) {
        AudioOutputModeApplier(item, override, callback).applyOutputMode()
    }

    /**
     * Calls device api to determine the active mode.  Upon success a AudioOutputModeAsActive
     * instance is created and is announced via an EventBus event.
     *
     * @param item The device for which to get the active output mode.
     */
    @JvmStatic
    fun syncActiveMode(item: DeviceItem?) {
        // Always syncs with override false.
        fetchActiveMode(item)
    }

    /**
     * Calls device api to determine the active mode. Upon success an AudioOutputModeAsActive
     * instance is created and is announced via an EventBus event.
     *
     * @param item     The device for which to get the active output mode.
     * @param override Passed on to [requestAsActive]
     */
    @JvmStatic
    fun fetchActiveMode(item: DeviceItem?, override: Boolean = false) {
        requestAsActive(item, override, object : ResultCallback<AudioOutputModeAsActive> {
            override fun onSuccess(data: AudioOutputModeAsActive) {
                postActiveMode(item, data)
            }

            // On failure no event is posted, so subscribers keep their last active mode.
            override fun onFailure(e: Throwable?) {
                /* swallow exception */
            }
        })
    }

    @JvmStatic
    fun getOutputItemList(item: DeviceItem?): AudioOutputItemList? = item?.getInfo(AudioOutputItemList::class.java)

    /**
     * Sends request to the device to get the available output modes.
     *
     * @param item     The target device
     * @param callback Optional callback to be notified on success/failure
     */
    @SuppressLint("CheckResult")
    @JvmStatic
    fun loadOutputModes(item: DeviceItem?, callback: ResultCallback<AudioOutputItemList>?) {
        // A null device sends no request, and the callback is never invoked.
        if (item == null) return
        AudioOutputListUseCase(item, callback).execute()
    }

    /*
     * General
     */
    @JvmStatic
    fun pairedName(isPaired: Boolean): String = if (isPaired) {
        StringUtils.defaultIfEmpty(AirplayHelper.getAirplayId(), StringResources.NOT_PAIRED)
    } else {
        StringResources.NOT_PAIRED
    }

    /*
     * Bluetooth
     */
    @JvmStatic
    fun bluetoothName(bluetoothMode: AudioBlueToothMode?, isPaired: Boolean): String = if (isPaired) {
        StringUtils.defaultIfEmpty(bluetoothMode?.btName, StringResources.NOT_PAIRED)
    } else {
        StringResources.NOT_PAIRED
    }

    @JvmStatic
    fun pairedDeviceName(isPaired: Boolean): String = if (isPaired) {
        StringUtils.defaultIfEmpty(AirplayHelper.getUpnpId(), StringResources.NOT_PAIRED)
    } else {
        StringResources.NOT_PAIRED
    }

    /*
     * Sound card name
     */
    @JvmStatic
    fun getSoundCardName(model: AudioOutputSoundCardMode): String =
            getSoundCardName(model.soundCard.devName, model.soundCard.cardName)

    @JvmStatic
    fun getSoundCardName(devName: String, cardname: String): String {
        val isNameEmpty = AppUtils2.isEmpty(devName)
        // An empty devName skips the search and falls back to cardname.
        val posUSB = if (isNameEmpty) -1 else devName.indexOf("at usb-xhci-")
        return when {
            isNameEmpty -> cardname
            // Uses > 0, not >= 0, so a name that starts with the marker stays whole. "X at
            // usb-xhci-1" gives "X " with its trailing space kept.
            posUSB > 0 -> devName.substring(0, posUSB)
            else -> devName
        }
    }

    private val BIT_DEPTHS = listOf(16, 24)

    /*
     * Bit depths
     */
    val bitDepths: List<Int>
        get() = BIT_DEPTHS

    @JvmStatic
    fun bitDepthLabel(value: Int): String = "$value-bit"


    /*
     * Sample rates
     */
    private val SAMPLE_RATES = listOf(44100, 48000, 96000, 192000)

    /**
     * Listed in ascending order in Hz.
     */
    val sampleRates: List<Int>
        get() = SAMPLE_RATES

    /**
     * Applies the modes to the given target [DeviceItem].
     *
     * @param device     The target device
     * @param item       The mode to be applied
     * @param stopAt5sec Flag passed on to the output API call
     */
    fun applyOutputItem(device: DeviceItem?, item: AudioOutputItem, stopAt5sec: Boolean) {
        // The sound-card API wins whenever it is supported. Both paths pass a null callback, so
        // the result of applying the mode is not reported.
        if (AudioSoundCardApi.isSupported(device)) {
            AudioSoundCardApi.setAudioOutputMode(device, item, stopAt5sec, null)
        } else {
            AudioOutputApi2.setAudioOutputMode(device, item, stopAt5sec, null)
        }
    }

    object OutputLabels {
        /**
         * These are read once, when OutputLabels is first used. Later resource changes are not
         * picked up.
         */
        private val SPDIF_LABEL = ResourceUtils.getString("devicelist_SPDIF")
        private val COAX_LABEL = ResourceUtils.getString("devicelist_COAX_Out")
        private val LABEL_PHONE_JACK = ResourceUtils.getString("Phone_Jack")
        private val BLUETOOTH_LABEL = ResourceUtils.getString("NewDeviceList_Bluetooth_Receiver")
        val airPlayLabel = AirplayHelper.AirplayStrings.airplayTitle
        val dlnaLabel = AirplayHelper.AirplayStrings.dlnaTitle
        val usbLabel = ResourceUtils.getString("USB Out")
        val auxLabel = ResourceUtils.getString("devicelist_Aux_Out")
        private val LINE_OUT_LABEL = ResourceUtils.getString("NewDeviceList_Line_Out")
        private val SPEAKER_LABEL = ResourceUtils.getString("devicesetting_speaker_out")

        val spdifLabel: String
            get() = SPDIF_LABEL

        val coaxLabel: String
            get() = COAX_LABEL

        val phoneJackLabel: String
            get() = LABEL_PHONE_JACK

        fun getDeviceOutputLabel(deviceProject: String): String = if (DeviceProperty.isWiiMNotMiniDevice(deviceProject)) {
            // Throws if the resource string is null.
            if (DeviceProperty.isMuzoAMPProject(deviceProject)) SPEAKER_LABEL!! else LINE_OUT_LABEL!!
        } else {
            auxLabel!!
        }

        val bluetoothLabel: String
            get() = BLUETOOTH_LABEL
    }

    @JvmStatic
    fun getOutputTitle(item: DeviceItem?, identity: String): String {
        // A null device or an empty identity gives an empty title without looking up the type.
        if (item == null) return ""
        if (identity.isEmpty()) return ""
        return AudioOutputType.fromIdentity(identity).getTitle(item)
    }

    fun log(message: String) {
        AppUtils2.log("AudioOutputClient.$message")
    }

    @JvmStatic
    fun postActiveMode(item: DeviceItem?, mode: AudioOutputModeAsActive) {
        // Runs before posting, so subscribers only see the mode after from(item) has been applied.
        mode.from(item)
        item?.addInfo(AudioOutputModeAsActive::class.java, mode)

        EventBus.getDefault().post(mode)
    }

    @JvmStatic
    fun refreshOutputModes(item: DeviceItem?) {
        loadOutputModes(item, null)
    }

    @JvmStatic
    fun formatFrequency(frequency: Int): String {
        val value = frequency / 1000.0
        // Whole kHz values drop the decimal: 48000 gives "48 kHz" and 44100 gives "44.1 kHz".
        return if (value % 1 == 0.0) {
            "${value.toInt()} kHz"
        } else {
            "$value kHz"
        }
    }

    @JvmStatic
    fun isEnabledFlag(value: String?): Boolean {
        // Only the exact string "1" counts as enabled. Null, "true" and " 1" are all false.
        return "1" == value
    }
}
