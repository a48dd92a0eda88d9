// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;

/** An action call whose response carries nothing wanted: success() is called with no outputs read. */
public abstract class ActionCallbackNotResponse extends ActionCallback {

    protected ActionCallbackNotResponse(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    protected ActionCallbackNotResponse(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    @Override
    protected boolean readsResponse() {
        return false;
    }
}
