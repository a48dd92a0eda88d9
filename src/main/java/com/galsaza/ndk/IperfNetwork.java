package com.galsaza.ndk;

import org.greenrobot.eventbus.EventBus;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

/**
 * A TCP throughput test against a device's iperf server: streams data to it for the given time
 * and reports, once a second and at the end, how much was sent and at what rate, in iperf's
 * interval format. Each line goes out as an EventBusInfo (status 1 while running, 0 at the end).
 */
public class IperfNetwork {

    /** Starts the test on its own thread: port of the iperf server, write size, seconds to run. */
    public void connect(final String ip, final int port, final int bufferSize, final int seconds) {
        new Thread(() -> run(ip, port, bufferSize, seconds), "iperf-" + ip).start();
    }

    private void run(String ip, int port, int bufferSize, int seconds) {
        post(ip, 1, String.format(Locale.US, "Client connecting to %s, TCP port %d", ip, port));
        long total = 0;
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), 5000);
            post(ip, 1, String.format(Locale.US, "[  3] local %s port %d connected with %s port %d",
                    socket.getLocalAddress().getHostAddress(), socket.getLocalPort(), ip, port));
            OutputStream out = socket.getOutputStream();
            byte[] buffer = new byte[bufferSize];
            long intervalStart = start;
            long intervalBytes = 0;
            int second = 0;
            while (System.currentTimeMillis() - start < seconds * 1000L) {
                out.write(buffer);
                total += buffer.length;
                intervalBytes += buffer.length;
                long now = System.currentTimeMillis();
                if (now - intervalStart >= 1000) {
                    post(ip, 1, line(second, second + 1, intervalBytes, now - intervalStart));
                    second++;
                    intervalStart = now;
                    intervalBytes = 0;
                }
            }
            out.flush();
            post(ip, 0, line(0, seconds, total, System.currentTimeMillis() - start));
        } catch (Exception e) {
            post(ip, 0, "connect failed: " + e.getMessage());
        }
    }

    private static String line(int from, int to, long bytes, long millis) {
        double mbits = bytes * 8 / 1e6 / Math.max(0.001, millis / 1000.0);
        return String.format(Locale.US, "[  3] %4.1f-%4.1f sec  %6.2f MBytes  %6.2f Mbits/sec",
                (double) from, (double) to, bytes / 1048576.0, mbits);
    }

    private static void post(String ip, int status, String body) {
        EventBus.getDefault().post(new EventBusInfo(ip, status, body));
    }
}
