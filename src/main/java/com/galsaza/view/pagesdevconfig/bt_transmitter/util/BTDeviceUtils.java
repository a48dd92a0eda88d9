package com.galsaza.view.pagesdevconfig.bt_transmitter.util;

/** Helpers for a speaker's Bluetooth transmitter. */
public class BTDeviceUtils {

    /**
     * The states a speaker reports as "status" of its Bluetooth service (BTStatus.mStatus); the
     * ones named here leave the service to be started again.
     */
    public enum BT_Status {
        BT_STOP(0),
        BT_START_FAILED(1),
        BT_SERVER_FAIL(2);

        private final int value;

        BT_Status(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }
}
