/*
 * Callback that sends the Next action on the given service for one InstanceID and ignores both
 * success and failure.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallbackNotResponse;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Plays the next song.
 */
public class Next extends ActionCallbackNotResponse
{
    /**
     * The default instance ID, <code>0</code>.
     */
    public Next(Service service)
    {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public Next(UnsignedIntegerFourBytes instanceId, Service service)
    {
        // The action is resolved by the name Next before the invocation exists; setInput then
        // writes InstanceID onto the invocation the superclass now holds.
        super(new ActionInvocation(service.getAction("Next")));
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
