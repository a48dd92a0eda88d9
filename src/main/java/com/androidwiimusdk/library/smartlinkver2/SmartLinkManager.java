/*
 * Runs one set-up session on two threads that start() creates: a sender that loops over the frame
 * until its flag drops, and a receiver that waits for speaker reports. The threads share the
 * volatile sending and receiving flags, and the first report clears sending, so the broadcast ends
 * as soon as any speaker answers. Listening goes on after that, so later speakers are still
 * reported. Every report and message reaches the listeners on one of these worker threads, never
 * on the caller's.
 */
package com.androidwiimusdk.library.smartlinkver2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands the Wi-Fi name and password to a speaker that is not yet on the network. The speaker
 * listens to the air without joining, so it can read only packet lengths: each byte of the frame
 * [product type, ssid length, ssid, password length, password, checksum] goes out as a UDP
 * broadcast whose length is BASE_LENGTH + (index % 4) * 256 + byte, led by START_MARKS packets of
 * marker lengths, and the whole frame is repeated until a speaker answers or stop() is called.
 * A speaker that has joined answers on REPORT_PORT with its details (JSON or key=value lines),
 * which go to the listeners as a Map. The system properties "smartlink.address", "smartlink.port" and
 * "smartlink.report.port" (default the broadcast address, SEND_PORT and REPORT_PORT) point them elsewhere, e.g. at a
 * stand-in speaker on this machine.
 */
public class SmartLinkManager {
    static final int SEND_PORT = 18266;
    static final int REPORT_PORT = 18267;
    /**
     * Worked example: byte 0x41 at frame index 5 goes out as a packet of 28 + (5 % 4) * 256 + 65 =
     * 349 bytes.
     */
    static final int BASE_LENGTH = 28;
    /**
     * The longest data packet is 28 + 3 * 256 + 255 = 1051 bytes, so the 1500-byte marker length
     * cannot be mistaken for data.
     */
    static final int START_MARK = 1500;
    static final int START_MARKS = 4;
    /**
     * At one packet per gap, a 20-byte frame plus 4 markers takes at least 24 * 8 = 192 ms per
     * round.
     */
    static final int PACKET_GAP_MS = 8;

    private final Context context;
    private ProductType productType = ProductType.MAINMUZO;
    /**
     * Both flags are written by callers and by the receive thread and polled in the worker loops;
     * volatile makes each change visible to the loops.
     */
    private volatile boolean sending;
    private volatile boolean receiving;
    /**
     * Kept so the next start() can wait for these threads to end before it binds the report port
     * again.
     */
    private Thread sender;
    private Thread receiver;
    private String password = "";
    private DeviceReportListener deviceReportListener;
    private AlibabaLinkListener alibabaLinkListener;
    private ConnectCallback connectCallback;
    private DeviceFoundCallback deviceFoundCallback;
    private SmartLinkListener listener;
    private MediaItemRegistry callback;

