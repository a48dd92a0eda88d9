/*
 * Builds a GetAlarmQueue action invocation for the named queue; subclasses handle the reply and
 * the failure, as ActionCallback requires.
 */
package alarm;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/** RenderingControl action "GetAlarmQueue": the alarms of a queue, as XML under "AlarmContext". */
public abstract class GetAlarmQueueCallback extends ActionCallback {

    public GetAlarmQueueCallback(Service service, String queueName) {
        // The action is looked up by name on the given service, and InstanceID is fixed at 0.
        super(new ActionInvocation(service.getAction("GetAlarmQueue")));
        getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
        getActionInvocation().setInput("QueueName", queueName);
    }
}
