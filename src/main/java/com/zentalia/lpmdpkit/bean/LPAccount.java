package com.zentalia.lpmdpkit.bean;

/**
 * The account a play list belongs to: the music source it came from and the user signed in to it.
 */
public class LPAccount {
    private String source;
    private String userId;
    private String userName;
    private String userPassword;
    private String token;
    private String refreshToken;
    private long expiredIn;

    /** Logged in when the service gave a user id or a token. */
    public boolean isLoggedIn() {
        return (userId != null && !userId.isEmpty()) || (token != null && !token.isEmpty());
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiredIn() {
        return expiredIn;
    }

    public void setExpiredIn(long expiredIn) {
        this.expiredIn = expiredIn;
    }
}
