// Stand-in for the embedded NanoHTTPD file server in its old single-file form, NanoHTTPD(port, rootDir), which the
// app carries under its own package: only the members this app calls, handed on to nanohttpd-webserver's
// SimpleWebServer, which serves the files of a folder over HTTP (so a speaker can fetch a firmware file).
package com.galsaza.utils.FirmwareUpdateWithApp;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

/** Serves rootDir on the given port from construction until stop(). */
public class NanoHTTPD {
    private final SimpleWebServer server;

    public NanoHTTPD(int port, File rootDir) throws IOException {
        server = new SimpleWebServer(null, port, rootDir, true);
        server.start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, false);
    }

    public void stop() {
        server.stop();
    }
}
