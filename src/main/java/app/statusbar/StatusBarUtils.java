/*
 * Sizes and styles the system bars around an Activity's window. Height queries read the platform
 * status_bar_height dimension, the navigation bar insets, or the gap between real and usable
 * display height, and fall back to a dimension resource. When
 * AndroidVersion.instance.isAndroid15() is true, the window is laid out edge to edge with
 * transparent bars, and an insets listener pads the decor view; otherwise legacy window flags are
 * used. AppConfig.statusBarEnabled gates setStatusBarColor, setStatusBarPadding and part of
 * setupStatusBar. setupStatusBar also keeps the most recent Activity in a static field.
 */
package app.statusbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.AndroidVersion;

import config.AppConfig;
import v4.AppContext;

import java.lang.reflect.Method;

/**
 * 状态条工具类
 */
public abstract class StatusBarUtils {
    /**
     * Activity last passed to setupStatusBar; that Activity's decor view detach listener clears
     * it, but only while no later Activity has replaced it.
     */
    private static Activity currentActivity;

    /**
     * Full display size {width, height} in pixels, including the system bar areas, read through a
     * reflective call to Display.getRealMetrics; if the lookup or the call throws, the trace is
     * printed and {0, 0} is returned.
     */
    public static int[] getRealScreenSize(Activity activity) {
        int[] size = new int[2];
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        try {
            Class<?> c =Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, realMetrics);
            size[0]=realMetrics.widthPixels;
            size[1]=realMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * On the isAndroid15 path a positive bottom navigation inset wins; a zero inset, or null
     * insets before the decor view is attached, falls through. A null activity gets the width_45
     * dimension.
     */
    public static int getNavigationBarHeight(Activity activity) {
        int defaultHeight = AppContext.resources.getDimensionPixelSize(R.dimen.width_45);
        if (activity == null) return defaultHeight;

        if (AndroidVersion.instance.isAndroid15()) {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());
            if (insets != null) {
                Insets b = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                if (b.bottom > 0) {
                    return b.bottom ;
                }
            }
        }
        int[] size = getRealScreenSize(activity);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        boolean needNavigatorBar = isLargeScreen(activity);
        if (needNavigatorBar){
            // getMetrics leaves out the navigation bar, so real minus usable height gives its
            // size, e.g. 2400 - 2270 = 130; screens below LARGE get the default dimension instead.
            return size[1] - metrics.heightPixels;
        }
        return defaultHeight;
    }

