/*
 * Runs the statistics manager on a plain Application under Robolectric and reads back what it
 * stored. The reading is done by opening statistics.db and listing the module column of records in
 * id order. With reporting on, a delayed record is made and must not yet be in the database, then
 * an immediate one is made. A second init turns reporting off, and one more immediate record is
 * made. The final check expects only the first two, the delayed one before the immediate one.
 */
package com.zentalia.statisticslibrary;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentalia.statisticslibrary.bean.InitParams;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Usage records: delayed records go out with the next immediate one; with reporting off nothing is kept.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticManagerTest {

    @Test
    public void aDelayedRecordIsWrittenBeforeTheNextImmediateOneAndNoneWhenOff() {
        Application app = RuntimeEnvironment.getApplication();
        StatisticManager manager = StatisticManager.getInstance();
        manager.init(app, new InitParams("1.0", "100", true), null);
        manager.ReportRecord_delay("INFO", "Browse", Collections.singletonMap("source", "TuneIn"));
        // modules also returns empty when the database file does not exist yet, so this check
        // holds whether or not the file was created.
        assertEquals("", modules(app));
        manager.ReportRecord_now("INFO", "DeviceSetup", Collections.singletonMap("result", 0));
        manager.init(app, new InitParams("1.0", "100", false), null);
        manager.ReportRecord_now("INFO", "Off", Collections.singletonMap("result", 1));

        assertEquals("Browse,DeviceSetup", modules(app));
    }

    private static String modules(Application app) {
        // Without this check, openDatabase with flag 0 (read-write, no create) would fail on a
        // missing file.
        if (!app.getDatabasePath("statistics.db").exists()) return "";
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("statistics.db").getPath(), null, 0);
             Cursor c = db.rawQuery("SELECT module FROM records ORDER BY id", null)) {
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) sb.append(sb.length() == 0 ? "" : ",").append(c.getString(0));
            return sb.toString();
        }
    }
}
