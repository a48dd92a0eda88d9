/*
 * Converts an offset-stamped timestamp string into the text TimeUtils.formatCalendar produces,
 * giving null when the input is blank or does not match the pattern.
 */
package app.alarm;

import android.net.ParseException;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.zentalia.wiimu.common.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public abstract class TimeFormatter {

    public static SourceItemBase sourceItem = new SourceItemBase();
    public static int[] errorCodes = {-5, -6, -7, -8, -70, -9, -10};

    public static String formatDate(String timerString)
    {
        if(StringUtils.isBlank(timerString) )
            return null;

        // Z reads the trailing offset as a time zone. For example, 2018-01-02T07:30:00+0800
        // parses as 07:30 at UTC+8.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        Date timerDate = null;
        String finalDateString = null;

        try {
            timerDate = df.parse(timerString);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        // A failed parse is caught above and leaves timerDate null, which ends here.
        if(null== timerDate )
            return null;

        finalDateString = timerDate.getTime()+"";

        if(StringUtils.isBlank(finalDateString))
            return null;


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = timerDate.getTime();
        // The returned string is discarded; formatting sets the formatter's calendar to this
        // instant in the default time zone, and that calendar is what gets formatted below.
        formatter.format(new Date(time));
        Calendar calendar = formatter.getCalendar();
        if(null== calendar )
            return null;


        return TimeUtils.formatCalendar(calendar);

    }

}
