package com.zentalia.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the OTA, permission and Alexa activities: each shows its pages one at a time in a
 * container of its layout.
 */
public class LPActivity extends AppCompatActivity {

    public void replaceFragment(Fragment fragment, int containerId) {
        replaceFragment(fragment, containerId, false, null);
    }

    /** Puts fragment into containerId in place of the page there; with addToBackStack, Back returns to it. */
    public void replaceFragment(Fragment fragment, int containerId, boolean addToBackStack, String tag) {
        if (fragment == null || isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }
}
