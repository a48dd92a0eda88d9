// Stand-in for the jcifs library's NetBIOS name lookup (the app calls one method, under a minified name; jcifs is
// not in the build): g(name) broadcasts a NetBIOS name query (RFC 1002) on the local network and returns the
// addresses that answer within 2 seconds; o() is one answer's address. No answer: UnknownHostException.
package jcifs.netbios;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class f_2 {
    private final InetAddress address;

    private f_2(InetAddress address) {
        this.address = address;
    }

    public InetAddress o() {
        return address;
    }

    public static f_2[] g(String name) throws UnknownHostException {
        int id = new Random().nextInt(0xffff);
        byte[] query = query(id, name);
        List<f_2> found = new ArrayList<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.setSoTimeout(2000);
            socket.send(new DatagramPacket(query, query.length, InetAddress.getByName("255.255.255.255"), 137));
            byte[] buffer = new byte[576];
            while (found.isEmpty()) {
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                socket.receive(reply);
                found.addAll(parse(buffer, reply.getLength(), id));
            }
        } catch (SocketTimeoutException timeout) {
            // no (more) answers
        } catch (Exception e) {
            throw new UnknownHostException(name + ": " + e.getMessage());
        }
        if (found.isEmpty()) throw new UnknownHostException(name);
        return found.toArray(new f_2[0]);
    }

    /** A broadcast name query for name's file-server entry (suffix 0x20). */
    private static byte[] query(int id, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(id >> 8);
        out.write(id);
        byte[] header = {0x01, 0x10, 0, 1, 0, 0, 0, 0, 0, 0}; // recursion desired + broadcast; 1 question
        out.write(header, 0, header.length);
        byte[] padded = new byte[16];
        byte[] upper = name.toUpperCase(Locale.ROOT).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 15; i++) padded[i] = i < upper.length ? upper[i] : (byte) ' ';
        padded[15] = 0x20;
        out.write(32);
        for (byte b : padded) {
            out.write('A' + ((b >> 4) & 0x0f));
            out.write('A' + (b & 0x0f));
        }
        out.write(0);
        byte[] tail = {0, 0x20, 0, 1}; // type NB, class IN
        out.write(tail, 0, tail.length);
        return out.toByteArray();
    }

    /** The addresses in a positive answer to query id. */
    private static List<f_2> parse(byte[] b, int length, int id) throws UnknownHostException {
        List<f_2> result = new ArrayList<>();
        boolean isAnswer = (b[2] & 0x80) != 0 && (b[3] & 0x0f) == 0;
        if (length < 12 || ((b[0] & 0xff) << 8 | (b[1] & 0xff)) != id || !isAnswer || b[7] == 0) return result;
        int at = 12;
        while (at < length && b[at] != 0) at += (b[at] & 0xff) + 1; // answer name
        at += 1 + 2 + 2 + 4; // end of name, type, class, ttl
        if (at + 2 > length) return result;
        int rdLength = (b[at] & 0xff) << 8 | (b[at + 1] & 0xff);
        at += 2;
        for (int end = Math.min(length, at + rdLength); at + 6 <= end; at += 6) {
            byte[] ip = {b[at + 2], b[at + 3], b[at + 4], b[at + 5]};
            result.add(new f_2(InetAddress.getByAddress(ip)));
        }
        return result;
    }
}
