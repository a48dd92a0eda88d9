package animation;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;

/**
 * Frame animations of the setup pages, built from numbered drawables ("name_001", "name_002", ...)
 * up to the first number that has no drawable: the WPS tips, the device's indicator light, and a
 * product's own WPS animation with its hint.
 */
public abstract class AnimationHelper {

    private static final String WPS_FRAMES = "deviceaddflow_wpstips_";
    private static final String CUSTOM_WPS_FRAMES = "deviceaddflow_wpstips_custom_";
    private static final int FRAME_MS = 600;

    /** The drawable ids of the numbered frames of prefix. */
    private static List<Integer> frameIds(String prefix) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; i < 100; i++) {
            int id = ResourceIds.getDrawableId(prefix + String.format(Locale.US, "%03d", i));
            if (id == 0)
                break;
            ids.add(id);
        }
        return ids;
    }

    /** A looping animation of the numbered frames of prefix; null when there is none. */
    private static AnimationDrawable frames(String prefix) {
        List<Integer> ids = frameIds(prefix);
        if (ids.isEmpty())
            return null;
        AnimationDrawable animation = new AnimationDrawable();
        for (int id : ids) {
            animation.addFrame(ResourceIds.getResources().getDrawable(id), FRAME_MS);
        }
        animation.setOneShot(false);
        return animation;
    }

    /** The WPS tips frames as drawable ids. */
    public static List<Integer> getDefaultWpsImages() {
        return frameIds(WPS_FRAMES);
    }

    public static AnimationDrawable getWpsAnimation() {
        return frames(WPS_FRAMES);
    }

    public static AnimationDrawable createWpsAnimation() {
        return getWpsAnimation();
    }

    public static AnimationDrawable createAnimation() {
        return getWpsAnimation();
    }

    /** The indicator light blinking: on and off in turn. */
    public static AnimationDrawable createIndicatorAnimation() {
        AnimationDrawable animation = new AnimationDrawable();
        for (String name : new String[]{"setup_icon_device_indicator", "setup_icon_device_indicator_not"}) {
            Drawable d = ResourceUtils.getDrawable(name);
            if (d != null)
                animation.addFrame(d, FRAME_MS);
        }
        animation.setOneShot(false);
        return animation;
    }

    /** The product's own WPS animation; null when the app has none. */
    public static AnimationDrawable getCustomAnimation() {
        return frames(CUSTOM_WPS_FRAMES);
    }

    /** The hint that goes with the product's own WPS animation; "" when there is none. */
    public static String getHintText() {
        if (ResourceIds.getStringId("adddevice_custom_wps_hint") == 0)
            return "";
        String hint = ResourceUtils.getString("adddevice_custom_wps_hint");
        return TextUtils.isEmpty(hint) ? "" : hint;
    }
}
