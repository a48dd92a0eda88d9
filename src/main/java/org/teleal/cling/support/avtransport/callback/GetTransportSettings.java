/*
 * Callback whose constructor passes a null invocation to ActionCallback and whose success and
 * failure handlers do nothing. The constructor is protected, so only subclasses and code in the
 * same package can create it.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

public class GetTransportSettings extends ActionCallback
{
    protected GetTransportSettings()
    {
        super(null);
    }

    @Override
    public void success(ActionInvocation invocation)
    {

    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
    {

    }
}
