// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/** RenderingControl "GetControlDeviceInfo" for the device of the given UDN; the outputs hold its state. */
public abstract class GetControlDeviceInfo extends ActionCallback {

    public GetControlDeviceInfo(Service service, String udn) {
        super(new ActionInvocation(service.getAction("GetControlDeviceInfo")));
        getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
        getActionInvocation().setInput("UDN", udn);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
