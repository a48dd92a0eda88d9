package lp.callback;

import com.zentalia.lpmdpkit.bean.LPBaseDevice;

public interface DeviceCallback {
    void onDeviceChanged(String ssid, LPBaseDevice deviceInfo);
    /**
     * Errors arrive here as a String, not as an Exception as in the other callbacks.
     */
    void onError(String error);
}
