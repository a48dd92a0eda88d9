/*
 * Keeps a bounded, time-stamped list of devices whose AP list was requested, one line per request,
 * and also writes each line to the debug log.
 */
package diagnostics;

import com.galsaza.model.DeviceItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import logging.Logger2;

/** Keeps a record of the devices whose AP list was requested (time, name, IP), newest last. */
public class ApLogCollector {

    /**
     * When the list is full, each new line removes the oldest: the 101st record drops index 0, so
     * the list stays at 100.
     */
    private static final int MAX_RECORDS = 100;
    private static final ApLogCollector INSTANCE = new ApLogCollector();
    private final List<String> records = new ArrayList<>();

    public static ApLogCollector getInstance() {
        return INSTANCE;
    }

    /**
     * The method is synchronized so concurrent callers cannot corrupt the list or its size check.
     */
    public synchronized void record(DeviceItem device) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String line = time + " " + device.ssidName + " " + device.IP;
        if (records.size() >= MAX_RECORDS) {
            records.remove(0);
        }
        records.add(line);
        Logger2.debug("ApList", line);
    }
}
