/*
 * Receives a list result or the failure; QqfmApi's requests report through it.
 */
package app.lanbetro;

import java.util.List;

public abstract class ListResultCallback<T> {

    public abstract void onSuccess(List<T> list);
    public abstract void onFailure(Throwable throwable);
}
