package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.PlayMoreDialog;
import com.galsaza.view.dlg.PresetKeyDialog;
import com.galsaza.view.pagesmsccenter.AllPlayControlActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import playback.Ui;
import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The play view's "more" menu of a service's album playing (the speaker names the queue's source) offers
// the preset; its key list names a key the speaker kept before, and a key chosen there keeps the queue playing on the
// speaker under that key.
@RunWith(RobolectricTestRunner.class)
public class TrackMoreTest {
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
    public void theMoreMenuSavesThePlayingAlbumToAPresetKey() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            // Key 1, which is presets index 0, gets "Evening" before the app connects, so the
            // app's key list must read it from the speaker.
            speaker.savePreset(1, "Evening", "Night Song", "Artist N");
            MusicContentPagersActivity shell = Browse.open(speaker, R.drawable.selector_icon_menu_deezer);
            View screen = shell.getWindow().getDecorView();
            // This service's sign-in page uses its own ids for the name and password fields and
            // for the button.
            Browse.signIn(screen, R.id.et_username, R.id.et_password, R.id.tv_login, WebStandIn.PASSWORD);
            // Each await waits until the list shows the named text before its row is tapped, since
            // these lists fill only after the network replies.
            Browse.await(screen, R.id.recycler_view, "Northern Lights");
            Browse.tapRow(Browse.shown(screen, R.id.recycler_view), "Northern Lights");
            Browse.await(screen, R.id.cdv_list, "Polar Night");
            Browse.tapRow(Browse.shown(screen, R.id.cdv_list), "Polar Night");

            // Tapping the footer opens the full play view; after follow, StartApp.top returns that
            // new activity.
            Ui.tap(shell.findViewById(R.id.vfooter));
            StartApp.follow(false);
            Activity full = StartApp.top();
            assertTrue(full instanceof AllPlayControlActivity);
            Ui.tap(full.findViewById(R.id.vsong_operate_more));
            // The more menu is a PopupWindow and not a Dialog, so it is taken from Robolectric's
            // latest popup of the application.
            PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(more instanceof PlayMoreDialog);
            ViewGroup rows = more.getContentView().findViewById(R.id.vlist);
            // Ui.await polls until the rows begin with the track title and then "preset", so the
            // rows are filled before the child at index 2 is tapped.
            assertTrue(Ui.texts(rows), Ui.await(() -> Ui.texts(rows).startsWith("Polar Night\npreset\n")));
            Ui.tap(rows.getChildAt(2));

            PopupWindow keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(keys instanceof PresetKeyDialog);
            ListView slots = keys.getContentView().findViewById(R.id.vlist);
            // The pattern needs key 1 to carry a name other than "Content is empty", key 2 to read
            // "Content is empty", and key 3 to come next. The (?s) flag lets the final .* run
            // across the remaining lines.
            assertTrue(Ui.texts(slots), Ui.texts(slots).matches("(?s)1\n(?!Content is empty\n)[^\n]+\n2\nContent is empty\n3\n.*"));
            slots.performItemClick(slots.getChildAt(0), 0, 0); // a kept key asks first
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("Are you sure want to replace Evening?", ask.<TextView>findViewById(R.id.lan_group_label).getText().toString());
            // Cancelling must leave key 1 untouched; the last assertion checks that it is still
            // "Evening".
            ask.findViewById(R.id.lan_cancel).performClick();
            // Key 3 sits at position 2. The wait polls until the speaker's presets have a third
            // entry that is not empty.
            slots.performItemClick(slots.getChildAt(2), 2, 2);
            assertTrue(Ui.await(() -> speaker.presets().size() > 2 && !speaker.presets().get(2).isEmpty()));
            String keys3 = speaker.getKeyMapping();
            // The speaker's key mapping must give Key3 some name and Deezer2 as its source.
            assertTrue(keys3, keys3.matches("(?s).*<Key3><Name>[^<]+</Name><Source>Deezer2</Source>.*"));
            assertEquals("Evening", speaker.presets().get(0));
        } finally {
            speaker.stop();
        }
    }
}
