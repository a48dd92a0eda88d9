package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.EditText;

import com.galsaza.AudioPro.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.DeviceSessionManager;
import com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions_2;
import com.galsaza.view.dlg.dlg_options.OptionsPath;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.EnterPINActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// Job 85: a speaker protected by an access PIN is locked once found, and Rename in its options asks for the PIN first.
// The PIN page (which the set-up's last step opens for the speaker) sends it: a wrong PIN leaves the speaker locked,
// the right one unlocks it and Rename opens.
@RunWith(RobolectricTestRunner.class)
public class AccessPinTest {

    @Test
    public void theRightPinUnlocksTheSpeakerAWrongOneLeavesItLocked() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        speaker.accessPin("4321");
        try {
            OptionsPath.tap(OptionsPath.open(speaker.getName()), "Rename");
            assertEquals("Enter the device access PIN first", tip());
            ShadowToast.reset();

            enterPin(speaker.getName(), "1234");
            OptionsPath.tap(options(speaker.getName()), "Rename");
            assertEquals("Enter the device access PIN first", tip());

            enterPin(speaker.getName(), "4321");
            OptionsPath.tap(options(speaker.getName()), "Rename");
            assertTrue(String.valueOf(StartApp.top()), StartApp.top() instanceof AliasSettingActivity);
        } finally {
            speaker.stop();
        }
    }

    /** The tip the app showed last (the toast of the utility library shows its text in a view of its own). */
    private static String tip() {
        Toast toast = ShadowToast.getLatestToast();
        String text = ShadowToast.getTextOfLatestToast();
        return toast == null ? "no tip" : text != null ? text : OptionsPath.texts(toast.getView()).trim();
    }

    /** The speaker's options, opened again from its row in the Devices tab. */
    private static DlgDevSettingOptions_2.DlgOptions options(String name) throws Exception {
        ListView list = StartApp.top().findViewById(R.id.vdevice_list);
        for (int c = 0; c < list.getChildCount(); c++) {
            View row = list.getChildAt(c);
            if (OptionsPath.texts(row).contains(name)) row.findViewById(R.id.vmenu_setting_device).performClick();
        }
        StartApp.idle(2000);
        return (DlgDevSettingOptions_2.DlgOptions) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The PIN page as the set-up's last step opens it for the speaker; the PIN typed and sent, the page closed. */
    private static void enterPin(String name, String pin) throws Exception {
        for (DeviceItem item : UpnpDeviceManager.getInstance().getMasterDeviceItems()) {
            if (name.equals(item.Name)) DeviceSessionManager.INSTANCE.selectDevice(item);
        }
        StartApp.follow(false);
        Activity page = StartApp.top();
        assertTrue(String.valueOf(page), page instanceof EnterPINActivity);
        ((EditText) page.findViewById(R.id.edit_pin)).setText(pin);
        page.findViewById(R.id.button).performClick();
        for (int i = 0; i < 20 && !page.isFinishing(); i++) StartApp.idle(250);
        assertTrue(page.isFinishing());
        StartApp.follow(false);
    }
}
