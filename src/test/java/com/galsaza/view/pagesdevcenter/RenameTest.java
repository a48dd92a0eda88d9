/*
 * Opens the Rename page from a speaker's device options and tries three names the page must
 * refuse. An empty one raises a dialog; a long one and one with a hash sign each raise a toast. It
 * then picks Kitchen from the alias list and confirms. The speaker must take the name, and the
 * device list on top must show it.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The options' Rename row; a name picked from the list is sent to the speaker and shown in the device list;
// a name typed is checked first (empty, too long, characters the speaker refuses), each with the code's message.
@RunWith(RobolectricTestRunner.class)
public class RenameTest {

    @Test
    public void aPickedNameIsSentAndShownInTheDeviceListATypedOneIsCheckedFirst() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            OptionsPath.tap(OptionsPath.open(speaker.getName()), "Rename");
            AliasSettingActivity page = (AliasSettingActivity) StartApp.top();
            EditText name = page.findViewById(R.id.vedit1);

            name.setText("");
            page.findViewById(R.id.vmore).performClick();
            assertTrue(OptionsPath.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please enter name"));
            // The empty-name message comes as a dialog, so it is dismissed before the next try.
            ShadowDialog.getLatestDialog().dismiss();
            name.setText("A name much longer than the speaker keeps");
            page.findViewById(R.id.vmore).performClick();
            assertEquals("The length of name is too long", OptionsPath.tip());
            // The app shows at most one toast every 2 s; without this pause the next message would
            // not show and tip would still return the old one.
            StartApp.idle(2000);
            // The hash sign is a character outside numbers, letters and underscore, so this name
            // must be refused.
            name.setText("Kitchen#2");
            page.findViewById(R.id.vmore).performClick();
            assertEquals("Only numbers, letters and underscore are allowed", OptionsPath.tip());

            ListView aliases = page.findViewById(R.id.vlist);
            // Kitchen's place is looked up in the adapter's alias list rather than assumed, and
            // the same index serves as both position and id in the click.
            int kitchen = page.aliasAdapter.getAliases().indexOf("Kitchen");
            aliases.performItemClick(aliases.getAdapter().getView(kitchen, null, aliases), kitchen, kitchen);
            page.findViewById(R.id.vmore).performClick();
            StartApp.idle(1500);
            StartApp.follow(false);
            // The speaker must now hold the picked name, not any of the refused ones typed
            // earlier.
            assertEquals("Kitchen", speaker.getName());
            StartApp.idle(1000);
            // On failure the message shows the whole screen, to show where the device list went.
            assertTrue(OptionsPath.screen(), OptionsPath.texts(StartApp.top().findViewById(R.id.vdevice_list)).contains("Kitchen"));
        } finally {
            speaker.stop();
        }
    }
}
