/*
 * Serializable Amazon login result: code, request type, access and refresh tokens, and message.
 */
package com.galsaza.model.amazon;

import java.io.Serializable;

public class AmazonLoginInfo implements Serializable {
    public String code = "";
    public String requestType = "";
    public String access_token = "";
    public String refresh_token = "";
    public String msg = "";
}
