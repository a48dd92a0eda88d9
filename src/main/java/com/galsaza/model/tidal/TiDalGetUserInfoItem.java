/*
 * A Tidal user lookup result: message, user id, username, picture and session id.
 */
package com.galsaza.model.tidal;

import java.io.Serializable;

public class TiDalGetUserInfoItem implements Serializable {
    public String msg = "";
    public String userId = "";
    public String username = "";
    public String picture = "";
    public String sessionId = "";
}
