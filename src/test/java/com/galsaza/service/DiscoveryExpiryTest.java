package com.galsaza.service;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The Devices tab lists the speakers the app's own discovery keeps: one that stops answering leaves the list
// once the registry's device timeout (60 s) passes, and it is listed again when it answers again; a speaker switched on
// after the user left the app and came back is listed too.
@RunWith(RobolectricTestRunner.class)
public class DiscoveryExpiryTest {
    static AutoCloseable web;

    @BeforeClass
    public static void startWeb() throws Exception {
        web = WebStandIn.launch();
    }

    @AfterClass
    public static void stopWeb() throws Exception {
        web.close();
    }

    @Test
    public void aSpeakerThatStopsAnsweringLeavesTheListAndReturnsWhenItAnswersAgain() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        SpeakerStandIn kitchen = new SpeakerStandIn(80, 0);
        kitchen.setName("Kitchen");
        speaker.sameNetwork(kitchen);
        try {
            // the startup provider Android creates sets up the process's lifecycle (the app's background signal)
            Robolectric.setupContentProvider(InitializationProvider.class, "com.galsaza.AudioPro.androidx-startup");
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            ((ViewGroup) shell.findViewById(R.id.pagerindicator)).getChildAt(2).performClick();
            View list = shell.findViewById(R.id.vdevice_list);
            assertTrue(listsWithin(list, speaker.getName(), true, 10));

            speaker.stop();
            assertTrue(listsWithin(list, speaker.getName(), false, 75));

            speaker.start();
            System.setProperty("upnp.ssdp.port", String.valueOf(speaker.ssdpPort()));
            assertTrue(listsWithin(list, speaker.getName(), true, 20));

            // a speaker switched on after the user left the app and came back
            StartApp.away(() -> ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS));
            kitchen.start();
            assertTrue(listsWithin(list, "Kitchen", true, 20));
        } finally {
            kitchen.stop();
            speaker.stop();
        }
    }

    /** Whether, within the seconds given, the list comes to name the speaker (or no longer names it). */
    static boolean listsWithin(View list, String name, boolean listed, int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            if (texts(list).contains(name) == listed) return true;
            StartApp.idle(1000);
        }
        return false;
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
