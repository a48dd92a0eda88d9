/*
 * Reads and writes a channel-bindings AV_PAIR whose value is an opaque byte array of whatever
 * length the pair declares.
 */
package app.ntlm.avpair;

import com.hierynomus.ntlm.av.AvId;
import com.hierynomus.protocol.commons.buffer.Buffer;

public class ChannelBindingsAvPair extends AvPair {

    ChannelBindingsAvPair() {
        super(AvId.MsvAvChannelBindings);
    }

    @Override
    public void write(Buffer buffer) {
        buffer.putUInt16((int) avId.getValue());
        buffer.putUInt16(((byte[]) value).length);
        buffer.putRawBytes((byte[]) value);
    }

    /**
     * The declared 16-bit length decides how many bytes are taken, and write emits the array's own
     * length, so a pair that was read writes back with the same size.
     */
    public AvPair read(Buffer buffer) throws Buffer.BufferException {
        int avSize = buffer.readUInt16();
        value = buffer.readRawBytes(avSize);
        return this;
    }
}
