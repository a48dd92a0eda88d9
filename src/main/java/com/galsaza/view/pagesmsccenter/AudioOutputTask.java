package com.galsaza.view.pagesmsccenter;

import com.galsaza.view.dlg.AudioOutputEvent;

/** Posted on an AudioOutputEvent: the play page shows the device's audio output again. */
class AudioOutputTask implements Runnable {
    private final NewPlayControlFragment fragment;

    AudioOutputTask(NewPlayControlFragment fragment, AudioOutputEvent event) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshAudioOutput();
    }
}
