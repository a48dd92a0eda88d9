/*
 * Builds a DeleteAlarmQueue action invocation that names one alarm; subclasses supply the success
 * and failure handling that ActionCallback requires.
 */
package alarm;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/** RenderingControl action "DeleteAlarmQueue": removes the alarm of this name. */
public abstract class DeleteAlarmQueueCallback extends ActionCallback {

    public DeleteAlarmQueueCallback(Service service, String alarmName) {
        super(new ActionInvocation(service.getAction("DeleteAlarmQueue")));
        // InstanceID is always 0 for this action.
        getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
        getActionInvocation().setInput("AlarmName", alarmName);
    }
}
