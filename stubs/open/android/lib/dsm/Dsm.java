// Stand-in for the native SMB discovery library (open.android.lib.dsm), which no registry serves: only the calls
// this app makes. Discovery broadcasts a NetBIOS node status query every 5 seconds and reports each answering host
// as JSON {name, address, group, type}; a host silent for 3 rounds is reported removed. login() signs in to a host
// over SMB (smbj). Listing shares needs the SRVSVC remote procedure call, which nothing in the build provides, so
// getShareList() has no list to give and returns null.
package open.android.lib.dsm;

import com.google.gson.JsonObject;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jcifs.netbios.f_2;

public class Dsm {

    public interface DiscoveryListener {
        void onEntryAdded(String json);

        void onEntryRemoved(String json);
    }

    private SMBClient client;
    private Session session;
    private DiscoveryListener listener;
    private volatile Thread discovery;

    public void init() {
        client = new SMBClient();
    }

    /** 0: signed in; -1: the host was not found or refused the sign-in. */
    public int login(String host, String user, String password) {
        try {
            InetAddress address;
            try {
                address = InetAddress.getByName(host);
            } catch (java.net.UnknownHostException e) {
                address = f_2.g(host)[0].o();
            }
            Connection connection = client.connect(address.getHostAddress());
            session = connection.authenticate(new AuthenticationContext(user, password == null ? new char[0] : password.toCharArray(), null));
            return 0;
        } catch (Exception e) {
            session = null;
            return -1;
        }
    }

    public String getShareList() {
        return null;
    }

    public void setDiscoveryListener(DiscoveryListener listener) {
        this.listener = listener;
    }

    public synchronized void startDiscovery() {
        if (discovery != null) return;
        discovery = new Thread(this::discover, "dsm-discovery");
        discovery.start();
    }

    public synchronized void stopDiscovery() {
        if (discovery != null) discovery.interrupt();
        discovery = null;
    }

    private void discover() {
        Map<String, JsonObject> hosts = new HashMap<>();
        Map<String, Integer> silentRounds = new HashMap<>();
        // node status query (type 0x21) for the name "*", encoded as "CK" and 30 "A"s, sent as a broadcast
        byte[] request = new byte[50];
        byte[] header = {0x12, 0x34, 0x00, 0x10, 0, 1, 0, 0, 0, 0, 0, 0, 32, 'C', 'K'};
        System.arraycopy(header, 0, request, 0, header.length);
        for (int i = 15; i < 45; i++) request[i] = 'A';
        request[47] = 0x21;
        request[49] = 1;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.setSoTimeout(500);
            while (!Thread.currentThread().isInterrupted()) {
                socket.send(new DatagramPacket(request, request.length, InetAddress.getByName("255.255.255.255"), 137));
                Map<String, JsonObject> seen = new HashMap<>();
                long end = System.currentTimeMillis() + 5000;
                byte[] buffer = new byte[1024];
                while (System.currentTimeMillis() < end && !Thread.currentThread().isInterrupted()) {
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(reply);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    JsonObject host = parseStatus(buffer, reply.getLength(), reply.getAddress().getHostAddress());
                    if (host != null) seen.put(host.get("name").getAsString() + "@" + host.get("address").getAsString(), host);
                }
                for (Map.Entry<String, JsonObject> e : seen.entrySet()) {
                    silentRounds.put(e.getKey(), 0);
                    if (hosts.put(e.getKey(), e.getValue()) == null && listener != null) listener.onEntryAdded(e.getValue().toString());
                }
                for (Iterator<Map.Entry<String, JsonObject>> it = hosts.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, JsonObject> e = it.next();
                    if (seen.containsKey(e.getKey())) continue;
                    int silent = silentRounds.merge(e.getKey(), 1, Integer::sum);
                    if (silent >= 3) {
                        it.remove();
                        if (listener != null) listener.onEntryRemoved(e.getValue().toString());
                    }
                }
            }
        } catch (Exception e) {
            // socket closed or network gone: discovery ends
        }
    }

    /** {name, address, group, type} from a node status answer: its first unique and first group name. */
    private static JsonObject parseStatus(byte[] b, int length, String address) {
        if (length < 57 || (b[2] & 0x80) == 0 || b[47] != 0x21) return null;
        int count = b[56] & 0xff;
        String name = null, group = "";
        int type = 0;
        for (int i = 0, at = 57; i < count && at + 18 <= length; i++, at += 18) {
            String entry = new String(b, at, 15, StandardCharsets.US_ASCII).trim();
            boolean isGroup = (b[at + 16] & 0x80) != 0;
            if (isGroup && group.isEmpty()) group = entry;
            if (!isGroup && name == null) {
                name = entry;
                type = b[at + 15] & 0xff;
            }
        }
        if (name == null) return null;
        JsonObject host = new JsonObject();
        host.addProperty("name", name);
        host.addProperty("address", address);
        host.addProperty("group", group);
        host.addProperty("type", type);
        return host;
    }
}
