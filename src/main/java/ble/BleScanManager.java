package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.clj.fastble.data.BleDevice;

import ble.event.ReportPayloads;
import ble.scan.ScanFilter2;
import ble.scan.ScanSettings2;
import com.lp.ble.entity.BleDevice2;
import com.lp.ble.utils.BleUtils;
import com.lp.ble.utils.CryptoUtils;
import logging.Logger2;
import client.BleClient;
import callback.BleScanCallback;
import rule.BleScanRule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleScanManager {

    private static final BleScanManager instance = new BleScanManager();
    private boolean scanning;
    private boolean onlineScanning;

    private ScanListener scanListener;
    private ScanListener onlineListener;

    private ScanSettings2 scanConfig = new ScanSettings2.Builder().build();
    private ScanCallback scanCallback;
    private ScanCallback onlineScanCallback;
    private ScanFilter2 filter = new ScanFilter2() {
        @Override
        public boolean accept(BleDevice2 device) {
            return device != null;
        }
    };

    private BleScanManager() {

    }

    public static BleScanManager getInstance() {
        if (BleManager.getInstance().getContext() == null) {
            throw new RuntimeException("not call LPBLEManager.getInstance().init()");
        }
        return instance;
    }

    public void startOnlineScan(ScanListener listener) {
        onlineListener = listener;
        int state = BleManager.getInstance().checkBluetoothState();
        if (state > 0) {
            if (onlineListener != null) {
                onlineListener.onScanError(state);
            }
            return;
        }
        if (onlineScanning) {
            return;
        }
        Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + " OnlineBLE  start BLE Scan");
        onlineScanning = true;
        if (scanConfig.isActiveScan()) {
            BleScanRule.BleScanRuleBuilder builder = new BleScanRule.BleScanRuleBuilder().setScanTimeOut(Integer.MAX_VALUE);
            if (!TextUtils.isEmpty(scanConfig.getName())) {
                builder.setServiceUuids(new UUID[]{UUID.fromString(scanConfig.getName())});
            }
            BleClient.getInstance().setScanRule(builder.build());
            BleClient.getInstance().scan(createOnlineScanListener());
        } else {
            beginOnlineScan();
        }
    }
    private BleScanCallback createOnlineScanListener() {
        return new BleScanCallback() {
            @Override
            public void onScanning(BleDevice device) {
                BleDevice2 found = parseDevice("onScanning", device.getDevice(), device.getRssi(), device.getScanRecord());
                if (onlineListener != null && found != null) {
                    onlineListener.onDeviceFound(found);
                }
            }
            @Override
            public void onScanStarted(boolean success) {
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + " OnlineBLE onScanStarted: " + success);
            }
            @Override
            public void onScanFinished(List results) {
                onlineScanning = false;
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + " OnlineBLE onScanFinished");
                if (onlineListener != null) {
                    onlineListener.onScanFinished();
                }
            }
        };
    }

    public void startScan(ScanListener listener) {
        scanListener = listener;
        int state = BleManager.getInstance().checkBluetoothState();
        if (state > 0) {
            if (scanListener != null) {
                scanListener.onScanError(state);
            }
            return;
        }
        if (scanning) {
            return;
        }
        Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + "start BLE Scan");
        scanning = true;
        BleManager.getInstance().log("startSearch", "INFO", ReportPayloads.buildTimestampJson(System.currentTimeMillis()));
        if (scanConfig.isActiveScan()) {
            BleScanRule.BleScanRuleBuilder builder = new BleScanRule.BleScanRuleBuilder().setScanTimeOut(Integer.MAX_VALUE);
            if (!TextUtils.isEmpty(scanConfig.getName())) {
                builder.setServiceUuids(new UUID[]{UUID.fromString(scanConfig.getName())});
            }
            BleClient.getInstance().setScanRule(builder.build());
            BleClient.getInstance().scan(createScanListener());

        } else {
            beginScan();
        }
    }
    private BleScanCallback createScanListener() {
        return new BleScanCallback() {
            @Override
            public void onScanning(BleDevice device) {
                BleDevice2 found = parseDevice("onScanning", device.getDevice(), device.getRssi(), device.getScanRecord());
                if (scanListener != null && found != null) {
                    scanListener.onDeviceFound(found);
                }
            }
            @Override
            public void onScanStarted(boolean success) {
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + "onScanStarted: " + success);
            }
            @Override
            public void onScanFinished(List results) {
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + "onScanFinished");
                scanning = false;
                if (scanListener != null) {
                    scanListener.onScanFinished();
                }
            }
        };
    }
    private void beginOnlineScan() {
        if (onlineScanCallback == null) {
            onlineScanCallback = createOnlineScanCallback();
        }
        BluetoothLeScanner scanner = getScanner();
        Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + " OnlineBLE BleScanConfig.SCAN_MODE " + scanConfig.getScanMode());
        if (scanner != null) {
            List<ScanFilter> filters = buildFilters();
            ScanSettings settings = buildScanSettings();
            scanner.startScan(filters, settings, onlineScanCallback);
        }
    }
    private ScanCallback createOnlineScanCallback() {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice2 found = parseDevice("onScanResult", result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                if (onlineListener != null && found != null) {
                    onlineListener.onDeviceFound(found);
                }
            }
            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Logger2.logError("LPBLEServiceManager", BleManager.threadTag() + " OnlineBLE getScanCallback:onScanFailed:" + errorCode);
                onlineScanning = false;
                if (onlineListener != null) {
                    onlineListener.onScanError(errorCode);
                }
            }
            @Override
            public void onBatchScanResults(List results) {
                super.onBatchScanResults(results);
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + " OnlineBLE getScanCallback:onBatchScanResults");
            }
        };
    }

    private void beginScan() {
        if (scanCallback == null) {
            scanCallback = createScanCallback();
        }
        BluetoothLeScanner scanner = getScanner();
        Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + "BleScanConfig.SCAN_MODE " + scanConfig.getScanMode());
        if (scanner != null) {
            List<ScanFilter> filters = buildFilters();
            ScanSettings settings = buildScanSettings();
            scanner.startScan(filters, settings, scanCallback);
        }

    }
    private ScanCallback createScanCallback() {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice2 found = parseDevice("onScanResult", result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                if (scanListener != null && found != null) {
                    scanListener.onDeviceFound(found);
                }
            }
            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Logger2.logError("LPBLEServiceManager", BleManager.threadTag() + "onScanFailed:" + errorCode);
                scanning = false;
                if (scanListener != null) {
                    scanListener.onScanError(errorCode);
                }
            }
            @Override
            public void onBatchScanResults(List results) {
                super.onBatchScanResults(results);
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + "onBatchScanResults");
            }
        };
    }

    // Recognizes supported devices from their advertisement data; returns null for anything else.
    private BleDevice2 parseDevice(String source, BluetoothDevice device, int rssi, byte[] scanRecord) {
        Logger2.logInfo("LPBLEServiceManager", device.getName() + "  scanResult:" + CryptoUtils.toHexString(scanRecord));
        byte[] serviceData = BleUtils.parseServiceData(scanRecord);
        byte[] manufacturerData = BleUtils.parseManufacturerData(scanRecord);
        BleDevice2 bleDevice = new BleDevice2.BleDeviceBuilder().device(device).identification(device.getAddress()).scanRecord(serviceData).rssi(rssi).build();
        if (manufacturerData != null && manufacturerData.length > 0 && TextUtils.equals(CryptoUtils.toHexString(manufacturerData), "1218")) {
            String name = device.getName();
            if (!TextUtils.isEmpty(name) && name.contains("LP RC")) {
                return null;
            }
            if (serviceData != null && serviceData.length == 2 && Integer.parseInt(CryptoUtils.toHexString(serviceData), 16) == 19536 && !TextUtils.isEmpty(name) && name.toUpperCase().contains("WiiM".toUpperCase())) {
                bleDevice.setConnected(true);
                return bleDevice;
            }
        }
        if (bleDevice.isZentaLiaDevice() && this.filter.accept(bleDevice)) {
            Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + source + "  BLE protocol 2.0 " + device.getName() + "  " + bleDevice.getMac() + "  rssi:" + rssi);
            return bleDevice;
        }

        String deviceName = BleUtils.parseDeviceName(scanRecord);
        if (!TextUtils.isEmpty(device.getName()) && !TextUtils.isEmpty(deviceName) && (deviceName.contains("linkp") || deviceName.contains("e\u0006inkp"))) {
            bleDevice = new BleDevice2.BleDeviceBuilder().device(device).identification(device.getAddress()).scanData(scanRecord).rssi(rssi).build();
            Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + source + "  BLE protocol 1.0 " + device.getName() + "  " + device.getAddress() + "  rssi:" + rssi);
            return bleDevice;
        }

        String hexId = BleUtils.bytesToHex(serviceData);
        if (!TextUtils.isEmpty(hexId) && hexId.toUpperCase().startsWith("0f6da118".toUpperCase())) {
            bleDevice = new BleDevice2.BleDeviceBuilder().device(device).identification(hexId).scanData(scanRecord).rssi(rssi).build();
            Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + source + "  BLE protocol 1.0 " + device.getName() + "  " + hexId + "  rssi:" + rssi);
            return bleDevice;
        }

        if (manufacturerData != null && manufacturerData.length >= 2 && TextUtils.equals(CryptoUtils.toHexString(manufacturerData), "A0FE") && this.scanConfig != null && this.scanConfig.isIgnoreDuplicates()) {
            bleDevice = new BleDevice2.BleDeviceBuilder().device(device).identification(device.getAddress()).scanData(scanRecord).rssi(rssi).configured(true).build();
            Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + source + "  BLE google protocol " + device.getName() + "  " + device.getAddress() + "  rssi:" + rssi);
            return bleDevice;
        }

        return null;
    }
    public void setScanConfig(ScanSettings2 config) {
        if (config != null) {
            this.scanConfig = config;
        }
    }
    public void stopScan() {
        if (!scanning) {
            return;
        }
        Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + "stop BLE Scan");
        scanning = false;
        if (scanConfig.isActiveScan()) {
            BleClient.getInstance().stopScan();
        } else {
            endScan();
        }
    }
    public void stopOnlineScan() {
        if (!onlineScanning) {
            return;
        }
        Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + " OnlineBLE stop BLE Scan");
        onlineScanning = false;
        if (scanConfig.isActiveScan()) {
            BleClient.getInstance().stopScan();
        } else {
            endOnlineScan();
        }
    }
    private void endScan() {
        BluetoothLeScanner scanner = getScanner();
        if (scanCallback != null) {
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            scanCallback = null;
            if (scanListener != null) {
                scanListener.onScanFinished();
            }

        }
    }
    private void endOnlineScan() {
        BluetoothLeScanner scanner = getScanner();
        if (onlineScanCallback != null) {
            if (scanner != null) {
                scanner.stopScan(onlineScanCallback);
            }
            onlineScanCallback = null;
            if (onlineListener != null) {
                onlineListener.onScanFinished();
            }

        }
    }
    private BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) BleManager.getInstance().getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Logger2.logError("LPBLEServiceManager", BleManager.threadTag() + "bluetoothManager null");
            return null;
        }
        return bluetoothManager.getAdapter();
    }
    private BluetoothLeScanner getScanner() {
        final BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            Logger2.logError("LPBLEServiceManager", BleManager.threadTag() + "bluetoothAdapter null");
            return null;
        }
        final BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            Logger2.logError("LPBLEServiceManager", BleManager.threadTag() + "bluetoothLeScanner null");
            return null;
        }
        return scanner;
    }
    private ScanSettings buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(this.scanConfig.getScanMode());
        return builder.build();
    }
    private List buildFilters() {
        ArrayList filters = new ArrayList();
        if (!TextUtils.isEmpty(scanConfig.getName())) {
            filters.add((new ScanFilter.Builder()).setServiceUuid(new ParcelUuid(UUID.fromString(scanConfig.getName()))).build());
        }

        return filters;
    }


}
