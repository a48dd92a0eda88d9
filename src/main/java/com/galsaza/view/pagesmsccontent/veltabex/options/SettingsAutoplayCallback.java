/*
 * Handles the reply to an autoplay change: both outcomes dismiss the loading view, and a failure
 * checks the switch back to !b. Setting it this way does not send a new request, because the
 * switch is not pressed.
 */
package com.galsaza.view.pagesmsccontent.veltabex.options;

import lp.callback.StringResultCallback;

class SettingsAutoplayCallback implements StringResultCallback {

    final FragVeltabexSettings settings;
    final boolean b;

    SettingsAutoplayCallback(FragVeltabexSettings settings, boolean b) {
        this.settings = settings;
        this.b = b;
    }

    @Override
    public void onError(Exception e) {
        settings.dismissLoadingView();
        // Revert the switch when the change could not be applied
        settings.autoplaySwitch.setChecked(!b);
    }

    @Override
    public void onSuccess(String s) {
        settings.dismissLoadingView();
    }
}
