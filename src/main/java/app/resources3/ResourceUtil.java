/*
 * Looks up app resources by name. Each method turns the name into an id through an inherited
 * lookup and reads the value from the inherited resources. Any exception becomes a fallback value
 * instead of an error.
 */
package app.resources3;

import android.graphics.drawable.Drawable;

public abstract class ResourceUtil extends ResourceIds {

    public static float getDimension3(String demensionName) {
        try {
            float d = getResources().getDimension(getDimensionId(demensionName));
            return d;
        } catch (Exception e) {
            // Integer.MIN_VALUE as a float marks a missing dimension
            return -2.1474836E9F;
        }
    }

    public static Drawable getDrawable3(String drawableName) {
        try {
            Drawable d = getResources().getDrawable(getDrawableId(drawableName));
            return d;
        } catch (Exception e) {
            // Callers get null here, not an exception, for an unknown name.
            return null;
        }
    }

    public static int[] getIntArray2(String name) {
        try {
            int[] d = getResources().getIntArray(getIntArrayId(name));
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable getDrawableAlt(String drawableName) {
        try {
            // Same as getDrawable3, but the id comes from the alternate drawable lookup.
            Drawable d = getResources().getDrawable(getDrawableAltId(drawableName));
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getString2(String stringName) {
        try {
            String d = getResources().getString(getStringId(stringName));
            return d;
        } catch (Exception e) {
            // Returns an empty string rather than null, unlike the array and drawable lookups.
            return "";
        }
    }

    public static String[] getStringArray2(String stringArrayName) {
        try {
            String[] d = getResources().getStringArray(getStringArrayId(stringArrayName));
            return d;
        } catch (Exception e) {
            return null;
        }
    }
}
