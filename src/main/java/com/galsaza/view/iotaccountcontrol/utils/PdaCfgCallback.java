/*
 * Turns the device's reply to setPdaClientCfg into the final RegisterCallback outcome. A failure
 * is reported at once on the UI thread. A success is reported at once unless
 * AppConfig.waitForPdaLogin is set; in that case it waits for a PDA login-status event on RxBus or
 * a 45 second timer, and whichever fires first clears the shared IotDeviceRegistrar.disposables,
 * cancelling the other.
 */
package com.galsaza.view.iotaccountcontrol.utils;

import android.app.Activity;

import com.galsaza.utils.rxjava.RxBusEventType;
import com.galsaza.view.iotaccountcontrol.IOTRegistDeviceParam;

import config.AppConfig;
import logging.Logger2;
import p9.ThreadUtils2;
import callback.ResultCallback;
import rxbus.RxBus;
import rxbus.RxBusEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

class PdaCfgCallback implements ResultCallback<Map> {
    private static final String LOG_TAG = "IOT_SERVICE";

    final IOTRegistDeviceParam param;
    final IotDeviceRegistrar.RegisterCallback callback;

    PdaCfgCallback(IOTRegistDeviceParam param, IotDeviceRegistrar.RegisterCallback callback) {
        this.param = param;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Map map) {
        Logger2.logDebug(LOG_TAG, "makeDlnaSetPDAClientCfg success");
        // Without the wait option, the device accepting the config counts as success.
        if (!AppConfig.waitForPdaLogin) {
            ((Activity) param.cxt).runOnUiThread(() -> {
                notifySuccess(callback);
            });
            return;
        }

        // wait for the PDA login status event, or give up after 45 seconds
        IotDeviceRegistrar.disposables.add(RxBus.Companion.getInstance().observe()
                .filter((event) -> isLoginStatusEvent(event))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe((event) -> handleLoginStatus(callback, event)));

        // The timer races the event subscription. Whichever handler runs first clears the shared
        // set and so disposes the other. For example, a login event after 10 seconds cancels the
        // timer, so only one outcome is reported for each wait.
        IotDeviceRegistrar.disposables.add(Flowable.timer(45, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((aLong) -> handleLoginTimeout(callback, aLong)));
    }

    @Override
    public void onFailure(Throwable t) {
        Logger2.logWarn(LOG_TAG, "makeDlnaSetPDAClientCfg failed:" + t.getMessage());
        if (param.bShowDlg) {
            Logger2.logInfo(LOG_TAG, "getPDADevice showDlg.");
            ThreadUtils2.showToast((Activity) param.cxt, true, 1 * 1000,
                    "Registered device failed");
        }
        ((Activity) param.cxt).runOnUiThread(() -> {
            notifyFailure(callback);
        });
    }

    /**
     * Exceptions thrown by the caller's onSuccess are caught and printed so they do not escape the
     * posted UI-thread runnable.
     */
    private static void notifySuccess(IotDeviceRegistrar.RegisterCallback callback) {
        if (null != callback) {
            try {
                callback.onSuccess();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
    private static void notifyFailure(IotDeviceRegistrar.RegisterCallback callback) {
        if (null != callback) {
            callback.onFailure();
        }
    }

    /**
     * Runs when 45 seconds pass with no login event. The registration fails, and clearing the set
     * stops a late event from reporting a second outcome.
     */
    private static void handleLoginTimeout(IotDeviceRegistrar.RegisterCallback callback, Long aLong) {
        Logger2.logWarn(LOG_TAG, "pda login status timeout");
        if (null != callback) {
            callback.onFailure();
        }
        IotDeviceRegistrar.disposables.clear();
    }

    private static void handleLoginStatus(IotDeviceRegistrar.RegisterCallback callback, RxBusEvent event) {
        // A null status is reported as a failure before the set is cleared.
        Boolean isOnline = (Boolean) event.getEventObject();
        Logger2.logDebug(LOG_TAG, "pda login status: " + isOnline);
        if (null != callback) {
            if (Boolean.TRUE.equals(isOnline)) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
        IotDeviceRegistrar.disposables.clear();
    }

    /**
     * Other RxBus events are ignored by the wait.
     */
    private static boolean isLoginStatusEvent(RxBusEvent event) {
        return event.getEventType() == RxBusEventType.EVENT_PDA_LOGIN_STATUS;
    }
}
