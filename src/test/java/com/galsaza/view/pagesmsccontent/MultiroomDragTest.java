/*
 * Runs a full touch drag on the device list. A finger presses one speaker's row and is held there,
 * then moves twice and is released over the other speaker's row. The test passes once the master
 * lists the dragged speaker among its slaves, within MultiroomGroupTest.waitFor's limit of about
 * thirty one-second polls. The two speakers are put on one network first so that both rows exist.
 */
package com.galsaza.view.pagesmsccontent;

import static com.galsaza.view.pagesmsccontent.DeviceListTest.row;
import static com.galsaza.view.pagesmsccontent.MultiroomGroupTest.waitFor;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galsaza.AudioPro.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// A row held and dragged onto another speaker's row joins that speaker's group (with its network's password).
@RunWith(RobolectricTestRunner.class)
public class MultiroomDragTest {
    /**
     * Handle to the web server, opened once before the test and closed after it.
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
    public void draggingARowOntoAnotherJoinsItsGroup() throws Exception {
        SpeakerStandIn master = StartApp.speaker();
        SpeakerStandIn kitchen = new SpeakerStandIn(80, 0);
        kitchen.setName("Kitchen");
        kitchen.start();
        master.sameNetwork(kitchen);
        try {
            MusicContentPagersActivity shell = StartApp.toMainShell(false);
            ((ViewGroup) shell.findViewById(R.id.pagerindicator)).getChildAt(2).performClick();
            View from = row(shell, "Kitchen"), to = row(shell, master.getName());
            ListView list = shell.findViewById(R.id.vdevice_list);
            // Every event of the gesture keeps this down time, so the list sees them as one touch
            // sequence.
            long t = SystemClock.uptimeMillis();
            // An x of 10 and the row's top plus 5 put the touch just inside the row; getTop is
            // relative to the list, which matches the coordinates the list receives.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from.getTop() + 5, 0));
            // Holding the finger down for a second lets the list treat the press as a long press
            // before the moves arrive.
            StartApp.idle(1000);
            for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                // Each move and the release land on the target row, stamped with the current time
                // as their event time.
                list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 10, to.getTop() + 5, 0));
            }
            // Succeeds once the master's slave list holds the dragged speaker, and fails after
            // waitFor's last poll.
            waitFor(() -> master.slaves().contains(kitchen));
        } finally {
            // Both speakers are stopped in finally, whether or not the join happened.
            master.stop();
            kitchen.stop();
        }
    }
}
