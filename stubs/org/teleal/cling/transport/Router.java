// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.transport;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.teleal.cling.UpnpService;
import org.teleal.cling.android.UpnpManager;
import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.model.message.OutgoingDatagramMessage;
import org.teleal.cling.model.message.UpnpHeaders;
import org.teleal.cling.model.message.UpnpRequest;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.types.NotificationSubtype;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.protocol.SsdpDeviceInfo;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;
import org.teleal.cling.transport.spi.DatagramProcessor;

/**
 * SSDP over UDP. Searches go from one unicast socket, which also receives the answers; NOTIFY
 * announcements are received on the multicast group when the SSDP address is a multicast one.
 * The SSDP address and port come from the system properties "upnp.ssdp.address" and
 * "upnp.ssdp.port" (default 239.255.255.250:1900), so discovery can be pointed at 127.0.0.1.
 */
public class Router {

    private static final String TAG = "UpnpRouter";

    private final UpnpService upnpService;
    private final DatagramProcessor processor = new DatagramProcessorImpl();
    private DatagramSocket unicastSocket;
    private MulticastSocket multicastSocket;
    private volatile boolean running;
    /** Opens the sockets and sends, in order, off the caller's thread (which may be the main thread). */
    private final java.util.concurrent.ExecutorService io =
        java.util.concurrent.Executors.newSingleThreadExecutor(r -> UpnpService.daemon(r, "ssdp-send"));

    public Router(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public static InetAddress getSsdpAddress() throws IOException {
        return InetAddress.getByName(System.getProperty("upnp.ssdp.address", "239.255.255.250"));
    }

    public static int getSsdpPort() {
        return Integer.parseInt(System.getProperty("upnp.ssdp.port", "1900"));
    }

    public void enable() {
        io.execute(this::open);
    }

    private synchronized void open() {
        if (running) return;
        running = true;
        try {
            unicastSocket = new DatagramSocket();
            listen(unicastSocket);
        } catch (IOException e) {
            Log.w(TAG, "No unicast socket: " + e);
        }
        try {
            InetAddress group = getSsdpAddress();
            if (group.isMulticastAddress()) {
                multicastSocket = new MulticastSocket(getSsdpPort());
                multicastSocket.joinGroup(group);
                listen(multicastSocket);
            }
        } catch (IOException e) {
            Log.w(TAG, "No multicast socket: " + e);
        }
    }

    public synchronized void shutdown() {
        running = false;
        if (unicastSocket != null) unicastSocket.close();
        if (multicastSocket != null) multicastSocket.close();
        unicastSocket = null;
        multicastSocket = null;
    }

    private void listen(final DatagramSocket socket) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[8192];
            while (running && !socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    received(processor.read(socket.getLocalAddress(), packet));
                } catch (IOException e) {
                    if (running && !socket.isClosed()) Log.w(TAG, "Receive failed: " + e);
                } catch (RuntimeException e) {
                    Log.w(TAG, "Dropped SSDP packet: " + e);
                }
            }
        }, "ssdp-" + socket.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    /** Sends from the unicast socket. */
    public void send(final OutgoingDatagramMessage message) {
        io.execute(() -> {
            DatagramSocket socket = unicastSocket;
            if (socket == null) return;
            try {
                socket.send(processor.write(message));
            } catch (IOException e) {
                Log.w(TAG, "Send failed: " + e);
            }
        });
    }

    /** Sends an M-SEARCH for the search target st to the SSDP address, or to one host's SSDP port. */
    public void search(String st, InetAddress host) {
        try {
            InetAddress address = host != null ? host : getSsdpAddress();
            OutgoingDatagramMessage<UpnpRequest> message = new OutgoingDatagramMessage<>(
                new UpnpRequest(UpnpRequest.Method.MSEARCH, URI.create("*")), address, getSsdpPort());
            UpnpHeaders headers = message.getHeaders();
            headers.add("HOST", address.getHostAddress() + ":" + getSsdpPort());
            headers.add("MAN", "\"ssdp:discover\"");
            headers.add("MX", "3");
            headers.add("ST", st);
            send(message);
        } catch (IOException e) {
            Log.w(TAG, "Search not sent: " + e);
        }
    }

    /**
     * Takes a search answer or a NOTIFY: records its headers for the UDN, reports an easylink answer
     * to UpnpManager, and hands the device to the registry (or removes it on ssdp:byebye).
     */
    public void received(IncomingDatagramMessage message) {
        UpnpHeaders headers = message.getHeaders();
        String target;
        if (message.getOperation() instanceof UpnpResponse) {
            if (((UpnpResponse) message.getOperation()).getStatusCode() != 200) return;
            target = headers.getFirstHeader("ST");
        } else {
            if (((UpnpRequest) message.getOperation()).getMethod() != UpnpRequest.Method.NOTIFY) return;
            target = headers.getFirstHeader("NT");
        }
        String usn = headers.getFirstHeader("USN");
        if (usn == null || !usn.regionMatches(true, 0, "uuid:", 0, 5)) return;
        UDN udn = UDN.valueOf(usn.split("::")[0].trim());
        if (NotificationSubtype.BYEBYE.getHeaderString().equals(headers.getFirstHeader("NTS"))) {
            upnpService.getRegistry().removeByUdn(udn);
            return;
        }
        String location = headers.getFirstHeader("LOCATION");
        if (location == null) return;
        String ip = message.getSourceAddress().getHostAddress();
        SsdpDeviceInfo.getInstance().record(udn, ip, location, target, headers);
        if (NotificationSubtype.EASYLINK.getHeaderString().equals(target)) {
            Map<String, String> report = new HashMap<>();
            report.put("UUID", udn.toString());
            report.put("IP", ip);
            report.put("SECURITY_MODE", SsdpDeviceInfo.getInstance().getSecurity(udn.toString()));
            UpnpManager.getInstance().reportDeviceOnline(report);
        }
        try {
            upnpService.getRegistry().seen(udn, new URL(location), maxAge(headers.getFirstHeader("CACHE-CONTROL")));
        } catch (IOException e) {
            Log.w(TAG, "Bad LOCATION " + location);
        }
    }

    private static int maxAge(String cacheControl) {
        if (cacheControl != null) {
            int i = cacheControl.indexOf("max-age");
            if (i >= 0) {
                try {
                    return Integer.parseInt(cacheControl.substring(cacheControl.indexOf('=', i) + 1).trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return 1800;
    }
}
