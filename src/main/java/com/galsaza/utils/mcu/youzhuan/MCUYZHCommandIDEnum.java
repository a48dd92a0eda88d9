package com.galsaza.utils.mcu.youzhuan;

/** The kinds of replies the light MCU sends over the pass-through channel. */
public enum MCUYZHCommandIDEnum {
    CMD_LIGHT
}
