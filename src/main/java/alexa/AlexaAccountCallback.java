package alexa;

import com.galsaza.model.amazon.AlexaProfileInfo;

/**
 * Outcome of an AlexaAccountService request: signed in, signed out (or not yet signed in), the
 * speaker's profile for starting a sign-in, or a failure. Callers name each outcome in several
 * ways; each spelling calls the next, so an implementation overrides whichever one it uses.
 */
public interface AlexaAccountCallback {

    // signed in
    default void onLoggedIn() {
        onLinked();
    }

    default void onLinked() {
        onLogged();
    }

    default void onLogged() {
        onReady();
    }

    default void onReady() {
        onSuccess();
    }

    default void onSuccess() {
        onStart();
    }

    default void onStart() {
    }

    // signed out
    default void onLoggedOut() {
        onNotLoggedIn();
    }

    default void onNotLoggedIn() {
        onNotLogged();
    }

    default void onNotLogged() {
        onSignedOut();
    }

    default void onSignedOut() {
        onLogout();
    }

    default void onLogout() {
        onUnlinked();
    }

    default void onUnlinked() {
        onReadyInfoRequired();
    }

    default void onReadyInfoRequired() {
        onSwitchRequired();
    }

    default void onSwitchRequired() {
        onCancel();
    }

    default void onCancel() {
    }

    // the speaker's profile
    default void onProfileInfo(AlexaProfileInfo info) {
        onProfileLoaded(info);
    }

    default void onProfileLoaded(AlexaProfileInfo info) {
        onAlexaProfile(info);
    }

    default void onAlexaProfile(AlexaProfileInfo info) {
        onProfileReceived(info);
    }

    default void onProfileReceived(AlexaProfileInfo info) {
        onProfile(info);
    }

    default void onProfile(AlexaProfileInfo info) {
    }

    // failure
    default void onFailure(Exception e) {
        onError(e);
    }

    default void onError(Exception e) {
        onFailed(e);
    }

    default void onFailed(Exception e) {
    }
}
