/*
 * Exercises SocketThread against a ServerSocket on the loopback address that plays the speaker.
 * The listener puts every callback into one queue: "connected", the byte[] of each data read, or
 * the error code. The test reads them in order with 5-second timeouts. A command sent must arrive
 * as one framed packet, and raw bytes written by the server must come back through onData.
 */
package app.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Speaker command channel: the raw MCU pass-through socket to a speaker on 127.0.0.1.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketThreadTest {

    @Test
    public void aCommandGoesOutFramedAndTheSpeakersReplyComesBack() throws Exception {
        BlockingQueue<Object> events = new ArrayBlockingQueue<>(10);
        // Port 0 lets the system pick a free port, and backlog 1 suffices for the single
        // connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            SocketThread thread = new SocketThread("speaker", "127.0.0.1", server.getLocalPort(), new SocketListener() {
                public void onConnected(SocketThread t) {
                    events.add("connected");
                }

                public void onData(byte[] data) {
                    events.add(data);
                }

                public void onError(Exception e, int code) {
                    events.add(code);
                }
            });
            thread.start();
            try (Socket speaker = server.accept()) {
                assertEquals("connected", events.poll(5, TimeUnit.SECONDS));
                thread.send("MCU+PAS+LED:1&");
                // 34 bytes: a 20-byte header plus the 14 ASCII characters of the command. The four
                // bytes after the fixed first four hold 14, the payload length, low byte first.
                byte[] packet = new byte[34];
                new DataInputStream(speaker.getInputStream()).readFully(packet);
                assertArrayEquals(new byte[]{0x18, (byte) 0x96, 0x18, 0x20, 14, 0, 0, 0}, Arrays.copyOf(packet, 8));
                assertEquals("MCU+PAS+LED:1&", new String(packet, 20, 14, StandardCharsets.US_ASCII));

                speaker.getOutputStream().write("AXX+VOL+050&".getBytes(StandardCharsets.US_ASCII));
                byte[] reply = (byte[]) events.poll(5, TimeUnit.SECONDS);
                // The reply arrives with a zero byte right after the text, so only its start is
                // compared.
                assertTrue(new String(reply, StandardCharsets.US_ASCII).startsWith("AXX+VOL+050&\0"));
            } finally {
                // disconnect runs before quitSafely so the socket is closed even when an assertion
                // above failed.
                thread.disconnect();
                thread.quitSafely();
            }
        }
    }
}
