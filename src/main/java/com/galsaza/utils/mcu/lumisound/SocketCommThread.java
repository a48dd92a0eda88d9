/*
 * Builds each light command as "MCU+PAS+LIGHT:" plus an argument plus "&" and sends it through the
 * inherited SocketThread; the many public setters only choose that argument. The private
 * constructor creates the Listener first and then points it back at this thread. This order is
 * needed because the listener has to go to super() before the instance exists. After requestStatus
 * has run once, the statusWanted flag makes every later connect repeat the GET request, because
 * nothing in this code resets it. Incoming frames are length-checked before their payload is
 * decoded. Only numeric brightness replies reach MenuSlideModel.
 */
package com.galsaza.utils.mcu.lumisound;

import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandIDEnum;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandStatus;

import java.nio.charset.StandardCharsets;

import app.config.DeviceCommandBuilder;
import app.socket.SocketListener;
import app.socket.SocketThread;
import app.util.ByteReader;

/**
 * Light control over a device's UART pass-through port: sends "MCU+PAS+LIGHT:...&" commands on a SocketThread and
 * hands each brightness reply ("MCU+PAS+LIGHT:<0-100>&") to MenuSlideModel as an MCUYZHCommandStatus.
 */
public class SocketCommThread extends SocketThread {
    private static final String LIGHT = "MCU+PAS+LIGHT:";
    private static final String END = "&";

    /**
     * Volatile because requestStatus writes it on the caller's thread while the listener's
     * onConnected reads it.
     */
    private volatile boolean statusWanted = false;

    public SocketCommThread(String uuid, String ip, int port) {
        this(new Listener(), uuid, ip, port);
    }

    private SocketCommThread(Listener listener, String uuid, String ip, int port) {
        super(uuid, ip, port, listener);
        // Until this line owner is null, so the listener depends on this assignment before it can
        // read statusWanted.
        listener.owner = this;
    }

    public void sendBrightness(int progress) {
        // The value is not clamped here, so 40 sends "MCU+PAS+LIGHT:40&" and out-of-range numbers
        // go out unchanged.
        send(LIGHT + progress + END);
    }

    public void setBrightness(int progress) {
        sendBrightness(progress);
    }

    public void setMinBrightness() {
        sendBrightness(0);
    }

    public void setMaxBrightness() {
        sendBrightness(100);
    }

    public void sendOff() {
        send(LIGHT + "OFF" + END);
    }

    public void lightOff() {
        sendOff();
    }

    public void lightOn() {
        send(LIGHT + "ON" + END);
    }

    public void selectMode(String mode) {
        send(LIGHT + "MODE:" + mode + END);
    }

    /** Asks for the brightness; sent again on connect when the socket was not up yet. */
    public void requestStatus() {
        // Set before sending, so a request made while the socket is still down is repeated once
        // onConnected fires.
        statusWanted = true;
        send(LIGHT + "GET" + END);
    }

    public void release() {
        // Disconnects before quitting the thread, so the socket is closed while the thread still
        // runs.
        disconnect();
        quitSafely();
    }

    public void close() {
        release();
    }

    private static class Listener implements SocketListener {
        SocketCommThread owner;

        @Override
        public void onConnected(SocketThread thread) {
            if (owner.statusWanted) {
                thread.send(LIGHT + "GET" + END);
            }
        }

        @Override
        public void onData(byte[] data) {
            // 20-byte header with the payload length at offset 4, as the device frames its replies.
            int len = ByteReader.readInt(data, 4);
            // The payload must fit after the 20-byte header; for example, a 40-byte frame accepts
            // a length of 1 to 20.
            if (len <= 0 || len > data.length - 20) {
                return;
            }
            String message = new String(data, 20, len, StandardCharsets.UTF_8);
            String value = DeviceCommandBuilder.parseStringField(message, LIGHT);
            // Drops replies without the LIGHT prefix and any value that does not start with a
            // digit, such as ON or OFF.
            if (!message.contains(LIGHT) || value.isEmpty() || !Character.isDigit(value.charAt(0))) {
                return;
            }
            MenuSlideModel.getInstance().onYouzhuanMcuStatus(
                    new MCUYZHCommandStatus(MCUYZHCommandIDEnum.CMD_LIGHT, DeviceCommandBuilder.parseIntField(message, LIGHT)));
        }

        /**
         * Errors are ignored: nothing is retried or reported from here.
         */
        @Override
        public void onError(Exception e, int code) {
        }
    }
}
