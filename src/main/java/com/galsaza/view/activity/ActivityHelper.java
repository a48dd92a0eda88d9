/*
 * Collects callbacks waiting for activity data and serves them all from one request. The first
 * listener after a reset starts fetchActivities and sets the loading flag; listeners added while
 * it is set join the list without a new request. On success or failure each waiting listener is
 * notified in order, then reset clears the list and the flag so the next addListener starts a
 * fresh request.
 */
package com.galsaza.view.activity;

import com.zentalia.wiimu.common.support.http.callback.ApiObserver;
import com.galsaza.view.activity.model.ActivityItem;
import com.galsaza.view.activity.model.ActivityRange;
import com.galsaza.view.activity.model.ActivityResponse;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.flag.BooleanToggle;

/**
 * Supporting helpful method for querying activity data
 */
public abstract class ActivityHelper {
    /**
     * Set while a request is in flight; cleared only by reset.
     */
    private static BooleanToggle loadingState = new BooleanToggle(false);
    private static List<ResultCallback<List<ActivityItem>>> listeners;

    static {
        listeners = new ArrayList<>();
    }

    /**
     * Sends a request failure to every waiting listener, then resets.
     */
    static void notifyFailure(Throwable throwable) {
        failAll(throwable);
    }

    private static void failAll(Throwable throwable) {
        listeners.forEach(listener -> {
            notifyListenerFailure(throwable, listener);
        });
        reset();
    }

    private static void succeedAll(List<ActivityItem> data) {
        listeners.forEach(listener -> {
            notifyListenerSuccess(data, listener);
        });
        reset();
    }

    private static void notifyListenerFailure(Throwable throwable, ResultCallback<List<ActivityItem>> listener) {
        listener.onFailure(throwable);
    }

    private static void notifyListenerSuccess(List<ActivityItem> data, ResultCallback<List<ActivityItem>> listener) {
        listener.onSuccess(data);
    }

    /**
     * True when the feature flag is off or the locale's activity range has ended.
     */
    private static boolean isUnavailable() {
        return !isFeatureEnabled() || ActivityRange.isExpired();
    }

    public static void addListener(ResultCallback<List<ActivityItem>> listener) {
        // An unavailable activity drops the listener, which is never called.
        if (isUnavailable()) {
            return;
        }

        // Null throws only when the activity is available, because the check above returns first.
        Objects.requireNonNull(listener, "listener can't be null");

        // listen activity data for listener
        listeners.add(listener);

        // Ignore if currently active
        if (loadingState.isActive()) {
            return;
        }

        // Activate now
        loadingState.activate();

        ActivityRequest.fetchActivities().subscribeWith(new ApiObserver<ActivityResponse>() {
            @Override
            public void onSuccess(ActivityResponse response) {
                // The response becomes at most one item before every listener gets the same list.
                succeedAll(ActivityItem.fromResponse(response));
            }

            @Override
            public void onFailure(Throwable throwable) {
                notifyFailure(throwable);
            }
        });
    }

    private static void reset() {
        listeners.clear();
        loadingState.deactivate();
    }

    /**
     * @return 是否显示活动
     */
    private static boolean isFeatureEnabled() {
        return false;
    }
}
