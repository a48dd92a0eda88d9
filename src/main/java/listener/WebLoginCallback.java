package listener;

/**
 * The end of a web login (in the browser or an in-app WebView): onSuccess once the service's
 * authorisation arrives, onError with the cause otherwise.
 */
public interface WebLoginCallback {

    void onSuccess();

    void onError(Exception e);
}
