/*
 * Collects resource ids of icons used by the music service pages into constants, so pages refer to
 * them by field name instead of looking them up.
 */
package app.res.groupB;

import app.resources3.ResourceIds;

/**
 * Drawables of the music service pages, under the names their code uses; each is looked up by the same name
 * in snake case (a drawable, else a mipmap), 0 when the app has none.
 */
public final class Drawables {
    /**
     * Each lookup runs once, when the class is first loaded; a name missing then stays 0 for the
     * life of the process.
     */
    public static final int browseItemAction = ResourceIds.getDrawableAltId("browse_item_action");
    public static final int deletePlaylistIcon = ResourceIds.getDrawableAltId("delete_playlist_icon");
    public static final int followIcon = ResourceIds.getDrawableAltId("follow_icon");
    public static final int icBack = ResourceIds.getDrawableAltId("ic_back");
    public static final int icDelete = ResourceIds.getDrawableAltId("ic_delete");
    public static final int icMenuThree = ResourceIds.getDrawableAltId("ic_menu_three");
    public static final int icMenuTwo = ResourceIds.getDrawableAltId("ic_menu_two");
    /**
     * From here the field name keeps the snake-case form of the looked-up name, while the fields
     * above turn it into camel case.
     */
    public static final int icon_albums = ResourceIds.getDrawableAltId("icon_albums");
    public static final int icon_explore = ResourceIds.getDrawableAltId("icon_explore");
    public static final int icon_favorites = ResourceIds.getDrawableAltId("icon_favorites");
    public static final int icon_following = ResourceIds.getDrawableAltId("icon_following");
    public static final int icon_playlists = ResourceIds.getDrawableAltId("icon_playlists");
    public static final int icon_recently_played = ResourceIds.getDrawableAltId("icon_recently_played");
    public static final int icon_trending = ResourceIds.getDrawableAltId("icon_trending");
    public static final int icSubscribed = ResourceIds.getDrawableAltId("ic_subscribed");
    /**
     * Each subscribed and unsubscribed icon has a plain and a type3 form, looked up separately;
     * either one may be 0 without the other.
     */
    public static final int icSubscribedType3 = ResourceIds.getDrawableAltId("ic_subscribed_type3");
    public static final int icUnsubscribed = ResourceIds.getDrawableAltId("ic_unsubscribed");
    public static final int icUnsubscribedType3 = ResourceIds.getDrawableAltId("ic_unsubscribed_type3");
    public static final int playItemAction = ResourceIds.getDrawableAltId("play_item_action");
    public static final int toolbarIcon = ResourceIds.getDrawableAltId("toolbar_icon");
    public static final int unfollowIcon = ResourceIds.getDrawableAltId("unfollow_icon");
    public static final int unlikeIcon = ResourceIds.getDrawableAltId("unlike_icon");
    public static final int video_local = ResourceIds.getDrawableAltId("video_local");
    public static final int video_selected = ResourceIds.getDrawableAltId("video_selected");

    /**
     * Only static constants, so the class isn't instantiated.
     */
    private Drawables() {
    }
}
