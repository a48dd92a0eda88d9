/*
 * Abstract callback for the GetPDADeviceInfo action. The public constructors build the invocation
 * from the service and set InstanceID, while the protected ones pass an already prepared
 * invocation, optionally with a ControlPoint, straight to ActionCallback. The success handler is
 * empty.
 */
package org.teleal.cling.support.avtransport.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GetPDADeviceInfo extends ActionCallback
{

    private static Logger log = Logger.getLogger(GetPDADeviceInfo.class.getName());
    public GetPDADeviceInfo(Service service)
    {
        // Defaults the instance ID to 0.
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public GetPDADeviceInfo(UnsignedIntegerFourBytes instanceId, Service service)
    {
        // The action is looked up by name on the service, and the superclass must hold the
        // invocation before InstanceID can be set through getActionInvocation.
        super(new ActionInvocation(service.getAction("GetPDADeviceInfo")));
        getActionInvocation().setInput("InstanceID", instanceId);
    }

    protected GetPDADeviceInfo(ActionInvocation invocation, ControlPoint controlPoint)
    {
        super(invocation, controlPoint);
    }

    protected GetPDADeviceInfo(ActionInvocation invocation)
    {
        super(invocation);
    }

    @Override
    public void success(ActionInvocation invocation)
    {
    }
}
