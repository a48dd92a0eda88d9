/*
 * Builds the "PlayQueueWithIndex" invocation, which plays the named queue from a given index.
 * Callers subclass it to receive the outcome.
 */
package actions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/** Play-queue action "PlayQueueWithIndex". */
public abstract class PlayQueueWithIndexAction extends ActionCallback {

    /**
     * The index is passed as UnsignedIntegerFourBytes, the UPnP unsigned 32-bit type, so a
     * negative position cannot be expressed.
     */
    public PlayQueueWithIndexAction(Service service, String queueName, UnsignedIntegerFourBytes index) {
        super(new ActionInvocation(service.getAction("PlayQueueWithIndex")));
        getActionInvocation().setInput("QueueName", queueName);
        getActionInvocation().setInput("Index", index);
    }
}
