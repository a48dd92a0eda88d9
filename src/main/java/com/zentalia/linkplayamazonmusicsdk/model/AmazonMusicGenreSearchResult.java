/*
 * A plain holder with a getter and a setter for each list. Every field starts as null and stays
 * null until it is set, so a kind the answer did not fill reads as null. Each getter returns the
 * stored list itself, so changes made to it show through this object.
 */
package com.zentalia.linkplayamazonmusicsdk.model;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

/**
 * An Amazon Music search answer split by kind, both from the catalogue and from the user's own
 * music.
 */
public class AmazonMusicGenreSearchResult {
    /**
     * The fields come in pairs of the same kind: the catalogue list first, then the myMusic list
     * from the user's own music (playlist, album, artist, station, song).
     */
    private LPPlayMusicList playlist;
    private LPPlayMusicList myMusicPlaylist;
    private LPPlayMusicList album;
    private LPPlayMusicList myMusicAlbum;
    private LPPlayMusicList artist;
    private LPPlayMusicList myMusicArtist;
    /**
     * Stations follow the same catalogue and own-music pairing as the other kinds.
     */
    private LPPlayMusicList station;
    private LPPlayMusicList myMusicStation;
    private LPPlayMusicList song;
    private LPPlayMusicList myMusicSong;

    public LPPlayMusicList getPlaylist() {
        return playlist;
    }

    /**
     * Stores the reference as given; null is accepted and clears the kind.
     */
    public void setPlaylist(LPPlayMusicList playlist) {
        this.playlist = playlist;
    }

    public LPPlayMusicList getMyMusicPlaylist() {
        return myMusicPlaylist;
    }

    public void setMyMusicPlaylist(LPPlayMusicList myMusicPlaylist) {
        this.myMusicPlaylist = myMusicPlaylist;
    }

    public LPPlayMusicList getAlbum() {
        return album;
    }

    public void setAlbum(LPPlayMusicList album) {
        this.album = album;
    }

    public LPPlayMusicList getMyMusicAlbum() {
        return myMusicAlbum;
    }

    public void setMyMusicAlbum(LPPlayMusicList myMusicAlbum) {
        this.myMusicAlbum = myMusicAlbum;
    }

    public LPPlayMusicList getArtist() {
        return artist;
    }

    public void setArtist(LPPlayMusicList artist) {
        this.artist = artist;
    }

    public LPPlayMusicList getMyMusicArtist() {
        return myMusicArtist;
    }

    public void setMyMusicArtist(LPPlayMusicList myMusicArtist) {
        this.myMusicArtist = myMusicArtist;
    }

    public LPPlayMusicList getStation() {
        return station;
    }

    public void setStation(LPPlayMusicList station) {
        this.station = station;
    }

    public LPPlayMusicList getMyMusicStation() {
        return myMusicStation;
    }

    public void setMyMusicStation(LPPlayMusicList myMusicStation) {
        this.myMusicStation = myMusicStation;
    }

    public LPPlayMusicList getSong() {
        return song;
    }

    public void setSong(LPPlayMusicList song) {
        this.song = song;
    }

    public LPPlayMusicList getMyMusicSong() {
        return myMusicSong;
    }

    public void setMyMusicSong(LPPlayMusicList myMusicSong) {
        this.myMusicSong = myMusicSong;
    }
}
