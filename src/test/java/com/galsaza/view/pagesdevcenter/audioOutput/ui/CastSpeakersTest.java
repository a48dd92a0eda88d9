package com.galsaza.view.pagesdevcenter.audioOutput.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The speaker that casts to DLNA speakers lists a DLNA output; its page lists the speakers the speaker found,
// a tap on one's mark has the speaker cast to it, and the list read again from the speaker marks it.
@RunWith(RobolectricTestRunner.class)
public class CastSpeakersTest {

    @Test
    public void aDlnaSpeakerChosenIsCastToAndMarked() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            OptionsPath.tap(OptionsPath.open(speaker.getName()), "Audio output");
            StartApp.idle(1500);
            AudioOutputTest.row("DLNA Out").findViewById(R.id.rootContainer).performClick();
            StartApp.idle(500);
            StartApp.follow(false);
            StartApp.idle(1500);
            assertEquals("", marked());
            cast("Kitchen Speaker").findViewById(R.id.selected).performClick();
            StartApp.idle(1500);
            assertEquals(Set.of("dlna-1"), speaker.getCastingTo());

            StartApp.top().findViewById(R.id.speaker_refresh).performClick();
            StartApp.idle(1500);
            assertEquals("Kitchen Speaker", marked());
        } finally {
            speaker.stop();
        }
    }

    static RecyclerView casts() {
        return StartApp.top().findViewById(R.id.speaker_list);
    }

    static View cast(String name) {
        for (int i = 0; i < casts().getChildCount(); i++) {
            if (OptionsPath.texts(casts().getChildAt(i)).contains(name)) return casts().getChildAt(i);
        }
        throw new AssertionError("no speaker " + name + ": " + OptionsPath.texts(casts()));
    }

    /** The names of the speakers whose mark shows them cast to. */
    static String marked() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < casts().getChildCount(); i++) {
            ImageView mark = casts().getChildAt(i).findViewById(R.id.selected);
            if (shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.ic_airplay_cast_item_selected) {
                names.append(((TextView) casts().getChildAt(i).findViewById(R.id.title)).getText());
            }
        }
        return names.toString();
    }
}
