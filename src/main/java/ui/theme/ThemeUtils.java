package ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;

public abstract class ThemeUtils {

    /**
     * When resolve finds the attribute, its raw data word is returned whatever its type; $default
     * is used only when resolve returns null.
     */
    public static int getThemeAttr(Context context, int attr, int $default) {
        final TypedValue value = MaterialAttributes.resolve(context, attr);
        if (value != null)
            return value.data;

        return $default;
    }

    /**
     * There is no fallback here; a missing value is left to MaterialAttributes.resolveOrThrow.
     */
    public static int getThemeValue(Context context, int groupAttr, String valueAttr) {
        return MaterialAttributes.resolveOrThrow(context, groupAttr, valueAttr);
    }

    public static int getViewThemeValue(View view, int attr) {
        return MaterialAttributes.resolveOrThrow(view, attr);
    }

    public static int getViewThemeAttr(View view, int attr, int $default) {
        return getThemeAttr(view.getContext(), attr, $default);
    }

    public static int withAlpha(int alpha, int color) {
        return androidx.core.graphics.ColorUtils.compositeColors(color, alpha);
    }

    public static int blendAlpha(int alpha, int color, float alphaOverride) {
        // Color.alpha is 0 to 255, so alpha 200 with alphaOverride 0.5 gives Math.round(100.0) =
        // 100.
        return withAlpha(alpha, androidx.core.graphics.ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alphaOverride)));
    }

    public static int blendViewColors(View view, int alphaAttr, int colorAttr, float alphaOverride) {
        return blendAlpha(getViewThemeValue(view, alphaAttr), getViewThemeValue(view, colorAttr), alphaOverride);
    }
}
