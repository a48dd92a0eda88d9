package com.galsaza.view.iotaccountcontrol.model.callback;

/**
 * Reply of Alexa's skill enablement (read with Gson): the enablement status (ENABLED, ENABLING,
 * ...) and the account-link status (LINKED, ...).
 */
public class EnableSkillCallback {
    private String status;
    private AccountLink accountLink;

    public String getStatus() {
        return status;
    }

    public AccountLink getAccountLink() {
        return accountLink;
    }

    public static class AccountLink {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
