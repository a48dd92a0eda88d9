/*
 * Resolves strings, drawables and colours by resource name and shapes them for views. A string
 * whose name has no resource comes back as the name itself, and a drawable that getDrawableAltId
 * cannot find comes back as null. Tinting works by first taking a mutated, wrapped copy with
 * wrapDrawable, then setting either a single colour or a ColorStateList from createColorStateList.
 * Most public methods just forward to a few core ones (getString, getDrawable, getTintedDrawable,
 * createStateDrawable, wrapDrawable, tintDrawable, withAlpha, createColorStateList), so changing a
 * core method changes every name that forwards to it. A null drawable passes through wrapDrawable
 * and the tintDrawable forms as null.
 */
package app.resources3;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The name-based resource facade: strings, drawables and colours looked up by resource name.
 * A string name that is not a resource gives the name itself, so plain texts pass through.
 * The (Context, int, String) forms take the context and skin index of the old API; both are unused.
 * Colour state lists take the normal colour first and the pressed/selected/checked colour second.
 */
public abstract class ResourceUtils extends ResourceUtil {

    /** Gives a page title the title colour of the theme (ThemeColors.titleTextColor's resource). */
    public static void styleTitle(TextView title) {
        // The colour is read from the title's own Resources with a null theme, so it is the plain
        // resource value.
        title.setTextColor(ResourcesCompat.getColor(title.getResources(), com.galsaza.AudioPro.R.color.white, null));
    }

    /** Gives a header back button the menu-back icon, tinted like PresetKeyDialog's (surface colour, hint colour pressed). */
    public static void applyBackButtonTheme(android.view.View back) {
        // With no view, or with an icon that fails to load, the button keeps its current
        // background.
        if (back == null) return;
        Drawable d = ResourcesCompat.getDrawable(back.getResources(), com.galsaza.AudioPro.R.drawable.select_icon_menu_back, null);
        if (d == null) return;
        // The tint goes on a mutated wrapper, so other users of the same menu-back drawable keep
        // their colours. The view shows white normally and gray when pressed, selected or checked.
        back.setBackground(tintDrawable(wrapDrawable(d), createColorStateList(
                ResourcesCompat.getColor(back.getResources(), com.galsaza.AudioPro.R.color.white, null),
                ResourcesCompat.getColor(back.getResources(), com.galsaza.AudioPro.R.color.gray, null))));
    }

    // ---- strings ----

    public static String getString(String name) {
        // When getStringId gives 0, the text comes back unchanged, so a literal label can be
        // passed where a key is expected. For example, a label with no matching string resource is
        // shown exactly as given.
        int id = getStringId(name);
        return id == 0 ? name : getResources().getString(id);
    }

    /**
     * The context and skin arguments are ignored; the result is the same as getString(name).
     */
    public static String getString(Context context, int skin, String name) {
        return getString(name);
    }

    /**
     * Unlike getString, a missing key gives null here, so callers can tell a resource text apart
     * from a passed-through name.
     */
    public static String getStringOrNull(String name) {
        int id = getStringId(name);
        return id == 0 ? null : getResources().getString(id);
    }

    /**
     * Only checks that the key exists; no text is loaded.
     */
    public static boolean hasString(String name) {
        return getStringId(name) != 0;
    }

    public static boolean isStringKey(String name) {
        return hasString(name);
    }

    /**
     * This method and the other string forms down to getDisplayText all forward to getString, so
     * they share its rule of falling back to the name. None of them uses its context or skin
     * argument.
     */
    public static String getLocalizedString(String name) {
        return getString(name);
    }

    public static String getLocalizedString(Context context, int skin, String name) {
        return getString(name);
    }

    public static String getStringByKey(String name) {
        return getString(name);
    }

    public static String getStringByKey(Context context, int skin, String name) {
        return getString(name);
    }

    public static String getStringValue(String name) {
        return getString(name);
    }

    public static String getText(String name) {
        return getString(name);
    }

    public static String getText(Context context, int skin, String name) {
        return getString(name);
    }

    public static String getResourceString(String name) {
        return getString(name);
    }

    public static String getResourceString(Context context, int skin, String name) {
        return getString(name);
    }

