package callback;

/** Hears that something failed. */
public interface FailureCallback {

    void onFailure(Throwable error);
}
