/*
 * Callback that sends the SeekForward action on the given service for one InstanceID and ignores
 * both success and failure.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallbackNotResponse;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Invokes the SeekForward action.
 */
public class SeekForward extends ActionCallbackNotResponse
{
    public SeekForward(Service service)
    {
        // Defaults the instance ID to 0.
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public SeekForward(UnsignedIntegerFourBytes instanceId, Service service)
    {
        // The action is resolved by name before the invocation exists; setInput then writes
        // InstanceID onto the invocation the superclass holds.
        super(new ActionInvocation(service.getAction("SeekForward")));
        getActionInvocation().setInput("InstanceID", instanceId);
    }

    @Override
    public void success(ActionInvocation invocation)
    {

    }

    /**
     * Failures are dropped silently; override this method to observe errors.
     */
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
    {

    }
}
