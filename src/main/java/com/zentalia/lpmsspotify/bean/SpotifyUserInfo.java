/*
 * Holds the signed-in Spotify account as a plain data holder. The outer class carries the access
 * token, the refresh token and expires_in, each with a getter and a setter. The nested UserBean
 * carries the profile fields and has getters only. Values are stored and returned exactly as set:
 * nothing here checks, converts or refreshes them. getUserImage is the only value that is worked
 * out rather than returned as stored.
 */
package com.zentalia.lpmsspotify.bean;

import java.util.List;

/**
 * The Spotify account signed in on the speaker: its tokens and the Web API "me" profile.
 */
public class SpotifyUserInfo {
    private String access_token;
    private String refresh_token;
    /**
     * Stored as given. Nothing here turns it into an absolute expiry time, so a caller that needs
     * one has to relate it to when the tokens were received.
     */
    private long expires_in;
    private UserBean user;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public static class UserBean {
        private String id;
        private String display_name;
        private String country;
        private String product;
        private String email;
        private List<ImageBean> images;

        public String getId() {
            return id;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public String getCountry() {
            return country;
        }

        public String getProduct() {
            return product;
        }

        public String getEmail() {
            return email;
        }

        /** The first profile picture, or "" when there is none. */
        public String getUserImage() {
            return null == images || images.isEmpty() ? "" : images.get(0).getUrl();
        }
    }
}
