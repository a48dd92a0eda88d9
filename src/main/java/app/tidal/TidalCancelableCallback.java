/*
 * Receives a string result, an error exception, or a cancellation.
 */
package app.tidal;

public interface TidalCancelableCallback {
    void onSuccess(String result);

    void onError(Exception exception);

    void onCancel();
}
