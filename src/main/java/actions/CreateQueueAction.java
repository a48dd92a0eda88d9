/*
 * Builds the "CreateQueue" invocation from a queue context. Callers subclass it to receive the
 * outcome.
 */
package actions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "CreateQueue". */
public abstract class CreateQueueAction extends ActionCallback {

    /**
     * The queue context is the invocation's only input, "QueueContext".
     */
    public CreateQueueAction(Service service, String queueContext) {
        super(new ActionInvocation(service.getAction("CreateQueue")));
        getActionInvocation().setInput("QueueContext", queueContext);
    }
}
