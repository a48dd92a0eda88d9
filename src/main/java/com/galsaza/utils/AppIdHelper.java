package com.galsaza.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galsaza.utils.cloudRequest.model.AppidInfo;

/**
 * The app's identity towards the cloud services: the version it reports, and the app id with the
 * radio service key and secret from project_config.json.
 */
public class AppIdHelper {

    /** The version name the app reports (statistics records carry it); "" if it cannot be read. */
    public static String getAppId(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The configured app id, key and secret; null when project_config.json names no app id. */
    public static AppidInfo getAppInfo() {
        ProjectConfigReader reader = new ProjectConfigReader();
        String appId = reader.getString("appid");
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        return new AppidInfo(appId, reader.getString("zentalia_appKey"), reader.getString("zentalia_appSecret"));
    }
}
