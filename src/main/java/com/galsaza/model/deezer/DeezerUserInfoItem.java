/*
 * A Deezer user reply: a message, a list URL, a user name and an access token, each empty by
 * default.
 */
package com.galsaza.model.deezer;

import java.io.Serializable;

public class DeezerUserInfoItem implements Serializable {
    public String msg = "";
    public String list_url = "";
    public String user_name = "";
    public String access_token = "";
}
