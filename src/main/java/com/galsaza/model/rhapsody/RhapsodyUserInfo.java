/*
 * Account data for the catalogue service: user id and name, access token, upgrade flag and source
 * service. The uuid is private and is reached only through getUUID and setUUID.
 */
package com.galsaza.model.rhapsody;

import java.io.Serializable;

public class RhapsodyUserInfo implements Serializable {
    public boolean needUpgrade = false;
    public String userId = "";
    public String userName = "";
    public String accessToken = "";
    /** The service the account was fetched for, "Rhapsody" or "AldiLife". */
    public String source = "";
    private String uuid = "";

    public String getUserName() {
        return userName;
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }
}
