// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

/** A source of the Pandora service, with its login. */
public class SourceItemPandora extends SourceItemBase {

    public String Login_username = "";
    public String Login_password = "";
    public String Http_proxy = "";
}
