package wa;

import android.app.Application;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

import app.setup.ViewAdapter;

/**
 * The tablet layout behind TabletUtils: a screen counts as a tablet from 600dp smallest width; the
 * layouts, designed for a phone screen of layoutHeightPixel pixels, are shrunk to the tablet's
 * height (scaleFactor), and adaptive views get their children's sizes and texts scaled.
 */
public class TabletHelper {
    private static final int TABLET_MIN_WIDTH_DP = 600;
    private static Application app;
    private static int layoutHeightPixel;
    private static Configuration configuration;
    /** Views marked adaptive, and the factor their children were last scaled by. */
    private static final Map<View, Float> adaptiveViews = new WeakHashMap<>();

    public static void init(Application application, int layoutHeight) {
        app = application;
        layoutHeightPixel = layoutHeight;
        configuration = new Configuration(application.getResources().getConfiguration());
    }

    public static boolean isTablet() {
        return configuration != null && configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    /** Tablet layout: the screen height over the height the layouts were made for, at most 1. */
    public static float scaleFactor(boolean tablet) {
        if (!tablet || layoutHeightPixel <= 0) return 1f;
        return Math.min(1f, (float) app.getResources().getDisplayMetrics().heightPixels / layoutHeightPixel);
    }

    public static int screenWidth() {
        return app.getResources().getDisplayMetrics().widthPixels;
    }

    /** An adaptive view has its children scaled by scaleFactor now and after each configuration change. */
    public static void setAdaptive(View view, boolean adaptive) {
        if (view == null) return;
        if (!adaptive) {
            adaptiveViews.remove(view);
            return;
        }
        if (!adaptiveViews.containsKey(view)) adaptiveViews.put(view, 1f);
        adapt(view);
    }

    /** The root view of a page (or of a dialog) that asks for it. */
    public static void register(ViewAdapter adaptive) {
        View root = adaptive.getAdaptRootView();
        if (root != null && adaptive.needAdaptChildren()) {
            setAdaptive(root, true);
        }
    }

    /** Scales the sizes and texts of the group's children by factor; baseView, if given, caps the group's width. */
    public static void scaleChildren(ViewGroup group, float factor, View baseView) {
        if (baseView != null && baseView.getWidth() > 0) {
            ViewGroup.LayoutParams lp = group.getLayoutParams();
            if (lp != null) {
                lp.width = baseView.getWidth();
                group.setLayoutParams(lp);
            }
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            scaleView(group.getChildAt(i), factor);
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        configuration = new Configuration(newConfig);
        for (View view : adaptiveViews.keySet().toArray(new View[0])) {
            adapt(view);
        }
        for (View view : MediaItemRegistry.contentViews()) {
            if (view != null) view.requestLayout();
        }
    }

    /** Brings an adaptive view from the factor it was last scaled by to the current one. */
    private static void adapt(View view) {
        Float last = adaptiveViews.get(view);
        float target = scaleFactor(isTablet());
        if (last == null || last == target || !(view instanceof ViewGroup)) return;
        scaleChildren((ViewGroup) view, target / last, null);
        adaptiveViews.put(view, target);
    }

    private static void scaleView(View view, float factor) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) lp.width = Math.round(lp.width * factor);
            if (lp.height > 0) lp.height = Math.round(lp.height * factor);
            view.setLayoutParams(lp);
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * factor);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleView(group.getChildAt(i), factor);
            }
        }
    }
}
