package com.galsaza.view.pagesdevcenter.equalizersettings.model;

/** One EQ band: its name and gain in dB. */
public class BandEQInfo {
    private String name;
    private Double value;

    public BandEQInfo(String name, Double value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
