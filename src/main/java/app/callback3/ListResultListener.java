/*
 * Receives either a list result or the exception that stopped it.
 */
package app.callback3;

import java.util.List;

public interface ListResultListener<T> {
    public void onSuccess(List<T> list);
    public void onError(Exception e);
}
