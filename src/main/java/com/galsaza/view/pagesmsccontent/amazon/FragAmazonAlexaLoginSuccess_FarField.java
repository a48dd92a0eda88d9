package com.galsaza.view.pagesmsccontent.amazon;

import androidx.fragment.app.Fragment;

/**
 * Sign-in success for a far-field speaker (Alexa modes 3 and 4): Next first shows the page about
 * muting the microphone, which goes on to the things to ask Alexa.
 */
public class FragAmazonAlexaLoginSuccess_FarField extends FragAmazonAlexaLoginSuccess {

    @Override
    protected Fragment createNextPage() {
        FragAlexaDisableMicorphone next = new FragAlexaDisableMicorphone();
        next.setDataInfo(dataInfo);
        next.setFromEzlink(fromEzlink);
        return next;
    }
}
