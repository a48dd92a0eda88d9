package com.galsaza.utils.rxjava

/** What an RxBusEvent on the app's RxBus announces. */
enum class RxBusEventType {
    /** A device was found on the network (payload: the DeviceItem). */
    DEVICE_ADD,
    /** A speaker joined a multiroom group as a slave. */
    SLAVE_ADD,
    /** A slave speaker left its multiroom group. */
    SLAVE_RM,
    /** Hardware volume keys: one step up, one step down, or a set level (payload: the percent). */
    VOLUME_UP,
    VOLUME_DOWN,
    VOLUME_SET,
    /** The device reported its IoT (PDA) login state. */
    EVENT_PDA_LOGIN_STATUS
}
