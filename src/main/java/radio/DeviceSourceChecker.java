package radio;

import com.galsaza.model.DeviceItem;
import com.zentalia.linkplayradio.bean.ZentaliaRadioPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

/**
 * Whether a speaker is on the vendor's internet radio (Zentalia Radio) now, and the station a
 * music list of that radio holds.
 */
public final class DeviceSourceChecker {

    public static final DeviceSourceChecker instance = new DeviceSourceChecker();

    private DeviceSourceChecker() {
    }

    /** The speaker plays Zentalia Radio. */
    public boolean isSourceActive(DeviceItem device) {
        return device != null && device.devInfoExt != null && device.devInfoExt.isZentaliaRadioPlay();
    }

    public boolean checkSource(DeviceItem device) {
        return isSourceActive(device);
    }

    /** The list's first item when it is a radio station, else null. */
    public ZentaliaRadioPlayItem getRadioPlayItem(LPPlayMusicList musicList) {
        if (musicList == null || musicList.getList() == null || musicList.getList().isEmpty()) {
            return null;
        }
        LPPlayItem item = musicList.getList().get(0);
        return item instanceof ZentaliaRadioPlayItem ? (ZentaliaRadioPlayItem) item : null;
    }
}
