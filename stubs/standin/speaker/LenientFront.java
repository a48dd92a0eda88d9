// Stand-in part: the front of the stand-in speaker's HTTP port. A speaker takes request lines that java.net.URI (and
// so the JDK's HttpServer behind it) refuses: the app sends JSON unencoded in its httpapi.asp commands
// (setDnsConfig:{"dns":[...]}). Each connection is handed on to the stand-in's HttpServer with such characters in the
// request target percent-encoded, one request a connection.
package standin.speaker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class LenientFront {
    private final ServerSocket server;
    private final InetSocketAddress behind;

    LenientFront(ServerSocket server, InetSocketAddress behind) {
        this.server = server;
        this.behind = behind;
        Thread t = new Thread(this::accept, "standin-front");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void close() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> relay(client), "standin-front-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(behind.getAddress(), behind.getPort())) {
            InputStream in = c.getInputStream();
            String head = readHead(in);
            int end = head.indexOf("\r\n");
            String[] line = head.substring(0, end).split(" ", 3);
            StringBuilder target = new StringBuilder();
            for (byte b : line[1].getBytes(StandardCharsets.UTF_8)) {
                int u = b & 0xff;
                target.append(u > 32 && u < 127 && "\"{}[]|\\^`<>".indexOf(u) < 0 ? String.valueOf((char) u) : String.format("%%%02X", u));
            }
            StringBuilder out = new StringBuilder(line[0] + " " + target + " " + line[2] + "\r\nConnection: close\r\n");
            for (String h : head.substring(end + 2).split("\r\n")) {
                if (!h.isEmpty() && !h.regionMatches(true, 0, "Connection:", 0, 11)) out.append(h).append("\r\n");
            }
            OutputStream toBack = back.getOutputStream();
            toBack.write(out.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            Thread body = new Thread(() -> {
                pump(in, toBack);
                try {
                    back.shutdownOutput(); // the app's request ended: the speaker reads no more of it
                } catch (IOException e) {
                    // closed already
                }
            }, "standin-front-body");
            body.setDaemon(true);
            body.start();
            pump(back.getInputStream(), c.getOutputStream());
        } catch (IOException | RuntimeException e) {
            // the app went away, or sent no request line
        }
    }

    /** The request line and headers, up to the blank line. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            byte[] h = head.toByteArray();
            int n = h.length;
            if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') break;
        }
        return head.toString(StandardCharsets.UTF_8.name());
    }

    private static void pump(InputStream from, OutputStream to) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = from.read(buf)) > 0; ) {
                to.write(buf, 0, n);
                to.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
    }
}
