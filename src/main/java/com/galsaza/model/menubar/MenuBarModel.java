package com.galsaza.model.menubar;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * State of the input (source) bar: the current input ("plm_..." type, from the play medium), the
 * input before it, the selected tab, and whether it plays and is shown. Mode numbers are those of
 * the input lists (line-in 1, bluetooth 2, USB 3, optical 4 ...); network play is 0.
 */
public class MenuBarModel implements Serializable {
    private static final Map<String, Integer> MODE_IDS = new HashMap<>();

    static {
        Object[][] ids = {{"plm_aux-in", 10001}, {"plm_line-in", 1}, {"plm_radio", 7}, {"plm_line-in2", 8},
                {"plm_bluetooth", 2}, {"plm_udisk", 9999}, {"plm_tfcard", 9998}, {"plm_optical", 4},
                {"plm_ext_usb", 3}, {"plm_rca", 5}, {"plm_coaxial", 6}, {"plm_xlr", 9}, {"PLM_HDMI", 10},
                {"PLM_CD", 11}, {"plm_phono", 16}, {"plm_optical2", 18}, {"plm_coaxial2", 19},
                {"plm_arc", 22}, {"DAB", 17}};
        for (Object[] p : ids) MODE_IDS.put((String) p[0], (Integer) p[1]);
    }

    private String playMedium = "PLM_CLOUD_PLAY";
    private int currentModeType = 0;
    private int backModeType = 0;
    private int currentIndex = 0;
    private int selection = 0;
    private boolean playing = false;
    private boolean visible = false;

    /** Sets the current input; the one before it becomes the back mode. */
    public void setPlayMedium(String plmType) {
        backModeType = currentModeType;
        playMedium = plmType;
        reload();
    }

    /** Recomputes the mode numbers from the current input. */
    public void reload() {
        Integer id = MODE_IDS.get(playMedium);
        currentModeType = id == null ? 0 : id;
        currentIndex = currentModeType;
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

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
