/*
 * Builds the "DeleteQueue" invocation naming the queue to delete. Callers subclass it to receive
 * the outcome.
 */
package actions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "DeleteQueue". */
public abstract class DeleteQueueAction extends ActionCallback {

    /**
     * The queue name is the invocation's only input, "QueueName".
     */
    public DeleteQueueAction(Service service, String queueName) {
        super(new ActionInvocation(service.getAction("DeleteQueue")));
        getActionInvocation().setInput("QueueName", queueName);
    }
}
