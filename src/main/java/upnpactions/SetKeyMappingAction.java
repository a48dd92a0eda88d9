/*
 * Passes the given string unchanged as the QueueContext input of SetKeyMapping; a subclass handles
 * success and failure.
 */
package upnpactions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "SetKeyMapping". */
public abstract class SetKeyMappingAction extends ActionCallback {

    public SetKeyMappingAction(Service service, String keyMapping) {
        super(new ActionInvocation(service.getAction("SetKeyMapping")));
        getActionInvocation().setInput("QueueContext", keyMapping);
    }
}
