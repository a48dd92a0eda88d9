/*
 * Takes the speaker's alarm page, opened from the device options, through a whole alarm life
 * cycle, and checks each step both on screen and in the alarm queue that SpeakerStandIn records.
 * The page is the fragment held in vfrag, so page(a) looks it up again after every navigation.
 * Station pickers are RecyclerViews, handled by the recursive tapRow here, while plain ListViews
 * go through DeviceSettings.tapRow. The order matters: the first alarm must be deleted before the
 * empty-list message can return, and the noon alarm is then made, switched off and given a
 * duration.
 */
package settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.view.alarm.PickerScrollView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.speaker.SpeakerStandIn;
import standin.web.WebStandIn;
import start.StartApp;

// The speaker's alarms, from the device options' Alarm Clock row: an alarm playing a TuneIn station is added,
// listed, its repeat days and duration edited, then deleted, each seen in the speaker's alarm queue; one at noon keeps
// its time when switched off in the list, and shows a duration of 1 h 30 min chosen for it as "1 hour 30 mins".
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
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
    public void anAlarmIsAddedEditedAndDeletedOnTheSpeaker() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            // await waits up to 5 s for the empty-list message, which is the page's state before
            // any alarm exists.
            Activity a = DeviceSettings.choose(DeviceSettings.deviceOptions(StartApp.toMainShell(false)), "Alarm Clock");
            assertTrue(DeviceSettings.await(a, "You haven't set up any alarms yet", 5000).contains("You haven't set up any alarms"));

            // vmore adds an alarm on the list page and acts as done in the alarm editor, as the
            // later taps show.
            page(a).findViewById(R.id.vmore).performClick(); // add
            StartApp.idle(1000);
            page(a).findViewById(R.id.relative_music).performClick();
            StartApp.idle(1000);
            DeviceSettings.tapRow((ListView) page(a).findViewById(R.id.vlist), "TuneIn");
            StartApp.idle(1000);
            // Tapping TuneIn in the source list starts a separate station picker activity, so
            // follow brings it to the top before its own TuneIn row is tapped.
            StartApp.follow(false);
            Activity picker = StartApp.top();
            DeviceSettings.tapRow((ListView) picker.findViewById(R.id.vlist), "TuneIn");
            DeviceSettings.await(picker, "Harbor Jazz FM", 10000);
            assertTrue(tapRow(picker.getWindow().getDecorView(), "Harbor Jazz FM"));
            StartApp.follow(false);
            assertTrue(DeviceSettings.text(page(a)).contains("|Harbor Jazz FM|"));
            page(a).findViewById(R.id.vmore).performClick(); // done
            StartApp.idle(2000);
            // Exactly one alarm, named clock_1, must exist after done, and its stored XML names
            // the station in Context with a Once trigger.
            assertEquals("[clock_1]", speaker.getAlarmNames().toString());
            String alarm = speaker.getAlarm("clock_1");
            assertTrue(alarm, alarm.contains("<Context>clock_1_Harbor Jazz FM</Context>") && alarm.contains("<Trigger>Once"));
            // The time picker was left alone, so the list must show its starting time of 07:30 PM.
            assertTrue(DeviceSettings.text(page(a)).contains("|Harbor Jazz FM||07:30 PM||Once|"));

            DeviceSettings.tapRow((ListView) page(a).findViewById(R.id.listview_all_alarm), "Harbor Jazz FM"); // edit
            StartApp.idle(1000);
            page(a).findViewById(R.id.relative_pinglu).performClick();
            StartApp.idle(1000);
            // Mon and Fri are tapped in the repeat list, and vback then returns to the editor with
            // the choice applied.
            DeviceSettings.tapRow((ListView) page(a).findViewById(R.id.vlist), "Mon");
            DeviceSettings.tapRow((ListView) page(a).findViewById(R.id.vlist), "Fri");
            page(a).findViewById(R.id.vback).performClick();
            StartApp.idle(1000);
            page(a).findViewById(R.id.rl_duration).performClick();
            StartApp.idle(1000);
            ((android.widget.CompoundButton) page(a).findViewById(R.id.onOff)).performClick(); // no limit
            page(a).findViewById(R.id.vback).performClick();
            StartApp.idle(1000);
            assertTrue(DeviceSettings.text(page(a)).contains("|No limit|"));
            page(a).findViewById(R.id.vmore).performClick();
            StartApp.idle(2000);
            alarm = speaker.getAlarm("clock_1");
            // With two weekdays picked, the speaker must store an EveryDay trigger whose
            // DaysSpecial is not 00, and no limit is stored as a PlayTime of 0.
            assertTrue(alarm, alarm.contains("<Trigger>EveryDay") && !alarm.contains("<DaysSpecial>00<")
                && alarm.contains("<PlayTime>0</PlayTime>"));

            DeviceSettings.tapRow((ListView) page(a).findViewById(R.id.listview_all_alarm), "Harbor Jazz FM"); // delete
            StartApp.idle(1000);
            page(a).findViewById(R.id.rl_del).performClick();
            StartApp.idle(2000);
            assertTrue(speaker.getAlarmNames().isEmpty());
            assertTrue(DeviceSettings.await(a, "You haven't set up any alarms yet", 3000).contains("You haven't set up any alarms"));

            page(a).findViewById(R.id.vmore).performClick(); // an alarm at 12:30 PM, switched off in the list
            StartApp.idle(1000);
            ((PickerScrollView) page(a).findViewById(R.id.pickerscrlllview1)).setSelected("12");
            page(a).findViewById(R.id.relative_music).performClick();
            StartApp.idle(1000);
            DeviceSettings.tapRow((ListView) page(a).findViewById(R.id.vlist), "TuneIn");
            StartApp.idle(1000);
            StartApp.follow(false);
            picker = StartApp.top();
            DeviceSettings.tapRow((ListView) picker.findViewById(R.id.vlist), "TuneIn");
            DeviceSettings.await(picker, "Harbor Jazz FM", 10000);
            assertTrue(tapRow(picker.getWindow().getDecorView(), "Harbor Jazz FM"));
            StartApp.follow(false);
            page(a).findViewById(R.id.vmore).performClick();
            StartApp.idle(2000);
            ListView alarms = page(a).findViewById(R.id.listview_all_alarm);
            // The row is built anew with getView(0, null, ...) rather than taken from the screen,
            // and its enable switch is clicked there.
            alarms.getAdapter().getView(0, null, alarms).findViewById(R.id.valarm_enable).performClick();
            StartApp.idle(2000);
            // The name is read from the speaker instead of assumed, because this second alarm is
            // not checked to be clock_1.
            alarm = speaker.getAlarm(speaker.getAlarmNames().iterator().next());
            assertTrue(alarm, alarm.contains("<Enable>Disable</Enable>"));
            // Switching the alarm off must leave its time at 12:30 PM in the list.
            assertTrue(DeviceSettings.text(page(a)).contains("|12:30 PM|"));

            DeviceSettings.tapRow((ListView) page(a).findViewById(R.id.listview_all_alarm), "Harbor Jazz FM"); // 1 h 30 min long
            StartApp.idle(1000);
            page(a).findViewById(R.id.rl_duration).performClick();
            StartApp.idle(1000);
            page(a).findViewById(R.id.vlayout2).performClick();
            StartApp.idle(1000);
            // The duration choices appear in a popup window, which Robolectric's shadow of the
            // application returns as the latest one. Its content view's children are the single
            // choices.
            ViewGroup durations = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            for (int i = 0; i < durations.getChildCount(); i++) {
                // Only an exact text match is clicked, so a choice whose text merely contains "1
                // hour 30 mins" is never tapped.
                if (DeviceSettings.text(durations.getChildAt(i)).equals("|1 hour 30 mins|")) durations.getChildAt(i).performClick();
            }
            StartApp.idle(1000);
            assertTrue(DeviceSettings.text(page(a)), DeviceSettings.text(page(a)).contains("|1 hour 30 mins|"));
            page(a).findViewById(R.id.vback).performClick();
            StartApp.idle(1000);
            // The duration is checked again after vback, on the editor, to show that leaving the
            // duration page keeps the choice.
            assertTrue(DeviceSettings.text(page(a)), DeviceSettings.text(page(a)).contains("|1 hour 30 mins|"));
        } finally {
            speaker.stop();
        }
    }

    /** The alarm page on top. */
    static View page(Activity a) {
        // Returns the view of whatever fragment holds vfrag at the moment of the call, so the
        // result changes as the test moves between the list, the editor and its sub-pages.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.vfrag).getView();
    }

    /** Taps the row of the (recycler) list on screen that shows text. */
    static boolean tapRow(View v, String text) throws Exception {
        // Searches depth-first, and a view that is invisible or not a ViewGroup ends that branch
        // with false.
        if (v.getVisibility() != View.VISIBLE || !(v instanceof ViewGroup)) return false;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            // Only children sitting directly in a RecyclerView are clicked, and text() covers
            // their descendants, so a match anywhere inside a row clicks the whole row.
            if (g instanceof androidx.recyclerview.widget.RecyclerView && DeviceSettings.text(c).contains(text)) {
                c.performClick();
                StartApp.idle(1000);
                return true;
            }
            if (tapRow(c, text)) return true;
        }
        return false;
    }
}
