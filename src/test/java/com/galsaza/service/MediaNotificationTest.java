package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.View;

import com.galsaza.AudioPro.R;
import com.galsaza.action.PermissionSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import androidx.startup.InitializationProvider;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import playback.Ui;
import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The media notification: the user leaves the app while the chosen speaker plays; the notification's
// buttons pause, play and skip on the speaker, it names the track playing, and a tap on it brings the app's screen back.
@RunWith(RobolectricTestRunner.class)
public class MediaNotificationTest {

    @Test
    public void theNotificationControlsTheSpeakerAndLeadsBackToTheApp() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            speaker.playTracks("Morning", "Song One", "Artist A", "Song Two", "Artist B", "Song Three", "Artist C");
            // the user allowed the app's foreground service when Android 14 asked (My Music's notice)
            PermissionSession.setForegroundServiceStatus(true);
            // Android creates the app's content providers as it starts (Robolectric leaves it to the run): the
            // startup provider sets up the process's lifecycle, which tells the app when it goes to the background
            Robolectric.setupContentProvider(InitializationProvider.class, "com.galsaza.AudioPro.androidx-startup");
            Ui.startWith(speaker);
            StartApp.home();

            // Android creates the service the app started in the background
            Context app = RuntimeEnvironment.getApplication();
            Intent started;
            do {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            } while (started != null && !PingService.class.getName().equals(started.getComponent().getClassName()));
            assertNotNull(started);
            PingService service = Robolectric.buildService(PingService.class, started).create().startCommand(0, 1).get();
            Notification posted = shadowOf(service).getLastForegroundNotification();
            assertNotNull(posted);
            View views = posted.contentView.apply(app, new FrameLayout(app));

            Ui.tap(views.findViewById(R.id.notification_button_play));
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().endsWith("PAUSED_PLAYBACK"));
            Ui.tap(views.findViewById(R.id.notification_button_play));
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().endsWith(" PLAYING"));
            Ui.tap(views.findViewById(R.id.notification_button_next));
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().startsWith("Morning #2 Song Two"));
            // the notification names the speaker's new track
            assertTrue(Ui.await(() -> shown(service).equals("Song Two by Artist B")));
            Ui.tap(views.findViewById(R.id.notification_button_prev));
            assertTrue(speaker.nowPlaying(), speaker.nowPlaying().startsWith("Morning #1 Song One"));

            // a tap on the notification: Android reports the app's task, whose top is the screen the user left
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(app, MusicContentPagersActivity.class);
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            posted.contentIntent.send();
            StartApp.idle(500);
            Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MusicContentPagersActivity.class.getName(), back.getComponent().getClassName());
        } finally {
            speaker.stop();
        }
    }

    /** The title and artist the notification shows. */
    private static String shown(PingService service) {
        Context app = RuntimeEnvironment.getApplication();
        View v = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        return ((TextView) v.findViewById(R.id.notification_text_title)).getText() + " by "
                + ((TextView) v.findViewById(R.id.notification_text_artist)).getText();
    }
}
