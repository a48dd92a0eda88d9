package com.galsaza.view.pagesmsccontent.baiduvoice.model;

import java.io.Serializable;

/**
 * The EvnoNex login state a speaker reports ("login" / "not login" in msg), or the token answer of
 * the authorization-code exchange.
 */
public class EvnonexLoginInfo implements Serializable {
    public String msg = "";
    public String requestType = "";
    public String access_token = "";
    public String refresh_token = "";
    public String token_type = "";
    public String expires_in = "";
}
