package com.galsaza.view.pagesdevcenter.sync_audio_settings;

import app.statusbar.StatusBarUtils;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import config.ThemeColors;

/** Base of the sync-audio pages: each keeps its inflated view in cview and pads it below the status bar. */
public class FragBaseSyncAudio extends FragTabBackBase {

    @Override
    public void onResume() {
        super.onResume();
        if (cview != null) {
            StatusBarUtils.setStatusBarPadding(cview, true);
        }
        StatusBarUtils.setStatusBarColor(getActivity(), true, ThemeColors.dialogBackgroundColor);
    }
}
