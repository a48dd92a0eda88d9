package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * One row of the playlist to track mapping of a server: which track (by item id) a playlist holds.
 */
@Entity
public class MapperEntity {
    @Id
    long id;
    private String deviceUuid;
    private String playlistId;
    private String musicTrackId;

    public static MapperEntity create(String deviceUuid, String playlistId, String musicTrackId) {
        MapperEntity entity = new MapperEntity();
        entity.setDeviceUuid(deviceUuid);
        entity.setPlaylistId(playlistId);
        entity.setMusicTrackId(musicTrackId);
        return entity;
    }

    public long getId() {
        return id;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getMusicTrackId() {
        return musicTrackId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public void setMusicTrackId(String musicTrackId) {
        this.musicTrackId = musicTrackId;
    }
}
