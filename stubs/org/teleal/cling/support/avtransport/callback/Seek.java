// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/** AVTransport "Seek" to a time ("H:MM:SS") in the current track. */
public abstract class Seek extends ActionCallback {

    public Seek(Service service, String target) {
        super(new ActionInvocation(service.getAction("Seek")));
        getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
        getActionInvocation().setInput("Unit", "REL_TIME");
        getActionInvocation().setInput("Target", target);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
