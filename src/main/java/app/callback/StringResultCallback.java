/*
 * Callback that receives a string result on success or an exception on failure.
 */
package app.callback;

public interface StringResultCallback {

    void onSuccess(String result);

    void onError(Exception ex);
}
