package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galsaza.view.pagesdevconfig.DeviceForceUpgradeActivity;

/**
 * Set-up step for a device that must be upgraded before use: opens the forced upgrade screen for
 * the selected device (as coming from set-up); when that screen is confirmed it sets
 * forceUpgradeDone and forceUpgradeClosed, and the set-up ends.
 */
public class FragFabriqEasyLinkStartedStep4 extends FragEasyLinkBackBase {
    public static boolean forceUpgradeDone = false;
    public static boolean forceUpgradeClosed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        if (forceUpgradeClosed) {
            forceUpgradeDone = false;
            forceUpgradeClosed = false;
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), DeviceForceUpgradeActivity.class);
            intent.putExtra("from", "easylink");
            startActivity(intent);
        }
    }
}
