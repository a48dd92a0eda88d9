/*
 * A login state notice: whether the user is logged in, a message and a payload string.
 */
package com.galsaza.model.tidal.obervable;

import java.io.Serializable;

public class LoginStatusMessage implements Serializable {
    public boolean loggedIn = false;
    public String message = "";
    public String payload = "";
}
