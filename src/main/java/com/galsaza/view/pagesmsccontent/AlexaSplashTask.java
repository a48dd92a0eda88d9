/*
 * Runs on the owner's handler after a profile loads. It selects the callback's menu position and
 * empties the container. Only if the host activity holds R.id.vfrag does it place the
 * FragAlexaSplash carrying that profile. setLoadingState(true) then hides the grid and shows the
 * source frame.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;

class AlexaSplashTask implements Runnable {
    final AlexaCallback parent;
    final FragAlexaSplash splash;

    AlexaSplashTask(AlexaCallback callback, FragAlexaSplash splash) {
        this.parent = callback;
        this.splash = splash;
    }

    @Override
    public void run() {
        this.parent.owner.setSelectedPosition(this.parent.position);
        this.parent.owner.resetContainer();
        if (this.parent.owner.getHostActivity() != null
                && (this.parent.owner.getHostActivity().findViewById(R.id.vfrag) != null)) {
            FragmentNavigator.replaceFragment(parent.owner.getHostActivity(),
                    R.id.vfrag, splash, false);
            parent.owner.setLoadingState(true);

        }
    }
}
