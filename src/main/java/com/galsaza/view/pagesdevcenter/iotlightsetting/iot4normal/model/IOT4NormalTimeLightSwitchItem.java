package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

/**
 * A row of the light's time switch list. The type picks the row layout in TimeLightSwitchAdapter:
 * 0 and 2 are time rows (IOT4NormalTimeItem), 1 and 3 rate rows (IOT4NormalRateItem).
 */
public class IOT4NormalTimeLightSwitchItem {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
