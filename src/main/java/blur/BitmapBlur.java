package blur;

import android.content.Context;
import android.graphics.Bitmap;

/** Blurred copies of covers, for the backgrounds behind the play views and banners. */
public final class BitmapBlur {

    /** How much smaller the cover is drawn before the play-view blur. */
    private static final int COVER_SCALE = 8;
    private static final int COVER_RADIUS = 8;

    private BitmapBlur() {
    }

    /** The play-view background: a strongly blurred, downscaled copy of the cover. */
    public static Bitmap blur(Bitmap cover, Context context) {
        if (cover == null) {
            return null;
        }
        int width = Math.max(1, cover.getWidth() / COVER_SCALE);
        int height = Math.max(1, cover.getHeight() / COVER_SCALE);
        Bitmap small = Bitmap.createScaledBitmap(cover, width, height, true);
        return blur(small, COVER_RADIUS, small != cover);
    }

    /**
     * Three box-blur passes of the given radius (close to a Gaussian). With canReuseInBitmap the
     * source bitmap is blurred in place, else a copy is.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        if (source == null) {
            return null;
        }
        Bitmap bitmap = canReuseInBitmap && source.isMutable()
                ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One running-sum box blur along rows (horizontal) or columns, edges clamped. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((red / window) << 16)
                        | ((green / window) << 8) | (blue / window);
                int p = in[start + clamp(i + r + 1, length) * step];
                int q = in[start + clamp(i - r, length) * step];
                a += (p >>> 24) - (q >>> 24);
                red += ((p >> 16) & 0xff) - ((q >> 16) & 0xff);
                green += ((p >> 8) & 0xff) - ((q >> 8) & 0xff);
                blue += (p & 0xff) - (q & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
