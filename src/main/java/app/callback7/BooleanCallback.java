/*
 * Callback that delivers a boolean result, or the exception that stopped it.
 */
package app.callback7;

public interface BooleanCallback {

    void onResult(boolean result);

    void onError(Exception e);

}
