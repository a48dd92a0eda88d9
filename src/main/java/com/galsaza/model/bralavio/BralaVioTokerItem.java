package com.galsaza.model.bralavio;

import java.io.Serializable;

/** The BralaVio session: the encrypted token the service's URLs carry. */
public class BralaVioTokerItem implements Serializable {
    private static final BralaVioTokerItem INSTANCE = new BralaVioTokerItem();
    private String encryptedToken = "";

    public static BralaVioTokerItem getInstance() {
        return INSTANCE;
    }

    public String getEncryptedToken() {
        return encryptedToken;
    }

    public void setEncryptedToken(String encryptedToken) {
        this.encryptedToken = encryptedToken;
    }
}
