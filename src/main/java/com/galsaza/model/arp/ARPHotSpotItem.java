/*
 * Serializable ARP entry: IP, MAC and flag strings, each empty by default.
 */
package com.galsaza.model.arp;

import java.io.Serializable;

public class ARPHotSpotItem implements Serializable {
    public String ip = "";
    public String mac = "";
    public String flag = "";
}
