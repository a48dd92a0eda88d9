/*
 * Carries one device's details for a report as public fields that also have matching getters and
 * setters. Direct access and the accessors reach the same fields, so a value written either way is
 * what the other reads back. Each String field starts as an empty string rather than null, and
 * both flags start false.
 */
package com.galsaza.action.log.firmware;

/**
 * One speaker in a feedback/log report: as a master (its name and address) or as a slave (with
 * its master's, router holding the master uuid), its security scheme and whether SSDP sees it.
 */
public class DeviceInfoParam {
    /**
     * All master and slave fields are kept whatever bMasterDev holds. The flag neither clears nor
     * hides the other side's values, so a reader must check it to know which names and addresses
     * apply.
     */
    public boolean bMasterDev;
    public String masterName = "";
    public String masterDevIP = "";
    public String slaveName = "";
    public String slaveDevIP = "";
    /**
     * security, uuid and router are free text here; no setter checks or limits the value it is
     * given.
     */
    public String security = "";
    public String uuid = "";
    public String router = "";
    public boolean bSSDPOnlie;

    /**
     * The accessor names keep the field's leading b as it stands (getbMasterDev, setbMasterDev),
     * and so do the accessors for bSSDPOnlie.
     */
    public boolean getbMasterDev() {
        return bMasterDev;
    }

    public void setbMasterDev(boolean bMasterDev) {
        this.bMasterDev = bMasterDev;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getMasterDevIP() {
        return masterDevIP;
    }

    public void setMasterDevIP(String masterDevIP) {
        this.masterDevIP = masterDevIP;
    }

    public String getSlaveName() {
        return slaveName;
    }

    public void setSlaveName(String slaveName) {
        this.slaveName = slaveName;
    }

    public String getSlaveDevIP() {
        return slaveDevIP;
    }

    public void setSlaveDevIP(String slaveDevIP) {
        this.slaveDevIP = slaveDevIP;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }

    public boolean getbSSDPOnlie() {
        return bSSDPOnlie;
    }

    public void setbSSDPOnlie(boolean bSSDPOnlie) {
        this.bSSDPOnlie = bSSDPOnlie;
    }
}
