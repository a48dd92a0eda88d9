/*
 * Checks how Analytics keeps recently played lists: the same list played again stays one entry and
 * moves to the top, and records under a different directory name stay apart. The shared instance
 * is initialised with the application before any record is made, and getDirectory and
 * getDirectories read back what the recording calls stored.
 */
package analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galsaza.action.lpmsdblib.bean.DirectoryDetailsBean;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Recently played: the source pages record what they play; the favorites pages read it back.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTest {

    /**
     * Only the header is filled in (source, head id, title); the list's items are left unset.
     */
    private static LPPlayMusicList list(String source, String id, String title) {
        LPPlayHeader header = new LPPlayHeader();
        header.setMediaSource(source);
        header.setHeadId(id);
        header.setHeadTitle(title);
        LPPlayMusicList list = new LPPlayMusicList();
        list.setHeader(header);
        return list;
    }

    @Test
    public void playingAListAgainMovesItsOneEntryToTheTopOfRecentlyPlayed() {
        Analytics analytics = Analytics.getInstance();
        analytics.init(RuntimeEnvironment.getApplication());
        // Order of plays: Morning (p1), Evening (p2), Morning (p1) again, through three
        // differently named calls. The expected result is two entries, Morning first, because the
        // repeat replaces Morning's entry instead of adding a third.
        analytics.addRecord("Recently played", "favorite", list("Torraria", "p1", "Morning"));
        analytics.record("Recently played", "favorite", list("Torraria", "p2", "Evening"));
        analytics.add("Recently played", "favorite", list("Torraria", "p1", "Morning"));
        // Same head id p1 but another source and another directory name. It must land only under
        // "Liked", so "Recently played" stays at 2 and there are 2 directories in all.
        analytics.add("Liked", "favorite", list("Deezer", "p1", "Other source"));

        DirectoryDetailsBean recent = analytics.getDirectory("Recently played");
        assertEquals(2, recent.getItems().size());
        assertEquals("Morning", recent.getItems().get(0).getTrackName());
        assertEquals("Evening", recent.getItems().get(1).getTrackName());
        assertEquals(2, analytics.getDirectories().size());
    }
}
