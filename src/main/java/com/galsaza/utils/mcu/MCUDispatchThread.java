package com.galsaza.utils.mcu;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;

import java.nio.charset.StandardCharsets;

import app.socket.SocketListener;
import app.socket.SocketThread;
import app.util.ByteReader;
import logging.Logger2;

/**
 * A conversation with the MCU of the device uuid over its pass-through port (8819): once started
 * it waits delayTimes ms, connects, calls onConnected, and hands each text reply to
 * onCmdReceived. Subclasses send "MCU+...&" commands with sendCommand and parse the replies.
 */
public class MCUDispatchThread extends Thread {
    protected final String mTag;
    protected final String uuid;
    private final int delayTimes;
    private SocketThread socket;

    public MCUDispatchThread(String mTag, String uuid, int delayTimes) {
        super(mTag);
        this.mTag = mTag;
        this.uuid = uuid;
        this.delayTimes = delayTimes;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delayTimes);
        } catch (InterruptedException e) {
            return;
        }
        DeviceItem device = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
        if (device == null) {
            Logger2.e(mTag, "no device " + uuid);
            return;
        }
        socket = new SocketThread(uuid, device.IP, 8819, new SocketListener() {
            @Override
            public void onConnected(SocketThread thread) {
                MCUDispatchThread.this.onConnected();
            }

            @Override
            public void onData(byte[] data) {
                // 20-byte header with the payload length at offset 4, as the device frames its replies
                int len = ByteReader.readInt(data, 4);
                if (len > 0 && len <= data.length - 20) {
                    onCmdReceived(new String(data, 20, len, StandardCharsets.UTF_8));
                }
            }

            @Override
            public void onError(Exception e, int code) {
                Logger2.e(mTag, "socket error " + code + ": " + e);
            }
        });
        socket.start();
    }

    /** A reply of the MCU, such as "MCU+PAS+EQ:bass:5&". */
    public void onCmdReceived(String cmdBuffer) {
    }

    public void onConnected() {
    }

    /** Sends cmd once connected; before that it is dropped. */
    public void sendCommand(String cmd) {
        if (socket != null) {
            socket.send(cmd);
        }
    }
}
