/*
 * Stateless singleton lookups over a list of RUDY_IndicatorFragmentActivity.TabInfo, matched by
 * tab id. It also decides whether a tab is hidden for an outdoor device, based on the app config
 * and the current device.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import config.AppConfig;

public final class TabInfoHelper {
    public static final TabInfoHelper INSTANCE = new TabInfoHelper();


    private TabInfoHelper() {
    }

    /**
     * Gives 0 both for a null list and for an id that is not found, the same result as a match at
     * index 0. Null entries are skipped.
     */
    public final int indexOfTabId(List tabs, int tabId) {
        if (tabs == null) {
            return 0;
        } else {
            int size = tabs.size();

            for (int i = 0; i < size; ++i) {
                RUDY_IndicatorFragmentActivity.TabInfo info = (RUDY_IndicatorFragmentActivity.TabInfo) CollectionsKt.getOrNull(tabs, i);
                if (info != null && tabId == info.getID()) {
                    return i;
                }
            }

            return 0;
        }
    }

    /**
     * Gives -1 for a null list, an index out of range, or a null entry.
     */
    public final int getTabIdAt(List tabs, int index) {
        if (tabs != null) {
            RUDY_IndicatorFragmentActivity.TabInfo info = (RUDY_IndicatorFragmentActivity.TabInfo) CollectionsKt.getOrNull(tabs, index);
            if (info != null) {
                return info.getID();
            }
        }

        return -1;
    }

    /**
     * Hides a tab only when the outdoor feature is enabled, the network check is done, and a
     * current device exists that is an outdoor device. Even then, ids 83 and 86 stay visible.
     */
    public final boolean isTabHiddenForOutdoor(int tabId) {
        if (AppConfig.outdoorFeatureEnabled && WAApplication.isNetworkChecked) {
            DeviceItem device = WAApplication.instance.currentDevice;
            if (device != null) {
                boolean isOutdoorDevice = device.isOutdoorDevice;
                boolean hidden = true;
                if (isOutdoorDevice && tabId != 83 && tabId != 86) {
                    return hidden;
                }

                hidden = false;
                return hidden;
            }
        }

        return false;
    }

    /**
     * Unlike indexOfTabId, this compares each element without a null check.
     */
    public final boolean containsTabId(List tabs, int tabId) {
        if (tabs != null) {
            Iterator iterator = tabs.iterator();

            while (iterator.hasNext()) {
                RUDY_IndicatorFragmentActivity.TabInfo info = (RUDY_IndicatorFragmentActivity.TabInfo) iterator.next();
                if (info.getID() == tabId) {
                    return true;
                }
            }
        }

        return false;
    }
}
