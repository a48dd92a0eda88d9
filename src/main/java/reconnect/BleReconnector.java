/*
 * Keeps one shared BLE link to a speaker. connectBle records the device and the caller's listener,
 * and each callback of LpBleServiceManager is passed on to that listener. When the link drops, the
 * manager disconnects and a retry runs on the main thread two seconds later. The reconnecting flag
 * and the handler are the shared state: stopReconnect clears both, and stop also stops scanning
 * and forgets the device and the listener.
 */
package reconnect;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.lp.ble.entity.BleDevice2;
import com.lp.ble.manager.BleListener;
import com.lp.ble.manager.BleScanCallback;
import com.lp.ble.manager.DeviceListCallback;
import com.lp.ble.manager.LpBleServiceManager;

import logging.Logger2;

/**
 * BLE link to a speaker that was set up before. Scanning, the access point list and the connect go through
 * LpBleServiceManager; when the link drops, the same device is connected again until stopReconnect or stop.
 */
public class BleReconnector {

    private static final long RECONNECT_DELAY_MS = 2000;
    private static BleReconnector instance;

    /**
     * Bound to the main looper, so each delayed retry runs on the main thread, and
     * removeCallbacksAndMessages(null) cancels every pending retry at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BleDevice2 device;
    private BleListener listener;
    private boolean reconnecting;

    public static synchronized BleReconnector getInstance() {
        if (instance == null) {
            instance = new BleReconnector();
        }
        return instance;
    }

    public void startScanning(BleScanCallback callback) {
        LpBleServiceManager.getInstance().startScanning(callback);
    }

    public void stopScanning() {
        LpBleServiceManager.getInstance().stopScanning();
    }

    public void getApList(DeviceListCallback callback) {
        LpBleServiceManager.getInstance().getApList(callback);
    }

    public void connectBle(BleDevice2 bleDevice, BleListener callback) {
        device = bleDevice;
        listener = callback;
        reconnecting = true;
        // Drops any retry still pending for an earlier device before the new one connects.
        handler.removeCallbacksAndMessages(null);
        connect();
    }

    private void connect() {
        LpBleServiceManager.getInstance().connectBle(device, new BleListener() {
            @Override
            public void onStart() {
                // The listener is null after stop, so every forward checks it first.
                if (listener != null) listener.onStart();
            }

            @Override
            public void onConnected(BluetoothGatt gatt, int status) {
                if (listener != null) listener.onConnected(gatt, status);
            }

            @Override
            public void onMessage(int code, String msg) {
                if (listener != null) listener.onMessage(code, msg);
            }

            @Override
            public void onConnectionChanged(boolean connected, BluetoothGatt gatt, int status) {
                if (listener != null) listener.onConnectionChanged(connected, gatt, status);
                if (!connected && reconnecting) {
                    Logger2.logInfo("BleReconnector", "link dropped, reconnecting");
                    LpBleServiceManager.getInstance().disconnect();
                    // Disconnects first, so the retry starts from a closed link. Each drop
                    // schedules one retry after RECONNECT_DELAY_MS, which is 2000 ms.
                    handler.postDelayed(BleReconnector.this::reconnect, RECONNECT_DELAY_MS);
                }
            }

            @Override
            public void onException(Exception exception) {
                if (listener != null) listener.onException(exception);
            }
        });
    }

    private void reconnect() {
        // Checks again when it runs, since stopReconnect or stop may have run during the delay.
        if (reconnecting && device != null) connect();
    }

    public void stopReconnect() {
        reconnecting = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void stop() {
        stopReconnect();
        stopScanning();
        device = null;
        listener = null;
    }
}
