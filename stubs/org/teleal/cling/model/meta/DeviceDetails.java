// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.meta;

/** What a device description says about the device. */
public class DeviceDetails {

    private final String friendlyName;
    private final String manufacturer;
    private final ModelDetails modelDetails;
    private final String serialNumber;

    public DeviceDetails(String friendlyName, String manufacturer, ModelDetails modelDetails, String serialNumber) {
        this.friendlyName = friendlyName;
        this.manufacturer = manufacturer;
        this.modelDetails = modelDetails;
        this.serialNumber = serialNumber;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public ModelDetails getModelDetails() {
        return modelDetails;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
