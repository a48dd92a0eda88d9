package com.galsaza.view.pagesmsccontent.remote;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DataFragInfo;
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/**
 * Base of the remote-control pairing pages: the device and container they were opened with, a
 * main-thread handler, and back navigation that stops the remote search.
 */
public class FragRemoteBase extends FragDevCenterBase {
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

    public void onBackKeyDown() {
        stopRemoteSearch();
        if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            FragmentNavigator.popTopFragment(getActivity());
        }
    }
}
