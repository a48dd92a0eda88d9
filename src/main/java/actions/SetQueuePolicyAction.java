/*
 * Builds the "SetQueuePolicy" invocation with a policy string. Callers subclass it to receive the
 * outcome.
 */
package actions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "SetQueuePolicy". */
public abstract class SetQueuePolicyAction extends ActionCallback {

    /**
     * The policy is the invocation's only input, "QueuePolicy".
     */
    public SetQueuePolicyAction(Service service, String policy) {
        super(new ActionInvocation(service.getAction("SetQueuePolicy")));
        getActionInvocation().setInput("QueuePolicy", policy);
    }
}
