package ota;

/**
 * Time limits of a firmware upgrade, in ms: baseWaitTime for the download and burn, extraWaitTime for the device to
 * come back after its reboot; the device is asked every pollInterval.
 */
public class OtaConfig {
    public long baseWaitTime = 10 * 60 * 1000L;
    public long extraWaitTime = 3 * 60 * 1000L;
    public long pollInterval = 2000L;
}
