/*
 * Receives a user code with a URI, or an exception.
 */
package app.tidal;

public interface TidalPairCallback {
    void onResult(String userCode, String uri);
    void onError(Exception e);
}
