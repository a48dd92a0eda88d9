/*
 * Links DeviceAliasDialog to the settings screen: on a new alias it posts a RenameUpdateTask to
 * the fragment's uiHandler, 2000 ms later, carrying the row to update.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo;

import com.galsaza.view.dlg.DeviceAliasDialog;

class RenameCallback implements DeviceAliasDialog.AliasCallback {
    final FragFabriqDevSettingInfo fragment;
    final SettingInfoItem item;

    RenameCallback(FragFabriqDevSettingInfo fragment, SettingInfoItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onAliasChanged(String newAlias) {
        fragment.uiHandler.postDelayed(new RenameUpdateTask(this, newAlias), 2000);
    }
}
