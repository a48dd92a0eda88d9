/*
 * Process-wide singleton that holds the application context and an optional report logger for the
 * BLE code. init2 must run first, because checkBluetoothState throws until a context is stored.
 * init2 stores the context once and initializes the client. Events passed to log go to the
 * ReportCallback installed by setLogger, and are dropped while none is set.
 */
package ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import ble.event.ReportCallback;
import client.BleClient;

public class BleManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final BleManager instance = new BleManager();
    private Context context;
    /**
     * Returned by getTimeout; WriteRequestQueue passes it as the delay argument of each write.
     */
    private int timeout = 200;
    private ReportCallback logger;

    public static BleManager getInstance() {
        return instance;
    }

    public void init2(Application context) {
        if (context == null) {
            throw new IllegalArgumentException("init application null");
        }
        // Only the first application passed in is kept and later calls are ignored, so the client
        // is initialized once.
        if (this.context == null) {
            this.context = context;
            BleClient.getInstance().init(context);
        }
    }
    public boolean isBluetoothReady() {
        return checkBluetoothState() == 0;
    }

    // 0: ready, 1: no BLE support, 2: no BluetoothManager, 3: adapter missing or disabled
    int checkBluetoothState() {
        if (getContext() == null) {
            throw new RuntimeException("not call LPBLEManager.getInstance().init()");
        }
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return 1;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return 2;
        } else {
            final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                return 3;
            }
            return 0;
        }
    }
    static String threadTag() {
        return "[Thread ID:" + Thread.currentThread().getId() + "] ";
    }

    public void log(String event, String level, String data) {
        // Read into a local so that a concurrent setLogger(null) between the check and the call
        // cannot cause a NullPointerException.
        ReportCallback callback = this.logger;
        if (callback != null) {
            callback.report(event, level, data);
        }
    }
    public void setLogger(ReportCallback logger) {
        this.logger = logger;
    }
    public int getTimeout() {
        return this.timeout;
    }
    public Context getContext() {
        return this.context;
    }

}
