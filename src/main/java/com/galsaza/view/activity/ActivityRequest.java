/*
 * Builds the activity query: a path under a fixed base URL plus a parameter map that starts with
 * the device's country. fetchActivities makes one for the event query path and turns it into an
 * Observable that sends the parameters as a JSON body through RxRequest.get and parses the reply
 * as ActivityResponse.
 */
package com.galsaza.view.activity;

import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.view.activity.model.ActivityResponse;

import request.RxRequest;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import utils.AppUtils2;

public class ActivityRequest {
    private String path;
    private Map<String, String> params;

    private ActivityRequest(String path) {
        this.path = path;
        int params = 2;

        this.params = new HashMap<>(params);

        // Country comes from the first locale in the app's resource configuration.
        setCountry(AppUtils2.getApp().getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    public static Observable<ActivityResponse> fetchActivities() {
        return new ActivityRequest("/goods/event/query").toObservable();
    }

    public String toQueryString() {
        return JsonUtils.toJson(this.params);
    }

    /**
     * A later value for the same key replaces the earlier one.
     */
    public ActivityRequest addParam(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    public ActivityRequest setCountry(String country) {
        addParam("country", country);
        return this;
    }

    public Observable<ActivityResponse> toObservable() {
        return RxRequest.get(getUrl()).withBody(toQueryString()).parseAs(ActivityResponse.class);
    }

    public String getUrl() {
        return "https://cloud-api.example/prod" + path;
    }
}
