package playlist;

import app.resources3.ResourceIds;

/**
 * The icon of each kind of IxsaVex list (genre, play list, my play lists, mix, schedule); each is
 * looked up by the same name in snake case (a drawable, else a mipmap), 0 when the app has none.
 */
public final class PlayListType {
    public static final int GENRE = ResourceIds.getDrawableAltId("genre");
    public static final int PLAYLIST = ResourceIds.getDrawableAltId("playlist");
    public static final int MY_PLAYLISTS = ResourceIds.getDrawableAltId("my_playlists");
    public static final int MIXES = ResourceIds.getDrawableAltId("mixes");
    public static final int SCHEDULES = ResourceIds.getDrawableAltId("schedules");

    private PlayListType() {
    }
}
