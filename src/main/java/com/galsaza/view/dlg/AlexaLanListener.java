/*
 * Callback interface that hands a chosen AlexaLanItem back to whoever listens.
 */
package com.galsaza.view.dlg;

import com.galsaza.model.alexa.AlexaLanItem;

public interface AlexaLanListener {
    /**
     * 选择语言条目的回调
     */
    void onLanItemSelected(AlexaLanItem item);
}
