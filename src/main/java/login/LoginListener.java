package login;

/** The outcome of a music-service login page. */
public interface LoginListener {
    void onSuccess();

    void onError(Exception e);
}
