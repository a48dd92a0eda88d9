package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galsaza.AudioPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playback.Ui;
import standin.speaker.SpeakerStandIn;
import start.StartApp;

// Job 25: the Search tab shows the history page's tips; the words entered are searched in the services the speaker
// offers, and when none finds them (none signed in) the result page says so; the clear button returns to the history.
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {
    static final String TIPS = "Find your favorite music\nSearch for song, playlist, artist, album, station or podcast\n";

    @Test
    public void theWordsAreSearchedAndNoResultIsSaidAndClearReturnsToTheHistory() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        try {
            MusicContentPagersActivity shell = Ui.startWith(speaker);
            Ui.tab(shell, 3);
            ViewGroup page = shell.findViewById(R.id.fl_result_container);
            assertEquals(TIPS, Ui.texts(page));

            Ui.tap(shell.findViewById(R.id.rl_search1));
            EditText words = shell.findViewById(R.id.et_input);
            words.setText("window");
            words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(Ui.texts(page), Ui.await(() -> Ui.texts(page).equals("No search result\n")));
            assertEquals("window", Ui.text(shell, R.id.tv_search));

            Ui.tap(shell.findViewById(R.id.iv_clear));
            assertEquals(TIPS, Ui.texts(page));
            assertEquals("Search", Ui.text(shell, R.id.tv_search));
        } finally {
            speaker.stop();
        }
    }
}
