/*
 * Gives the TIDAL home and my-music icons the names their code reads in place of raw numbered
 * drawables. Nothing here is computed: each field is one R.drawable id.
 */
package res;

import com.galsaza.AudioPro.R;

/**
 * Icons of the TIDAL home and my-music entries, under the names their code uses; each is the app's R.drawable.
 */
public final class ActionManager {
    public static final int homeFeatured = R.drawable.sourcemanage_tidalhome_001;
    public static final int homeRising = R.drawable.sourcemanage_tidalhome_002;
    public static final int homeMoods = R.drawable.sourcemanage_tidalhome_003;
    public static final int homeGenres = R.drawable.sourcemanage_tidalhome_004;
    public static final int homeMixes = R.drawable.sourcemanage_tidalhome_005;
    public static final int homeMasterAlbums = R.drawable.sourcemanage_tidalhome_006;
    public static final int homeMasterPlaylists = R.drawable.sourcemanage_tidalhome_007;
    public static final int homeMyMusic = R.drawable.sourcemanage_tidalhome_009;
    public static final int homeMore = R.drawable.sourcemanage_tidalhome_010;
    /**
     * These my-music icons are the same drawables that ImageResIds uses as placeholders: 014 for
     * playlists, 013 for albums, 016 for artists, and 012, which is tracks here but genre there.
     */
    public static final int myPlaylists = R.drawable.sourcemanage_tidalhome_014;
    public static final int myAlbums = R.drawable.sourcemanage_tidalhome_013;
    public static final int myTracks = R.drawable.sourcemanage_tidalhome_012;
    public static final int myArtists = R.drawable.sourcemanage_tidalhome_016;

    private ActionManager() {
    }
}
