// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.message;

import java.net.InetAddress;

/** A message to be sent over UDP (SSDP) to an address and port. */
public class OutgoingDatagramMessage<O extends UpnpOperation> extends UpnpMessage<O> {

    private final InetAddress destinationAddress;
    private final int destinationPort;

    public OutgoingDatagramMessage(O operation, InetAddress destinationAddress, int destinationPort) {
        super(operation);
        this.destinationAddress = destinationAddress;
        this.destinationPort = destinationPort;
    }

    public InetAddress getDestinationAddress() {
        return destinationAddress;
    }

    public int getDestinationPort() {
        return destinationPort;
    }
}
