/*
 * Wraps the service's GetKeyMapping action and sets no inputs; a subclass reads the answer in its
 * success and failure handlers.
 */
package upnpactions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "GetKeyMapping". */
public abstract class GetKeyMappingAction extends ActionCallback {

    public GetKeyMappingAction(Service service) {
        super(new ActionInvocation(service.getAction("GetKeyMapping")));
    }
}
