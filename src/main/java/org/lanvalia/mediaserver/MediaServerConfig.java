/*
 * Runs a small HTTP/1.1 file server on a daemon accept thread. start binds a port, acceptLoop
 * hands each connection to a cached thread pool, and serve reads the request line and any Range
 * header. sendFile then writes the headers through writeHead and streams the chosen byte span. The
 * port fields and the started flag are read across threads, so they are volatile, and start and
 * stop are synchronized against each other. Each connection answers one request and is then
 * closed.
 */
package org.lanvalia.mediaserver;

import logging.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The phone's media server: a small HTTP server that lets a speaker fetch the phone's music. Track
 * urls are "http://##:&lt;port&gt;/&lt;id&gt;" ("##" stands for the phone's address, filled in when the
 * queue is sent); a GET or HEAD of "/&lt;id&gt;" answers with the file MediaItemRegistry holds for the
 * id, in ranges when asked.
 */
public final class MediaServerConfig {

    private static final String TAG = "MediaServer";
    /**
     * Ports are tried from here upward, twenty in all (8192 to 8211).
     */
    private static final int FIRST_PORT = 8192;

    /**
     * All three hold the bound port once start succeeds; until then, or if no port was free, they
     * stay 8192.
     */
    public static volatile int port = FIRST_PORT;
    public static volatile int serverAddress = FIRST_PORT;
    public static volatile int hostAndPort = FIRST_PORT;
    /**
     * Set only after the socket and pool exist; acceptLoop reads it to decide whether to keep
     * accepting and whether to log.
     */
    public static volatile boolean started;

    private static ServerSocket serverSocket;
    private static ExecutorService workers;

    private MediaServerConfig() {
    }

    public static void init() {
        start();
    }

    /** Starts the server once, on the first free port from 8192; later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        // A busy port makes the constructor throw, which is logged before the next port is tried;
        // the first success ends the loop.
        for (int p = FIRST_PORT; p < FIRST_PORT + 20; p++) {
            try {
                serverSocket = new ServerSocket(p);
                port = serverAddress = hostAndPort = p;
                break;
            } catch (IOException e) {
                Logger2.e(TAG, "port " + p + " busy: " + e.getMessage());
            }
        }
        // No port was free, so started stays false and a later call retries the whole range.
        if (serverSocket == null) return;
        workers = Executors.newCachedThreadPool();
        started = true;
        Thread acceptor = new Thread(MediaServerConfig::acceptLoop, "media-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Clearing started before close lets acceptLoop treat the exception that close raises in
     * accept as a shutdown, without logging it.
     */
    public static synchronized void stop() {
        started = false;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        serverSocket = null;
        if (workers != null) workers.shutdownNow();
        workers = null;
    }

    private static void acceptLoop() {
        // The socket is copied to a local, so stop nulling the field cannot break this loop.
        ServerSocket socket = serverSocket;
        while (started && socket != null && !socket.isClosed()) {
            try {
                Socket client = socket.accept();
                workers.execute(() -> serve(client));
            } catch (Exception e) {
                if (started) Logger2.e(TAG, "accept: " + e.getMessage());
            }
        }
    }

    private static void serve(Socket client) {
        try (Socket s = client) {
            // ISO-8859-1 maps each byte to one char, so header bytes read without decoding errors.
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) return;
            String range = null;
            // Headers end at the blank line. Only Range is kept, the last one wins if repeated,
            // and substring(6) skips "range:".
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase(Locale.US).startsWith("range:")) range = line.substring(6).trim();
            }
            String[] parts = requestLine.split(" ");
            OutputStream out = s.getOutputStream();
            if (parts.length < 2 || !("GET".equals(parts[0]) || "HEAD".equals(parts[0]))) {
                writeHead(out, "405 Method Not Allowed", null, 0, null);
                return;
            }
            // Leading slashes and the query are dropped before decoding, so "GET /12%20a?x=1
            // HTTP/1.1" looks up id "12 a".
            String id = URLDecoder.decode(parts[1].replaceFirst("^/+", "").replaceFirst("\\?.*$", ""), "UTF-8");
            AudioSettings node = MediaItemRegistry.get(id);
            File file = node == null || node.getFilePath() == null ? null : new File(node.getFilePath());
            // An unknown id, an item without a path, and a path that is not a regular file all
            // answer 404.
            if (file == null || !file.isFile()) {
                writeHead(out, "404 Not Found", null, 0, null);
                return;
            }
            sendFile(out, file, range, "HEAD".equals(parts[0]));
        } catch (Exception e) {
            Logger2.e(TAG, "request: " + e.getMessage());
        }
    }

    private static void sendFile(OutputStream out, File file, String range, boolean headOnly) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String status = "200 OK";
        String contentRange = null;
        // Only the first range of a list is served. A Range in other units is ignored, and the
        // whole file goes out with 200.
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split(",")[0].split("-", 2);
            try {
                // A suffix range: for 1000 bytes, "bytes=-100" gives 900-999. A suffix larger than
                // the file starts at 0.
                if (se[0].isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(se[1].trim()));
                } else {
                    start = Long.parseLong(se[0].trim());
                    // An open end runs to the last byte, and an end past the file is clipped, so
                    // "bytes=200-5000" on 1000 bytes gives 200-999.
                    if (se.length > 1 && !se[1].trim().isEmpty()) end = Math.min(end, Long.parseLong(se[1].trim()));
                }
            } catch (NumberFormatException ignored) {
                // An unparsable number falls back to start 0 and keeps any end already parsed.
                start = 0;
            }
            // "bytes=1200-" on 1000 bytes, or any range on an empty file (end -1), answers 416
            // with the total size.
            if (start > end) {
                writeHead(out, "416 Range Not Satisfiable", null, 0, "bytes */" + length);
                return;
            }
            status = "206 Partial Content";
            contentRange = "bytes " + start + "-" + end + "/" + length;
        }
        long count = end - start + 1;
        writeHead(out, status, mimeType(file.getName()), count, contentRange);
        // HEAD gets the same headers, Content-Length included, but no body.
        if (headOnly) return;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            byte[] buf = new byte[64 * 1024];
            while (count > 0) {
                // Each read is capped at the bytes still owed, and a file that turns out shorter
                // stops the loop at end of file.
                int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) break;
                out.write(buf, 0, n);
                count -= n;
            }
        }
        out.flush();
    }

    private static void writeHead(OutputStream out, String status, String type, long length, String contentRange)
            throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("Accept-Ranges: bytes\r\n")
                .append("Connection: close\r\n")
                .append("Content-Length: ").append(length).append("\r\n");
        if (type != null) head.append("Content-Type: ").append(type).append("\r\n");
        if (contentRange != null) head.append("Content-Range: ").append(contentRange).append("\r\n");
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /**
     * The type comes from the file extension alone, case-insensitively, with a generic binary type
     * for the rest.
     */
    private static String mimeType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".flac")) return "audio/flac";
        if (n.endsWith(".m4a") || n.endsWith(".aac") || n.endsWith(".mp4")) return "audio/mp4";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".ogg")) return "audio/ogg";
        if (n.endsWith(".ape")) return "audio/x-ape";
        if (n.endsWith(".wma")) return "audio/x-ms-wma";
        return "application/octet-stream";
    }
}
