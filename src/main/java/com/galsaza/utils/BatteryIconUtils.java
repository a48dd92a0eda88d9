/*
 * Draws a 24x12 dp bitmap made of three parts: an outlined rounded body, a filled cap on the
 * right, and an inner bar. The bar's width is the clamped percentage of the body's inner width.
 * Every part uses the theme's title text color, except a low bar, which is red.
 */
package com.galsaza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.galsaza.model.DeviceItem;

import config.ThemeColors;

/** Draws a device's battery level as a small battery icon filled to the percentage (red at 20% or less). */
public abstract class BatteryIconUtils {

    public static Bitmap createBatteryIcon(Context context, DeviceItem item) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels: at density 3 the bitmap is 72x36 px.
        int width = Math.round(24 * density);
        int height = Math.round(12 * density);
        // A null item or an out-of-range value is clamped to 0..100, so a null item draws an empty
        // outline.
        int percent = item == null ? 0 : Math.max(0, Math.min(100, item.devInfoExt.getBatteryPercent()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float stroke = Math.max(1, density);
        float capWidth = 2 * density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ThemeColors.titleTextColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The body is inset by half the stroke so the whole outline stays inside the bitmap, and
        // it ends where the cap begins.
        RectF body = new RectF(stroke / 2, stroke / 2, width - capWidth - stroke / 2, height - stroke / 2);
        canvas.drawRoundRect(body, 2 * density, 2 * density, paint);
        paint.setStyle(Paint.Style.FILL);
        // The cap covers the middle 40% of the height.
        canvas.drawRect(width - capWidth, height * 0.3f, width, height * 0.7f, paint);
        paint.setColor(percent <= 20 ? Color.RED : ThemeColors.titleTextColor);
        float inset = 2 * stroke;
        // At density 3: stroke is 3 and the cap is 6, so the body spans 1.5 to 64.5, which is 63
        // px wide. The inset is 6 px per side, leaving 51 px inside, so 50% fills 25.5 px.
        float fillWidth = (body.width() - 2 * inset) * percent / 100f;
        canvas.drawRect(body.left + inset, body.top + inset, body.left + inset + fillWidth, body.bottom - inset, paint);
        return bitmap;
    }
}
