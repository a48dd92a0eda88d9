/*
 * Reports a string result on success, or an exception on failure.
 */
package amazon.callback;

public interface ErrorStringCallback {
    void onSuccess(String result);
    void onError(Exception e);
}
