// Stand-in for the lzy image picker library, which no registry serves: how the picker's host app draws an image.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, Uri uri, ImageView imageView, int width, int height);
}
