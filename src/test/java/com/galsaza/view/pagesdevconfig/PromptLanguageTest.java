/*
 * Moves from Speaker Info to the language list and back; language finds the language row in
 * Speaker Info's adapter items by its type. It is called again after the list page finishes, so
 * each call reads the items the page holds at that moment.
 */
package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.galsaza.AudioPro.R;
import com.galsaza.adapter.DeviceAboutAdapter;
import com.galsaza.model.DeviceListItem;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// Speaker Info's language row opens the speaker's prompt languages with the one it speaks marked; a language
// tapped is set on the speaker, and Speaker Info shows it when it comes back.
@RunWith(RobolectricTestRunner.class)
public class PromptLanguageTest {

    @Test
    public void aLanguageChosenIsSetAndShown() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            OptionsPath.tap(OptionsPath.open(speaker.getName()), "Speaker Info");
            StartApp.idle(1500);
            assertEquals("EN_US", language().value);
            ListView about = StartApp.top().findViewById(R.id.vlist);
            // indexOf finds the same item that language returned, giving the adapter position the
            // click needs.
            int row = ((DeviceAboutAdapter) about.getAdapter()).getItems().indexOf(language());
            about.performItemClick(null, row, row);
            StartApp.idle(500);
            StartApp.follow(false);
            ListView languages = StartApp.top().findViewById(R.id.vlist);
            StringBuilder listed = new StringBuilder();
            int german = -1;
            for (int i = 0; i < languages.getAdapter().getCount(); i++) {
                // getView builds each row afresh from the adapter, so languages that are not laid
                // out are listed too; each name ends in "\n", hence the match on "German\n".
                String name = OptionsPath.texts(languages.getAdapter().getView(i, null, languages));
                listed.append(name);
                if (name.equals("German\n")) german = i;
            }
            assertEquals("English\nGerman\n", listed.toString());
            languages.performItemClick(null, german, german);
            StartApp.idle(1000);
            // The speaker holds the code as "Ger_de", while Speaker Info's row is matched below in
            // capitals, as "GER_DE".
            assertEquals("Ger_de", speaker.getLanguage());
            assertEquals("Successfully Set", OptionsPath.tip());

            StartApp.top().finish();
            StartApp.follow(false);
            StartApp.idle(1500);
            assertEquals("GER_DE", language().value);
        } finally {
            speaker.stop();
        }
    }

    /** Speaker Info's language row. */
    static DeviceListItem language() {
        ListView list = StartApp.top().findViewById(R.id.vlist);
        for (Object o : ((DeviceAboutAdapter) list.getAdapter()).getItems()) {
            if (((DeviceListItem) o).type == 9) return (DeviceListItem) o;
        }
        throw new AssertionError("no language row");
    }
}
