package audio;

import android.os.Build;

/**
 * Source names that tracks, queues and history rows carry. Music on this phone, served to the
 * speaker by the phone's own media server, goes under one name of the form
 * "Android&lt;model&gt;_RemoteLocal" (see PlaybackQueueHelper.resolveAlbumUri); the pages name it in
 * several ways, all of which are the same value.
 */
public final class SourceConstants {

    /** Ends the name of every phone's local-music source. */
    public static final String LOCAL_MEDIA = "_RemoteLocal";

    /** This phone's local-music source: "Android" and the model without spaces or symbols. */
    public static final String currentSource =
            "Android" + String.valueOf(Build.MODEL).replaceAll("[^A-Za-z0-9]", "") + LOCAL_MEDIA;

    public static final String LOCAL = currentSource;
    public static final String LOCAL_MUSIC = currentSource;
    public static final String LOCAL_SOURCE = currentSource;
    public static final String LOCAL_MUSIC_SOURCE = currentSource;
    public static final String LOCAL_SOURCE_TYPE = currentSource;
    public static final String LOCAL_QUEUE = currentSource;
    public static final String DEVICE_BOUND_SOURCE = currentSource;
    public static final String AUDIO = currentSource;
    public static final String localSource = currentSource;
    public static final String localSourceType = currentSource;
    public static final String localMusicSource = currentSource;
    public static final String localMusic = currentSource;
    public static final String sourceType = currentSource;
    public static final String firmwareRelease = currentSource;

    /** Music servers on the network (NAS). */
    public static final String UPNP = "UPnPServer";

    /** A custom track list, e.g. "WiimuCustomList_Road trip_#~x". */
    public static final String TRACK_LIST_SOURCE = "WiimuCustomList";

    /** The preset songs, queued like the favourites. */
    public static final String FAVOURITE_SOURCE = "PresetSongs";

    /** Appended to a live channel's url to make its search url; the channel url is used as it is. */
    public static final String urlSuffix = "";

    public static final String ExtTianTianMusic = "ExtTianTianMusic";
    public static final String ExtTTPodSearch = "ExtTTPodSearch";

    private SourceConstants() {
    }
}
