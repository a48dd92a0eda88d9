/*
 * Base for the upgrade screens. Fragment swaps always go into the upgrade container, and the step
 * that ends a check hands control back to the hosting upgrade activity.
 */
package com.zentalia.ota.view;

import androidx.fragment.app.Fragment;

import com.zentalia.base.LPFragment;
import com.galsaza.AudioPro.R;

public class BaseOTAFragment extends LPFragment {
    protected void replaceFragment(Fragment f, boolean bBack) {
        replaceFragmentWithTag(f, bBack, null);
    }

    protected void replaceFragmentWithTag(Fragment f, boolean bBack, String tag) {
        replaceFragmentInContainer(f, R.id.rl_ota_container, bBack, tag);
    }

    protected void finishUpgradeActivity() {
        // Outside a DeviceUpgradeActivity host this does nothing.
        if (getActivity() != null && getActivity() instanceof DeviceUpgradeActivity) {
            ((DeviceUpgradeActivity) getActivity()).startUpgradeFlow();
        }
    }
}
