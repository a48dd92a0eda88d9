/*
 * Checks AlarmTimeCalculator.nextAlarmTime against a device clock string: an alarm whose minute
 * equals the device time stays today, and an earlier one moves to tomorrow.
 */
package app.alarm2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The manifest's WAApplication is not in the build yet: a plain Application stands in until it is.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmTimeCalculatorTest {

    @Test
    public void alarmRollsOverOnlyOnceItsMinuteHasPassedOnTheDeviceClock() {
        AlarmTimeCalculator calculator = new AlarmTimeCalculator();
        Application context = RuntimeEnvironment.getApplication();
        Calendar today = Calendar.getInstance();

        // Alarm 07:30 with the device at 07:30:00: the minute has not passed, so the result is
        // today at 07:30:00.
        Calendar same = calculator.nextAlarmTime(true, 7, 30, "07:30:00", context);
        // Alarm 07:29 with the device at 07:30:00 is already past, so it rolls to the same time
        // tomorrow.
        Calendar passed = calculator.nextAlarmTime(true, 7, 29, "07:30:00", context);

        assertEquals(today.get(Calendar.DAY_OF_YEAR), same.get(Calendar.DAY_OF_YEAR));
        assertEquals(7, same.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, same.get(Calendar.MINUTE));
        assertEquals(0, same.get(Calendar.SECOND));
        // Cloning today and adding one day gives the right DAY_OF_YEAR across a year's end as
        // well, where it wraps to 1.
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), passed.get(Calendar.DAY_OF_YEAR));
        assertEquals(29, passed.get(Calendar.MINUTE));
    }
}
