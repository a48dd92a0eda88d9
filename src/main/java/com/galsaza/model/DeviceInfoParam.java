/*
 * Serializable holder for a security value and an IP, both defaulting to empty.
 */
package com.galsaza.model;

import java.io.Serializable;

public class DeviceInfoParam implements Serializable {
    public String security = "";
    public String IP = "";
}
