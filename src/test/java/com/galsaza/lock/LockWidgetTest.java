/*
 * Walks the lock-widget switch from the shell through the overlay-permission round trip, then
 * starts LockService by hand and turns the screen off. The test first opens the fifth pager tab
 * and finds the switch through lockSwitch. It then answers the overlay permission request and
 * checks that the switch and LockManager are both on. Finally it runs the LockService the app
 * started and looks among the window manager's views for the overlay. WebStandIn is launched once
 * for the class.
 */
package com.galsaza.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextClock;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The lock screen widget, switched on in the Settings tab: the system asks for the overlay permission, then
// the widget's service puts its overlay over the lock screen when the screen goes off.
@RunWith(RobolectricTestRunner.class)
public class LockWidgetTest {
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
    public void theSettingsSwitchTurnsOnTheLockScreenWidget() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            ((ViewGroup) shell.findViewById(R.id.pagerindicator)).getChildAt(4).performClick();
            StartApp.idle(1000);
            Switch lock = lockSwitch(shell.getWindow().getDecorView());
            lock.performClick();
            StartApp.idle(500);

            // the system's overlay permission page: the user allows it and comes back
            Intent asked = shadowOf(shell).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
            ShadowSettings.setCanDrawOverlays(true);
            // The result passed back is RESULT_CANCELED, so the switch turning on below rests on
            // canDrawOverlays being true, not on the result code.
            shadowOf(shell).receiveResult(asked, Activity.RESULT_CANCELED, null);
            StartApp.idle(500);
            assertTrue(lock.isChecked());
            assertTrue(LockManager.getInstance().isLockEnabled());

            // Android creates the service the app started; the screen goes off
            Intent started;
            // Drains started services until LockService's intent is found or none are left; other
            // services the app started are skipped.
            do {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            } while (started != null && !LockService.class.getName().equals(started.getComponent().getClassName()));
            assertNotNull(started);
            // Robolectric does not run a started service by itself, so LockService is built from
            // that intent and driven through onCreate and onStartCommand (flags 0, start id 1)
            // before the broadcast it must react to.
            Robolectric.buildService(LockService.class, started).create().startCommand(0, 1);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            StartApp.idle(500);
            WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
            boolean overlay = false;
            // A TextClock among the window manager's added views marks the lock-screen overlay as
            // shown.
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) overlay |= v instanceof TextClock;
            assertTrue(overlay);
        } finally {
            speaker.stop();
        }
    }

    /** The Settings tab's lock screen widget switch, its list scrolled to the end, as a user scrolls to it. */
    static Switch lockSwitch(View v) throws Exception {
        // A ListView only creates views for the rows in sight, so a shown list is scrolled to its
        // last row first. Otherwise the switch row near the end would not exist yet.
        if (v instanceof ListView && v.isShown()) {
            ((ListView) v).setSelection(((ListView) v).getCount() - 1);
            StartApp.idle(300);
        }
        if (v instanceof TextView && "Lock screen widget".contentEquals(((TextView) v).getText())) {
            // The switch is the row's vonoff view, found through the label's parent.
            return ((View) v.getParent()).findViewById(R.id.vonoff);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Switch s = lockSwitch(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        // null when this subtree has no such label, so the walk goes on with the next sibling. The
        // first match, depth first, is returned.
        return null;
    }
}
