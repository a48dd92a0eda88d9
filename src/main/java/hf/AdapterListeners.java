package hf;

import android.content.res.Resources;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerEntry;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;

import java.util.List;
import java.util.Map;

import account.LayoutDimens;

/**
 * Base of the Deezer list adapters: the page they belong to, the row listeners (a tap, a long
 * tap, the more button), each told the row index and the adapter's data, and the cover loading.
 */
public abstract class AdapterListeners extends BaseAdapter {

    protected final Fragment fragment;
    protected ItemClickListener onItemClickListener;
    protected OnItemLongClickListener onItemLongClickListener;
    protected OnItemLongClickListener onMoreClickListener;
    // Cover height of a cell of the two-column grids.
    protected final int itemHeight = (Resources.getSystem().getDisplayMetrics().widthPixels
            - 2 * LayoutDimens.sidePadding - LayoutDimens.horizontalSpacing) / 2;

    public AdapterListeners(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnMoreClickListener(OnItemLongClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

    /** Adapters that keep their rows' data return the row's item; the base keeps none. */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected String getImageUrl(List<Map<String, String>> images) {
        return DeezerEntry.getImageUrl(images);
    }

    /** Loads a cover into the view while the page is shown; nothing without its activity. */
    protected void loadImage(Fragment fragment, String url, ImageView imageView) {
        if (fragment != null && fragment.getActivity() != null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setPlaceHolderResId(R.drawable.defaultrahpsodyartwork_deezer)
                    .setErrorResId(R.drawable.defaultrahpsodyartwork_deezer)
                    .build();
            GlideMgtUtil.loadStringRes(fragment.getActivity(), imageView, url, config, null);
        }
    }

    /** The entry is the track the current speaker plays: same title and, when known, same artist. */
    protected boolean isPlaying(DeezerEntry entry) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (entry == null || device == null || device.devInfoExt == null) return false;
        AlbumInfo playing = device.devInfoExt.albumInfo;
        if (playing == null || !entry.title.equals(playing.title)) return false;
        return entry.artist == null || entry.artist.title.equals(playing.artist);
    }

    public interface ItemClickListener {
        void onItemClick(int position, List items);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, List items);
    }
}
