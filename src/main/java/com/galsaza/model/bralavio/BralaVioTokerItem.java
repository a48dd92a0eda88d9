package com.galsaza.model.bralavio;

import com.zentalia.lpmdpkit.bean.LPAccount;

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

    /** The session as the account a play list carries: source "bralaVio", the token as its token. */
    public LPAccount getAccount() {
        LPAccount account = new LPAccount();
        account.setSource("bralaVio");
        account.setToken(encryptedToken);
        return account;
    }
}
