package com.galsaza.utils.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsaza.model.DeviceItem;

import org.junit.Test;

// Update check: a speaker on firmware 3.4 or lower is sent through the backup OTA flow.
public class FirmwareCheckerTest {

    private static boolean legacy(String firmware) {
        DeviceItem item = new DeviceItem();
        item.devStatus.firmware = firmware;
        return FirmwareChecker.isLegacyFirmware(item);
    }

    @Test
    public void firmwareUpTo34IsLegacyComparedNumberByNumber() {
        assertTrue(legacy("3.4"));
        assertTrue(legacy("3.3.9"));
        assertFalse(legacy("3.4.1"));
        assertFalse(legacy("3.10"));
        assertFalse(legacy("4.2.8020"));
    }
}
