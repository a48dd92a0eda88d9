package com.galsaza.view.pageintercomview;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * Sends intercom audio to the selected speakers over their HTTP API. Setting the callback asks each
 * selected speaker for its intercom status ("intercomStatus"); a free speaker then gets the fed
 * audio as one streamed upload ("intercomSend:<sendType>", raw 16 kHz mono PCM), which stopping
 * completes and cancelling abandons.
 */
public class IntercomRecorder {
    private static final IntercomRecorder instance = new IntercomRecorder();

    private final List<IntercomDevice> devices = new ArrayList<>();
    private final List<HttpURLConnection> uploads = new ArrayList<>();
    private final List<OutputStream> streams = new ArrayList<>();
    private IntercomCallback callback;
    private int sendType;
    private volatile boolean paused;

    public static IntercomRecorder getInstance() {
        return instance;
    }

    public synchronized void setDevices(List<IntercomDevice> list) {
        devices.clear();
        if (list != null) {
            devices.addAll(list);
        }
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    /** Takes the callback and asks every selected speaker for its status. */
    public synchronized void setCallback(IntercomCallback callback) {
        this.callback = callback;
        paused = false;
        for (IntercomDevice device : devices) {
            if (device.selected) {
                new Thread(() -> queryStatus(device)).start();
            }
        }
    }

    private void queryStatus(IntercomDevice device) {
        String status;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(commandUrl(device, "intercomStatus")).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[256];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                status = out.toString("UTF-8").trim().toUpperCase();
            }
        } catch (Exception e) {
            Logger2.log("AMAZON-ALEXA", "intercom status failed: " + e);
            status = "BUSY";
        }
        device.status = status;
        IntercomCallback cb = callback;
        if (cb == null) {
            return;
        }
        if (status.contains("FREE")) {
            cb.onFreeRecord(device);
        } else if (status.contains("NOMEMORY")) {
            cb.onNoMemory(device);
        } else {
            cb.onBusy(device);
        }
    }

    /** Opens the upload to the device; fed audio goes to every open upload. */
    public void startSending(IntercomDevice device) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(commandUrl(device, "intercomSend:" + sendType)).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setChunkedStreamingMode(4096);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            synchronized (this) {
                uploads.add(conn);
                streams.add(out);
            }
        } catch (Exception e) {
            Logger2.log("AMAZON-ALEXA", "intercom send failed: " + e);
        }
    }

    public synchronized void feed(byte[] data, int offset, int size) {
        if (paused) {
            return;
        }
        for (OutputStream out : streams) {
            try {
                out.write(data, offset, size);
            } catch (Exception e) {
                Logger2.log("AMAZON-ALEXA", "intercom write failed: " + e);
            }
        }
    }

    /** Stops handing on audio while a speaker cannot take it. */
    public void pauseRecording() {
        paused = true;
    }

    /** Completes the uploads: the speakers get the message. */
    public synchronized void stopRecording() {
        for (int i = 0; i < uploads.size(); i++) {
            try {
                streams.get(i).close();
                uploads.get(i).getResponseCode();
            } catch (Exception e) {
                Logger2.log("AMAZON-ALEXA", "intercom finish failed: " + e);
            } finally {
                uploads.get(i).disconnect();
            }
        }
        clear();
    }

    /** Abandons the uploads without completing them. */
    public synchronized void cancelRecording() {
        for (HttpURLConnection conn : uploads) {
            conn.disconnect();
        }
        clear();
    }

    private void clear() {
        uploads.clear();
        streams.clear();
        callback = null;
    }

    private static String commandUrl(IntercomDevice device, String command) {
        return "http://" + device.ip + "/httpapi.asp?command=" + command;
    }
}
