package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.view.alarm.AlarmSettingMainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playback.Ui;
import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The play view's "more" menu of a TIDAL list playing sets it as an alarm on the speaker: the alarm page opens
// with a new alarm that plays the list, and its Done sets it on the speaker.
@RunWith(RobolectricTestRunner.class)
public class TrackAlarmTest {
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
    public void theMoreMenuSetsThePlayingListAsAnAlarm() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = Browse.open(speaker, R.drawable.select_icon_menu_tidal);
            Browse.signInToTidal(shell);
            Browse.playTidalFeatured(shell);

            PopupWindow more = Ui.playViewMore(shell, "Salt and Glass");
            ViewGroup rows = more.getContentView().findViewById(R.id.vlist);
            Browse.tapRow(rows, "Alarm");
            StartApp.follow(false);
            Activity alarm = StartApp.top();
            assertTrue(alarm instanceof AlarmSettingMainActivity);
            Ui.tap(page(alarm).findViewById(R.id.vmore)); // a new alarm, playing the list
            assertTrue(Ui.texts(page(alarm)), Ui.texts(page(alarm)).contains("new_tidal_TRACKS\n"));
            Ui.tap(page(alarm).findViewById(R.id.vmore)); // done
            StartApp.idle(2000);
            assertEquals("[clock_1]", speaker.getAlarmNames().toString());
            String set = speaker.getAlarm("clock_1");
            assertTrue(set, set.contains("<Context>clock_1_new_tidal_TRACKS</Context><Method>PlayQueue</Method>"));
            assertTrue(Ui.texts(page(alarm)), Ui.texts(page(alarm)).contains("new_tidal_TRACKS\n07:30 PM\n"));
        } finally {
            speaker.stop();
        }
    }

    /** The alarm page on top. */
    static View page(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.vfrag).getView();
    }
}
