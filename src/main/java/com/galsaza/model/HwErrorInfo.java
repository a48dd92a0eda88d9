package com.galsaza.model;

import java.io.Serializable;

/** A speaker's hardware error report (getHwErrorInfo), plus the sound-card flag the app derives. */
public class HwErrorInfo implements Serializable {
    public int soundCardHwError = 0;
    public int mfiChipError = 0;
    private boolean bSoundCardHwError = false;

    public void setBSoundCardHwError(boolean error) {
        this.bSoundCardHwError = error;
    }

    public boolean isSoundCardError() {
        return bSoundCardHwError || soundCardHwError == 1;
    }

    public boolean isMFIChipError() {
        return mfiChipError == 1;
    }
}
