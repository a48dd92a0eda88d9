// Stand-in for the FastBle library, which no registry serves, under the names this app imports: the Bluetooth LE
// client (FastBle's BleManager) over android.bluetooth. One GATT connection per device address; GATT runs one
// operation at a time, so reads, writes, notify switches and MTU requests wait in a queue. Callbacks run on the
// main thread.
package client;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.OtherException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import blecallback.GattConnectCallback;
import blecallback.MtuCallback;
import blecallback.NotifyCallback;
import blecallback.ReadCallback;
import blecallback.WriteCallback;
import callback.BleScanCallback;
import rule.BleScanRule;

/**
 * Each public call looks up the device's Link, fails at once through the callback if the device is
 * not connected or the characteristic is missing, and otherwise queues an Op on the main thread.
 * Link.next() starts the queued Ops one at a time. Each GATT answer is posted back to the main
 * thread, where done() runs the caller's callback and then starts the next Op, after the Op's
 * pauseAfter delay if it has one. A disconnect fails every queued Op and the one in flight,
 * removes the Link and closes its GATT.
 */
@SuppressLint("MissingPermission")
public class BleClient {

    private static final BleClient INSTANCE = new BleClient();
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private Context context;
    private BleScanRule scanRule = new BleScanRule.BleScanRuleBuilder().build();
    private ScanCallback activeScan;
    private int packetSize = 20;

    public static BleClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = context == null ? null : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public void setScanRule(BleScanRule rule) {
        this.scanRule = rule;
    }

    /** Payload bytes per written packet (MTU minus the 3-byte ATT header). */
    public void setPacketSize(int size) {
        if (size > 0) packetSize = size;
    }

    public BleDevice convertBleDevice(BluetoothDevice device) {
        return new BleDevice(device);
    }

    // ---- scan

    public void scan(final BleScanCallback callback) {
        BluetoothAdapter adapter = adapter();
        final BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null || activeScan != null) {
            main.post(() -> callback.onScanStarted(false));
            return;
        }
        final Map<String, BleDevice> seen = new LinkedHashMap<>();
        List<ScanFilter> filters = new ArrayList<>();
        if (scanRule.getServiceUuids() != null) {
            for (UUID uuid : scanRule.getServiceUuids()) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        final ScanCallback scan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                BleDevice device = new BleDevice(result.getDevice(), result.getRssi(), record);
                main.post(() -> {
                    if (activeScan != this) return;
                    seen.put(device.getMac(), device);
                    callback.onScanning(device);
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                main.post(() -> finishScan(scanner, this, callback, seen));
            }
        };
        activeScan = scan;
        // no filter: null (every advertisement)
        scanner.startScan(filters.isEmpty() ? null : filters,
            new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scan);
        main.post(() -> callback.onScanStarted(true));
        long timeOut = scanRule.getScanTimeOut();
        if (timeOut > 0 && timeOut < Integer.MAX_VALUE) {
            main.postDelayed(() -> finishScan(scanner, scan, callback, seen), timeOut);
        }
        stopper = () -> finishScan(scanner, scan, callback, seen);
    }

    private Runnable stopper;

    private void finishScan(BluetoothLeScanner scanner, ScanCallback scan, BleScanCallback callback, Map<String, BleDevice> seen) {
        // The identity check lets the timeout, stopScan and onScanFailed all call finishScan while
        // onScanFinished is reported only once per scan; a call for a scan that was already
        // finished or replaced does nothing.
        if (activeScan != scan) return;
        activeScan = null;
        stopper = null;
        try {
            scanner.stopScan(scan);
        } catch (RuntimeException ignored) {
            // the adapter went off meanwhile: the scan is over anyway
        }
        callback.onScanFinished(new ArrayList<>(seen.values()));
    }

    public void stopScan() {
        Runnable stop = stopper;
        if (stop != null) main.post(stop);
    }

    // ---- connection

    public BluetoothGatt connect(BleDevice device, GattConnectCallback callback) {
        Link old = links.remove(device.getMac());
        if (old != null) old.close();
        Link link = new Link(device, callback);
        links.put(device.getMac(), link);
        main.post(callback::onStartConnect);
        link.gatt = device.getDevice().connectGatt(context, false, link, BluetoothDevice.TRANSPORT_LE);
        return link.gatt;
    }

    public boolean isConnected(BleDevice device) {
        Link link = device == null ? null : links.get(device.getMac());
        return link != null && link.connected;
    }

    public void disconnect(BleDevice device) {
        Link link = device == null ? null : links.get(device.getMac());
        if (link != null && link.gatt != null) {
            link.activeDisconnect = true;
            link.gatt.disconnect();
        }
    }

