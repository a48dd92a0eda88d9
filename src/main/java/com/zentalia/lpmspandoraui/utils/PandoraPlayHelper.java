/*
 * Singleton for Pandora playback. loadAndPlay shows the fragment's loading view and asks the
 * service to load the item's playlist with a PandoraPlayCallback that hides it again. The station
 * order is kept as an int in the service preferences.
 */
package com.zentalia.lpmspandoraui.utils;

import androidx.fragment.app.Fragment;

import com.zentalia.baseui.LoadingBaseFragment;
import com.zentalia.lpmdpkit.utils.SortPrefs;
import com.zentalia.lpmspandora.bean.LPPandoraPlayItem;

import pandora.service.PandoraService;

public final class PandoraPlayHelper {
    public static final PandoraPlayHelper instance = new PandoraPlayHelper();

    private PandoraPlayHelper() {
    }

    public final int getStationOrder() {
        int value = SortPrefs.getInt(PandoraService.INSTANCE.getPreferences(), "pandora_my_stations_order");
        // Negative stored values read as 0; for example, -1 becomes 0.
        if (value < 0) {
            return 0;
        }
        return value;
    }

    public final void loadAndPlay(LPPandoraPlayItem item, Fragment fragment) {
        if (fragment instanceof LoadingBaseFragment) {
            ((LoadingBaseFragment) fragment).showLoadingView();
        }
        PandoraService.INSTANCE.loadPlaylist(item, new PandoraPlayCallback(fragment, item));
    }

    public final void setStationOrder(int order) {
        SortPrefs.putInt(PandoraService.INSTANCE.getPreferences(), "pandora_my_stations_order", order);
    }
}
