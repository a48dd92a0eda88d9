package com.galsaza.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsaza.app.WAApplication;

import java.io.InputStream;

public abstract class BitmapUtils {

    /**
     * RGB_565 uses 2 bytes per pixel and drops alpha, so transparent areas are lost. Any exception
     * returns null rather than throwing.
     */
    public static Bitmap decodeRawBitmap(Resources res, int id) {
        Bitmap drawableBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 设置图片为16位，这时的内存可以节省一半
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            InputStream ins = res.openRawResource(id);
            try {
                drawableBitmap = BitmapFactory.decodeStream(ins, null, options);
            } finally {
                ins.close();
            }
        } catch (Exception e) {
        }
        return drawableBitmap;
    }

    /**
     * imageView's layout params must be RelativeLayout.LayoutParams, or the cast throws. bitmap
     * must be non-null with non-zero height.
     */
    public static void fitImageToScreen(ImageView imageView, Bitmap bitmap, float usableScreenHeightRatio) {
        // Получает высоту и ширину экрана
        int screenHeight = WAApplication.instance.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = WAApplication.instance.getResources().getDisplayMetrics().widthPixels;

        // Получает размеры изображения
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        // Производит расчет коэффициента пропорции изображения
        float aspectRatio = (float) imageWidth / imageHeight;

        // По умолчанию изображение полностью занимает ширину устройства
        int fitWidth = screenWidth;
        // В зависимости от высоты экрана устройства производит расчет высоты изображения
        // используя коэффициента пропорции
        int fitHeight = (int) (screenHeight * usableScreenHeightRatio);
        // Производит пересчет размеров изображения, в случае если рассчитанная ширина больше
        // ширины экрана
        if ((int) (fitHeight * aspectRatio) > screenWidth) {
            // re-compute fitWidth and fitHeight
            fitHeight = (int) (screenWidth / aspectRatio);
            fitWidth = screenWidth;
        } else {
            fitWidth = (int) (fitHeight * aspectRatio);
        }

        RelativeLayout.LayoutParams paramsPhoto = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Устанавливает масштабированный размер для ImageView
        paramsPhoto.width = fitWidth;
        paramsPhoto.height = fitHeight;
        imageView.setLayoutParams(paramsPhoto);
        // Устанавливает параметры масштабирования ImageView
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
