package com.galsaza.utils;

import com.galsaza.model.DeviceInfoExt;

/** Spotify track details as the device list shows them. */
public abstract class SpotifyUtils {

    /** The album of the track the device plays; "" when unknown. */
    public static String getAlbumName(DeviceInfoExt devInfoExt) {
        if (devInfoExt == null || devInfoExt.albumInfo == null || devInfoExt.albumInfo.album == null) {
            return "";
        }
        return devInfoExt.albumInfo.album;
    }
}
