/*
 * Builds the "GetQueueIndex" invocation for one named queue. Callers subclass it to read the index
 * from the reply.
 */
package actions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "GetQueueIndex". */
public abstract class GetQueueIndexAction extends ActionCallback {

    /**
     * The queue name is the invocation's only input, "QueueName".
     */
    public GetQueueIndexAction(Service service, String queueName) {
        super(new ActionInvocation(service.getAction("GetQueueIndex")));
        getActionInvocation().setInput("QueueName", queueName);
    }
}
