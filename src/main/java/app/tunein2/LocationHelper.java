/*
 * Keeps the device's latitude and longitude as strings, cached in fields and saved in the TuneIn
 * SDK preferences so they outlive the process. initialize stores the context, loads the saved pair
 * and posts a request to the main thread. That request picks a provider, applies the last known
 * location and registers a listener that saves the first new fix and then unregisters itself. The
 * getters return an empty string when nothing is stored or when the user's location switch is off.
 * initialize must be called before anything that triggers a request, because the posted runnable
 * reads the context.
 */
package app.tunein2;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager;
import com.zentalia.lpmdpkit.utils.SortPrefs;

import java.util.List;

/**
 * 定位类
 */

public class LocationHelper {

    // 避免多线程安全问题需要使用volatile关键字
    private volatile static LocationHelper instance = null;
    /**
     * Set only by initialize; every posted request dereferences it.
     */
    private Context context;
    /**
     * Main looper, so provider queries and listener registration run on a thread that has a looper
     * to deliver updates to.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private String provider;
    private String latitude;
    private String longitude;


    //定位回调
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            float accuracy = location.getAccuracy();//精确度
            updateLocation(location);
            locationManager.removeUpdates(this);
        }

        /**
         * 状态改变时触发
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private LocationHelper() {

    }

    //获得单例的实例对象
    public static LocationHelper getInstance() {
        // Double-checked locking; the volatile field makes the second check see a fully built
        // instance.
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    public void initialize(Context context) {
        this.context = context;
        // Either value may be empty if nothing was saved yet; the getters treat empty as absent.
        latitude = loadLatitude();
        longitude = loadLongitude();
        requestLocation();
    }

    public boolean isLocationEnabled() {
        SharedPreferences sharedPreferences = LPMSTuneInManager.getInstance().getPreferences();
        // With no preferences available the switch counts as on.
        if (sharedPreferences == null) {
            return true;
        } else {
            return sharedPreferences.getBoolean("lp_tunein_location_switch", true);
        }
    }

    public void setLocationEnabled(boolean enabled) {
        // The getters read this switch on every call, so turning it off hides coordinates at once
        // while the stored values stay.
        SortPrefs.putBoolean(LPMSTuneInManager.getInstance().getPreferences(), "lp_tunein_location_switch", enabled);
    }

    public String getLatitude() {
        // An empty value schedules a fresh request and returns "" now; the result only shows up on
        // a later call.
        if (TextUtils.isEmpty(latitude)) {
            requestLocation();
            return "";
        }
        // The switch is checked after the empty check, so a request is still scheduled when the
        // switch is off and nothing is stored.
        if (!isLocationEnabled()) {
            return "";
        }
        return latitude;
    }

    public String getLongitude() {
        // Unlike getLatitude, an empty longitude does not schedule a request.
        if (TextUtils.isEmpty(longitude)) {
            return "";
        }

        if (!isLocationEnabled()) {
            return "";
        }

        return longitude;
    }

    private String loadLatitude() {
        return SortPrefs.getString(LPMSTuneInManager.getInstance().getPreferences(), "lp_tunein_local_latitude");
    }

    private void saveLatitude(String latitude) {
        // An empty value is ignored, keeping the previous coordinate in memory and in preferences.
        if (TextUtils.isEmpty(latitude)) {
            return;
        }

        this.latitude = latitude;
        SortPrefs.putString(LPMSTuneInManager.getInstance().getPreferences(), "lp_tunein_local_latitude", latitude);
    }

    private String loadLongitude() {
        return SortPrefs.getString(LPMSTuneInManager.getInstance().getPreferences(), "lp_tunein_local_longitude");
    }

    private void saveLongitude(String longitude) {
        if (TextUtils.isEmpty(longitude)) {
            return;
        }

        this.longitude = longitude;
        SortPrefs.putString(LPMSTuneInManager.getInstance().getPreferences(), "lp_tunein_local_longitude", longitude);
    }

    private void requestLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                //获取LocationManager对象，用于获取定位信息
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                //用于存储可用的定位提供方
                List<String> providers = locationManager.getProviders(true);
                // getProviders(true) lists only enabled providers; the network provider wins when
                // both it and GPS are on.
                if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    // 如果是网络定位
                    Log.d("LocationUtils", "如果是网络定位");
                    provider = LocationManager.NETWORK_PROVIDER;
                } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    // 如果是GPS定位
                    Log.d("LocationUtils", "如果是GPS定位");
                    provider = LocationManager.GPS_PROVIDER;
                } else {
                    Log.d("LocationUtils", "没有可用的位置提供器");
                    return;
                }

                //获取权限（如果没开启定位权限，返回）
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                //获取Location
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    //不为空,显示地理位置经纬度
                    updateLocation(location);
                }
                //监视地理位置变化
                locationManager.requestLocationUpdates(provider, 0L, 0.0F, locationListener);
            }
        });
    }

    private void updateLocation(Location location) {
        if (location != null) {
            //不为空,显示地理位置经纬度
            saveLatitude(String.valueOf(location.getLatitude()));
            saveLongitude(String.valueOf(location.getLongitude()));
            Log.d("LocationUtils", "纬度：" + location.getLatitude() + "经度：" + location.getLongitude());
        }
    }
}
