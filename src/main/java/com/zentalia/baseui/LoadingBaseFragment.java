/*
 * Fragment base that shows a LoadingView over its own view and subscribes to two notification
 * sources. It registers with LPDeviceObserverManager and NotificationCenter in onActivityCreated
 * and unregisters in onDestroy, leaving empty updateMediaInfo and refreshUI hooks for subclasses.
 * Loading calls go through ThreadUtils2.runOnUiThread and are dropped while getView() is null.
 */
package com.zentalia.baseui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable;
import com.zentalia.lpmdpkit.observer.LPDeviceObserverManager;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.observer.LPMSNotification;
import com.zentalia.observer.LPMSObserver;
import com.zentalia.observer.NotificationCenter;
import com.zentalia.view.loadingview.LoadingView;

import p9.ThreadUtils2;

public class LoadingBaseFragment extends Fragment implements LPDeviceMediaInfoObservable, LPMSObserver {
    /**
     * Built lazily against the first non-null getView() and reused afterwards, including by
     * dismiss.
     */
    private LoadingView mClient;

    public void dismissLoadingView() {
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    if (mClient == null)
                        mClient = LoadingView.newBuilder(getView()).build();
                    mClient.dismiss();
                }
            }
        });
    }

    public void showLoadingView() {
        showLoadingView(0L);
    }

    public void showLoadingView(long timeout) {
        showLoadingView(timeout, "");
    }

    public void showLoadingView(final String loadingText) {
        showLoadingView(0, loadingText);
    }

    public void showLoadingView(final long timeout, final String loadingText) {
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    if (mClient == null)
                        mClient = LoadingView.newBuilder(getView()).build();
                    mClient.changeLabel(loadingText);
                    mClient.show(timeout);
                }
            }
        });
    }

    @Override
    public void updateMediaInfo(LPNotification notification) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration waits until the activity exists, so this fragment is not subscribed to
        // either source before that point.
        LPDeviceObserverManager.getInstance().register(this);
        NotificationCenter.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering follows super.onDestroy(), so the fragment stays subscribed until the end
        // of its destroy step.
        super.onDestroy();
        LPDeviceObserverManager.getInstance().unregister(this);
        NotificationCenter.getInstance().unregister(this);
    }

    @Override
    public void refreshUI(LPMSNotification notification) {

    }
}
