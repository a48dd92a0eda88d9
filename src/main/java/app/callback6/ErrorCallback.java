/*
 * Single-method callback that receives the exception from a failed operation.
 */
package app.callback6;

public interface ErrorCallback {
    void onError(Exception error);
}
