/*
 * Receives an untyped list result, or an exception on failure.
 */
package app.tidal;

import java.util.List;

public interface TidalListCallback {
    void onSuccess(List result);

    void onError(Exception exception);
}
