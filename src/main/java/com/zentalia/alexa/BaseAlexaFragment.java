package com.zentalia.alexa;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.zentalia.base.LPFragment;

/**
 * Base of the Alexa setup pages hosted by AlexaActivity: the next page goes into its container,
 * and the end of the setup closes it.
 */
public class BaseAlexaFragment extends LPFragment {

    protected void showFragment(Fragment fragment, boolean addToBackStack) {
        replaceFragmentInContainer(fragment, R.id.rl_alexa_container, addToBackStack, "ZENTALIA_ALEXA_VIEW");
    }

    /** The Alexa setup is done: its screen closes. */
    protected void onSetupComplete() {
        if (getActivity() instanceof AlexaActivity) {
            ((AlexaActivity) getActivity()).closeScreen();
        }
    }
}
