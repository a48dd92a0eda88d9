// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.message;

import java.net.URI;

/** A request sent over HTTP (TCP). */
public class StreamRequestMessage extends UpnpMessage<UpnpRequest> {

    public StreamRequestMessage(UpnpRequest operation) {
        super(operation);
    }

    public StreamRequestMessage(UpnpRequest.Method method, URI uri, String body) {
        super(new UpnpRequest(method, uri));
        setBody(body);
    }
}
