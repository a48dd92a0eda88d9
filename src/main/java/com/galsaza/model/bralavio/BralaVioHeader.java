package com.galsaza.model.bralavio;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;

/** Header of a BralaVio list; the folder the list was read from (its father). */
public class BralaVioHeader extends LPPlayHeader {
    private BralaVioDirItem fatherDir = null;

    public BralaVioDirItem getFatherDir() {
        return fatherDir;
    }

    public void setFatherItem(BralaVioDirItem fatherItem) {
        this.fatherDir = fatherItem;
    }
}
