/*
 * Builds the "UserLogin" invocation. Both public constructors start from a private one that sets
 * ServiceName, UserName and Password. Each then adds its own extra inputs, and callers subclass
 * the class to receive the outcome.
 */
package actions;

import com.zentalia.lpmdpkit.bean.LPDeviceLoginData;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "UserLogin": logs the device into a music service's account. */
public abstract class UserLoginAction extends ActionCallback {

    /**
     * Adds Country, AccessToken and DeviceID on top of the three common inputs. AuthCode and
     * CodeVerifier stay unset.
     */
    public UserLoginAction(Service service, String source, String userName, String password, String country,
                           String accessToken, String deviceId) {
        this(service, source, userName, password);
        getActionInvocation().setInput("Country", country);
        getActionInvocation().setInput("AccessToken", accessToken);
        getActionInvocation().setInput("DeviceID", deviceId);
    }

    /**
     * Takes every input from the login data, which must not be null. It adds AuthCode and
     * CodeVerifier, and leaves Country, AccessToken and DeviceID unset.
     */
    public UserLoginAction(Service service, LPDeviceLoginData data) {
        this(service, data.getSource(), data.getUsername(), data.getPassword());
        getActionInvocation().setInput("AuthCode", data.getAuthCode());
        getActionInvocation().setInput("CodeVerifier", data.getCodeVerifier());
    }

    /**
     * The shared base: the service must offer "UserLogin", and the source is sent as
     * "ServiceName".
     */
    private UserLoginAction(Service service, String source, String userName, String password) {
        super(new ActionInvocation(service.getAction("UserLogin")));
        getActionInvocation().setInput("ServiceName", source);
        getActionInvocation().setInput("UserName", userName);
        getActionInvocation().setInput("Password", password);
    }
}
