package app.rhapsody;

/** The result of a RhapsodyService request for one object (a detail page, a new playlist). */
public interface ApiCallback {
    void onSuccess(Object result);

    void onFailure(Throwable error);
}
