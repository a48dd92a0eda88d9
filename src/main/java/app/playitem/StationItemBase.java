package app.playitem;

import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo;

import audio.SourceTypeUtils;

/**
 * Base for items that can report whether they are the station the current device is playing.
 */
public abstract class StationItemBase {

    public abstract String getImageUrl();

    protected abstract String getLookupId();

    /**
     * True only when the lookup id is non-empty, a current device exists, its track source is
     * jalsaLin, and its album info is an JalsaLinAlbumInfo whose StationID equals that id.
     */
    public boolean isCurrentStation()
    {
        String stationId = getLookupId();
        if(TextUtils.isEmpty(stationId))
        {
            return false;
        }

        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if(null == deviceItem) {
            return false;
        }

        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
        if ( SourceTypeUtils.isJalsaLinSource(devInfoExt.getDlnaTrackSource()))
        {
            AlbumInfo albumInfo = devInfoExt.albumInfo;
            JalsaLinAlbumInfo jalsaLinAlbumInfo = albumInfo instanceof JalsaLinAlbumInfo ? (JalsaLinAlbumInfo) albumInfo : null;
            if((jalsaLinAlbumInfo != null) && jalsaLinAlbumInfo.StationID.equals(stationId)){
                return true;
            }

        }
        return false;
    }
}
