/*
 * Shared base for the list adapters in this package. It holds one process-wide mode flag, maps
 * that flag to a service label, and wraps the image loader with a shared placeholder and caching
 * setup. Its getItem and getItemId return null and 0, and subclasses get these values when they
 * delegate to super.
 */
package app.rhapsody.adapters;

import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;

public abstract class BaseRhapsodyAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance and every caller sees the same mode; it starts as true.
     */
    private static boolean rhapsodyMode = true;

    public static boolean isRhapsodyMode() {
        return rhapsodyMode;
    }

    public static void setRhapsodyMode(boolean rhapsodyMode) {
        BaseRhapsodyAdapter.rhapsodyMode = rhapsodyMode;
    }

    protected String getServiceName() {
        return isRhapsodyMode() ? "Rhapsody" : "AldiLife";
    }

    protected void loadImage(Fragment fragment, String url, ImageView imageView) {
        // The request is made only while the fragment is attached, because the activity is the
        // context handed to the loader; a detached fragment leaves the view unchanged.
        if (fragment.getActivity() != null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Starts from the loader's default config, caches on disk in all cases, and shows the
            // same drawable while loading and on failure.
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setPlaceHolderResId(R.drawable.defaultrahpsodyartwork)
                    .setErrorResId(R.drawable.defaultrahpsodyartwork)
                    .build();
            GlideMgtUtil.loadStringRes(fragment.getActivity(), imageView, url, config, null);
        }
    }

    protected void loadCroppedImage(Fragment fragment, String url, ImageView imageView) {
        // Unlike loadImage, this checks only that the fragment is non-null and loads with its
        // context, using crop type 1 and a different placeholder.
        if (fragment != null) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setPlaceHolderResId(R.drawable.defaultrahpsodyartwork_002)
                    .setErrorResId(R.drawable.defaultrahpsodyartwork_002)
                    .setCropType(1).build();
            GlideMgtUtil.loadStringRes(fragment.getContext(), imageView, url, config, null);
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

}
