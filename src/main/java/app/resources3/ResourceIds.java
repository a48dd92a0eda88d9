package app.resources3;

import android.content.res.Resources;

import com.blankj.utilcode.util.Utils;

/**
 * Looks up resource ids by name in the app's own package. A name that is not found gives 0.
 * Utils.getApp() is the Application that WAApplication registers with Utils.init at start.
 */
public abstract class ResourceIds {

    public static Resources getResources() {
        return Utils.getApp().getResources();
    }

    public static String getPackageName() {
        return Utils.getApp().getPackageName();
    }

    static int getId(String name, String type) {
        // a resource name never begins with a digit; getIdentifier would take "15" as the id 15
        if (name == null || name.isEmpty() || Character.isDigit(name.charAt(0))) {
            return 0;
        }
        return getResources().getIdentifier(name, type, getPackageName());
    }

    public static int getStringId(String name) {
        return getId(name, "string");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public static int getMipmapId(String name) {
        return getId(name, "mipmap");
    }

    /** A drawable, or else a mipmap of that name. */
    public static int getDrawableAltId(String name) {
        int id = getDrawableId(name);
        return id != 0 ? id : getMipmapId(name);
    }

    public static int getDimensionId(String name) {
        return getId(name, "dimen");
    }

    public static int getColorId(String name) {
        return getId(name, "color");
    }

    public static int getStringArrayId(String name) {
        return getId(name, "array");
    }

    public static int getIntArrayId(String name) {
        return getId(name, "array");
    }

    /** The first resource of that name among images, fonts, raw files and strings. */
    public static int getResId(String name) {
        for (String type : new String[]{"drawable", "mipmap", "font", "raw", "string"}) {
            int id = getId(name, type);
            if (id != 0) {
                return id;
            }
        }
        return 0;
    }

    public static int getResourceId(String name) {
        return getDrawableAltId(name);
    }

    public static int getIdByName(String name) {
        return getDrawableAltId(name);
    }

    public static int getDrawableResId(String name) {
        return getDrawableAltId(name);
    }

    public static int drawableId(String name) {
        return getDrawableAltId(name);
    }

    public static int byName(String name) {
        return getDrawableAltId(name);
    }

    public static int getId(String name) {
        return getDrawableAltId(name);
    }

    /** The image as an html img source: its resource id, which the tips' image getter loads. */
    public static String getImageSource(String name) {
        return String.valueOf(getDrawableAltId(name));
    }
}
