/*
 * Writes text into a TextView and can restyle it, either by applying a style to its current
 * typeface or by loading a font from the app's assets. Every method that takes a style delegates
 * unchanged to setText, so all of them behave the same.
 */
package app.resources3;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets a text view's text together with its type style: Typeface.NORMAL (0) or BOLD (1); a
 * negative style leaves the typeface as it is.
 */
public abstract class ViewUtils {

    public static void setText(TextView view, CharSequence text, int style) {
        // A null view makes the call do nothing, so callers need not check for null themselves.
        if (view == null) {
            return;
        }
        view.setText(text);
        // Typeface.create keeps the current family and applies the style, so 1 makes the current
        // face bold. A negative style skips this step, which leaves a font set earlier untouched.
        if (style >= 0) {
            view.setTypeface(Typeface.create(view.getTypeface(), style));
        }
    }

    public static void setTextViewText(TextView view, CharSequence text, int style) {
        setText(view, text, style);
    }

    public static void setButtonText(TextView view, CharSequence text, int style) {
        setText(view, text, style);
    }

    public static void setTextVisibility(TextView view, CharSequence text, int style) {
        setText(view, text, style);
    }

    public static void setSpannedText(TextView view, CharSequence text, int style) {
        setText(view, text, style);
    }

    public static void setSpannableText(TextView view, CharSequence text, int style) {
        setText(view, text, style);
    }

    public static void setTextWithSpan(TextView view, CharSequence text, int style) {
        setText(view, text, style);
    }

    public static void setTextAndVisibility(TextView view, CharSequence text, int style) {
        setText(view, text, style);
    }

    public static void setTextWithStyle(TextView view, CharSequence text, int style) {
        setText(view, text, style);
    }

    public static void setTextStyle(TextView view, CharSequence text, int style) {
        setText(view, text, style);
    }

    public static void setAnimatedText(TextView view, CharSequence text, int style) {
        setText(view, text, style);
    }

    public static void setStyledText(TextView view, CharSequence text, int style) {
        setText(view, text, style);
    }

    /** The text in a font from the app's assets, e.g. "fonts/Montserrat-Regular.otf". */
    public static void setTextWithFont(TextView view, CharSequence text, String fontAsset) {
        if (view == null) {
            return;
        }
        view.setText(text);
        // The font is loaded on every call through the AssetManager of the view's own context,
        // with fontAsset as a path relative to the assets folder.
        view.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), fontAsset));
    }
}
