// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.meta;

/** What the stack learned about a device beyond its description: whether its ContentDirectory
 * declares the Search action. */
public class DeviceCustomAttribute {

    public boolean bSupportSearch;

    public boolean isbSupportSearch() {
        return bSupportSearch;
    }
}
