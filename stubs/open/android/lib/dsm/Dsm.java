// Stand-in for the native SMB discovery library (open.android.lib.dsm), which no registry serves: only the calls
// this app makes. Discovery broadcasts a NetBIOS node status query every 5 seconds and reports each answering host
// as JSON {name, address, group, type}; a host silent for 3 rounds is reported removed. login() signs in to a host
// over SMB (smbj); getShareList() then asks that host's server service (SRVSVC NetrShareEnum, a DCE/RPC call over the
// IPC$ pipe) for its disk shares and returns JSON {data: [names]} (null when there is no session or the call fails).
package open.android.lib.dsm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2CreateOptions;
import com.hierynomus.mssmb2.SMB2ImpersonationLevel;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.NamedPipe;
import com.hierynomus.smbj.share.PipeShare;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import jcifs.netbios.NbtAddress;

public class Dsm {

    public interface DiscoveryListener {
        void onEntryAdded(String json);

        void onEntryRemoved(String json);
    }

    private SMBClient client;
    private Session session;
    private String host;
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
                address = NbtAddress.getAllByName(host, 0x20, null, null)[0].getInetAddress();
            }
            Connection connection = client.connect(address.getHostAddress());
            this.host = host;
            session = connection.authenticate(new AuthenticationContext(user, password == null ? new char[0] : password.toCharArray(), null));
            return 0;
        } catch (Exception e) {
            session = null;
            return -1;
        }
    }

    public String getShareList() {
        if (session == null) return null;
        try (PipeShare ipc = (PipeShare) session.connectShare("IPC$");
             NamedPipe pipe = ipc.open("srvsvc", SMB2ImpersonationLevel.Impersonation, EnumSet.of(AccessMask.MAXIMUM_ALLOWED),
                     EnumSet.noneOf(FileAttributes.class), SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN,
                    EnumSet.noneOf(SMB2CreateOptions.class))) {
            byte[] ack = pipe.transact(bindRequest());
            if (ack.length < 24 || ack[2] != 12) return null; // 12: bind acknowledged
            JsonObject result = new JsonObject();
            result.add("data", parseShares(pipe.transact(shareEnumRequest("\\\\" + host))));
            return result.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static ByteBuffer pdu(int type, int length, int callId) {
        ByteBuffer b = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        // version 5.0, packet type, first+last fragment, little-endian data, fragment length, no auth, call id
        b.put((byte) 5).put((byte) 0).put((byte) type).put((byte) 3).putInt(0x10);
        return b.putShort((short) length).putShort((short) 0).putInt(callId);
    }

    private static void putUuid(ByteBuffer b, String text) {
        UUID uuid = UUID.fromString(text);
        long high = uuid.getMostSignificantBits();
        b.putInt((int) (high >>> 32)).putShort((short) (high >>> 16)).putShort((short) high);
        b.order(ByteOrder.BIG_ENDIAN).putLong(uuid.getLeastSignificantBits()).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Binds the pipe to the server service interface (v3.0) with NDR transfer syntax (v2). */
    private static byte[] bindRequest() {
        ByteBuffer b = pdu(11, 72, 1);
        b.putShort((short) 4280).putShort((short) 4280).putInt(0); // fragment sizes, association group
        b.putInt(1).putShort((short) 0).put((byte) 1).put((byte) 0); // one context (id 0), one transfer syntax
        putUuid(b, "4b324fc8-1670-01d3-1278-5a47bf6ee188");
        b.putShort((short) 3).putShort((short) 0);
        putUuid(b, "8a885d04-1ceb-11c9-9fe8-08002b104860");
        b.putInt(2);
        return b.array();
    }

    /** NetrShareEnum (operation 15) for level 1 share information, all entries. */
    private static byte[] shareEnumRequest(String server) {
        byte[] name = (server + "\0").getBytes(StandardCharsets.UTF_16LE);
        int chars = name.length / 2, stubLength = 4 + 12 + ((name.length + 3) & ~3) + 32;
        ByteBuffer b = pdu(0, 24 + stubLength, 2);
        b.putInt(stubLength).putShort((short) 0).putShort((short) 15);
        b.putInt(0x20000).putInt(chars).putInt(0).putInt(chars).put(name);
        while (b.position() % 4 != 0) b.put((byte) 0);
        b.putInt(1).putInt(1).putInt(0x20004).putInt(0).putInt(0); // level 1, empty container
        b.putInt(0xFFFFFFFF).putInt(0x20008).putInt(0); // no size limit, resume handle 0
        return b.array();
    }

    /** The disk share names in a NetrShareEnum level 1 answer. */
    private static JsonArray parseShares(byte[] answer) {
        ByteBuffer b = ByteBuffer.wrap(answer).order(ByteOrder.LITTLE_ENDIAN);
        JsonArray names = new JsonArray();
        if (answer.length < 48 || answer[2] != 2) return names; // 2: response
        b.position(24 + 12); // after the header, level, switch and container pointer
        int count = b.getInt();
        if (b.getInt() == 0) return names;
        b.getInt(); // array size
        int[] types = new int[count];
        boolean[] remarks = new boolean[count];
        for (int i = 0; i < count; i++) {
            b.getInt();
            types[i] = b.getInt();
            remarks[i] = b.getInt() != 0;
        }
        for (int i = 0; i < count; i++) {
            String share = readString(b);
            if (remarks[i]) readString(b);
            if ((types[i] & 0x0FFFFFFF) == 0) names.add(share); // 0: disk share
        }
        return names;
    }

    private static String readString(ByteBuffer b) {
        b.getInt();
        b.getInt();
        int chars = b.getInt();
        byte[] text = new byte[chars * 2];
        b.get(text);
        while ((b.position() - 24) % 4 != 0) b.get();
        String s = new String(text, StandardCharsets.UTF_16LE);
        return s.endsWith("\0") ? s.substring(0, s.length() - 1) : s;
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
