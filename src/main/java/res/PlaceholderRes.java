/*
 * Names the drawables shown for album, artist, playlist, podcast, show and track art, plus a
 * default, a grid placeholder and the liked-songs icon.
 */
package res;

import com.galsaza.AudioPro.R;

/**
 * Placeholder art for covers that have not loaded, under the names the code uses; each is the app's R.drawable.
 */
public final class PlaceholderRes {
    /**
     * The cover and the placeholder of one kind are separate drawables, such as album_cover and
     * album_placeholder, so changing one leaves the other as it is.
     */
    public static final int albumCover = R.drawable.album_cover;
    public static final int albumPlaceholder = R.drawable.album_placeholder;
    public static final int artistCover = R.drawable.artist_cover;
    public static final int artistPlaceholder = R.drawable.artist_placeholder;
    public static final int defaultCover = R.drawable.default_cover;
    public static final int defaultPlaceholder = R.drawable.default_placeholder;
    public static final int gridPlaceholder = R.drawable.grid_placeholder;
    public static final int likedSongsIcon = R.drawable.liked_songs_icon;
    public static final int playlistCover = R.drawable.playlist_cover;
    public static final int playlistPlaceholder = R.drawable.playlist_placeholder;
    public static final int podcastCover = R.drawable.podcast_cover;
    public static final int showPlaceholder = R.drawable.show_placeholder;
    public static final int trackPlaceholder = R.drawable.track_placeholder;
}
