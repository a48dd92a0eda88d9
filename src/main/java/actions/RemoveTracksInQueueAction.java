/*
 * Builds the "RemoveTracksInQueue" invocation for a range of tracks in a named queue. Callers
 * subclass it to receive the outcome.
 */
package actions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "RemoveTracksInQueue". */
public abstract class RemoveTracksInQueueAction extends ActionCallback {

    public RemoveTracksInQueueAction(Service service, String queueName, int start, int end) {
        super(new ActionInvocation(service.getAction("RemoveTracksInQueue")));
        getActionInvocation().setInput("QueueName", queueName);
        // The start and end are sent under the action's argument names "RangStart" and "RangEnd",
        // spelled as the device declares them.
        getActionInvocation().setInput("RangStart", start);
        getActionInvocation().setInput("RangEnd", end);
    }
}
