package calmres;

import app.resources3.ResourceIds;

/**
 * Drawables of the music service pages, under the names their code uses; each is looked up by the same name
 * in snake case (a drawable, else a mipmap), 0 when the app has none.
 */
public final class Images {
    public static final int coverPlaceholder = ResourceIds.getDrawableAltId("cover_placeholder");
    public static final int default_cover = ResourceIds.getDrawableAltId("default_cover");
    public static final int favorite_cover = ResourceIds.getDrawableAltId("favorite_cover");
    public static final int favoriteOff = ResourceIds.getDrawableAltId("favorite_off");
    public static final int favoriteOn = ResourceIds.getDrawableAltId("favorite_on");
    public static final int headerPlaceholder = ResourceIds.getDrawableAltId("header_placeholder");
    public static final int video_download = ResourceIds.getDrawableAltId("video_download");

    private Images() {
    }
}