    /**
     * 获取状态条高度
     * 
     * @return 状态条高度（像素）
     */
    public static int getStatusBarHeight() {
        // getIdentifier returns 0 when the framework has no such dimension, so the height stays 0
        // instead of failing.
        int result = 0;
        int resourceId = WAApplication.appResources
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = WAApplication.appResources
                    .getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 检查设备是否有导航条
     * 
     * @return true 如果设备有导航条，false 否则
     */
    public static boolean hasNavigationBar(Activity activity) {
        // The isAndroid15 path answers from window insets; the other path looks for the system's
        // navigationBarBackground view among the decor view's direct children.
        if (AndroidVersion.instance.isAndroid15()) {
            return !isNavigationBarMissing(activity);
        }else{
            View rootView = activity.getWindow().getDecorView();
            if (rootView instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) rootView;
                for (int i = 0, n = vg.getChildCount(); i < n; ++i) {

                    View child = vg.getChildAt(i);
                    child.getContext().getPackageName();
                    try {
                        // Children without an id make getResourceEntryName throw; the catch lets
                        // the scan move on, and false means no child matched.
                        String id = activity.getResources().getResourceEntryName(child.getId());
                        if ("navigationBarBackground".equals(id)) {
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }


    public static boolean isNavigationBarMissing(Activity activity) {
        return !hasNavigationBarInsets(activity);
    }

    /**
     * Masks the size bits of screenLayout and accepts LARGE or XLARGE; SMALL and NORMAL give
     * false.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    /**
     * True only when root insets exist and the bottom navigation inset is positive; insets are
     * null before attachment, and a bar on the left or right side leaves bottom at zero, both
     * giving false.
     */
    public static boolean hasNavigationBarInsets(Activity activity) {
        if (activity == null) {
            return false;
        }
        WindowInsetsCompat insets =
                ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());

        if (insets == null) {
            return false;
        }
        Insets bottom =
                insets.getInsets(WindowInsetsCompat.Type.navigationBars());

        return bottom != null && bottom.bottom > 0;
    }
    /**
     * Listener body for paddingHome: keeps left, top and right padding, replaces only the bottom
     * with the navigation bar height, and returns the insets unconsumed.
     */
    private static WindowInsetsCompat applyBottomInsetPadding(View view, WindowInsetsCompat insets) {
        Insets bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        view.setPadding(view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                bottom.bottom);
        return insets;
    }
    /**
     * Replaces all four paddings with the combined status and navigation bar insets, discarding
     * padding set earlier.
     */
    private static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat insets) {
        Insets all =
                insets.getInsets(
                        WindowInsetsCompat.Type.systemBars()
                );
        view.setPadding(
                all.left,
                all.top,
                all.right,
                all.bottom
        );
        return insets;
    }


    /**
     * 设置状态条颜色
     * 
     * @param activity 要设置状态条颜色的 Activity
     * @param useDefaultColor 是否使用传入的背景颜色，false 时状态条透明
     * @param backgroundColor 自定义背景颜色（当 useDefaultColor 为 true 时使用）
     */
    public static void setStatusBarColor(Activity activity, boolean useDefaultColor,
            int backgroundColor) {
        // The feature flag, a null activity and a missing window each end the call without
        // changing anything.
        if (!AppConfig.statusBarEnabled) {
            return;
        }

        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        if (useDefaultColor) {
            // 使用传入的背景颜色
            window.setStatusBarColor(backgroundColor);
        } else {
            // 设置透明状态条，让 Activity 显示背景
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 设置系统栏为透明并配置图标颜色（现代方式）
     * 
     * @param activity Activity
     * @param lightStatusBarIcons 状态栏是否使用浅色外观（深色图标，浅色背景时使用true）
     * @param lightNavigationBarIcons 导航栏是否使用浅色外观（深色图标）
     * @param paddingHome true 时只按导航栏设置底部内边距，否则按系统栏设置四边内边距
     */
    public static void setTransparentSystemBars(Activity activity, boolean lightStatusBarIcons,
            boolean lightNavigationBarIcons,boolean paddingHome) {
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // Content now draws under the bars; the padding from the insets listener below keeps it
        // clear of them, and the padded strips show the black decor background through the
        // transparent bars.
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // 设置透明颜色
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.getDecorView().setBackgroundColor(Color.BLACK);


        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(
                window,
                window.getDecorView());
        // true asks for dark icons on light content; setupStatusBar passes false, giving light
        // icons.
        controller.setAppearanceLightStatusBars(lightStatusBarIcons);
        controller.setAppearanceLightNavigationBars(lightNavigationBarIcons);
        controller.setSystemBarsBehavior(
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        );

        if (paddingHome) {
            // A view holds one such listener, so a later call replaces this one; it runs on every
            // insets dispatch, so padding follows rotation and bar changes.
            ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), (v, insets) -> StatusBarUtils.applyBottomInsetPadding(v, insets));
        }else{
            ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), (v, insets) -> StatusBarUtils.applyInsetPadding(v, insets));
        }
    }

    /**
     * 根据状态条高度设置 View 的内边距
     * 
     * @param view 要设置内边距的 View
     * @param addPadding 是否添加状态条高度的内边距
     */
    public static void setStatusBarPadding(View view, boolean addPadding) {
        if (!AppConfig.statusBarEnabled) {
            return;
        }

        // Left, right and bottom padding are always reset to 0, and addPadding false clears the
        // top too; a null view is ignored.
        int statusBarHeight = addPadding ? getStatusBarHeight() : 0;
        if (view != null) {
            view.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    public static void setupStatusBar(Activity activity) {
        currentActivity = activity;
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().addOnAttachStateChangeListener(
                    new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            // A newer Activity stored in the meantime is kept.
                            if (currentActivity == activity) {
                                currentActivity = null;
                            }
                        }
                    });
        }
        // With the feature off, the isAndroid15 path still goes edge to edge but pads all four
        // sides; older versions are left untouched.
        if (!AppConfig.statusBarEnabled) {
            if (AndroidVersion.instance.isAndroid15()) {
                setTransparentSystemBars(activity,false,false,false);
            }
            return;
        }
        if (AndroidVersion.instance.isAndroid15()) {
            // With the feature on, only the bottom is padded, so content runs under the
            // transparent status bar.
            setTransparentSystemBars(activity,false,false,true);
        } else {
            Window window = activity.getWindow();
            // Drops the translucent flag so the set color applies, lets the window draw bar
            // backgrounds, and lays content out behind the status bar with stable insets.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
