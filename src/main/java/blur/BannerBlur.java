/*
 * Builds a blurred banner by placing a source bitmap in the horizontal centre of a wider canvas.
 * The empty bands on either side are filled by stretching a blurred copy of the source's outermost
 * pixel column, then darkened. The two public entry points first scale the input to two fifths of
 * WAApplication.instance.menuMarginTop and then call blurBitmap. They post the result to an
 * ImageView on the UI thread, or a placeholder drawable when anything fails.
 */
package blur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import blur.BitmapBlur;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;

public abstract class BannerBlur {
    /**
     * Returns a new bitmap of width x min(height, 500) pixels. The caller keeps ownership of bmp1,
     * while the column slices and their blurred copies are recycled before returning.
     */
    public static Bitmap blurBitmap(Bitmap bmp1, int width, int height) {


        int h1 =bmp1.getHeight();
        int width2 = bmp1.getWidth();
        // Each side band is sampled from a single pixel column; lw drops below 1 only when width
        // itself is below 1.
        int lw =1;
        if (lw>width) lw = width;

        // Slices are capped at 500 rows, the same cap applied to the output height below.
        if (h1>500) h1 = 500;
        Bitmap bmp2 =Bitmap.createBitmap(bmp1, 0, 0, lw, h1);
        // The right slice starts at the source's last column, x = width2 - 1.
        Bitmap bmp3 =Bitmap.createBitmap(bmp1,width2-1,0,lw,h1);


        if (height>500) height = 500;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setDither(true);
        // Band width is half the spare width, rounded. For width 400 and a 200-pixel source,
        // (200/2.0)+0.5 = 100.5 truncates to 100, so the bands cover 0..100 and 300..400.
        int nw = (int) (((width-width2)/2.0)+0.5);
        RectF rc1 = new RectF(0,0,nw,height);
        RectF rc2 = new RectF(width-nw,0,width,height);

        Bitmap bmpBk1 = BitmapBlur.blur(bmp2, 40, false);
        Bitmap bmpBk2 = BitmapBlur.blur(bmp3, 40, false);
        // A null source rect stretches the whole blurred one-pixel column across its band.
        canvas.drawBitmap(bmpBk1, null, rc1, null);
        canvas.drawBitmap(bmpBk2, null, rc2, null);
        // Both translucent black fills darken everything drawn so far. They come before the source
        // is drawn, so the centre stays at full brightness.
        canvas.drawARGB(160, 0, 0, 0);
        canvas.drawARGB(10, 0, 0, 0);
        // The source is drawn unscaled at x = nw, filling the gap left between the two bands.
        canvas.drawBitmap(bmp1, nw, 0, null);

        if (!bmp3.isRecycled())
            bmp3.recycle();

        if (!bmp2.isRecycled())
            bmp2.recycle();

        if (!bmpBk1.isRecycled())
            bmpBk1.recycle();

        if (!bmpBk2.isRecycled())
            bmpBk2.recycle();


        return bitmap;
    }

    /**
     * Example: menuMarginTop 300 gives a 120-pixel-high background, and a 640x480 bmp scales to
     * 160 wide. blurBitmap then returns a 300x120 banner with 70-pixel side bands. The ImageView's
     * context must be an Activity, since it is cast to one to reach runOnUiThread.
     */
    public static void setBlurredBanner(final ImageView imageView, Bitmap bmp) {
        Bitmap bitmap = null;
        try {
            int heightTopBar = WAApplication.instance.menuMarginTop;
            int nHeightBck   = heightTopBar*2/5;
            // Integer math runs left to right: 300*2/5 = 120, then 120*640 = 76800, then /480 =
            // 160.
            int widthBck   = heightTopBar*2/5*bmp.getWidth()/bmp.getHeight();

            Bitmap bckBmp = Bitmap.createScaledBitmap(bmp, widthBck, nHeightBck, true);
            bitmap  = blurBitmap(bckBmp, heightTopBar, nHeightBck);
            if(!bckBmp.isRecycled()){
                bckBmp.recycle();
            }// end if
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }finally {
            // With no view there is nothing to update, and the computed bitmap is dropped.
            if(imageView==null)
                return;
            final Bitmap bmpMid = bitmap;
            ((Activity)imageView.getContext()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try{
                        if(bmpMid!=null) {
                            // CENTER shows the banner at its own pixel size without scaling it.
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                            imageView.setImageBitmap(bmpMid);
                        }
                        else{
                            ImageLoader.loadPlaceholder(imageView, imageView.getContext(), R.drawable.global_banner);
                        }// end else
                    }catch (Throwable throwable2) {
                        throwable2.printStackTrace();
                        ImageLoader.loadPlaceholder(imageView, imageView.getContext(), R.drawable.global_banner);
                    }
                }
            });
        }
    }



    /**
     * Runs the same pipeline as setBlurredBanner, but the caller picks the scale type applied to
     * the view.
     */
    public static void setBlurredBannerScaled(final ImageView imageView, Bitmap bmp,final ImageView.ScaleType scaleType) {
        Bitmap bitmap = null;
        try {
            int heightTopBar = WAApplication.instance.menuMarginTop;
            int nHeightBck   = heightTopBar*2/5;
            int widthBck   = heightTopBar*2/5*bmp.getWidth()/bmp.getHeight();

            Bitmap bckBmp = Bitmap.createScaledBitmap(bmp, widthBck, nHeightBck, true);
            bitmap  = blurBitmap(bckBmp, heightTopBar, nHeightBck);
            if(!bckBmp.isRecycled()){
                bckBmp.recycle();
            }// end if
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }finally {
            if(imageView==null)
                return;
            final Bitmap bmpMid = bitmap;
            ((Activity)imageView.getContext()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try{
                        if(bmpMid!=null) {
                            imageView.setScaleType(scaleType);
                            imageView.setImageBitmap(bmpMid);
                        }
                        else{
                            ImageLoader.loadPlaceholder(imageView, imageView.getContext(), R.drawable.global_banner);
                        }// end else
                    }catch (Throwable throwable2) {
                        throwable2.printStackTrace();
                        ImageLoader.loadPlaceholder(imageView, imageView.getContext(), R.drawable.global_banner);
                    }
                }
            });
        }
    }
}
