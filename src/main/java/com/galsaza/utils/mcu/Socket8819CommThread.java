package com.galsaza.utils.mcu;

import com.galsaza.presenter.autotrack.TCP8819Item;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import app.net.retry.ResponseCallback;

/**
 * Tests a device's TCP pass-through port (8819): connects, then reads what the device sends for
 * up to three seconds. The callback gets a TCP8819Item (connect time, bytes, KB/s) on success and
 * the exception when the port cannot be reached.
 */
public class Socket8819CommThread extends Thread {
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_WINDOW_MS = 3000;

    private final String uuid;
    private final String ip;
    private final int port;
    private ResponseCallback callback;

    public Socket8819CommThread(String uuid, String ip, int port) {
        super("Socket8819-" + uuid);
        this.uuid = uuid;
        this.ip = ip;
        this.port = port;
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try (Socket socket = new Socket()) {
            long start = System.currentTimeMillis();
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            long connected = System.currentTimeMillis();
            long size = 0;
            socket.setSoTimeout(READ_WINDOW_MS);
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[4096];
            try {
                int n;
                while (System.currentTimeMillis() - connected < READ_WINDOW_MS && (n = in.read(buf)) > 0) {
                    size += n;
                }
            } catch (SocketTimeoutException ignored) {
                // nothing more within the window
            }
            long readMs = Math.max(1, System.currentTimeMillis() - connected);
            TCP8819Item item = new TCP8819Item();
            item.setConnected(1);
            item.setDuration(connected - start);
            item.setSize(size);
            item.setSpeed(size / 1024f / (readMs / 1000f));
            if (callback != null) {
                callback.onSuccess(item);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}
