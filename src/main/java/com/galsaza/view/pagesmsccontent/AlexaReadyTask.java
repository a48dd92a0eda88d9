/*
 * Deferred step for the ready-info outcome, run on the owner's handler. It selects the callback's
 * position and empties the container. When the host activity holds R.id.vfrag, it places the
 * prepared FragAmazonAlexaReadyInfo there. It then calls setLoadingState(true), which hides the
 * grid behind the source frame.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;

class AlexaReadyTask implements Runnable {
    final AlexaCallback parent;
    final FragAmazonAlexaReadyInfo readyInfo;

    AlexaReadyTask(AlexaCallback callback, FragAmazonAlexaReadyInfo readyInfo) {
        this.parent = callback;
        this.readyInfo = readyInfo;
    }

    @Override
    public void run() {
        this.parent.owner.setSelectedPosition(this.parent.position);
        this.parent.owner.resetContainer();
        if (parent.owner.getHostActivity() != null && (parent.owner.getHostActivity().findViewById(R.id.vfrag) != null)) {
            FragmentNavigator.replaceFragment(parent.owner.getHostActivity(), R.id.vfrag, readyInfo, false);
            parent.owner.setLoadingState(true);
        }
    }
}
