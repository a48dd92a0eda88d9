/*
 * Callback with success, cancellation and error outcomes, where success carries a string value.
 */
package app.callback;

public interface StringCancelCallback {

    void onSuccess(String jsonValue);

    void onCancel();

    void onError(Exception ex);

}
