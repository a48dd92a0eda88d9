// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

/** A source of the Douban service, with its login. */
public class SourceItemDouban extends SourceItemBase {

    public String Login_username = "";
    public String Login_password = "";
    public String Group_name = "";
    public String MarkSearch = "";
    public String Icon = "";
    public String StationID = "";
    public int MaxTrackNumber = 0;

    /** Whether a user name and password are set. */
    public boolean isLoginOK() {
        return Login_username != null && !Login_username.isEmpty() && Login_password != null && !Login_password.isEmpty();
    }
}
