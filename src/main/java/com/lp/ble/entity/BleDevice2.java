/*
 * Holds one scanned BLE device. The builder copies identity and scan values into a fresh instance
 * and decodes a fixed big-endian byte layout from the scan record into the tag, platform, version,
 * color, pid, mac and oobe fields. The oobe byte carries bit flags read by the has...Flag methods.
 * Tag and platform decide whether toString prints the decoded fields or only the identification.
 * Connection state, device info and the enabled flag can be changed afterwards through setters.
 */
package com.lp.ble.entity;

import android.bluetooth.BluetoothDevice;

import com.lp.ble.manager.LPBLEDeviceInfo;
import com.lp.ble.utils.BleUtils;

import java.util.Arrays;

public class BleDevice2 {

    private String identification;
    private BluetoothDevice device;
    private String secondaryName;
    private String alias;

    private int tag;
    private int platform;
    private int version;
    private int pid;
    private int color;
    /**
     * -1 marks an oobe byte that the scan record was too short to hold; every flag check tests
     * oobe >= 0 first, so a missing byte reads as no flags set.
     */
    private int oobe = -1;
    private boolean configured;

    private byte[] mac;
    private byte[] scanData;
    private int rssi;
    private boolean connected;
    private LPBLEDeviceInfo deviceInfo;
    private boolean enabled = false;


    /**
     * Field offsets are 0-1 tag, 2-3 platform, 4 version, 5 color, 6-7 pid, 8-13 mac and 14 oobe.
     * Each field is set only when the record reaches its last byte, so a 10-byte record fills tag
     * through pid and leaves mac null and oobe at -1. The length checks also mean copyRange never
     * returns null here. A null record leaves every field at its default.
     */
    private void parseScanRecord(byte[] scanRecord) {
        if (scanRecord == null) {
            return;
        }
        if (scanRecord.length >= 2) {
            byte[] tag = BleUtils.copyRange(scanRecord, 0, 2);
            this.tag = BleUtils.bytesToIntBE(tag);
        }
        if (scanRecord.length >= 4) {
            byte[] platform = BleUtils.copyRange(scanRecord, 2, 2);
            this.platform = BleUtils.bytesToIntBE(platform);
        }
        if (scanRecord.length >= 5) {
            byte[] version = BleUtils.copyRange(scanRecord, 4, 1);
            this.version = BleUtils.bytesToIntBE(version);
        }
        if (scanRecord.length >= 6) {
            byte[] color = BleUtils.copyRange(scanRecord, 5, 1);
            this.color = BleUtils.bytesToIntBE(color);
        }
        if (scanRecord.length >= 8) {
            byte[] pid = BleUtils.copyRange(scanRecord, 6, 2);
            this.pid = BleUtils.bytesToIntBE(pid);
        }
        if (scanRecord.length >= 14) {
            this.mac = BleUtils.copyRange(scanRecord, 8, 6);
        }
        if (scanRecord.length >= 15) {
            byte[] oobe = BleUtils.copyRange(scanRecord, 14, 1);
            this.oobe = BleUtils.bytesToIntBE(oobe);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getColor() {
        return color;
    }

    public String getIdentification() {
        return identification;
    }

    public LPBLEDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public byte[] getMac() {
        return mac;
    }

    public int getOobe() {
        return oobe;
    }

    public int getPid() {
        return pid;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Bit 0x10 of oobe; for example, oobe 0x19 makes this, hasBoundFlag (0x08) and hasPairFlag
     * (0x01) all true.
     */
    public boolean hasSecretFlag() {
        return oobe >= 0 && (oobe & 0x10) == 0x10;
    }

    public boolean isConfigured() {
        return configured;
    }

    public boolean hasBoundFlag() {
        return oobe >= 0 && (oobe & 0x08) == 0x08;
    }

    public boolean hasPairFlag() {
        return oobe >= 0 && (oobe & 0x01) == 0x01;
    }

    /**
     * True only when the first two record bytes form 0x4c50 and platform is positive; a record
     * shorter than 4 bytes leaves platform at 0 and fails.
     */
    public boolean isZentaLiaDevice() {
        return tag == 0x4c50 && platform > 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        if (isZentaLiaDevice()) {
            // %4x pads with spaces, which replace turns into zeros, so 0x1a prints as 0x001a.
            return "{tag=" + String.format("0x%4x", tag).replace(" ", "0") +
                    ", platform=" + String.format("0x%4x", platform).replace(" ", "0") +
                    ", version=" + String.format("0x%4x", version).replace(" ", "0") +
                    ", pid=" + String.format("0x%4x", pid).replace(" ", "0") +
                    ", color=" + String.format("0x%4x", color).replace(" ", "0") +
                    ", oobe=" + String.format("0x%2x", oobe).replace(" ", "0") +
                    ", mac=" + Arrays.toString(mac) +
                    '}';
        }
        // Devices that fail the tag and platform check print only their identification string.
        return "{" + "identification=" + getIdentification() + '}';
    }

    /**
     * Private, so instances come only from BleDeviceBuilder.build.
     */
    private BleDevice2() {
    }

    /**
     * Collects values through chained setters that each return this. Unset values keep Java
     * defaults, so building with no scanRecord gives decoded ints of 0 and oobe of -1.
     */
    public static class BleDeviceBuilder {

        private String identification;
        private BluetoothDevice device;
        private String secondaryName;
        private String alias;
        private boolean configured;
        private byte[] scanRecord;
        private byte[] scanData;
        private int rssi;

        public BleDevice2 build(){
            BleDevice2 device = new BleDevice2();
            device.identification = this.identification;
            device.device = this.device;
            device.secondaryName = this.secondaryName;
            device.alias = this.alias;
            // Decoding runs on every build, so a builder reused with a new scanRecord yields a
            // separate instance with freshly decoded fields; the record array itself is not kept
            // on the device.
            device.parseScanRecord(this.scanRecord);
            device.setScanData(this.scanData);
            device.setRssi(this.rssi);
            device.setConfigured(this.configured);
            return device;
        }
        public BleDeviceBuilder device(BluetoothDevice device){
            this.device = device;
            return this;
        }
        public BleDeviceBuilder configured(boolean configured){
            this.configured = configured;
            return this;
        }
        public BleDeviceBuilder identification(String identification){
            this.identification = identification;
            return this;
        }
        public BleDeviceBuilder rssi(int rssi){
            this.rssi = rssi;
            return this;
        }
        public BleDeviceBuilder scanData(byte[] scanData){
            this.scanData = scanData;
            return this;
        }
        public BleDeviceBuilder scanRecord(byte[] scanRecord){
            this.scanRecord = scanRecord;
            return this;
        }
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public void setDeviceInfo(LPBLEDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setScanData(byte[] scanData) {
        this.scanData = scanData;
    }
}
