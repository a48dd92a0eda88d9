/*
 * Receives a single string result, or an exception on failure.
 */
package app.callback5;

public interface StringCallback {
    void onSuccess(String result);
    void onError(Exception e);
}
