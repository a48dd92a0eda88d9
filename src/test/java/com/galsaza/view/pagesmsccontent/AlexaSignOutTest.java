package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galsaza.AudioPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// Job 46: the Browse tab's Alexa row of a speaker whose Alexa is signed in opens its voice page; Sign Out, confirmed,
// signs the speaker's Alexa out of Amazon, and the page offers the sign-in again.
@RunWith(RobolectricTestRunner.class)
public class AlexaSignOutTest {

    @Test
    public void signOutSignsTheSpeakersAlexaOut() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.alexa(true);
        speaker.alexaSignedIn("Atza|standin");
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            Browse.chooseSpeakerAndBrowse(shell, speaker.getName());
            Browse.tap(shell, R.drawable.select_icon_menu_amazon);
            View page = Browse.page(shell);
            assertTrue(Browse.texts(page), Browse.texts(page).contains("Press and hold the Alexa icon"));

            Browse.shown(page, R.id.vbtn_prev).performClick();
            StartApp.idle(1000);
            ShadowDialog.getLatestDialog().findViewById(R.id.voption).performClick();
            StartApp.idle(3000);
            assertEquals("", speaker.amazonToken());
            assertTrue(Browse.texts(Browse.page(shell)), Browse.texts(Browse.page(shell)).contains("Sign in with Amazon"));
        } finally {
            speaker.stop();
        }
    }
}
