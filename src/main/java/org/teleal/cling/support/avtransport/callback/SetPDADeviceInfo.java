/*
 * Abstract callback that invokes the service action named SetPDAClientCfg, not SetPDADeviceInfo.
 * It fills InstanceID and five string inputs: client and host IDs, a certificate, a private key
 * and account information. The protected constructors take a prepared invocation instead,
 * optionally with a ControlPoint, and the success handler is empty.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetPDADeviceInfo extends ActionCallback
{

    protected SetPDADeviceInfo(ActionInvocation invocation, ControlPoint controlPoint)
    {
        super(invocation, controlPoint);
    }

    protected SetPDADeviceInfo(ActionInvocation invocation)
    {
        super(invocation);
    }

    public SetPDADeviceInfo(Service service, String clientId, String hostId,
            String crt, String privateKey, String account)
    {
        // Uses instance ID 0 and passes the remaining arguments through in the same order.
        this(service, new UnsignedIntegerFourBytes(0), clientId, hostId, crt, privateKey, account);
    }

    public SetPDADeviceInfo(Service service, UnsignedIntegerFourBytes instanceId,
            String clientId, String hostId, String crt, String privateKey, String account)
    {
        // The superclass must receive the invocation first, because each setInput below writes
        // onto it through getActionInvocation, matching inputs by argument name.
        super(new ActionInvocation(service.getAction("SetPDAClientCfg")));

        getActionInvocation().setInput("InstanceID", instanceId);
        getActionInvocation().setInput("clientId", clientId);
        getActionInvocation().setInput("hostId", hostId);
        getActionInvocation().setInput("certificateCrt", crt);
        getActionInvocation().setInput("privateKey", privateKey);
        getActionInvocation().setInput("zentalia_account_info", account);
    }
    @Override
    public void success(ActionInvocation invocation)
    {

    }
}
