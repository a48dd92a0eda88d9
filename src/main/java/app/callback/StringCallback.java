/*
 * Callback that receives a string value on success or an exception on failure.
 */
package app.callback;

public interface StringCallback {
    void onSuccess(String jsonValue);

    void onError(Exception ex);
}
