package api;

import entity.AccessToken;

/** The Qingting FM access token the pages share once QingtingApi.requestToken has answered. */
public final class AuthManager {

    private static final AuthManager instance = new AuthManager();
    private AccessToken accessToken = new AccessToken();

    private AuthManager() {
    }

    public static AuthManager getInstance() {
        return instance;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken == null ? new AccessToken() : accessToken;
    }
}
