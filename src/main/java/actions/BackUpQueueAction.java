/*
 * Builds the "BackUpQueue" invocation with a queue context. The class is abstract, so callers
 * subclass it to handle success and failure.
 */
package actions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "BackUpQueue". */
public abstract class BackUpQueueAction extends ActionCallback {

    /**
     * The queue context is set as the "QueueContext" input.
     */
    public BackUpQueueAction(Service service, String queueContext) {
        super(new ActionInvocation(service.getAction("BackUpQueue")));
        getActionInvocation().setInput("QueueContext", queueContext);
    }
}
