package com.galsaza.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galsaza.app.WAApplication;

public abstract class ScreenUtils {
    /**
     * densityDpi is read once when the class loads, so WAApplication.instance must already exist
     * by then.
     */
    public static final float density = WAApplication.instance.getResources().getDisplayMetrics().densityDpi;

    /**
     * Adds a new listener on every call. Above API 28 every layout pass just resets the scroll to
     * 0.
     */
    public static void adjustScrollForKeyboard(View rootView, View target) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int heightDiff = rootView.getRootView().getHeight() - r.bottom;

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    rootView.scrollTo(0, 0);

                    return;
                }

                // A visible frame more than 100px shorter than the root is taken as an open
                // keyboard.
                if (heightDiff > 100) { // 如果键盘被显示
                    int[] location = new int[2];
                    target.getLocationInWindow(location); // 获取目标视图的位置

                    int bottom = location[1] + target.getHeight() + 20; // 加上20像素作为间隙
                    // For example, a target bottom at 1500 plus the 20px gap with r.bottom at 1200
                    // scrolls by 320. A target already above the keyboard is not scrolled.
                    int scrollY = Math.max(0, bottom - r.bottom);
                    rootView.scrollTo(0, scrollY);
                } else {
                    rootView.scrollTo(0, 0);
                }
            }
        });
    }

    public static int dpToPx(Context context, float dp) {
        // Scales by dpi/160 and adds 0.5 to round; at 480 dpi, 16dp gives 48.5, which truncates to
        // 48.
        return (int) ((density / 160f) * dp + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The width left for a page title between the header's side buttons (56dp each). */
    public static int getTitleMaxWidth(Context context) {
        return Math.max(0, getScreenWidth(context) - 2 * dpToPx(context, 56));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

}
