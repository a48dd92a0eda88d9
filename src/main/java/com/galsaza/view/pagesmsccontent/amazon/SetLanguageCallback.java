/*
 * Finishes a language change, reaching the fragment through LanguageChangeListener. On failure it
 * shows a failure tip and closes the loading view. On success in the new layout it goes on to save
 * the item's country, which then owns the loading view and navigation. Otherwise it closes the
 * loading view, shows success and moves to the next page.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import com.galsaza.app.WAApplication;

import app.net.retry.ResponseCallback;

import app.resources3.ResourceUtils;

import config.AppConfig;

class SetLanguageCallback extends ResponseCallback {

    final LanguageChangeListener listener;

    SetLanguageCallback(LanguageChangeListener l) {
        listener = l;
    }

    @Override
    public void onFailure(Exception e) {
        WAApplication.instance.showDialogTip(listener.fragment.getActivity(), true, ResourceUtils.getString("adddevice_Set_fail"));
        listener.fragment.dismissLoadingView();
    }

    @Override
    public void onSuccess(Object result) {
        if (AppConfig.alexaNewLanguageUi) {
            listener.fragment.setAlexaCountry(listener.item.country);
        } else {
            listener.fragment.dismissLoadingView();
            WAApplication.instance.showDialogTip(listener.fragment.getActivity(), true, ResourceUtils.getString("adddevice_Successfully_Set"));
            listener.fragment.goToNextPage(listener.fragment.dataInfo.deviceItem);
        }
    }

}
