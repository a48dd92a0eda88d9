package com.galsaza.model.rhapsody;

import java.io.Serializable;

public class RhapsodyUserInfo implements Serializable {
    public boolean needUpgrade = false;

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }
}
