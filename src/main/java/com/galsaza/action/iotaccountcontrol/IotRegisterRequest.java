/*
 * Holds one device-registration request as plain mutable properties. Each field has a matching
 * getter and setter, and none of them validates, trims or converts a value, so a getter returns
 * exactly what was last set.
 */
package com.galsaza.action.iotaccountcontrol;

/** A device to register with the IoT account service: its identity (uuid, MAC as serial and hardware id), firmware, category and project. */
public class IotRegisterRequest {
    /**
     * Every field is a String that starts as null, and nothing here fills in a default, so a
     * caller must set each field the request needs before sending it.
     */
    private String name;
    private String type;
    private String uuid;
    private String firmwareVersion;
    private String macAddress;
    /**
     * serialNumber, macAddress and hardwareId are separate fields with no link in this class:
     * setting one leaves the others unchanged, so a caller that wants the same value in several of
     * them must set each one.
     */
    private String serialNumber;
    private String category;
    private String hardwareId;
    /**
     * projectId and project are independent as well; neither setter reads or derives the other.
     */
    private String projectId;
    private String project;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }
}
