package tuneinlogin;

/**
 * Outcome of signing out of TuneIn.
 */
public interface LogoutListener {
    void onSuccess();

    void onError();
}
