package com.galsaza.model.menubar;

import java.io.Serializable;

public class MenuBarModel implements Serializable {
    public int selection = 0;
    public int currentModeType = 0;
    public int backModeType = 0;
    public int currentIndex = 0;
    public boolean playing = false;
    public boolean visible = false;

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public int getCurrentModeType() {
        return currentModeType;
    }

    public int getBackModeType() {
        return backModeType;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
