package lwacallback;

/** Told by LwaServiceManager when a request to a speaker has been handled. */
public interface LwaDeviceCallback {
}
