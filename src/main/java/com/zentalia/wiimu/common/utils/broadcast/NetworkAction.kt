package com.zentalia.wiimu.common.utils.broadcast

/** What happened to the phone's network: back on the same one, on a new one, or gone. */
enum class NetworkAction {
    ON, ON_NEW, OFF
}