    public void setMtu(BleDevice device, int mtu, MtuCallback callback) {
        Link link = link(device);
        if (link == null) {
            main.post(() -> callback.onSetMtuFailure(new OtherException("device not connected")));
            return;
        }
        link.enqueue(new Op() {
            boolean start() {
                link.mtuCallback = callback;
                return link.gatt.requestMtu(mtu);
            }

            void fail(BleException e) {
                callback.onSetMtuFailure(e);
            }
        });
    }

    // ---- read, write, notify

    public void read(BleDevice device, String service, String characteristic, ReadCallback callback) {
        Link link = link(device);
        BluetoothGattCharacteristic c = link == null ? null : link.characteristic(service, characteristic);
        if (c == null) {
            main.post(() -> callback.onReadFailure(new OtherException("characteristic not found: " + characteristic)));
            return;
        }
        link.enqueue(new Op() {
            boolean start() {
                link.readCallback = callback;
                return link.gatt.readCharacteristic(c);
            }

            void fail(BleException e) {
                callback.onReadFailure(e);
            }
        });
    }

    /** Writes data split into packets. */
    public void write(BleDevice device, String service, String characteristic, byte[] data, WriteCallback callback) {
        writeWithSplit(device, service, characteristic, data, true, callback);
    }

    /** With split false, data goes as one write (the MTU must hold it). */
    public void writeWithSplit(BleDevice device, String service, String characteristic, byte[] data, boolean split,
                               WriteCallback callback) {
        write(device, service, characteristic, data, split ? packetSize : Math.max(1, data.length), true, false, 0, callback);
    }

    /**
     * Writes data in packets; withoutResponse or noResponse sends them as write-without-response;
     * delayMillis is the pause between packets; without requireCallback the outcome is not reported.
     */
    public void writeCharacteristic(BleDevice device, String service, String characteristic, byte[] data,
                                    boolean requireCallback, boolean withoutResponse, boolean noResponse, long delayMillis,
                                    WriteCallback callback) {
        write(device, service, characteristic, data, packetSize, requireCallback, withoutResponse || noResponse, delayMillis,
            callback);
    }

