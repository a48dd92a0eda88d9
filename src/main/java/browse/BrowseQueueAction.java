package browse;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "BrowseQueue". */
public abstract class BrowseQueueAction extends ActionCallback {

    public BrowseQueueAction(Service service, String queueName) {
        super(new ActionInvocation(service.getAction("BrowseQueue")));
        getActionInvocation().setInput("QueueName", queueName);
    }

    /** A change of the browse's state; the callers that care override it. */
    public void onStateChanged(String state, Object value) {
    }
}
