/*
 * Abstract callback that builds a GetInfoEx action invocation on the given service with an
 * InstanceID input. Its success handler is empty, so reading any result is left to subclasses.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GetInfoEx extends ActionCallback
{
    public GetInfoEx(Service service)
    {
        // Defaults the instance ID to 0.
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public GetInfoEx(UnsignedIntegerFourBytes instanceId, Service service)
    {
        super(new ActionInvocation(service.getAction("GetInfoEx")));
        getActionInvocation().setInput("InstanceID", instanceId);
    }

    @Override
    public void success(ActionInvocation invocation)
    {

    }
}
