package app.rhapsody;

import java.util.List;

/** The result of a RhapsodyService list request. */
public interface ListCallback {
    void onSuccess(List list);

    void onFailure(Exception e);
}
