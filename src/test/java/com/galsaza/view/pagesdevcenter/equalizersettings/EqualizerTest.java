/*
 * Runs two speakers on one network. The main speaker has its graphic and parametric EQ set and
 * read back through the options list, which is opened once. Den has a stored band that shows which
 * input's EQ the page loads. page finds the FragMixEQ among the top activity's fragments, and its
 * getGeqFragment and getPeqFragment give the two band lists. Den must get its name, EQ version and
 * band, and be joined to the network, before it starts; both speakers are stopped in the finally
 * block.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions;
import com.galsaza.view.dlg.dlg_options.OptionsPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speaker.SpeakerStandIn;
import start.StartApp;

// The options' EQ row opens the speaker's EQ; a band moved on the graphic EQ is sent, the parametric EQ is
// chosen, and both are read back from the speaker when the page opens again. A speaker of EQ version 3 keeps an EQ for
// each input: its graphic EQ shows the one of the input it plays.
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    @Test
    public void aBandSetAndTheModeChosenAreSentAndReadBack() throws Exception {
        SpeakerStandIn speaker = StartApp.speaker();
        SpeakerStandIn den = new SpeakerStandIn(80, 0);
        den.setName("Den");
        den.eqVersion("3.0");
        // Stores +6 dB on band0 of Den's "wifi|10band" EQ, so the "6dB" read at the end comes from
        // this entry and not from the main speaker's +3.
        den.setEqBand("wifi|10band", "band0", "6.0");
        speaker.sameNetwork(den);
        try {
            den.start();
            DlgDevSettingOptions.DlgOptions options = OptionsPath.open(speaker.getName());
            OptionsPath.tap(options, "EQ");
            FragMixEQ eq = page();
            RecyclerView geq = eq.getGeqFragment().getView().findViewById(R.id.rv_eq_band);
            assertEquals(10, geq.getAdapter().getItemCount());
            SeekBar first = geq.getChildAt(0).findViewById(R.id.bass_seekbar);
            // a finger on the band at +3 dB (of -12 to +12), lifted there
            float y = first.getHeight() * (1 - 150f / first.getMax());
            long t = SystemClock.uptimeMillis();
            // x stays at 1, since only y places the value; a down and an up at the same y, 50 ms
            // apart, make a tap with no drag.
            first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
            first.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, y, 0));
            StartApp.idle(1000);
            assertEquals(3.0, Double.parseDouble(speaker.getEqBand("10band", "band0")), 0);

            View peq = eq.getView().findViewById(R.id.rb_peq);
            peq.setPressed(true);
            peq.performClick();
            StartApp.idle(1500);
            assertEquals("PEQ", speaker.getEqPlugin());
            StartApp.top().finish();
            StartApp.follow(false);

            OptionsPath.tap(options, "EQ");
            eq = page();
            assertTrue(eq.getPeqFragment().isVisible());
            assertEquals(5, ((RecyclerView) eq.getPeqFragment().getView().findViewById(R.id.rv_eq_band)).getAdapter().getItemCount());
            View geqButton = eq.getView().findViewById(R.id.rb_geq);
            geqButton.setPressed(true);
            geqButton.performClick();
            StartApp.idle(1500);
            geq = eq.getGeqFragment().getView().findViewById(R.id.rv_eq_band);
            // split("\n")[1] takes the row's second text line, the band's value, so "3dB" shows
            // the main speaker's band0 read back after the page reopened.
            assertEquals("3dB", OptionsPath.texts(geq.getChildAt(0)).split("\n")[1]);
            StartApp.top().finish();
            StartApp.follow(false);

            OptionsPath.tap(OptionsPath.open("Den"), "EQ");
            StartApp.idle(1500);
            geq = page().getGeqFragment().getView().findViewById(R.id.rv_eq_band);
            assertEquals("6dB", OptionsPath.texts(geq.getChildAt(0)).split("\n")[1]);
        } finally {
            den.stop();
            speaker.stop();
        }
    }

    static FragMixEQ page() {
        for (Fragment f : ((FragmentActivity) StartApp.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof FragMixEQ) return (FragMixEQ) f;
        }
        throw new AssertionError("no EQ page: " + OptionsPath.screen());
    }
}
