package l6;

import app.resources3.ResourceIds;

/**
 * Drawables of the music service pages, under the names their code uses; each is looked up by the same name
 * in snake case (a drawable, else a mipmap), 0 when the app has none.
 */
public final class ImageIds {
    public static final int createPlaylistCover = ResourceIds.getDrawableAltId("create_playlist_cover");
    public static final int imageType1 = ResourceIds.getDrawableAltId("image_type1");
    public static final int imageType2 = ResourceIds.getDrawableAltId("image_type2");
    public static final int imageType3 = ResourceIds.getDrawableAltId("image_type3");
    public static final int imageType4 = ResourceIds.getDrawableAltId("image_type4");
    public static final int imageType6 = ResourceIds.getDrawableAltId("image_type6");
    public static final int passwordHidden = ResourceIds.getDrawableAltId("password_hidden");
    public static final int passwordVisible = ResourceIds.getDrawableAltId("password_visible");
    public static final int placeholder = ResourceIds.getDrawableAltId("placeholder");

    private ImageIds() {
    }
}
