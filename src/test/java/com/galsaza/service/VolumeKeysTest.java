package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.support.v4.media.session.MediaSessionCompat;

import com.galsaza.app.WAApplication;

import androidx.startup.InitializationProvider;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import playback.Ui;
import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The phone's volume keys while the app is in the background: the chosen speaker plays, the user leaves the
// app, and the volume up key raises the speaker's volume.
@RunWith(RobolectricTestRunner.class)
public class VolumeKeysTest {

    @Test
    public void theVolumeKeyInTheBackgroundRaisesTheSpeakersVolume() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            speaker.playTracks("Morning", "Song One", "Artist A");
            // the startup provider Android creates sets up the process's lifecycle (the app's background signal)
            Robolectric.setupContentProvider(InitializationProvider.class, "com.galsaza.AudioPro.androidx-startup");
            Ui.startWith(speaker);
            int before = speaker.getVolume();
            StartApp.home();

            // Android hands a volume key to the active media session that plays remotely: the app's
            Field f = WAApplication.instance.playController.getClass().getDeclaredField("mediaSession");
            f.setAccessible(true);
            MediaSessionCompat session = (MediaSessionCompat) f.get(WAApplication.instance.playController);
            assertTrue(session.isActive());
            Object fw = session.getMediaSession();
            Field stub = fw.getClass().getDeclaredField("mCbStub");
            stub.setAccessible(true);
            Object callback = stub.get(fw);
            callback.getClass().getMethod("onAdjustVolume", String.class, int.class, int.class, int.class)
                .invoke(callback, "android", 1000, 1000, AudioManager.ADJUST_RAISE);
            for (int i = 0; i < 10 && speaker.getVolume() == before; i++) StartApp.idle(500);
            assertTrue(speaker.getVolume() + " after " + before, speaker.getVolume() > before);
            assertEquals(speaker.getVolume(), WAApplication.instance.currentDevice.devInfoExt.getDlnaCurrentVolume());
        } finally {
            speaker.stop();
        }
    }
}
