// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.message;

import app.http.HeaderMap;

import java.util.List;
import java.util.Map;

/** The headers of a UPnP message. */
public class UpnpHeaders extends HeaderMap {

    public UpnpHeaders() {
    }

    public UpnpHeaders(Map<String, List<String>> headers) {
        super(headers);
    }
}