    public static String resStr(String name) {
        return getString(name);
    }

    public static String getLocalString(String name) {
        return getString(name);
    }

    public static String getLocalString(Context context, int skin, String name) {
        return getString(name);
    }

    public static String getSkinText(String name) {
        return getString(name);
    }

    public static String getStringByName(String name) {
        return getString(name);
    }

    public static String getAppString(Context context, int skin, String name) {
        return getString(name);
    }

    public static String getStringWithMode(Context context, int skin, String name) {
        return getString(name);
    }

    public static String getContextString(Context context, int skin, String name) {
        return getString(name);
    }

    public static String getTextValue(String name) {
        return getString(name);
    }

    public static String getStyledString(String name) {
        return getString(name);
    }

    public static String getDisplayText(String name) {
        return getString(name);
    }

    /**
     * The looked-up text is uppercased, and the same goes for a name that falls through. A string
     * resource reading "Albums" gives "ALBUMS", and a name with no resource, "my list", gives "MY
     * LIST".
     */
    public static String getTitleString(String name) {
        return toUpperCaseText(getString(name));
    }

    /**
     * Forwards to the inherited getStringArray2. What a missing name returns is decided there, as
     * it is for getIntArray2 and getDimension3 below.
     */
    public static String[] getStringArray(String name) {
        return getStringArray2(name);
    }

    public static int[] getIntArray(String name) {
        return getIntArray2(name);
    }

    public static int getArrayId(String name) {
        return getStringArrayId(name);
    }

    /**
     * The dimension is found by name alone; the context and skin arguments are ignored.
     */
    public static float getDimension(Context context, int skin, String name) {
        return getDimension3(name);
    }

    // ---- text forms ----

    public static String toUpperCaseText(String text) {
        // Uses the device's default locale, so the result can differ by language; in a Turkish
        // locale, "i" becomes a dotted capital I. Null text comes back as null.
        return text == null ? null : text.toUpperCase(Locale.getDefault());
    }

    /**
     * This method and the four forms after it only forward to toUpperCaseText.
     */
    public static String toUpperCaseLabel(String text) {
        return toUpperCaseText(text);
    }

    public static String formatTitle(String text) {
        return toUpperCaseText(text);
    }

    public static String formatText(String text) {
        return toUpperCaseText(text);
    }

    public static String formatLabel(String text) {
        return toUpperCaseText(text);
    }

    public static String transformText(String text) {
        return toUpperCaseText(text);
    }

