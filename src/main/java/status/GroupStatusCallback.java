package status;

/** The outcome of a group operation (rename, edit, apply) on the speakers. */
public interface GroupStatusCallback {
    void onSuccess(Object result);

    void onError(Exception e);
}
