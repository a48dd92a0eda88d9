// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/** RenderingControl "SetAutoSync". */
public abstract class SetAutoSync extends ActionCallback {

    public SetAutoSync(Service service, String value) {
        super(new ActionInvocation(service.getAction("SetAutoSync")));
        getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
        getActionInvocation().setInput("AutoSync", value);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
