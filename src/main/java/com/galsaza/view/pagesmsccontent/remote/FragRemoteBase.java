package com.galsaza.view.pagesmsccontent.remote;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.galsaza.model.DataFragInfo;
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/**
 * Base of the remote-control pairing pages: the device and container they were opened with, a
 * main-thread handler, and back navigation that stops the remote search.
 */
public class FragRemoteBase extends FragDevCenterBase {
    private static final int REQUEST_PERMISSIONS = 0x52;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private DataFragInfo dataFragInfo;

    public DataFragInfo getDataFragInfo() {
        return dataFragInfo;
    }

    public void setDataInfo(DataFragInfo dataInfo) {
        this.dataFragInfo = dataInfo;
    }

    /** True while this page is the one the user sees. */
    protected boolean isActivePage() {
        return isResumed();
    }

    protected void stopRemoteSearch() {
        RemoteDevicePairing.INSTANCE.stopScan();
    }

    /** Stops the search; pages that search again override it. */
    public void releaseRemote() {
        stopRemoteSearch();
    }

    /**
     * Once per LinkDeviceAddActivity.firstRunEnabled, asks for the Bluetooth and location permissions the remote
     * search needs when one is missing.
     */
    protected void prepareLinkFlow() {
        if (!LinkDeviceAddActivity.firstRunEnabled || getActivity() == null) {
            return;
        }
        LinkDeviceAddActivity.firstRunEnabled = false;
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, REQUEST_PERMISSIONS);
                return;
            }
        }
    }

    public void onBackKeyDown() {
        stopRemoteSearch();
        if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            FragmentNavigator.popTopFragment(getActivity());
        }
    }
}
