/*
 * Builds the input-less "GetQueue" invocation. Callers subclass it to read the reply.
 */
package actions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "GetQueue". */
public abstract class GetQueueAction extends ActionCallback {

    /**
     * The service must offer "GetQueue".
     */
    public GetQueueAction(Service service) {
        super(new ActionInvocation(service.getAction("GetQueue")));
    }
}
