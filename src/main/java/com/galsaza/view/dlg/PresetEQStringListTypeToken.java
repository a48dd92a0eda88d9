package com.galsaza.view.dlg;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type token for List<String> that also holds a reference to a PresetEQResponseCallback.
 */
class PresetEQStringListTypeToken extends TypeToken<List<String>> {
    final PresetEQResponseCallback callback;

    PresetEQStringListTypeToken(PresetEQResponseCallback callback) {
        this.callback = callback;
    }
}
