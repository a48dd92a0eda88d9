package lwacallback;

/** Told by LwaServiceManager when its request (auth code, status) has been handled. */
public interface LwaLogoutCallback {
}
