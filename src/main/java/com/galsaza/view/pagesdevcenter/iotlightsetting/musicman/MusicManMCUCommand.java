/*
 * Turns a device time-range string such as 08:30:00+22:15:45 into the shorter 08:30+22:15 by
 * splitting on the plus sign and reformatting each side. Also holds one parsed device reply, whose
 * time is returned in that short form.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.musicman;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class MusicManMCUCommand {
    /**
     * Both formatters use a fixed English locale, so parsing and output do not depend on the
     * device's language settings.
     */
    static private SimpleDateFormat timeFormatWithSeconds = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    static private SimpleDateFormat timeFormatShort = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    private static String shortenTimeRange(String ts) {
        // The input must contain a plus sign with an HH:mm:ss time on each side. Only the first
        // two parts are used, and the seconds are dropped, not rounded.
        String[] values = ts.split("\\+");
        return timeFormatShort.format(timeFormatWithSeconds.parse(values[0], new ParsePosition(0))) + "+" +
                timeFormatShort.format(timeFormatWithSeconds.parse(values[1], new ParsePosition(0)));
    }

    static String formatTimeRange(String ts) {
        return shortenTimeRange(ts);
    }


    static class MusicManMCUResponse {
        static final int TYPE_LIGHT_STATUS = 0;
        static final int TYPE_TIME_MODE = 1;
        static final int TYPE_MOTION_DETECT_STATUS = 2;

        /**
         * -1 matches none of the three TYPE constants and marks a reply whose type has not been
         * set.
         */
        private int commandType = -1;
        private boolean isON;
        private String time;

        int getCommandType() {
            return commandType;
        }

        /**
         * Returns the stored range in short form, so time must already hold a string in
         * HH:mm:ss+HH:mm:ss form.
         */
        public String getTime() {
            return MusicManMCUCommand.formatTimeRange(time);
        }

        boolean isON() {
            return isON;
        }

        void setCommandType(int commandType) {
            this.commandType = commandType;
        }

        void setON(boolean ON) {
            isON = ON;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
