package com.galsaza.model;

import java.io.Serializable;

/** Which player controls the playing service allows (prev, next, seek), each with an optional message. */
public class GuiBehavior implements Serializable {
    private EnabledBean prev;
    private EnabledBean next;
    private EnabledBean seek;

    public EnabledBean getPrev() {
        return prev;
    }

    public EnabledBean getNext() {
        return next;
    }

    public EnabledBean getSeek() {
        return seek;
    }

    public static class EnabledBean implements Serializable {
        private boolean enabled = true;
        private String message = "";

        public boolean getEnabled() {
            return enabled;
        }

        public String getMessage() {
            return message;
        }
    }
}
