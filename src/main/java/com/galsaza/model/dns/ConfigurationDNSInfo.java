/*
 * A list of DNS items that starts empty, so getDns returns a list unless the public field is
 * reassigned.
 */
package com.galsaza.model.dns;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfigurationDNSInfo implements Serializable {
    public List<ConfigurationDNSItem> dns = new ArrayList<>();

    public List<ConfigurationDNSItem> getDns() {
        return dns;
    }
}