    private void write(BleDevice device, String service, String characteristic, byte[] data, int size,
                       boolean report, boolean noResponse, long delayMillis, WriteCallback callback) {
        Link link = link(device);
        BluetoothGattCharacteristic c = link == null ? null : link.characteristic(service, characteristic);
        if (c == null || data == null) {
            if (report) main.post(() -> callback.onWriteFailure(new OtherException(
                c == null ? "characteristic not found: " + characteristic : "data is null")));
            return;
        }
        // The packet count is the length divided by size, rounded up, and at least 1: 45 bytes at
        // size 20 give (45 + 19) / 20 = 3 packets of 20, 20 and 5 bytes, while an empty array
        // still gives one empty packet and then onWriteFinished(0).
        final int total = Math.max(1, (data.length + size - 1) / size);
        for (int i = 0; i < total; i++) {
            final int current = i + 1;
            final byte[] packet = Arrays.copyOfRange(data, i * size, Math.min(data.length, (i + 1) * size));
            link.enqueue(new Op() {
                boolean start() {
                    c.setWriteType(noResponse ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                        : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    c.setValue(packet);
                    link.writeDone = () -> {
                        if (report) {
                            callback.onWriteSuccess(current, total, packet);
                            if (current == total) callback.onWriteFinished(data.length);
                        }
                    };
                    return link.gatt.writeCharacteristic(c);
                }

                void fail(BleException e) {
                    if (report) callback.onWriteFailure(e);
                }

                long pauseAfter() {
                    return delayMillis;
                }
            });
        }
    }

    public void notify(BleDevice device, String service, String characteristic, NotifyCallback callback) {
        Link link = link(device);
        BluetoothGattCharacteristic c = link == null ? null : link.characteristic(service, characteristic);
        if (c == null) {
            main.post(() -> callback.onNotifyFailure(new OtherException("characteristic not found: " + characteristic)));
            return;
        }
        link.enqueue(new Op() {
            boolean start() {
                BluetoothGattDescriptor d = c.getDescriptor(CCCD);
                if (!link.gatt.setCharacteristicNotification(c, true) || d == null) return false;
                link.notifyCallbacks.put(c.getUuid(), callback);
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                link.descriptorDone = callback::onNotifySuccess;
                return link.gatt.writeDescriptor(d);
            }

            void fail(BleException e) {
                link.notifyCallbacks.remove(c.getUuid());
                callback.onNotifyFailure(e);
            }
        });
    }

    public void stopNotify(BleDevice device, String service, String characteristic) {
        Link link = link(device);
        BluetoothGattCharacteristic c = link == null ? null : link.characteristic(service, characteristic);
        if (c == null) return;
        link.notifyCallbacks.remove(c.getUuid());
        link.enqueue(new Op() {
            boolean start() {
                BluetoothGattDescriptor d = c.getDescriptor(CCCD);
                if (!link.gatt.setCharacteristicNotification(c, false) || d == null) return false;
                d.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                link.descriptorDone = () -> { };
                return link.gatt.writeDescriptor(d);
            }

            void fail(BleException e) {
            }
        });
    }

    private Link link(BleDevice device) {
        Link link = device == null ? null : links.get(device.getMac());
        return link != null && link.connected && link.gatt != null ? link : null;
    }

    /** One queued GATT operation: start() sends it (false: refused at once). */
    private abstract static class Op {
        abstract boolean start();

        abstract void fail(BleException e);

        long pauseAfter() {
            return 0;
        }
    }

    /** One device's GATT connection, its operation queue and the callbacks of the operation in flight. */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final GattConnectCallback connectCallback;
        final ArrayDeque<Op> queue = new ArrayDeque<>();
        final Map<UUID, NotifyCallback> notifyCallbacks = new ConcurrentHashMap<>();
        volatile BluetoothGatt gatt;
        volatile boolean connected;
        boolean activeDisconnect;
        Op current;
        ReadCallback readCallback;
        MtuCallback mtuCallback;
        Runnable writeDone;
        Runnable descriptorDone;

        Link(BleDevice device, GattConnectCallback callback) {
            this.device = device;
            this.connectCallback = callback;
        }

        BluetoothGattCharacteristic characteristic(String service, String characteristic) {
            BluetoothGattService s = gatt.getService(UUID.fromString(service));
            return s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
        }

        void enqueue(Op op) {
            main.post(() -> {
                queue.add(op);
                if (current == null) next();
            });
        }

        /** On the main thread: starts the next queued operation. */
        void next() {
            current = queue.poll();
            if (current == null) return;
            boolean started;
            try {
                // An Op that comes up after the link went down is failed with "device not
                // connected" and is not sent. A start() that throws counts as refused. Calling
                // next() again after a failure keeps one refused Op from stalling the rest of the
                // queue.
                started = connected && current.start();
            } catch (RuntimeException e) {
                started = false;
            }
            if (!started) {
                current.fail(new OtherException(connected ? "gatt operation refused" : "device not connected"));
                next();
            }
        }

        /** On the main thread: the operation in flight is answered. */
        void done(Runnable report) {
            Op op = current;
            if (op == null) return;
            report.run();
            long pause = op.pauseAfter();
            if (pause > 0) {
                main.postDelayed(this::next, pause);
            } else {
                next();
            }
        }

        void failCurrent(int status) {
            Op op = current;
            if (op != null) done(() -> op.fail(new OtherException("gatt status " + status)));
        }

        void close() {
            connected = false;
            if (gatt != null) gatt.close();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                // A connected state does not set connected by itself: it turns true only after
                // service discovery succeeds, so link() refuses reads and writes issued before
                // onConnectSuccess.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                    return;
                }
                boolean wasConnected = connected;
                connected = false;
                // The two-argument remove drops only this Link, so a newer Link that connect()
                // stored for the same address stays in place.
                links.remove(device.getMac(), this);
                g.close();
                for (Op op : queue) op.fail(new OtherException("disconnected"));
                queue.clear();
                if (current != null) current.fail(new OtherException("disconnected"));
                current = null;
                if (wasConnected) {
                    connectCallback.onDisConnected(activeDisconnect, device, g, status);
                } else {
                    connectCallback.onConnectFail(device, new OtherException("connect failed, gatt status " + status));
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true;
                    connectCallback.onConnectSuccess(device, g, status);
                } else {
                    g.disconnect();
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            main.post(() -> {
                ReadCallback callback = readCallback;
                if (status == BluetoothGatt.GATT_SUCCESS) done(() -> callback.onReadSuccess(value));
                else failCurrent(status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            main.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) done(writeDone);
                else failCurrent(status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            main.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) done(descriptorDone);
                else failCurrent(status);
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            main.post(() -> {
                MtuCallback callback = mtuCallback;
                if (status == BluetoothGatt.GATT_SUCCESS) done(() -> callback.onMtuChanged(mtu));
                else failCurrent(status);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            NotifyCallback callback = notifyCallbacks.get(c.getUuid());
            if (callback != null) main.post(() -> callback.onCharacteristicChanged(value));
        }
    }
}
