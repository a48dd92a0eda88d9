/*
 * Handles the single-host AV_PAIR, which keeps an 8-byte value and 32 further bytes as customData.
 * Only this package can create one, so instances come from parsing.
 */
package app.ntlm.avpair;

import com.hierynomus.ntlm.av.AvId;
import com.hierynomus.protocol.commons.buffer.Buffer;

public class SingleHostAvPair extends AvPair {

    private byte[] customData;

    SingleHostAvPair() {
        super(AvId.MsvAvSingleHost);
    }

    @Override
    public void write(Buffer buffer) {
        buffer.putUInt16((int) avId.getValue());
        // 48 is the payload that follows: 4 size bytes, 4 zero bytes, 8 value bytes and 32
        // customData bytes.
        buffer.putUInt16(48);
        buffer.putUInt32(48L); // Size
        buffer.putUInt32(0L);
        buffer.putRawBytes((byte[]) value);
        buffer.putRawBytes(customData);
    }

    /**
     * Mirrors write: both length fields are discarded and the fixed 48-byte layout is assumed.
     */
    public SingleHostAvPair read(Buffer buffer) throws Buffer.BufferException {
        buffer.readUInt16(); // length
        buffer.readUInt32(); // Size (ignore)
        buffer.skip(4); // Skip 4 bytes
        value = buffer.readRawBytes(8);
        customData = buffer.readRawBytes(8 * 4);
        return this;
    }
}
