/*
 * Turns the login reply into parsed items for the caller's list callback. Null or undecodable
 * replies are errors. An error on the main host restarts login through BralaVioService.login on
 * the backup host, and one on the backup host reaches the caller.
 */
package app.telretia;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;

import com.zentalia.lpmdpkit.utils.LogUtils;
import com.galsaza.model.bralavio.BralaVioBaseItem;

import java.util.List;

class LoginResponseCallback extends ResponseCallback {

    final LoginCallback loginCallback;

    LoginResponseCallback(LoginCallback loginCallback) {
        super();
        this.loginCallback = loginCallback;
    }

    @Override
    public void onSuccess(Object obj) {
        super.onSuccess(obj);
        if (null == obj) {
            this.onError(new Exception("null response"));
            return;
        }
        ApiResponse response = (ApiResponse) obj;
        String result;
        try {
            result = BralaVioService.decodeResponse(response.body);
        } catch (Exception e) {
            e.printStackTrace();
            this.onError(e);
            return;
        }

        // No check on the parsed result, so any decodable reply, even an empty one, counts as
        // success.
        List<BralaVioBaseItem> list = SettingsRepository.parseItems(result);

        if (loginCallback.callback != null) {
            loginCallback.callback.onSuccess(list);
        }
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        LogUtils.log("MUZO-UI", "bralaVio getLogin error = " + e.getMessage());
        if (!loginCallback.backup) {
            // login asks getToken from the main host again, but that returns at once while a token
            // is cached.
            BralaVioService.login(true, loginCallback.callback);
        } else {
            if (loginCallback.callback != null) {
                loginCallback.callback.onError(e);
            }
        }
    }
}
