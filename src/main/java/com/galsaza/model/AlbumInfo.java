/*
 * Holds one playable entry as public Serializable fields with empty or zero defaults, so a source
 * that knows only a title and a URL still yields an item whose other strings read as "". The two
 * convertFromItem factories build an item from a play-list item or from a DIDL browse item and tag
 * it "UPnPServer". covert2PlayItem maps an item back to a play-list item, and parse copies one
 * item's fields into another. Small helpers derive values from the raw strings: isFreemium,
 * trackValue, getRealSongId and the duration parser millis.
 */
package com.galsaza.model;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;

import java.io.Serializable;

import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;

/**
 * One track, album or station as the app lists, queues and plays it. Each source fills the public
 * fields it knows; the rest keep their empty defaults.
 */
public class AlbumInfo extends SortModel implements Serializable {
    public String id = "";
    public String title = "";
    public String artist = "";
    public String album = "";
    public String creator = "";
    public String albumArtURI = "";
    public String playUri = "";
    public String sourceType = "";
    public String originSource = "";
    public String realSource = "";
    public String headerId = "";
    public String subid = "";
    public String subtitle = "";
    public String searchUrl = "";
    public String followUrl = "";
    public String track = "";
    public String local_id = "";
    public String publish_time = "";
    public String tuneIn_songid = "";
    public String canPlay = "";
    public String isLive = "";
    /** Whether the item is a video rather than a track. */
    public boolean isVideo;
    public String isFollowing = "";
    public String playErrorCode = "";
    public String playErrorMessage = "";
    public String AlbumId = "";
    public String ArtistId = "";
    public String coding_f = "";
    public String atmos = "";
    public String appDisplayName = "";
    public String freemium = "";
    public GuiBehavior behavior;
    /** The play list this item was browsed from, when its service keeps one (not serialized). */
    public transient LPPlayMusicList mMusicList;
    public String bitrate_s = "";
    public String format_s = "";
    public String rate_hz = "";
    public long duration = 0;
    public long song_id = 0;
    public long album_id = 0;
    public long Singer_ID = 0;
    public int songCount = 0;
    public int bitrate = 0;
    public int pick_count = 0;
    public int iMoreStatus = 0;
    public int quality = 0;
    public String actualQuality = "";

    public String getAlbumArtURI() {
        return albumArtURI;
    }

    public boolean isFreemium() {
        // Accepts "1", or "true" in any case, so "TRUE" gives true, while "0", "yes" or null give
        // false.
        return "1".equals(freemium) || "true".equalsIgnoreCase(freemium);
    }

    public String getTitle() {
        return title;
    }

