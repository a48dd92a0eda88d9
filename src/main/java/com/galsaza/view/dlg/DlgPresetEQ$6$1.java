package com.galsaza.view.dlg;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Subclassing TypeToken keeps List<String> at runtime so Gson can deserialize a string list.
 */
class DlgPresetEQ$6$1 extends TypeToken<List<String>> {
    final DlgPresetEQ$6 this$1;

    DlgPresetEQ$6$1(DlgPresetEQ$6 outer) {
        this.this$1 = outer;
    }
}
