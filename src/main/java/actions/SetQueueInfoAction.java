/*
 * Builds the "SetQueueInfo" invocation. All four public constructors start from the private one
 * and set only the inputs their parameters cover. Callers subclass the class to receive the
 * outcome.
 */
package actions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "SetQueueInfo": sets a queue's info, its enabled flag, or both. */
public abstract class SetQueueInfoAction extends ActionCallback {

    /**
     * Sets QueueName and QueueInfo and leaves Enable unset.
     */
    public SetQueueInfoAction(Service service, String queueName, String info) {
        this(service);
        getActionInvocation().setInput("QueueName", queueName);
        getActionInvocation().setInput("QueueInfo", info);
    }

    /**
     * Sets only QueueInfo, with no queue name.
     */
    public SetQueueInfoAction(Service service, String info) {
        this(service);
        getActionInvocation().setInput("QueueInfo", info);
    }

    /**
     * Chains through the name-and-info constructor and then adds Enable, so ("q", true, "x") sets
     * QueueName "q", QueueInfo "x" and Enable true.
     */
    public SetQueueInfoAction(Service service, String queueName, boolean enable, String info) {
        this(service, queueName, info);
        getActionInvocation().setInput("Enable", enable);
    }

    /**
     * Sets QueueName and Enable and leaves QueueInfo unset.
     */
    public SetQueueInfoAction(Service service, String queueName, boolean enable) {
        this(service);
        getActionInvocation().setInput("QueueName", queueName);
        getActionInvocation().setInput("Enable", enable);
    }

    private SetQueueInfoAction(Service service) {
        super(new ActionInvocation(service.getAction("SetQueueInfo")));
    }
}
