/*
 * Builds the UPnP "AppendTracksInQueue" invocation with the queue context as its only input. The
 * result is dropped: success and failure both do nothing.
 */
package actions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "AppendTracksInQueue": adds the tracks of queueContext to the current queue. */
public class AppendTracksInQueueAction extends ActionCallback {

    /**
     * The service must offer the "AppendTracksInQueue" action.
     */
    public AppendTracksInQueueAction(Service service, String queueContext) {
        super(new ActionInvocation(service.getAction("AppendTracksInQueue")));
        getActionInvocation().setInput("QueueContext", queueContext);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    }
}
