/*
 * Frames a command as bytes: a two-byte "PL" header, then the code and the content length each as
 * little-endian 16-bit values, then the content bytes in the platform default charset.
 */
package com.lp.ble.entity;

public abstract class PacketBuilder {

    public static byte[] buildPacket(int code, String content) {

        byte[] contentByte = content.getBytes();
        int contentSize = contentByte.length;

        byte[] packet = new byte[contentSize + 6];

        packet[0] = (byte)'P';
        packet[1] = (byte)'L';

        // Only the low 16 bits of code and length are kept; code 0x0102 with content "ab" gives P,
        // L, 0x02, 0x01, 0x02, 0x00, a, b.
        packet[2] = (byte)(code & 0xFF);
        packet[3] = (byte)((code >> 8) & 0xFF);
        packet[4] = (byte)(contentSize & 0xFF);
        packet[5] = (byte)((contentSize >> 8) & 0xFF);

        System.arraycopy(contentByte, 0, packet, 6, contentByte.length);
        return packet;
    }
}
