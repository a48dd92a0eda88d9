/*
 * Receives a string result, an error, or a cancellation notice.
 */
package app.callback5;

public interface CancelableStringCallback {
    void onSuccess(String result);
    void onError(Exception e);
    void onCancel();
}
