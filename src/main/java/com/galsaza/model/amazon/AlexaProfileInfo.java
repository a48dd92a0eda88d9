/*
 * Serializable Alexa profile: URL, client id, client credential and name strings.
 */
package com.galsaza.model.amazon;

import java.io.Serializable;

public class AlexaProfileInfo implements Serializable {
    public String url = "";
    public String client_id = "";
    public String client_secert = "";
    public String name = "";
}
