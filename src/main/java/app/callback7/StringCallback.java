/*
 * Callback that delivers a string result on success, or an exception on failure.
 */
package app.callback7;

public interface StringCallback {

    void onSuccess(String result);

    void onError(Exception e);
}
