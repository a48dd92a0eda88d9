package com.galsaza.utils.mcu.loogwood;

/** A status reply of the Loogwood MCU, passed on to the menu observers as TYPE_LOOGWOOD_MCU. */
public class MCUCommandStatus {
}
