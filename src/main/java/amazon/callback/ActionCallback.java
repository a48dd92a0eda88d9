/*
 * Receives start, cancel, error and success notifications, none carrying data.
 */
package amazon.callback;

public interface ActionCallback {
    void onStart();
    void onCancel();
    void onError();
    void onSuccess();
}
