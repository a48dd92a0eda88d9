package com.galsaza.utils.mcu.youzhuan;

/** A reply of the light MCU: which command it answers and, for CMD_LIGHT, the brightness (0-100). */
public class MCUYZHCommandStatus {
    public MCUYZHCommandIDEnum cmdID;
    public int mseekBarProgress;

    public MCUYZHCommandStatus(MCUYZHCommandIDEnum cmdID, int mseekBarProgress) {
        this.cmdID = cmdID;
        this.mseekBarProgress = mseekBarProgress;
    }
}
