/*
 * Drives the app's main shell against a speaker and web server started for the test, to check the
 * row for another music app on the Browse tab. The row is absent until the manage page's switch
 * for it is turned on and that page is closed with Back. A tap then shows a not-found toast and
 * starts nothing while the package manager knows no such app. Once its launcher activity is
 * registered, the same tap starts exactly that component.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.galsaza.AudioPro.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// Another music app from the Browse tab. QQ Music, which a speaker offering it shows once the manage page
// turns it on, opens the QQ Music app where the phone has it, and says it finds none where the phone lacks it.
@RunWith(RobolectricTestRunner.class)
public class ExternalAppsTest {
    /**
     * Handle to the web server, opened once before every test in the class and closed once after
     * them all.
     */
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
    public void qqMusicOpensTheAppWhereThePhoneHasIt() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.offerService(3);
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            Browse.chooseSpeakerAndBrowse(shell, speaker.getName());
            // Before the manage page turns the app on, the Browse list must not carry its row.
            assertFalse(Browse.rows(shell).contains(R.drawable.select_icon_menu_qqplayer));
            shell.findViewById(R.id.vset_local).performClick();
            StartApp.follow(false);
            Activity manage = StartApp.top();
            BrowseMenuTest.switchOf(manage.getWindow().getDecorView(), "QQMusic").performClick();
            // Back goes to the manage page as a key event so that it closes; follow and idle then
            // let the shell pick up the switched setting before the row is tapped.
            manage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            StartApp.follow(false);
            StartApp.idle(1500);

            Application app = RuntimeEnvironment.getApplication();
            Browse.tap(shell, R.drawable.select_icon_menu_qqplayer);
            // With no matching activity installed, the tap only shows the toast, and a null next
            // started activity proves that no intent went out.
            assertEquals("Find no QQMusic, would like to download", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());

            ComponentName qqMusic = new ComponentName("com.tencent.qqmusic", "com.tencent.qqmusic.activity.AppStarterActivity");
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            // Registering the component with a MAIN/LAUNCHER filter makes the package manager
            // report the app as present, so the same tap now launches it.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(qqMusic);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(qqMusic, launcher);
            Browse.tap(shell, R.drawable.select_icon_menu_qqplayer);
            assertEquals(qqMusic, shadowOf(app).getNextStartedActivity().getComponent());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the speaker running for
            // later tests.
            speaker.stop();
        }
    }
}
