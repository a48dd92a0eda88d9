/*
 * Gson writes this object as the request body. The public flag is sent under the JSON key
 * "public", because that word is reserved in Java. The name is fixed at construction, while
 * description and visibility are set afterwards. The flag is a primitive boolean, so an unset flag
 * is false.
 */
package com.zentalia.lpmsspotify.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Body of Spotify's create/change play list request.
 */
public class SpotifyCreatePlaylistBean {
    private String name;
    private String description;
    @SerializedName("public")
    private boolean publicX;

    public SpotifyCreatePlaylistBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getPublicX() {
        return publicX;
    }

    public void setPublicX(boolean publicX) {
        this.publicX = publicX;
    }
}