    /** The track's id in its service: id, else song_id; "" when it has neither. */
    public String getRealSongId() {
        if (id != null && id.length() > 0) return id;
        // For example, id "" with song_id 42 gives "42"; a null id is treated like an empty one.
        return song_id != 0 ? String.valueOf(song_id) : "";
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getSourceType() {
        return sourceType;
    }


    /** The track number; 0 when track is not a number. */
    public int trackValue() {
        try {
            // Surrounding spaces are trimmed, so " 7 " gives 7; text such as "7/12", or a null
            // track, lands in the catch and gives 0.
            return Integer.parseInt(track.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Copies every field of other into this item. */
    public void parse(AlbumInfo other) {
        // A null source leaves this item unchanged rather than clearing it.
        if (other == null) return;
        id = other.id;
        title = other.title;
        artist = other.artist;
        album = other.album;
        creator = other.creator;
        albumArtURI = other.albumArtURI;
        playUri = other.playUri;
        sourceType = other.sourceType;
        originSource = other.originSource;
        realSource = other.realSource;
        headerId = other.headerId;
        subid = other.subid;
        subtitle = other.subtitle;
        searchUrl = other.searchUrl;
        followUrl = other.followUrl;
        track = other.track;
        local_id = other.local_id;
        publish_time = other.publish_time;
        tuneIn_songid = other.tuneIn_songid;
        canPlay = other.canPlay;
        isLive = other.isLive;
        isVideo = other.isVideo;
        isFollowing = other.isFollowing;
        playErrorCode = other.playErrorCode;
        playErrorMessage = other.playErrorMessage;
        AlbumId = other.AlbumId;
        bitrate_s = other.bitrate_s;
        format_s = other.format_s;
        rate_hz = other.rate_hz;
        duration = other.duration;
        song_id = other.song_id;
        album_id = other.album_id;
        Singer_ID = other.Singer_ID;
        songCount = other.songCount;
        bitrate = other.bitrate;
        pick_count = other.pick_count;
        iMoreStatus = other.iMoreStatus;
        quality = other.quality;
        actualQuality = other.actualQuality;
        coding_f = other.coding_f;
        atmos = other.atmos;
        appDisplayName = other.appDisplayName;
        freemium = other.freemium;
        behavior = other.behavior;
        ArtistId = other.ArtistId;
        // The inherited sortLatters is copied as well.
        sortLatters = other.sortLatters;
    }

    /** A media server track as the queue plays it; null for no item. */
    public static AlbumInfo convertFromItem(LPPlayItem item) {
        if (item == null) return null;
        AlbumInfo info = new AlbumInfo();
        info.id = item.getTrackId();
        info.title = item.getTrackName();
        info.artist = item.getTrackArtist();
        // The play item carries only one artist value, so it fills both artist and creator.
        info.creator = item.getTrackArtist();
        info.album = item.getAlbumName();
        info.albumArtURI = item.getTrackImage();
        info.playUri = item.getTrackUrl();
        info.duration = item.getTrackDuration();
        info.sourceType = "UPnPServer";
        return info;
    }

    /** This track as a play list item (the reverse of convertFromItem). */
    public LPPlayItem covert2PlayItem() {
        LPPlayItem item = new LPPlayItem();
        item.setTrackId(id);
        item.setTrackName(title);
        item.setTrackArtist(artist);
        item.setAlbumName(album);
        item.setAlbumId(AlbumId);
        item.setArtistId(ArtistId);
        item.setTrackImage(albumArtURI);
        item.setTrackUrl(playUri);
        item.setTrackDuration(duration);
        return item;
    }

    /** A track of a media server's browse result (DIDL item); null for no item. */
    public static AlbumInfo convertFromItem(Item item) {
        if (item == null) return null;
        AlbumInfo info = new AlbumInfo();
        info.id = item.getId();
        info.title = item.getTitle();
        // A missing creator becomes "", so the artist fallback below never takes a null from it.
        info.creator = item.getCreator() == null ? "" : item.getCreator();
        Object artist = item.getFirstPropertyValue("artist");
        // The artist property wins; without it the creator is used, so a track with only a creator
        // "Band" gets artist "Band".
        info.artist = artist == null ? info.creator : artist.toString();
        Object album = item.getFirstPropertyValue("album");
        info.album = album == null ? "" : album.toString();
        Object art = item.getFirstPropertyValue("albumArtURI");
        info.albumArtURI = art == null ? "" : art.toString();
        // Only the first resource is read, for the URL to play and its duration; an item with no
        // resources keeps playUri "" and duration 0.
        if (!item.getResources().isEmpty()) {
            Res res = item.getResources().get(0);
            info.playUri = res.getValue();
            info.duration = millis(res.getDuration());
        }
        info.sourceType = "UPnPServer";
        return info;
    }

    /** "H:MM:SS" or "H:MM:SS.fff" in milliseconds; 0 when missing or unreadable. */
    private static long millis(String duration) {
        if (duration == null || duration.isEmpty()) return 0;
        // A part that is not a number, as in "NOT_IMPLEMENTED", throws NumberFormatException and
        // the method returns 0.
        try {
            double seconds = 0;
            // Each colon-separated part multiplies the running total by 60 before it is added, so
            // "0:03:25.500" gives (0*60+3)*60+25.5 = 205.5 seconds, returned as 205500; "3:25"
            // reads as minutes and seconds and gives 205000.
            for (String part : duration.split(":")) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            // The cast drops any fraction of a millisecond.
            return (long) (seconds * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
