/*
 * Process-wide facade over one BLE connection and the online scanner. connect replaces any current
 * link with a new ble.BleServiceManager for the given device and relays its events to the caller's
 * listener. sendCommand needs that link and matches replies by command number, and disconnect
 * drops the link. Scanning goes through the BleScanManager singleton, and each startScan stops the
 * current scan before starting another and relaying its results.
 */
package bleservice;

import android.bluetooth.BluetoothGatt;

import ble.BleScanManager;
import ble.BleStatusListener;
import ble.ScanListener;

import com.lp.ble.entity.BleDevice2;
import com.lp.ble.manager.BleListener;
import com.lp.ble.manager.BleScanCallback;
import com.lp.ble.manager.DeviceInfoCallback;
import logging.Logger2;

public class BleServiceManager {

    private static BleServiceManager instance = null;
    private ble.BleServiceManager connector;
    private BleDevice2 device;
    private String version = "1.0.0";

    public static BleServiceManager getInstance() {
        // Double-checked lazy creation: the second null check inside the lock stops two threads
        // that both saw null from creating two instances.
        if (instance == null) {
            synchronized (BleServiceManager.class) {
                if (instance == null) {
                    instance = new BleServiceManager();
                }
            }
        }
        return instance;
    }


    private BleServiceManager() {

    }

    public void connect(BleDevice2 item, BleListener listener) {
        // The previous connector is disconnected before it is replaced, so this manager drives one
        // link at a time.
        if (connector != null) {
            connector.disconnect();
        }
        connector = new ble.BleServiceManager(item);
        device = item;
        // Each event is forwarded unchanged; with a null listener the connection still proceeds
        // and the events are discarded.
        connector.connect(new BleListener() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onMessage(int type, String msg) {
                if (listener != null) {
                    listener.onMessage(type, msg);
                }
            }

            @Override
            public void onConnected(BluetoothGatt gatt, int type) {
                if (listener != null) {
                    listener.onConnected(gatt, type);
                }
            }

            @Override
            public void onConnectionChanged(boolean boo, BluetoothGatt gatt, int type) {
                if (listener != null) {
                    listener.onConnectionChanged(boo, gatt, type);
                }
            }

            @Override
            public void onException(Exception e) {
                if (listener != null) {
                    listener.onException(e);
                }
            }
        });
    }

    public void disconnect() {
        if (connector != null) {
            // Clearing the field makes later sendCommand calls fail at once instead of using a
            // closed link; device keeps its last value.
            connector.disconnect();
            connector = null;
        }
    }

    public void sendCommand(final int cmd, String command, final DeviceInfoCallback listener) {
        if (connector != null) {
            // A one-shot listener waits for the reply to cmd. A matching status in onStatus is
            // success and a matching value in onState is a timeout, and either one removes the
            // listener. Events for other command numbers are ignored, so two pending calls with
            // the same cmd are both answered by the first reply.
            connector.addListener(new BleStatusListener() {
                @Override
                public void onStatus(int status, String str) {
                    if (status != cmd) {
                        return;
                    }
                    connector.removeListener(this);
                    Logger2.logInfo("LPBLEServiceManager", "sent " + cmd + " cmd result success:" + str);
                    if (status == cmd && listener != null) {
                        listener.onSuccess(str);
                    }
                }

                @Override
                public void onState(int cmdTemp) {
                    if (cmdTemp != cmd) {
                        return;
                    }
                    Logger2.logInfo("LPBLEServiceManager", "sent " + cmd + "  cmd result timeout: " + cmdTemp);
                    connector.removeListener(this);
                    if (cmdTemp == cmd && listener != null) {
                        listener.onFailure(new Exception("response timeout"));
                    }
                }
            });
            // The listener is registered before the write so that a reply arriving straight away
            // is not missed.
            connector.writeCommand(cmd, command, null);
        } else if (listener != null) {
            listener.onFailure(new Exception("mBLEConnector is null"));
        }
    }

    public void startScan(BleScanCallback callback) {
        // A running scan is stopped before the new one starts; scan errors reach the callback as
        // onScanFailed with the same error code.
        BleScanManager.getInstance().stopOnlineScan();
        BleScanManager.getInstance().startOnlineScan(new ScanListener() {
            @Override
            public void onScanError(int errorCode) {
                if (callback != null) {
                    callback.onScanFailed(errorCode);
                }
            }

            @Override
            public void onScanFinished() {
                if (callback != null) {
                    callback.onScanFinished();
                }
            }

            @Override
            public void onDeviceFound(BleDevice2 item) {
                if (callback != null) {
                    callback.onDeviceFound(item);
                }
            }
        });
    }

    public void stopScan() {
        BleScanManager.getInstance().stopOnlineScan();
    }
}
