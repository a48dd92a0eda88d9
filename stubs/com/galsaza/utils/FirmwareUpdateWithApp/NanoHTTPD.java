// Stand-in for the embedded NanoHTTPD file server (its old single-file form, NanoHTTPD(port, rootDir)),
// which the app carries under its own package; the registry's nanohttpd has another API. Only the
// members this app calls: serve the files of a folder over HTTP GET, and stop.
package com.galsaza.utils.FirmwareUpdateWithApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** Serves rootDir on the given port (so a speaker can fetch a firmware file from the phone). */
public class NanoHTTPD {
    private final ServerSocket serverSocket;
    private final File rootDir;
    private final Thread thread;

    public NanoHTTPD(int port, File rootDir) throws IOException {
        this.rootDir = rootDir.getCanonicalFile();
        this.serverSocket = new ServerSocket(port);
        this.thread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "NanoHTTPD");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket; OutputStream out = s.getOutputStream()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = in.readLine();
            String[] parts = line == null ? new String[0] : line.split(" ");
            if (parts.length < 2 || !("GET".equals(parts[0]) || "HEAD".equals(parts[0]))) {
                status(out, "405 Method Not Allowed", 0);
                return;
            }
            String path = URLDecoder.decode(parts[1].split("\\?")[0], "UTF-8");
            File file = new File(rootDir, path).getCanonicalFile();
            if (!file.getPath().startsWith(rootDir.getPath()) || !file.isFile()) {
                status(out, "404 Not Found", 0);
                return;
            }
            status(out, "200 OK", file.length());
            if ("GET".equals(parts[0])) {
                try (InputStream fin = new FileInputStream(file)) {
                    byte[] buf = new byte[16384];
                    int n;
                    while ((n = fin.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static void status(OutputStream out, String status, long length) throws IOException {
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
