/*
 * Single-method callback that is handed the exception when an operation fails.
 */
package app.callback6;

public interface FailureCallback {
    void onError(Exception msg);
}
