package app.util;

/**
 * 32-bit fields of the MCU pass-through packets (SocketThread, UartPresenter), little-endian:
 * putInt writes one into a buffer, readInt reads one, toUnsigned gives its unsigned value.
 */
public class ByteReader {

    public static long toUnsigned(int value) {
        return value & 0xFFFFFFFFL;
    }

    public static void putInt(byte[] buf, int off, int value) {
        for (int i = 0; i < 4; i++) buf[off + i] = (byte) (value >>> (8 * i));
    }

    public static int readInt(byte[] buf, int off) {
        int value = 0;
        for (int i = 3; i >= 0; i--) value = (value << 8) | (buf[off + i] & 0xFF);
        return value;
    }
}
