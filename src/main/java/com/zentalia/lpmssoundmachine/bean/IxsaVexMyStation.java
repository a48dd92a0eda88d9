/*
 * Holds one entry of a station list answer. IxsaVexPlayList.getLPPlayMusicList copies each field
 * into an IxsaVexPlayItem: featured_artists becomes the track artist, owner_id the artist id and
 * date the create time. The class has getters only, so deserialization is what fills its fields.
 */
package com.zentalia.lpmssoundmachine.bean;

/**
 * One of the user's own SoundMachine stations (/playlists/mine).
 */
public class IxsaVexMyStation {
    private String id;
    private String name;
    private String description;
    private String featured_artists;
    private String owner_id;
    private String date;
    private boolean favorite;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFeatured_artists() {
        return featured_artists;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public String getDate() {
        return date;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
