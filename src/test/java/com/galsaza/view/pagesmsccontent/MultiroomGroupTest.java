package com.galsaza.view.pagesmsccontent;

import static com.galsaza.view.pagesmsccontent.DeviceListTest.row;
import static com.galsaza.view.pagesmsccontent.DeviceListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.LoadingDialog4;

import config.AppConfig;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import playback.Ui;
import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// Two speakers on one network; the group button of one's row joins the other to its group (the list then
// shows one row naming both, and its volume bar sets the group's volume), and unchecking the other there leaves it;
// the group page (mrm group v2, from the play view's title) joins the speakers of the current named group again.
@RunWith(RobolectricTestRunner.class)
public class MultiroomGroupTest {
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
    public void theGroupButtonJoinsAndLeavesAndTheRowSetsTheGroupVolume() throws Exception {
        SpeakerStandIn master = StartApp.speaker();
        SpeakerStandIn kitchen = new SpeakerStandIn(80, 0);
        kitchen.setName("Kitchen");
        kitchen.start();
        master.sameNetwork(kitchen);
        master.saveNameGroups("{\"updater\":\"\",\"current_group_id\":\"G1\",\"grouplist\":[{\"group_name\":\"Living Room\","
            + "\"group_id\":\"G1\",\"group_type\":1,\"update_time\":\"1\",\"slavelist\":[{\"name\":\"Kitchen\",\"uuid\":\""
            + kitchen.uuid + "\"}]}]}");
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            ((ViewGroup) shell.findViewById(R.id.pagerindicator)).getChildAt(2).performClick();
            row(shell, "Kitchen");

            toggleInGroupDialog(row(shell, master.getName()), "Kitchen");
            waitFor(() -> master.slaves().contains(kitchen));
            assertEquals(master, kitchen.masterOf());
            waitFor(() -> rows(shell, "Kitchen") == 1 && texts(row(shell, "Kitchen")).contains(master.getName()));

            SeekBar volume = row(shell, master.getName()).findViewById(R.id.vdevice_select_volseeker);
            SeekBar.OnSeekBarChangeListener drag = shadowOf(volume).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(volume);
            volume.setProgress(60);
            drag.onProgressChanged(volume, 60, true);
            drag.onStopTrackingTouch(volume);
            waitFor(() -> master.getVolume() == 60 && kitchen.getVolume() == 60);

            // the row's mute: its volume icon opens the group's volumes; the first row, the speaker's, mutes it
            AppConfig.supportMuteToggle = true; // a product with the mute toggle
            row(shell, master.getName()).findViewById(R.id.vdevice_select_volimg).performClick();
            StartApp.idle(1000);
            ShadowDialog.getLatestDialog().findViewById(R.id.vvolume_bar).performClick();
            waitFor(() -> master.isMuted() && !kitchen.isMuted());
            // the group's row mutes the joined speaker too (back on the home network, the app reaches it by UPnP)
            volumeRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Group volume").findViewById(R.id.vvolume_bar).performClick();
            waitFor(() -> master.isMuted() && kitchen.isMuted());
            ShadowDialog.getLatestDialog().dismiss();

            toggleInGroupDialog(row(shell, master.getName()), "Kitchen");
            waitFor(() -> kitchen.masterOf() == null);
            assertTrue(master.slaves().isEmpty());
            // the one-key ungroup confirms (the master lists no slaves) long before its loading view would time out
            for (int n = 0; n < 15 && loading(); n++) StartApp.idle(1000);
            assertFalse(loading());
            waitFor(() -> !texts(row(shell, "Kitchen")).contains(master.getName()));

            // The group page (a tap on the play view's title) confirms the speaker's current named group.
            scrolledTo(shell, master.getName()).findViewById(R.id.vsong_album).performClick();
            StartApp.idle(1500);
            Ui.tap(shell.findViewById(R.id.vfooter));
            StartApp.follow(false);
            Activity full = StartApp.top();
            Ui.tap(full.findViewById(R.id.vtitle));
            StartApp.follow(false);
            Activity page = StartApp.top();
            Ui.tap(page.findViewById(R.id.btn_confirm));
            waitFor(() -> master.slaves().contains(kitchen) && page.isFinishing());
            StartApp.follow(false);
            full.onBackPressed();
            StartApp.follow(false);
            waitFor(() -> texts(scrolledTo(shell, "Kitchen")).contains(master.getName()));
        } finally {
            master.stop();
            kitchen.stop();
        }
    }

    /** The row's group button, a tap on the named speaker in the dialog it opens, then Done. */
    static void toggleInGroupDialog(View row, String name) throws Exception {
        row.findViewById(R.id.vmenu_group_device).performClick();
        StartApp.idle(1000);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ViewGroup items = dialog.findViewById(R.id.vlinearlayout1);
        View item = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            if (texts(items.getChildAt(i)).contains(name)) item = items.getChildAt(i);
        }
        assertFalse("no " + name + " in " + texts(items), item == null);
        item.findViewById(R.id.item_layout).performClick();
        dialog.findViewById(R.id.vcancel).performClick();
    }

    /** The row naming the speaker, the list scrolled down to it as a person does. */
    static View scrolledTo(MusicContentPagersActivity shell, String name) throws Exception {
        ListView list = shell.findViewById(R.id.vdevice_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            StartApp.idle(300);
            if (rows(shell, name) > 0) break;
        }
        return row(shell, name);
    }

    /** The row of the group's volumes that names it. */
    static View volumeRow(View v, String name) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = volumeRow(((ViewGroup) v).getChildAt(i), name);
            if (found != null) return found;
        }
        return v.findViewById(R.id.vvolume_bar) != null && texts(v).contains(name) ? v : null;
    }

    static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LoadingDialog4 && d.isShowing()) return true;
        return false;
    }

    static int rows(MusicContentPagersActivity shell, String name) {
        ViewGroup list = shell.findViewById(R.id.vdevice_list);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) n++;
        }
        return n;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int n = 0; n < 30 && !condition.call(); n++) StartApp.idle(1000);
        assertTrue(condition.call());
    }
}
