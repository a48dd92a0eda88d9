/*
 * Handles the language-change confirmation dialog. The button reported as cancel performs the
 * change: it shows a loading view and asks the device to set the chosen language, and
 * SetLanguageCallback finishes the flow. The other button only closes the dialog.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.text.TextUtils;

import com.galsaza.model.alexa.AlexaLanItem;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.MessageDialogManager;

import alexa.AlexaAccountApi;

import app.resources3.ResourceUtils;

class LanguageChangeListener implements MessageDialog.MessageDialogCallback {

    final FragAmazonLanguageChoose fragment;
    final String language;
    final AlexaLanItem item;

    LanguageChangeListener(FragAmazonLanguageChoose f, String l, AlexaLanItem i) {
        fragment = f;
        language = l;
        item = i;
    }

    @Override
    public void onOptionClick() {
        MessageDialogManager.dismissCurrent();
    }

    @Override
    public void onCancelClick() {
        // An empty language code skips the request, but the dialog still closes.
        if (!TextUtils.isEmpty(language)) {
            fragment.showLoadingView(ResourceUtils.getString("adddevice_Setting____"));
            AlexaAccountApi.setAlexaLanguage(fragment.dataInfo.deviceItem, language, new SetLanguageCallback(this));
        }
        MessageDialogManager.dismissCurrent();
    }

}
