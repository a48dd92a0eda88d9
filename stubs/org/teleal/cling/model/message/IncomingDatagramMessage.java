// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.message;

import java.net.InetAddress;

/** A message received over UDP (SSDP), with the address it came from. */
public class IncomingDatagramMessage<O extends UpnpOperation> extends UpnpMessage<O> {

    private final InetAddress sourceAddress;
    private final int sourcePort;

    public IncomingDatagramMessage(O operation, InetAddress sourceAddress, int sourcePort) {
        super(operation);
        this.sourceAddress = sourceAddress;
        this.sourcePort = sourcePort;
    }

    public InetAddress getSourceAddress() {
        return sourceAddress;
    }

    public int getSourcePort() {
        return sourcePort;
    }
}
