/*
 * Static helpers that load colors and drawables through the support libraries, set view
 * backgrounds and tint drawables.
 */
package ui.drawable;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import base.IconResources;

abstract class DrawableHelper {

    static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    static Drawable getDrawable(Context context, int id) {
        return AppCompatResources.getDrawable(context, id);
    }

    static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    static Drawable getTintedNinePatch(Context context, int color) {
        // The cast requires the NINE_PATCH resource to load as a NinePatchDrawable, or a
        // ClassCastException is thrown.
        return tint((NinePatchDrawable) getDrawable(context, IconResources.NINE_PATCH), color);
    }

    static Drawable tint(Drawable drawable, int color) {
        // SRC_IN keeps the drawable's alpha shape but paints it in the given color; the same
        // instance is changed and returned.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

}
