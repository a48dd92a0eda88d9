/*
 * Receives an untyped list result, or an exception on failure.
 */
package app.callback5;

import java.util.List;

public interface ListCallback {
    void onSuccess(List result);
    void onError(Exception e);
}
