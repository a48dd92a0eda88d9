package app.ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds static helpers only.
 */
public abstract class DrawableUtils {

    public static void setRippleRadius(@NonNull final RippleDrawable drawable, final int radius) {
        drawable.setRadius(radius);
    }

    /**
     * 建立 ColorFilter 實例，用來為 Drawable 着色
     * @param state ColorStateList 內容，可在狀態發生變化時設定不同的 Filter 顏色
     * @param modeFilter PorterDuff.Mode 用來描述 Drawable 顯示時想要使用的效果
     * @return ColorFilter 實體，state 或 modeFilter 為 null 時回傳 null
     */
    public static @Nullable PorterDuffColorFilter createTintFilter(@NonNull Drawable drawable, @Nullable ColorStateList state, @Nullable PorterDuff.Mode modeFilter) {
        if (state == null || modeFilter == null) {
            return null;
        } else {
            // The color is picked once from the drawable's current state, so a filter made before
            // a state change keeps the old color. A state with no match and no default gives
            // transparent.
            return new PorterDuffColorFilter(state.getColorForState(drawable.getState(), Color.TRANSPARENT), modeFilter);
        }
    }
}
