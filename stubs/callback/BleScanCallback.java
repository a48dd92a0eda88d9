// Stand-in for the FastBle library, which no registry serves, under the names this app imports: the progress of a Bluetooth LE scan.
package callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice device);

    /** results: every device seen during the scan, once each. */
    public abstract void onScanFinished(List<BleDevice> results);
}
