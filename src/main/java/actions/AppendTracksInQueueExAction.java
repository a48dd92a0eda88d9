/*
 * Builds the UPnP "AppendTracksInQueueEx" invocation. Its four inputs are set in the constructor,
 * and the callbacks ignore both outcomes.
 */
package actions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

/**
 * Play-queue action "AppendTracksInQueueEx": adds the tracks of queueContext to the queue, at
 * currentIndex / targetIndex, as option tells.
 */
public class AppendTracksInQueueExAction extends ActionCallback {

    /**
     * The service must offer "AppendTracksInQueueEx". The three ints are passed as the device
     * expects them, and the class does not check their range.
     */
    public AppendTracksInQueueExAction(Service service, String queueContext, int currentIndex, int targetIndex, int option) {
        super(new ActionInvocation(service.getAction("AppendTracksInQueueEx")));
        getActionInvocation().setInput("QueueContext", queueContext);
        getActionInvocation().setInput("CurrentIndex", currentIndex);
        getActionInvocation().setInput("TargetIndex", targetIndex);
        getActionInvocation().setInput("Option", option);
    }

    /**
     * Does nothing, so the caller learns neither the outcome nor the failure message.
     */
    @Override
    public void success(ActionInvocation invocation) {
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    }
}
