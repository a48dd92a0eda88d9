package com.galsaza.view.pagesdevcenter.roomcorrection.type

/** The kinds of audio port, in the order of AudioDeviceInfo's TYPE_ values, so a port's type is its ordinal (BUILTIN_MIC = 15). */
enum class AudioDeviceType {
    UNKNOWN, BUILTIN_EARPIECE, BUILTIN_SPEAKER, WIRED_HEADSET, WIRED_HEADPHONES, LINE_ANALOG, LINE_DIGITAL,
    BLUETOOTH_SCO, BLUETOOTH_A2DP, HDMI, HDMI_ARC, USB_DEVICE, USB_ACCESSORY, DOCK, FM, BUILTIN_MIC,
    FM_TUNER, TV_TUNER, TELEPHONY, AUX_LINE, IP, BUS, USB_HEADSET
}
