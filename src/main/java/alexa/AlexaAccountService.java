/*
 * Turns the speaker's login-state reply into one outcome of AlexaAccountCallback and keeps
 * AlexaAccountManager's stored token in step with each reply. checkLoginStatus is the one path:
 * the other public entry points pass straight to it, and logout runs it again once the speaker
 * accepts the sign-out, so a logout ends in the same outcomes as a check. A signed-out reply goes
 * through reportSignedOut, which reads AppConfig.alexaSplashEnabled at the time of each call. The
 * class keeps no state of its own.
 */
package alexa;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.amazon.AmazonLoginInfo;

import app.net.retry.ResponseCallback;

import config.AppConfig;

/**
 * Alexa account flows on a speaker. A check reports signed in, or when signed out either the
 * speaker's profile (AppConfig.alexaSplashEnabled: the sign-in splash can start right away) or
 * signed out. A logout signs the speaker out and reports the same way. Several names of one flow
 * are kept for their callers.
 */
public abstract class AlexaAccountService {

    /**
     * Signed in only when msg is exactly "login". A null reply, or the "not login" that
     * parseLoginInfo gives for an unreadable one, counts as signed out. AlexaAccountManager.update
     * applies the same rule.
     */
    static boolean isLoggedIn(AmazonLoginInfo info) {
        return info != null && "login".equals(info.msg);
    }

    public static void checkLoginStatus(final DeviceItem deviceItem, final AlexaAccountCallback callback) {
        AlexaAccountApi.getLoginStatus(deviceItem, "ALEXA", new AlexaAccountApi.AlexaLoginCallback() {
            @Override
            public void onSuccess(AmazonLoginInfo info) {
                // The stored account is updated before the null-callback check, so refreshAccount
                // with a null callback still refreshes the token.
                AlexaAccountManager.update(info);
                if (callback == null) {
                    return;
                }
                if (isLoggedIn(info)) {
                    callback.onLoggedIn();
                } else {
                    reportSignedOut(deviceItem, callback);
                }
            }

            @Override
            public void onFailure(int code, Exception e) {
                // A failed state request leaves the stored account as it was. The numeric code
                // (-301 or -302) is dropped, and only the exception reaches the callback.
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    private static void reportSignedOut(DeviceItem deviceItem, final AlexaAccountCallback callback) {
        // With the splash off, no profile request is made and onLoggedOut follows at once.
        if (!AppConfig.alexaSplashEnabled) {
            callback.onLoggedOut();
            return;
        }
        // A rejected, non-JSON or failed profile reply falls back to onLoggedOut, the same outcome
        // as with the splash off.
        AlexaAccountApi.getProfileInfo(deviceItem, new ResponseCallback() {
            @Override
            public void onSuccess(Object profile) {
                // The cast holds because getProfileInfo passes only an AlexaProfileInfo to
                // onSuccess.
                callback.onProfileInfo((AlexaProfileInfo) profile);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onLoggedOut();
            }
        });
    }

    public static void getUserInfo(DeviceItem deviceItem, AlexaAccountCallback callback) {
        checkLoginStatus(deviceItem, callback);
    }

    public static void fetchUserInfo(DeviceItem deviceItem, AlexaAccountCallback callback) {
        checkLoginStatus(deviceItem, callback);
    }

    public static void checkLoginState(DeviceItem deviceItem, AlexaAccountCallback callback) {
        checkLoginStatus(deviceItem, callback);
    }

    public static void checkLogin(DeviceItem deviceItem, AlexaAccountCallback callback) {
        checkLoginStatus(deviceItem, callback);
    }

    public static void checkAlexaAccount(DeviceItem deviceItem, AlexaAccountCallback callback) {
        checkLoginStatus(deviceItem, callback);
    }

    public static void fetchProfile(DeviceItem deviceItem, AlexaAccountCallback callback) {
        checkLoginStatus(deviceItem, callback);
    }

    public static void authorize(DeviceItem deviceItem, AlexaAccountCallback callback) {
        checkLoginStatus(deviceItem, callback);
    }

    /** Updates the stored account from the speaker; callback may be null. */
    public static void refreshAccount(DeviceItem deviceItem, AlexaAccountCallback callback) {
        checkLoginStatus(deviceItem, callback);
    }

    public static void refreshDevice(DeviceItem deviceItem, AlexaAccountCallback callback) {
        checkLoginStatus(deviceItem, callback);
    }

    public static void logout(final DeviceItem deviceItem, final AlexaAccountCallback callback) {
        AlexaAccountApi.logOut(deviceItem, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                // The state is read again rather than reported directly, so both the stored token
                // and the outcome come from the speaker's reply after the sign-out.
                checkLoginStatus(deviceItem, callback);
            }

            @Override
            public void onFailure(Exception e) {
                // Unlike checkLoginStatus, this path calls callback without a null check, so
                // callback is required here.
                callback.onFailure(e);
            }
        });
    }

    public static void signOut(DeviceItem deviceItem, AlexaAccountCallback callback) {
        logout(deviceItem, callback);
    }
}
