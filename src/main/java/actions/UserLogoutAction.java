/*
 * Builds the "UserLogout" invocation for one music service. Callers subclass it to receive the
 * outcome.
 */
package actions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "UserLogout". */
public abstract class UserLogoutAction extends ActionCallback {

    /**
     * The source is sent as "ServiceName", the same input UserLoginAction uses.
     */
    public UserLogoutAction(Service service, String source) {
        super(new ActionInvocation(service.getAction("UserLogout")));
        getActionInvocation().setInput("ServiceName", source);
    }
}
