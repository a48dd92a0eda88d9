package org.teleal.cling.model.message.discovery;

import org.teleal.cling.model.message.OutgoingDatagramMessage;
import org.teleal.cling.model.message.UpnpRequest;

/**
 * UDP message to be sent by UPnP control points.
 */
public class OutgoingSearchRequest extends OutgoingDatagramMessage<UpnpRequest> {

    /**
     * Only subclasses or this package can create one; the superclass receives nulls and zero.
     */
    protected OutgoingSearchRequest() {
        super(null , null, 0);
    }

}