    /** Each word starts with a capital letter. */
    public static String toTitleCase(String text) {
        // Null in gives null out.
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        boolean start = true;
        for (char c : text.toCharArray()) {
            sb.append(start ? Character.toUpperCase(c) : c);
            // After each whitespace character the next character is capitalized, and every other
            // character is kept as is. For example, "dj  mIX" becomes "Dj  MIX": the doubled space
            // still capitalizes the following letter, and nothing is lowercased.
            start = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    public static SpannableString underlineText(String text) {
        SpannableString s = new SpannableString(text);
        // The underline covers the whole text, from 0 to its length, with no span flags.
        s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
        return s;
    }

    // ---- drawables by name ----

    public static Drawable getDrawable(String name) {
        // An id of 0 gives null without calling getDrawable, which would throw for 0. The null
        // theme means theme attributes inside the image are not resolved.
        int id = getDrawableAltId(name);
        return id == 0 ? null : ResourcesCompat.getDrawable(getResources(), id, null);
    }

    /**
     * This method and the name-only getters that follow, down to getBackgroundDrawable(Context,
     * int, String), return getDrawable(name). Any context and skin arguments are ignored.
     */
    public static Drawable getDrawable(Context context, int skin, String name) {
        return getDrawable(name);
    }

    public static boolean hasDrawable(String name) {
        return getDrawableAltId(name) != 0;
    }

    public static boolean isDrawableResource(String name) {
        return hasDrawable(name);
    }

    public static boolean isRawResource(String name) {
        // Only the raw resource type is checked, so an image stored as a drawable gives false
        // here.
        return getId(name, "raw") != 0;
    }

    /** An image stored as a raw resource. */
    public static Drawable loadRawDrawable(String name) {
        // The stream is closed in the finally block even when decoding throws.
        // Drawable.createFromStream returns null for bytes it cannot decode, and the name serves
        // only as the source name.
        InputStream in = getResources().openRawResource(getId(name, "raw"));
        try {
            return Drawable.createFromStream(in, name);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The image of that name without a device-model suffix ("_pro", "_default"...). */
    public static Drawable getFallbackDrawable(String name) {
        // Only the text after the last underscore is removed. For example, "button_play_pro" looks
        // up "button_play", and "icon_sort_name" looks up "icon_sort". A name with no underscore
        // (cut -1), one that starts with an underscore (cut 0), or null gives null.
        int cut = name == null ? -1 : name.lastIndexOf('_');
        return cut <= 0 ? null : getDrawable(name.substring(0, cut));
    }

    public static boolean hasFallbackDrawable(String name) {
        // Uses the same cut rule as getFallbackDrawable but only checks whether the shortened name
        // exists.
        int cut = name == null ? -1 : name.lastIndexOf('_');
        return cut > 0 && hasDrawable(name.substring(0, cut));
    }

    public static Drawable getDrawableByName(String name) {
        return getDrawable(name);
    }

    public static Drawable getDrawableByName(Context context, int skin, String name) {
        return getDrawable(name);
    }

    public static Drawable loadDrawable(String name) {
        return getDrawable(name);
    }

    public static Drawable loadDrawable(Context context, int skin, String name) {
        return getDrawable(name);
    }

    public static Drawable getNamedDrawable(String name) {
        return getDrawable(name);
    }

    public static Drawable getNamedDrawable(Context context, int skin, String name) {
        return getDrawable(name);
    }

    public static Drawable getSkinDrawable(String name) {
        return getDrawable(name);
    }

    public static Drawable getSkinDrawable(Context context, int skin, String name) {
        return getDrawable(name);
    }

    public static Drawable getThemeDrawable(Context context, int skin, String name) {
        return getDrawable(name);
    }

    public static Drawable getDrawableFromName(Context context, int skin, String name) {
        return getDrawable(name);
    }

    public static Drawable drawableFromName(String name) {
        return getDrawable(name);
    }

    public static Drawable getImageDrawable(String name) {
        return getDrawable(name);
    }

    public static Drawable getBackgroundDrawable(String name) {
        return getDrawable(name);
    }

    public static Drawable getBackgroundDrawable(Context context, int skin, String name) {
        return getDrawable(name);
    }

    // ---- drawables by name, tinted ----

    public static Drawable getTintedDrawable(String name, int color) {
        // A missing name gives null from getDrawable, and tintDrawable passes that null through,
        // so no exception is raised.
        return tintDrawable(getDrawable(name), color);
    }

    /**
     * The overloads differ only in their arguments. (String, int) returns one tinted image, while
     * (String, int, String, int) builds a two-image state drawable.
     */
    public static Drawable getDrawable(String name, int color) {
        return getTintedDrawable(name, color);
    }

    public static Drawable getDrawableByName(String name, int color) {
        return getTintedDrawable(name, color);
    }

    public static Drawable getBackgroundDrawable(String name, int color) {
        return getTintedDrawable(name, color);
    }

    public static Drawable loadNamedDrawable(String name, int color) {
        return getTintedDrawable(name, color);
    }

    public static Drawable loadTintedDrawable(String name, int color) {
        return getTintedDrawable(name, color);
    }

    public static Drawable getIconDrawable(String name, int color) {
        return getTintedDrawable(name, color);
    }

    public static Drawable getColoredDrawable(String name, int color) {
        return getTintedDrawable(name, color);
    }

    public static Drawable getTintDrawable(String name, int color) {
        return getTintedDrawable(name, color);
    }

    /** The image tinted with the normal colour, and with the pressed colour when pressed. */
    public static Drawable createIconDrawable(String name, int normal, int pressed) {
        // A single image whose colour follows the view's state, unlike createStateDrawable, which
        // swaps between two images.
        return tintDrawable(getDrawable(name), createColorStateList(normal, pressed));
    }

    // ---- state drawables: one image for the normal state, one for pressed ----

    public static StateListDrawable createStateDrawable(String normalName, int normalColor,
                                                        String pressedName, int pressedColor) {
        // Never returns null: a name that does not resolve just leaves its state out, and when
        // both are missing the result is an empty StateListDrawable. Each image is tinted with its
        // own single colour.
        StateListDrawable d = new StateListDrawable();
        Drawable pressed = getTintedDrawable(pressedName, pressedColor);
        Drawable normal = getTintedDrawable(normalName, normalColor);
        if (pressed != null) {
            // The pressed entry must be added before the empty catch-all set. Because the first
            // matching entry wins, adding the normal entry first would hide the pressed one.
            d.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (normal != null) {
            d.addState(new int[]{}, normal);
        }
        return d;
    }

    /**
     * This method and the four-argument forms below forward to createStateDrawable with the same
     * order of arguments. The Context forms ignore the context.
     */
    public static StateListDrawable createSelectorDrawable(String n1, int c1, String n2, int c2) {
        return createStateDrawable(n1, c1, n2, c2);
    }

    public static StateListDrawable getStateListDrawable(String n1, int c1, String n2, int c2) {
        return createStateDrawable(n1, c1, n2, c2);
    }

    public static StateListDrawable getTintedStateDrawable(String n1, int c1, String n2, int c2) {
        return createStateDrawable(n1, c1, n2, c2);
    }

    public static StateListDrawable getColoredDrawable(String n1, int c1, String n2, int c2) {
        return createStateDrawable(n1, c1, n2, c2);
    }

    public static StateListDrawable getButtonBackground(String n1, int c1, String n2, int c2) {
        return createStateDrawable(n1, c1, n2, c2);
    }

    public static StateListDrawable getDrawable(String n1, int c1, String n2, int c2) {
        return createStateDrawable(n1, c1, n2, c2);
    }

    public static StateListDrawable getTintedDrawable(String n1, int c1, String n2, int c2) {
        return createStateDrawable(n1, c1, n2, c2);
    }

    public static StateListDrawable getStateDrawable(String n1, int c1, String n2, int c2) {
        return createStateDrawable(n1, c1, n2, c2);
    }

    public static StateListDrawable getStateDrawable(Context context, String n1, int c1, String n2, int c2) {
        return createStateDrawable(n1, c1, n2, c2);
    }

    public static StateListDrawable getSelectorDrawable(Context context, String n1, int c1, String n2, int c2) {
        return createStateDrawable(n1, c1, n2, c2);
    }

    // ---- wrapping: a mutable, tintable copy ----

    public static Drawable wrapDrawable(Drawable d) {
        // mutate gives the drawable its own state before wrapping, so a tint set later does not
        // spread to other drawables loaded from the same resource. Null comes back as null.
        return d == null ? null : DrawableCompat.wrap(d.mutate());
    }

    /**
     * This method and the five forms after it only call wrapDrawable.
     */
    public static Drawable wrap(Drawable d) {
        return wrapDrawable(d);
    }

    public static Drawable mutateDrawable(Drawable d) {
        return wrapDrawable(d);
    }

    public static Drawable mutate(Drawable d) {
        return wrapDrawable(d);
    }

    public static Drawable toTintable(Drawable d) {
        return wrapDrawable(d);
    }

    public static Drawable toMutableDrawable(Drawable d) {
        return wrapDrawable(d);
    }

    public static Drawable getMutableDrawable(Drawable d) {
        return wrapDrawable(d);
    }

    /** A wrapped copy whose bounds are its own size, as compound drawables need. */
    public static Drawable normalizeDrawable(Drawable d) {
        Drawable w = wrapDrawable(d);
        if (w != null) {
            // Sets the bounds to the image's own size, which TextView.setCompoundDrawables needs,
            // because it draws with whatever bounds the drawable already has.
            w.setBounds(0, 0, w.getIntrinsicWidth(), w.getIntrinsicHeight());
        }
        return w;
    }

    public static Drawable normalizeIcon(Drawable d) {
        return normalizeDrawable(d);
    }

    public static Drawable tintDrawable(Drawable d) {
        // Despite the name, this one-argument form only wraps the drawable and sets no tint.
        return wrapDrawable(d);
    }

    /** The image drawn into a bitmap. */
    public static BitmapDrawable convertDrawable(Drawable d) {
        // A BitmapDrawable is returned as the same object, not as a copy.
        if (d instanceof BitmapDrawable) {
            return (BitmapDrawable) d;
        }
        // Sides are at least 1 pixel, so a drawable with no intrinsic size (reported as -1) is
        // drawn into a 1×1 bitmap. Drawing also overwrites the source's bounds with this size.
        int w = Math.max(d.getIntrinsicWidth(), 1);
        int h = Math.max(d.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, w, h);
        d.draw(canvas);
        return new BitmapDrawable(getResources(), bitmap);
    }

    // ---- tinting ----

    public static Drawable tintDrawable(Drawable d, int color) {
        Drawable w = wrapDrawable(d);
        if (w != null) {
            // The tint is set on the wrapped copy, so callers must use the returned drawable.
            DrawableCompat.setTint(w, color);
        }
        return w;
    }

    public static Drawable tintDrawable(Drawable d, ColorStateList colors) {
        Drawable w = wrapDrawable(d);
        if (w != null) {
            // With a ColorStateList, the colour changes with the view's state, such as pressed,
            // selected or checked from createColorStateList.
            DrawableCompat.setTintList(w, colors);
        }
        return w;
    }

    /**
     * This method and the other tint forms down to createStatefulBackground only forward to
     * tintDrawable with an int or a ColorStateList. Their context arguments are ignored.
     */
    public static Drawable tintDrawable(Context context, Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable tintDrawable(Context context, Drawable d, ColorStateList colors) {
        return tintDrawable(d, colors);
    }

    public static Drawable tint(Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable tint(Drawable d, ColorStateList colors) {
        return tintDrawable(d, colors);
    }

    public static Drawable applyTint(Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable applyTint(Drawable d, ColorStateList colors) {
        return tintDrawable(d, colors);
    }

    public static Drawable applyTint(Context context, Drawable d, int color) {
        return tintDrawable(d, color);
    }

    /**
     * Despite the names, applyTintList, setTintList and getTintListDrawable with an int set one
     * fixed colour, not a state list.
     */
    public static Drawable applyTintList(Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable applyTintList(Drawable d, ColorStateList colors) {
        return tintDrawable(d, colors);
    }

    public static Drawable setTintList(Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable setTintList(Drawable d, ColorStateList colors) {
        return tintDrawable(d, colors);
    }

    public static Drawable getTintListDrawable(Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable getTintListDrawable(Drawable d, ColorStateList colors) {
        return tintDrawable(d, colors);
    }

    public static Drawable getTintedDrawable(Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable getTintedDrawable(Context context, Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable tintDrawableWithColor(Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable tintDrawableWithColor(Context context, Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable tintDrawableColor(Context context, Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable tintIcon(Context context, Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable tintIconDrawable(Context context, Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable colorizeDrawable(Context context, Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable applyColor(Context context, Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable tintDrawableWithContext(Context context, Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable tintWithColor(Drawable d, int color) {
        return tintDrawable(d, color);
    }

    public static Drawable tintWithColorList(Drawable d, ColorStateList colors) {
        return tintDrawable(d, colors);
    }

    public static Drawable tintWithColorStateList(Drawable d, ColorStateList colors) {
        return tintDrawable(d, colors);
    }

    public static Drawable tintDrawableList(Drawable d, ColorStateList colors) {
        return tintDrawable(d, colors);
    }

    public static Drawable tintDrawableWithStates(Drawable d, ColorStateList colors) {
        return tintDrawable(d, colors);
    }

    public static Drawable setDrawableTintList(Drawable d, ColorStateList colors) {
        return tintDrawable(d, colors);
    }

    public static Drawable setDrawableTint(Drawable d, ColorStateList colors) {
        return tintDrawable(d, colors);
    }

    public static Drawable createStatefulBackground(Drawable d, ColorStateList colors) {
        return tintDrawable(d, colors);
    }

    /** Every frame of the animation takes the colour; the animation itself is returned. */
    public static Drawable tintAnimation(AnimationDrawable d, int color) {
        // The mutate call gives this animation its own state, so the tints set on its frames do
        // not affect other instances loaded from the same resource. The frames are tinted
        // directly, without wrapping.
        d.mutate();
        for (int i = 0; i < d.getNumberOfFrames(); i++) {
            DrawableCompat.setTint(d.getFrame(i), color);
        }
        return d;
    }

    public static ColorFilter createColorFilter(int color, int unused) {
        // SRC_IN keeps the image's alpha and replaces its colours with the given colour. The
        // second argument plays no part in the result.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static ColorFilter createTintFilter(int color, int unused) {
        return createColorFilter(color, unused);
    }

    public static Drawable applyColorFilter(Drawable d, ColorFilter filter) {
        // Unlike the tint methods, the filter goes onto the mutated drawable itself, with no
        // wrapper. Null comes back as null.
        Drawable w = d == null ? null : d.mutate();
        if (w != null) {
            w.setColorFilter(filter);
        }
        return w;
    }

    // ---- colours ----

    /** The colour with its alpha set to the given fraction (0..1) of opaque. */
    public static int withAlpha(float alpha, int color) {
        // The alpha is scaled to 0..255 and rounded, then replaces the colour's existing alpha.
        // For example, 0.5 gives round(127.5) = 128, so 0xFF2196F3 becomes 0x802196F3.
        // ColorUtils.setAlphaComponent throws for values outside 0..255, so alpha must stay
        // between 0 and 1.
        return ColorUtils.setAlphaComponent(color, Math.round(alpha * 255));
    }

    /**
     * This method and the four forms after it only forward to withAlpha.
     */
    public static int applyAlpha(float alpha, int color) {
        return withAlpha(alpha, color);
    }

    public static int alphaColor(float alpha, int color) {
        return withAlpha(alpha, color);
    }

    public static int getAlphaColor(float alpha, int color) {
        return withAlpha(alpha, color);
    }

    public static int colorWithAlpha(float alpha, int color) {
        return withAlpha(alpha, color);
    }

    public static int getColorWithAlpha(float alpha, int color) {
        return withAlpha(alpha, color);
    }

    /** The colour halfway between the two. */
    public static int blendColors(int color1, int color2) {
        // Each channel, alpha included, is averaged with ratio 0.5. For example, 0xFF000000 and
        // 0xFF404040 give 0xFF202020.
        return ColorUtils.blendARGB(color1, color2, 0.5f);
    }

    /** The active colour applies when the view is pressed, selected or checked. */
    public static ColorStateList createColorStateList(int normal, int active) {
        // The first matching set wins, so pressed, selected and checked are tested before the
        // empty set, which must stay last as the default. Because all three active states share
        // one colour, their order among themselves does not change the result.
        int[][] states = {
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        // The colours line up with the state sets: active three times, then normal for the
        // catch-all.
        return new ColorStateList(states, new int[]{active, active, active, normal});
    }

    /**
     * Every method from here to the end of the class returns createColorStateList(normal, active).
     * The names for pressed, checked, switch and toggle lists all build this same four-entry list.
     */
    public static ColorStateList getColorStateList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList colorStateList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList colorState(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList getStateColor(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createStateColors(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createColorStates(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createTintList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createStateList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createColorList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList buildColorStateList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createTrackColors(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createTextColorList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createTextColorStateList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createCheckedColorStateList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createCheckedColorList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList checkedColorList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    /**
     * Like the others, the switch form reacts to pressed and selected as well as checked, because
     * the list is shared.
     */
    public static ColorStateList createSwitchColorStateList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createSelectedColorStateList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createSelectorColorStateList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createToggleColorList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList toggleColorStateList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList pressedColorList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createPressedColorStateList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createPressedColorList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createPressedStateList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createStateListColor(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createStateColorList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList buttonColorStateList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createButtonColorList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createBackgroundColorList(int normal, int active) {
        return createColorStateList(normal, active);
    }

    public static ColorStateList createStateTint(int normal, int active) {
        return createColorStateList(normal, active);
    }

    /**
     * The progress tint gets the same list too. Whether pressed, selected or checked ever applies
     * to the view using it is up to that view.
     */
    public static ColorStateList createProgressTint(int normal, int active) {
        return createColorStateList(normal, active);
    }
}