    public SmartLinkManager(Context context) {
        // Only the application context is kept, so the manager holds no reference to a
        // shorter-lived context it was given.
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public void setDeviceReportListener(DeviceReportListener l) {
        deviceReportListener = l;
    }

    public void setAlibabaLinkListener(AlibabaLinkListener l) {
        alibabaLinkListener = l;
    }

    public void setConnectCallback(ConnectCallback c) {
        connectCallback = c;
    }

    public void setDeviceFoundCallback(DeviceFoundCallback c) {
        deviceFoundCallback = c;
    }

    public void setListener(SmartLinkListener l) {
        listener = l;
    }

    public void setCallback(MediaItemRegistry c) {
        callback = c;
    }

    /** Sends the phone's current network with this password. */
    public void startLink(String password) {
        // A null password is sent as an empty one, a length byte of 0.
        this.password = password == null ? "" : password;
        start(currentSsid());
    }

    /** Sends the given network name with the password last given to startLink. */
    public synchronized void start(String ssid) {
        // The old receiver must release the report port before the new one binds it, so this waits
        // for it; that can take up to the 500 ms receive timeout.
        stop();
        join(sender);
        join(receiver);
        final byte[] frame = frame(strip(ssid), password);
        message("sending " + frame.length + " bytes");
        // Both flags are set before the threads start; otherwise their loops could see false and
        // exit at once.
        sending = true;
        receiving = true;
        sender = new Thread(() -> send(frame), "smartlink-send");
        receiver = new Thread(this::receive, "smartlink-receive");
        sender.start();
        receiver.start();
    }

    public void stopSending() {
        sending = false;
    }

    private static void join(Thread t) {
        // Joining the current thread would wait forever, which would happen if a listener called
        // start() from the receive thread.
        if (t == null || t == Thread.currentThread()) return;
        try {
            t.join();
        } catch (InterruptedException e) {
            // The interrupt status is restored so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    public void stopReceiving() {
        receiving = false;
    }

    public void stopListening() {
        stopReceiving();
    }

    public synchronized void stop() {
        stopSending();
        stopReceiving();
    }

    public void releaseListeners() {
        deviceReportListener = null;
        alibabaLinkListener = null;
        connectCallback = null;
        deviceFoundCallback = null;
        listener = null;
        callback = null;
    }

    public void clearCallbacks() {
        releaseListeners();
    }

    public void release() {
        stop();
        releaseListeners();
    }

    private String currentSsid() {
        if (context == null) return "";
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // The system gives the SSID in double quotes; strip() removes them before sending.
        return info == null ? "" : info.getSSID();
    }

    private static String strip(String ssid) {
        if (ssid == null) return "";
        // "\"Home\"" becomes "Home"; a lone "\"" is left as it is, because the length must exceed
        // 1.
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /**
     * Example with MAINMUZO (ordinal 0), ssid "ab" and an empty password: [0, 2, 97, 98, 0, 197].
     * Each length and the checksum keep only their low 8 bits.
     */
    byte[] frame(String ssid, String password) {
        byte[] s = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] p = password.getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[s.length + p.length + 4];
        f[0] = (byte) productType.ordinal();
        f[1] = (byte) s.length;
        System.arraycopy(s, 0, f, 2, s.length);
        f[2 + s.length] = (byte) p.length;
        System.arraycopy(p, 0, f, 3 + s.length, p.length);
        int sum = 0;
        // Bytes are summed as unsigned values, and the last byte is excluded because it will hold
        // the sum.
        for (int i = 0; i < f.length - 1; i++) sum += f[i] & 0xff;
        f[f.length - 1] = (byte) sum;
        return f;
    }

    private void send(byte[] frame) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            InetAddress target = InetAddress.getByName(System.getProperty("smartlink.address", "255.255.255.255"));
            int port = Integer.getInteger("smartlink.port", SEND_PORT);
            // The buffer content is never filled in; only the length of each packet carries
            // information.
            byte[] buffer = new byte[BASE_LENGTH + frame.length * 256 + 256];
            while (sending) {
                // The flag is checked before every packet, so a stop takes effect within one
                // packet gap.
                for (int i = 0; i < START_MARKS && sending; i++) {
                    socket.send(new DatagramPacket(buffer, START_MARK, target, port));
                    Thread.sleep(PACKET_GAP_MS);
                }
                for (int i = 0; i < frame.length && sending; i++) {
                    // Index % 4 puts neighbouring bytes into different 256-wide bands, so the
                    // listener can tell their position apart.
                    int length = BASE_LENGTH + (i % 4) * 256 + (frame[i] & 0xff);
                    socket.send(new DatagramPacket(buffer, length, target, port));
                    Thread.sleep(PACKET_GAP_MS);
                }
            }
        } catch (Exception e) {
            // Any failure ends the sender, including an interrupt during sleep; it is reported
            // only as a message.
            message("send stopped: " + e.getMessage());
        }
    }

    private void receive() {
        try (DatagramSocket socket = new DatagramSocket(Integer.getInteger("smartlink.report.port", REPORT_PORT))) {
            // The timeout wakes the loop at least every 500 ms so it can re-check the receiving
            // flag.
            socket.setSoTimeout(500);
            byte[] buffer = new byte[2048];
            while (receiving) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                Map map = parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                // The sender's address replaces any "IP" key that the report carried.
                map.put("IP", packet.getAddress().getHostAddress());
                // Each report, including repeats from the same speaker, goes to the listeners
                // again.
                stopSending();
                report(map);
            }
        } catch (Exception e) {
            message("receive stopped: " + e.getMessage());
        }
    }

    /** A report is a JSON object, or key=value lines. */
    static Map parse(String text) {
        String t = text.trim();
        // Malformed JSON falls through to key=value parsing. Gson turns JSON numbers into Double
        // values.
        if (t.startsWith("{")) {
            try {
                Map map = new Gson().fromJson(t, HashMap.class);
                if (map != null) return map;
            } catch (Exception ignored) {
            }
        }
        Map<String, String> map = new HashMap<>();
        // "name=Kitchen&ver=2" gives {name=Kitchen, ver=2}; a piece with no '=', or one that
        // starts with '=', is dropped.
        for (String line : t.split("[\r\n&]+")) {
            int eq = line.indexOf('=');
            if (eq > 0) map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        return map;
    }

    private void report(Map map) {
        // Every listener that is set gets the same Map, in this fixed order, on the receive
        // thread.
        if (deviceReportListener != null) deviceReportListener.onDeviceReport(map);
        if (alibabaLinkListener != null) alibabaLinkListener.onDeviceReport(map);
        if (connectCallback != null) connectCallback.onDeviceFound(map);
        if (deviceFoundCallback != null) deviceFoundCallback.onDeviceFound(map);
        if (listener != null) listener.onDeviceFound(map);
        if (callback != null) callback.onDeviceInfo(map);
    }

    private void message(String text) {
        // Only the two listener types that have onMessage get progress text; with neither set, it
        // is dropped.
        if (alibabaLinkListener != null) alibabaLinkListener.onMessage(text);
        if (connectCallback != null) connectCallback.onMessage(text);
    }
}
