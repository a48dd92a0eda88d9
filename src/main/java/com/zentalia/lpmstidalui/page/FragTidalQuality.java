package com.zentalia.lpmstidalui.page;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmstidal.LPMSTidalManager;

/**
 * The TIDAL stream quality: one row per level (0 LOW .. 3 HI_RES, the last only where the device
 * offers it); the current one is marked, a tap chooses another.
 */
public class FragTidalQuality extends FragTidalPage {
    private static final String[] NAMES = {"LOW", "HIGH", "LOSSLESS", "HI_RES"};

    @Override
    protected String getTitle() {
        return "TIDAL";
    }

    @Override
    protected void loadData() {
        rows.clear();
        LPMSTidalManager manager = LPMSTidalManager.getInstance();
        int levels = manager.hasHiRes() ? 4 : 3;
        for (int quality = 0; quality < levels; quality++) {
            LPPlayItem item = new LPPlayItem();
            item.setTrackName(NAMES[quality]);
            item.setTrackArtist(quality == manager.getCurrentQuality() ? "\u2713" : "");
            rows.add(item);
        }
        notifyRowsChanged();
    }

    @Override
    protected void onRowClick(int position) {
        LPMSTidalManager.getInstance().setStreamQuality(position);
        loadData();
    }
}
