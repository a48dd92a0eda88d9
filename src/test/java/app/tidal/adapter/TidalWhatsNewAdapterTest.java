/*
 * Checks that TidalWhatsNewAdapter, fed a track list as view type 3, marks the row of the track
 * the current device plays. The current device's album info and the track share title, album and
 * artist, so the row's title view must take the theme's selected text colour.
 */
package app.tidal.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import config.ThemeColors;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The what's-new tracks list (view type 3) shows the track the current speaker plays in the selected colour.
@RunWith(RobolectricTestRunner.class)
public class TidalWhatsNewAdapterTest {

    @Test
    public void theTrackTheSpeakerPlaysShowsItsTitleInTheSelectedColour() {
        DeviceItem device = new DeviceItem();
        device.devInfoExt.albumInfo.title = "Salt and Glass";
        device.devInfoExt.albumInfo.album = "Blue Hour";
        device.devInfoExt.albumInfo.artist = "Lena Vale";
        // Sets the application-wide current device the adapter compares against; it stays set
        // after the test.
        WAApplication.instance.currentDevice = device;
        TiDalTracksBaseItem track = new TiDalTracksBaseItem();
        track.title = "Salt and Glass";
        track.album = "Blue Hour";
        track.artist = "Lena Vale";
        TidalWhatsNewAdapter adapter = new TidalWhatsNewAdapter(WAApplication.instance);
        adapter.setItems(Collections.singletonList(track), 3);
        // getView is given no view to reuse, so it must inflate the row itself.
        TextView title = adapter.getView(0, null, new FrameLayout(WAApplication.instance)).findViewById(R.id.vtitle);
        assertEquals(ThemeColors.selectedTextColor, title.getCurrentTextColor());
    }
}
