package app.rhapsody;

import java.util.List;

/** The result of a RhapsodyService list request. */
public interface ListCallback<T> {
    void onSuccess(List<T> list);

    void onFailure(Throwable e);
}
