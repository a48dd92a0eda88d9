/*
 * Builds the "SetQueueLoopMode" invocation with an int loop mode. Callers subclass it to receive
 * the outcome.
 */
package actions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "SetQueueLoopMode". */
public abstract class SetQueueLoopModeAction extends ActionCallback {

    /**
     * The mode is sent as given under "LoopMode"; its meaning and range are left to the device.
     */
    public SetQueueLoopModeAction(Service service, int loopMode) {
        super(new ActionInvocation(service.getAction("SetQueueLoopMode")));
        getActionInvocation().setInput("LoopMode", loopMode);
    }
}
