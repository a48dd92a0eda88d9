/*
 * Receives a single string result, or an exception on failure.
 */
package app.tidal;

public interface TidalStringCallback {
    void onSuccess(String result);

    void onError(Exception exception);
}
