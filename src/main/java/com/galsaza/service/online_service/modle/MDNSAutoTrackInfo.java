package com.galsaza.service.online_service.modle;

/** A device of another maker seen over mDNS, as the discovery statistics report it. */
public class MDNSAutoTrackInfo {
    private String name = "";
    private String manufacturer = "";
    private String model = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
