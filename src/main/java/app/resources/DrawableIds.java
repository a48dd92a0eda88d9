/*
 * Collects resource ids of the icons and type backgrounds used by the music service pages into
 * constants resolved by name when the class loads.
 */
package app.resources;

import app.resources3.ResourceIds;

/**
 * Drawables of the music service pages, under the names their code uses; each is looked up by the same name
 * in snake case (a drawable, else a mipmap), 0 when the app has none.
 */
public final class DrawableIds {
    /**
     * Resolution happens once in the static initializer; a name missing then leaves the field 0.
     */
    public static final int backIcon = ResourceIds.getDrawableAltId("back_icon");
    public static final int collectedIcon = ResourceIds.getDrawableAltId("collected_icon");
    public static final int icon_sort = ResourceIds.getDrawableAltId("icon_sort");
    /**
     * The string looked up is "global_backgound", which differs in spelling from the field name;
     * the lookup string must match the resource's name exactly, so it can't be changed to the
     * field's spelling on its own.
     */
    public static final int globalBackground = ResourceIds.getDrawableAltId("global_backgound");
    public static final int iconArrow = ResourceIds.getDrawableAltId("icon_arrow");
    public static final int iconMore = ResourceIds.getDrawableAltId("icon_more");
    public static final int menuCollectedIcon = ResourceIds.getDrawableAltId("menu_collected_icon");
    public static final int menuCollectIcon = ResourceIds.getDrawableAltId("menu_collect_icon");
    public static final int menuDeleteIcon = ResourceIds.getDrawableAltId("menu_delete_icon");
    public static final int menuIcon = ResourceIds.getDrawableAltId("menu_icon");
    public static final int menuThreeIcon = ResourceIds.getDrawableAltId("menu_three_icon");
    public static final int menuTwoIcon = ResourceIds.getDrawableAltId("menu_two_icon");
    /**
     * remember_checked and rememberChecked look up the same name, as do the two unchecked fields,
     * so each pair always holds equal values and code may use either spelling.
     */
    public static final int remember_checked = ResourceIds.getDrawableAltId("remember_checked");
    public static final int remember_unchecked = ResourceIds.getDrawableAltId("remember_unchecked");
    public static final int rememberChecked = ResourceIds.getDrawableAltId("remember_checked");
    public static final int rememberUnchecked = ResourceIds.getDrawableAltId("remember_unchecked");
    public static final int searchIcon = ResourceIds.getDrawableAltId("search_icon");
    /**
     * Type backgrounds exist for 0 to 3 and 6 to 14; a type without its field has no background
     * here and needs a new lookup added.
     */
    public static final int styleForType0 = ResourceIds.getDrawableAltId("style_for_type0");
    public static final int styleForType1 = ResourceIds.getDrawableAltId("style_for_type1");
    public static final int styleForType10 = ResourceIds.getDrawableAltId("style_for_type10");
    public static final int styleForType11 = ResourceIds.getDrawableAltId("style_for_type11");
    public static final int styleForType12 = ResourceIds.getDrawableAltId("style_for_type12");
    public static final int styleForType13 = ResourceIds.getDrawableAltId("style_for_type13");
    public static final int styleForType14 = ResourceIds.getDrawableAltId("style_for_type14");
    public static final int styleForType2 = ResourceIds.getDrawableAltId("style_for_type2");
    public static final int styleForType3 = ResourceIds.getDrawableAltId("style_for_type3");
    public static final int styleForType6 = ResourceIds.getDrawableAltId("style_for_type6");
    public static final int styleForType7 = ResourceIds.getDrawableAltId("style_for_type7");
    public static final int styleForType8 = ResourceIds.getDrawableAltId("style_for_type8");
    public static final int styleForType9 = ResourceIds.getDrawableAltId("style_for_type9");

    /**
     * Only static constants, so no instance is made.
     */
    private DrawableIds() {
    }
}
