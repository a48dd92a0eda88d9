/*
 * Builds the "ReplaceQueue" invocation from a queue context. Callers subclass it to receive the
 * outcome.
 */
package actions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "ReplaceQueue". */
public abstract class ReplaceQueueAction extends ActionCallback {

    /**
     * The queue context is the invocation's only input, "QueueContext".
     */
    public ReplaceQueueAction(Service service, String queueContext) {
        super(new ActionInvocation(service.getAction("ReplaceQueue")));
        getActionInvocation().setInput("QueueContext", queueContext);
    }
}
