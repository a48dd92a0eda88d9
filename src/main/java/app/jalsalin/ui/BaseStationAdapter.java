/*
 * Shared base for the BaseAdapter lists in this package. It keeps an edit-mode flag and two
 * listener slots that subclasses read while binding rows and fire from click handlers. It also
 * loads row artwork and tells whether a station id matches what the current device is playing;
 * subclasses call loadAlbumImage and isPlayingStation from getView.
 */
package app.jalsalin.ui;

import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo;

import audio.SourceTypeUtils;

import java.util.List;

public abstract class BaseStationAdapter extends BaseAdapter {
    /**
     * Subclasses read this during getView, so a change shows only after the rows are bound again,
     * for example after notifyDataSetChanged.
     */
    protected boolean editMode = false;
    public OnItemActionListener itemActionListener;
    public OnItemClickListener itemClickListener;

    public interface OnItemActionListener {
        void onItemAction(int i, List list);
    }

    public interface OnItemClickListener {
        void onItemClick4(int i, List list);
    }

    protected void loadAlbumImage(Fragment fragment, ImageView image, String url) {
        // Loading is skipped once the fragment has no activity, so a late bind after detaching
        // does not hand a null context to the loader. The same default album drawable serves as
        // both placeholder and error image.
        if (fragment.getActivity() != null) {
            GlideMgtUtil.loadStringRes(fragment.getActivity(), image, url, ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL).setPlaceHolderResId(Integer.valueOf(R.drawable.global_album_default)).setErrorResId(Integer.valueOf(R.drawable.global_album_default)).build(), null);
        }
    }

    // True when the current device plays the jalsaLin station with this id
    protected boolean isPlayingStation(String trackId) {
        // The state comes from the application-wide current device, so the answer follows
        // playback, but rows change colour only when they are rebound.
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return false;
        }
        DeviceInfoExt info = device.devInfoExt;
        // Album info is compared only while the device reports an jalsaLin source, so a
        // matching id from another source never counts as playing.
        if (!SourceTypeUtils.isJalsaLinSource(info.getDlnaTrackSource())) {
            return false;
        }
        JalsaLinAlbumInfo stationInfo = null;
        if (info.albumInfo instanceof JalsaLinAlbumInfo) {
            stationInfo = (JalsaLinAlbumInfo) info.albumInfo;
        }
        return stationInfo != null && stationInfo.StationID.equals(trackId);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setItemActionListener(OnItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
