/*
 * Shared state and helpers for track list adapters: a flag that hides each row's "more" button, a
 * listener for that button, and a check that tells whether a track is the one the current device
 * is playing. Subclasses read these while building their rows.
 */
package app.rhapsody.adapters;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;

import java.util.List;

public abstract class BaseTrackAdapter extends BaseRhapsodyAdapter {

    protected boolean moreHidden = false;

    /**
     * Returns true only when a device is selected, its DLNA track source contains this adapter's
     * service name, its album info is Rhapsody album info, and that info's track id equals the
     * given id.
     */
    protected boolean isCurrentTrack(final String id) {

        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return false;
        }

        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        String curSrc = deviceInfoExt.getDlnaTrackSource();

        RhapsodyAlbumInfo albumInfo;

        if (!curSrc.contains(this.getServiceName())
                || !(deviceInfoExt.albumInfo instanceof RhapsodyAlbumInfo)) {
            return false;
        }
        albumInfo = (RhapsodyAlbumInfo) deviceInfoExt.albumInfo;
        // A track id of "0" counts as no current track, so it never matches.
        return !(albumInfo == null
                || albumInfo.TrackId.equals("0"))
                && albumInfo.TrackId.equals(id);
    }

    protected MoreClickListener listener;

    public interface MoreClickListener {
        void onMoreClick(int position, List tracks);
    }

    public void setMoreHidden(boolean moreHidden) {
        this.moreHidden = moreHidden;
    }

    public void setListener(final MoreClickListener listener) {
        this.listener = listener;
    }
}
