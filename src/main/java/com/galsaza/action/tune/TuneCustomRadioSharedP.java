/*
 * Holds one shared instance that turns the custom station list to and from a single JSON string,
 * stored through Gson under one key of a private preferences file.
 */
package com.galsaza.action.tune;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.tunein.TuneCustomRadioItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** The user's custom radio stations (name + stream link), kept as JSON in the app's preferences. */
public class TuneCustomRadioSharedP {
    private static final String KEY = "custom_radio_items";
    private static final TuneCustomRadioSharedP instance = new TuneCustomRadioSharedP();
    private final Gson gson = new Gson();

    public static TuneCustomRadioSharedP getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        // Every call looks the file up again through the application object; MODE_PRIVATE limits
        // it to this app.
        return WAApplication.instance.getSharedPreferences("tune_custom_radio", Context.MODE_PRIVATE);
    }

    /** The saved stations, oldest first; an empty list when there are none. */
    public List<TuneCustomRadioItem> load() {
        String json = preferences().getString(KEY, null);
        List<TuneCustomRadioItem> items = null;
        if (json != null) {
            try {
                // The TypeToken carries the generic List element type past erasure; a malformed
                // stored string throws a RuntimeException here, which is logged and turns into an
                // empty list.
                items = gson.fromJson(json, new TypeToken<List<TuneCustomRadioItem>>() {}.getType());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return items != null ? items : new ArrayList<>();
    }

    public void save(List<TuneCustomRadioItem> items) {
        // A null list is saved as an empty JSON array; apply writes in the background.
        preferences().edit().putString(KEY, gson.toJson(items != null ? items : new ArrayList<>())).apply();
    }
}
