package com.galsaza.utils.mcu.jabees;

/** A status reply of the Jabees MCU; MenuSlideModel takes it but does not forward it. */
public class MCUJabeesCommandStatus {
}
