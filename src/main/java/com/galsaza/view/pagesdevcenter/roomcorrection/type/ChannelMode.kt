package com.galsaza.view.pagesdevcenter.roomcorrection.type

/** Whether the room is measured with both speakers together or channel by channel. */
enum class ChannelMode {
    STEREO, PER_CHANNEL
}
