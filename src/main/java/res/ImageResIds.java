package res;

import com.galsaza.AudioPro.R;

/**
 * Placeholder art of the TIDAL rows and cards, under the names their code uses; each is the app's R.drawable.
 */
public final class ImageResIds {
    public static final int resIdAlbum = R.drawable.sourcemanage_tidalhome_013;
    public static final int resIdArtist = R.drawable.sourcemanage_tidalhome_016;
    public static final int resIdCard = R.drawable.sourcemanage_tidalhome_013;
    public static final int resIdDefault = R.drawable.sourcemanage_tidalhome_013;
    public static final int resIdExplicit = R.drawable.sourcemanage_tidalhome_017;
    public static final int resIdGenre = R.drawable.sourcemanage_tidalhome_012;
    public static final int resIdPlaylist = R.drawable.sourcemanage_tidalhome_014;
    public static final int resIdTrack = R.drawable.sourcemanage_tidalhome_013;

    private ImageResIds() {
    }
}
