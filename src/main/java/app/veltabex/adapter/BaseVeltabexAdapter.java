package app.veltabex.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.adapter.BaseImageAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.purchases.VeltabexPurchasesTrackItem;
import com.galsaza.model.veltabex.search.SearchTracksItem;

/**
 * Shared base for the Veltabex list adapters. It holds cover loading and the check for which track is
 * playing.
 */
public abstract class BaseVeltabexAdapter extends BaseImageAdapter {
    protected void loadCover(Fragment fragment, ImageView icon, String url) {
        // No image load starts once the fragment is detached from its activity.
        if (fragment.getActivity() == null)
            return;

        // Placeholder and error image are both the default Veltabex icon, and every disk cache
        // variant is kept.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                .setPlaceHolderResId(VeltabexBaseItem.defaultIconID)
                .setErrorResId(VeltabexBaseItem.defaultIconID)
                .build();
        GlideMgtUtil.loadStringRes(fragment.getActivity(),
                icon,
                url,
                config,
                null);
    }

    // Compares the item's id with the song id the current device is playing
    protected boolean isCurrentSong(VeltabexBaseItem item) {
        DeviceItem curItem = WAApplication.instance.currentDevice;
        // Stays empty when the device, its extended info or its album info is missing.
        String realSongId = "";
        if(curItem != null && curItem.devInfoExt != null && curItem.devInfoExt.albumInfo != null) {
            realSongId = curItem.devInfoExt.albumInfo.getRealSongId();
        }

        if(item instanceof SearchTracksItem) {
            SearchTracksItem entity = (SearchTracksItem) item;
            return TextUtils.equals(realSongId, entity.id);
        }

        if(item instanceof VeltabexPurchasesTrackItem) {
            VeltabexPurchasesTrackItem entity = (VeltabexPurchasesTrackItem) item;
            return TextUtils.equals(realSongId, entity.id);
        }
        // Item types other than the two track types never count as the current song.
        return false;
    }
}
