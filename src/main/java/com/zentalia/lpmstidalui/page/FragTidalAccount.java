/*
 * Shows a one-row page for the signed-in TIDAL account, with the user name above the sign-out
 * label. Tapping the row opens TidalHelper's sign-out dialog for this page instead of running the
 * shared row handler.
 */
package com.zentalia.lpmstidalui.page;

import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmstidal.LPMSTidalManager;

import com.galsaza.AudioPro.R;
import v4.AppContext;
import tidal.TidalHelper;

/**
 * The TIDAL account: the signed-in user, and a tap on it asks whether to sign the speaker out.
 */
public class FragTidalAccount extends FragTidalPage {
    @Override
    protected String getTitle() {
        return "TIDAL";
    }

    @Override
    protected void loadData() {
        rows.clear();
        LPAccount account = LPMSTidalManager.getInstance().getAccount();
        LPPlayItem item = new LPPlayItem();
        // With no account the name is an empty string rather than null, so the row still shows the
        // sign-out label.
        item.setTrackName(account == null ? "" : account.getUserName());
        item.setTrackArtist(AppContext.getString(R.string.new_tidal_Logout));
        rows.add(item);
        notifyRowsChanged();
    }

    /**
     * This override is needed because loadData fills rows but never rowHeaders, so the inherited
     * handler's rowHeaders.get(position) would have no entry to read.
     */
    @Override
    protected void onRowClick(int position) {
        TidalHelper.showLogoutDialog(this);
    }
}
