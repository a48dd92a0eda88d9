// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/** RenderingControl "SetAutoSyncSub". */
public abstract class SetAutoSyncSub extends ActionCallback {

    public SetAutoSyncSub(Service service, String value) {
        super(new ActionInvocation(service.getAction("SetAutoSyncSub")));
        getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
        getActionInvocation().setInput("AutoSyncSub", value);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
