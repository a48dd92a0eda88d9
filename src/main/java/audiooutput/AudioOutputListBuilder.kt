package audiooutput

import com.galsaza.model.DeviceItem
import com.galsaza.model.DeviceProperty
import com.galsaza.view.pagesdevcenter.airplay.AirplayHelper
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputItem
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputItemList
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputType
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioOutputSoundCardMode

object AudioOutputListBuilder {

    /**
     * Build a complete output list from a device and optionally
     * its sound card modes.
     *
     * @param deviceItem  the target device
     * @param withAirplay whether AirPlay / DLNA should be added
     * @param withBluetooth whether Bluetooth output should be added
     * @param soundCardModes sound card modes to derive hardware outputs from.
     *                       Pass null to use the default project based list.
     */
    @JvmStatic
    fun buildOutputList(
        deviceItem: DeviceItem,
        withAirplay: Boolean = false,
        withBluetooth: Boolean = true,
        soundCardModes: List<AudioOutputSoundCardMode>? = null,
    ): AudioOutputItemList {
        // The order is fixed: hardware outputs first, then Bluetooth, then at most one of AirPlay
        // or DLNA.
        val outputs = mutableListOf<AudioOutputItem>()

        // Phase 1: hardware outputs
        val hwOutputs = if (soundCardModes != null) {
            // Derive from sound card modes
            soundCardOutputs(deviceItem, soundCardModes)
        } else {
            // Fallback – use project based logic
            defaultOutputs(deviceItem)
        }
        // An empty but non-null soundCardModes still takes the sound card path and adds no
        // hardware outputs; only null falls back to defaultOutputs.
        outputs.addAll(hwOutputs)

        // Phase 2: Bluetooth
        if (withBluetooth) {
            outputs.add(AudioOutputType.BLUE_TOOTH.toOutputItem(deviceItem))
        }

        // Phase 3: AirPlay / DLNA
        if (withAirplay) {
            // AirPlay is added when the firmware is known. DLNA is added only otherwise and only
            // when audio cast is enabled, so the two never appear together.
            if (AirplayHelper.isFirmwareKnown(deviceItem)) {
                outputs.add(AudioOutputType.AIRPLAY.toOutputItem(deviceItem))
            } else if (AirplayHelper.isAudioCastEnabled(deviceItem)) {
                outputs.add(AudioOutputType.DLNA.toOutputItem(deviceItem))
            }
        }

        return AudioOutputItemList().apply { addAll(outputs) }
    }

    // ------------------------------------------------------------------
    //  Internal builders
    // ------------------------------------------------------------------

    @JvmStatic
    private fun defaultOutputs(deviceItem: DeviceItem): MutableList<AudioOutputItem> {
        // AUX always comes first. For example, a non-Mini WiiM Ultra that is neither Muzo AMP nor
        // CI MOD S gets AUX, SPDIF, COAX and PHONE_JACK, in that order.
        val list = mutableListOf<AudioOutputItem>()

        // AUX is always available
        list.add(AudioOutputType.AUX.toOutputItem(deviceItem))

        // SPDIF unless the device is a non-Mini WiiM Muzo AMP project
        if (!DeviceProperty.isWiiMNotMiniDevice(deviceItem.project)
            || !DeviceProperty.isMuzoAMPProject(deviceItem.project)
        ) {
            list.add(AudioOutputType.SPDIF.toOutputItem(deviceItem))
        }

        // COAX for non-Mini WiiM devices that are neither Muzo AMP nor CI MOD S
        if (DeviceProperty.isWiiMNotMiniDevice(deviceItem.project)
            && !DeviceProperty.isMuzoAMPProject(deviceItem.project)
            && !DeviceProperty.isWiiMCIMODS(deviceItem.project)
        ) {
            list.add(AudioOutputType.COAX.toOutputItem(deviceItem))
        }

        // PHONE_JACK for WiiM Ultra
        if (DeviceProperty.isWiiMNotMiniDevice(deviceItem.project) && DeviceProperty.isWiiMUltra(deviceItem.project)) {
            list.add(AudioOutputType.PHONE_JACK.toOutputItem(deviceItem))
        }

        return list
    }

    @JvmStatic
    private fun soundCardOutputs(
        deviceItem: DeviceItem,
        soundCardModes: List<AudioOutputSoundCardMode>,
    ): List<AudioOutputItem> {
        // Keeps the order of soundCardModes and drops modes that map to NONE, so the result can be
        // shorter than the input or empty.
        return soundCardModes
            .map { AudioOutputType.fromSoundCardMode(deviceItem, it) }
            .filter { it.outputType != AudioOutputType.NONE }
    }
}
