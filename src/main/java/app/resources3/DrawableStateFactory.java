/*
 * Builds two-state selectors from drawable names resolved through the given Resources in a named
 * package, loading each image with the theme of the factory's context. Each getInstance call, and
 * its forwards from and getFactory, makes a new factory, and the context is its only state.
 * createStateListDrawable loads the normal and the pressed image first and makes a selector only
 * when both resolve. The other two create methods forward to it unchanged.
 */
package app.resources3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.res.ResourcesCompat;

/**
 * Builds two-image selectors from drawable names looked up in a package: the pressed (or focused)
 * image and the normal one. Returns null when either image is missing, so callers keep the view's
 * current background.
 */
public class DrawableStateFactory {

    /**
     * Its theme is passed to ResourcesCompat.getDrawable, so theme attributes inside the images
     * resolve against this context.
     */
    private final Context context;

    private DrawableStateFactory(Context context) {
        this.context = context;
    }

    public static DrawableStateFactory getInstance(Context context) {
        return new DrawableStateFactory(context);
    }

    public static DrawableStateFactory from(Context context) {
        return getInstance(context);
    }

    public static DrawableStateFactory getFactory(Context context) {
        return getInstance(context);
    }

    public StateListDrawable createStateListDrawable(Resources res, String packageName,
                                                     String normalName, String pressedName) {
        Drawable normal = load(res, packageName, normalName);
        Drawable pressed = load(res, packageName, pressedName);
        // Returns null instead of a selector that is missing one of its two images.
        if (normal == null || pressed == null) {
            return null;
        }
        StateListDrawable d = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match. The pressed and focused
        // entries must therefore come before the empty catch-all set, or the normal image would
        // hide them.
        d.addState(new int[]{android.R.attr.state_pressed}, pressed);
        d.addState(new int[]{android.R.attr.state_focused}, pressed);
        d.addState(new int[]{}, normal);
        return d;
    }

    public StateListDrawable createSelector(Resources res, String packageName,
                                            String normalName, String pressedName) {
        return createStateListDrawable(res, packageName, normalName, pressedName);
    }

    public StateListDrawable createStateDrawable(Resources res, String packageName,
                                                 String normalName, String pressedName) {
        return createStateListDrawable(res, packageName, normalName, pressedName);
    }

    private Drawable load(Resources res, String packageName, String name) {
        // getIdentifier gives 0 for an unknown name. That case becomes null here instead of
        // reaching ResourcesCompat.getDrawable, which throws for id 0.
        int id = res.getIdentifier(name, "drawable", packageName);
        return id == 0 ? null : ResourcesCompat.getDrawable(res, id, context.getTheme());
    }
}
